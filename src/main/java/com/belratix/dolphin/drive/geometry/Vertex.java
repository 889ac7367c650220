/*
 * Mutable 3D float vector, created only through the static make factories because every
 * constructor is private. Most arithmetic comes in pairs: one form returns a new Vertex, the other
 * writes into a caller-supplied outVertex. It also offers degree-based axis rotations and a
 * quaternion-based rotation through Quaternion and Matrix4x4. Integer server coordinates convert
 * to game units by dividing x and z by 120, and snapToGrid rounds onto a half-unit grid.
 */
package com.belratix.dolphin.drive.geometry;

public class Vertex
{
	public static Vertex make()
	{
		return new Vertex();
	}

	public static Vertex make(final float ix, final float iy, final float iz)
	{
		final Vertex vertex = make();
		vertex.set(ix, iy, iz);
		return vertex;
	}

	public static Vertex make(final Vertex vertex)
	{
		final Vertex newVertex = make();
		newVertex.set(vertex);
		return newVertex;
	}

	/**
	 * Starts at (0,0,0).
	 */
	private Vertex()
	{
		this.reset();
	}
	private Vertex(final Vertex vertex)
	{
		if (vertex != null)
		{
			this.x = vertex.x;
			this.y = vertex.y;
			this.z = vertex.z;
		}
	}

	private Vertex(final float ix, final float iy, final float iz)
	{
		this.x = ix;
		this.y = iy;
		this.z = iz;
	}

	public float x;
	public float y;
	public float z;

	public final void reset()
	{
		this.x = 0.0f;
		this.y = 0.0f;
		this.z = 0.0f;
	}

	/**
	 * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
	 * static type is Vertex. Comparison is exact: 0.0f equals -0.0f, and a NaN component never
	 * matches.
	 */
	public final boolean equals(final Vertex vertex)
	{
		return vertex == this || (vertex != null && vertex.x == this.x
        && vertex.y == this.y && vertex.z == this.z);
	}

	/**
	 * A null argument leaves this unchanged.
	 */
	public final void set(final Vertex vertex)
	{
		if (this == vertex) return;
		if (vertex != null)
		{
			this.x = vertex.x;
			this.y = vertex.y;
			this.z = vertex.z;
		}
	}

	public final void set(final float ix, final float iy, final float iz)
	{
		this.x = ix;
		this.y = iy;
		this.z = iz;
	}

	public final Vertex setAndReturn(final float ix, final float iy, final float iz)
	{
		this.x = ix;
		this.y = iy;
		this.z = iz;
		return this;
	}

	/**
	 * A null argument measures distance from the origin.
	 */
	public final float distance(final Vertex vertex)
	{
		if (vertex == null)
            return (float) Math.sqrt(this.x * this.x + this.y * this.y + this.z * this.z);
		else return (float) Math.sqrt((this.x - vertex.x) * (this.x - vertex.x) + (this.y - vertex.y) * (this.y - vertex.y) + (this.z - vertex.z) * (this.z - vertex.z));
	}

	public final float getLength()
	{
		return (float) Math.sqrt((this.x * this.x) + (this.y * this.y) + (this.z * this.z));
	}

	/**
	 * A zero vector stays zero, because normalize leaves it alone; a negative length reverses
	 * direction.
	 */
	public final void setLength(final float length)
	{
		this.normalize();
		this.x *= length;
		this.y *= length;
		this.z *= length;
	}

	public final void normalize()
	{
		final float length = this.getLength();
		if (length != 0)
		{
			this.x /= length;
			this.y /= length;
			this.z /= length;
		}
	}

	public final float dotProduct(final Vertex vertex)
	{
		return this.x * vertex.x + this.y * vertex.y + this.z * vertex.z;
	}

	@SuppressWarnings("unused")
	private final Vertex crossProduct(final Vertex vertex)
	{
		final Vertex resVector = Vertex.make();
		resVector.x = this.y * vertex.z - this.z * vertex.y;
		resVector.y = this.z * vertex.x - this.x * vertex.z;
		resVector.z = this.x * vertex.y - this.y * vertex.x;
		return resVector;
	}

	/**
	 * resVector must be a distinct object from this and vertex, since x is written before it is
	 * read again for y.
	 */
	public void crossProduct(final Vertex vertex, final Vertex resVector)   {
		resVector.x = this.y * vertex.z - this.z * vertex.y;
		resVector.y = this.z * vertex.x - this.x * vertex.z;
		resVector.z = this.x * vertex.y - this.y * vertex.x;
	}

	public final void move(final float mx, final float my, final float mz)
	{
		this.x += mx;
		this.y += my;
		this.z += mz;
	}

	// Angles are in degrees
	public final void rotateX(final float angle1)
	{
		// Degrees to radians. Example: rotating (0,1,0) by 90 gives (0,0,1).
		final float angle = angle1 * 0.017453292f;
		final float y = this.y * (float) Math.cos(angle) - this.z * (float) Math.sin(angle);
		final float z = this.y * (float) Math.sin(angle) + this.z * (float) Math.cos(angle);
		this.y = y;
		this.z = z;
	}

	/**
	 * Example: (1,0,0) by 90 gives (0,0,-1).
	 */
	public final void rotateY(final float angle1)
	{
		final float angle = angle1 * 0.017453292f;
		final float x = this.z * (float) Math.sin(angle) + this.x * (float) Math.cos(angle);
		final float z = this.z * (float) Math.cos(angle) - this.x * (float) Math.sin(angle);
		this.x = x;
		this.z = z;
	}

	/**
	 * Example: (1,0,0) by 90 gives (0,-1,0).
	 */
	public final void rotateZ(float angle1)
	{
		final float angle = angle1 * 0.017453292f;
		final float x = this.y * (float) Math.sin(angle) + this.x * (float) Math.cos(angle);
		final float y = this.y * (float) Math.cos(angle) - this.x * (float) Math.sin(angle);
		this.x = x;
		this.y = y;
	}

	/**
	 * Result is in radians, 0..π. A zero-length vector (0/0), or a cosine pushed past ±1 by
	 * rounding, gives NaN from acos, which becomes 0.
	 */
	final float angle3DBetweenUsAnd(final Vertex vector)
	{
		final float dotProduct = this.dotProduct(vector);
		final float inVectorsMagnitude = this.getLength() * vector.getLength();

		float angle = (float) Math.acos(dotProduct / inVectorsMagnitude);
		if (Float.isNaN(angle))
            angle = 0;
		return angle;
	}

	/**
	 * Unlike angle3DBetweenUsAnd, this returns NaN for those inputs.
	 */
	final float angle2DBetweenUsAnd(final Vertex vector)
	{
		return (float) Math.acos(this.dotProduct(vector) / (this.getLength() * vector.getLength()));
	}

    public static final int kGamePointDenominator = 2;
    /**
     * Equals 120 server points per game unit.
     */
    public static final int kServerPointToGamePointRatio = 60 * kGamePointDenominator;

    public static Vertex serverPointToVertex(final int x, final int z)
    {
        final Vertex vertex = Vertex.make();
        vertex.setWithServerPoint(x, 0, z);
        return vertex;
    }

    public static void serverPointToVertex(final int x, final int z, final Vertex outVertex)
    {
        outVertex.setWithServerPoint(x, 0, z);
    }

    /**
     * Only x and z are scaled: (240, 5, -60) becomes (2.0, 5, -0.5).
     */
    public final void setWithServerPoint(final float x, final float y, final float z)
	{
		this.x = x / kServerPointToGamePointRatio;
		this.y = y;
		this.z = z / kServerPointToGamePointRatio;
	}

	public final void snapToGrid()
	{
		this.snapToGrid(kGamePointDenominator, kGamePointDenominator);
	}

	/**
	 * Rounds toward negative infinity onto multiples of 1/xD and 1/zD; y is untouched. With xD=2:
	 * x=1.3 gives 2.6, then 2, then 1.0; x=-1.3 gives -2.6, floored to -3, so -1.5. Non-positive
	 * divisors leave the vertex unchanged.
	 */
	public final void snapToGrid(final int xD, final int zD)
	{
		if (xD <= 0 || zD <= 0)
            return;

		if (this.x >= 0)
            this.x = ((int) (this.x * xD)) / (float) xD;
		else this.x = (float) (int) Math.floor(this.x * xD) / (float) xD;

		if (this.z >= 0)
            this.z = ((int) (this.z * zD)) / (float) zD;
		else this.z = (float) Math.floor(this.z * zD) / (float) zD;
	}

	/**
	 * Scratch storage rewritten by every rotateQ call.
	 */
	private Quaternion[] quatern = new Quaternion[3];

	/**
	 * Builds a quaternion from the normalized direction, with 0 as its fourth value. It multiplies
	 * that by three quaternions built from axis rows carrying -ax, -ay and -az, normalizes the
	 * product and turns it into a matrix. A zero vector still passes through, because normalize
	 * skips it.
	 */
	public final void rotateQ (final float ax, final float ay, final float az)   {
		final Vertex normal = Vertex.make(this);
		normal.normalize();
		final Quaternion origin = new Quaternion();
		origin.create(normal.x, normal.y, normal.z, 0);
		final float[][] values = { {1 , 0, 0, -ax},{0, 1, 0, -ay},{0 , 0, 1, -az } };

		for (int i = 0; i < this.quatern.length; i++)
			this.quatern[i] = new Quaternion(values[i]);

		final Quaternion temp = new Quaternion();
		temp.multiply(origin, this.quatern[0]);
		temp.multiply(temp, this.quatern[1]);
		temp.multiply(temp, this.quatern[2]);
		temp.normalize();

		final Matrix4x4 m = temp.createMatrix();

		// apply transform
		final Vertex r = Vertex.make();
		// Output component k dots (x,y,z) with data[k], data[k+4] and data[k+8]. The fourth row
		// and column are not read.
		r.x = this.x * m.data[0] + this.y * m.data[4] + this.z * m.data[8];
		r.y = this.x * m.data[1] + this.y * m.data[5] + this.z * m.data[9];
		r.z = this.x * m.data[2] + this.y * m.data[6] + this.z * m.data[10];
		this.x = r.x;
		this.y = r.y;
		this.z = r.z;
	}

	public final Vertex subtract(final Vertex vertex)
	{
		// Null yields an unchanged copy, whereas the outVertex form dereferences its argument and
		// throws NullPointerException on null.
		return vertex == null ? Vertex.make(this.x, this.y, this.z) : Vertex.make(this.x - vertex.x, this.y - vertex.y, this.z - vertex.z);
	}

	public final void subtract(final Vertex vertex, final Vertex outVertex)
	{
		outVertex.x = this.x - vertex.x;
		outVertex.y = this.y - vertex.y;
		outVertex.z = this.z - vertex.z;
	}

	public final Vertex subtract(final float k)
	{
		return Vertex.make(this.x - k, this.y - k, this.z - k);
	}

	public final void subtract(final float k, final Vertex outVertex)
	{
		outVertex.x = this.x - k;
		outVertex.y = this.y - k;
		outVertex.z = this.z - k;
	}

	public final Vertex add(final Vertex vertex)
	{
		return vertex == null ? Vertex.make(this.x, this.y, this.z) : Vertex.make(this.x + vertex.x, this.y + vertex.y, this.z + vertex.z);
	}

	/**
	 * A null vertex leaves outVertex untouched rather than throwing.
	 */
	public final void add(final Vertex vertex, final Vertex outVertex)
	{
		if (vertex != null)
		{
			outVertex.x = this.x + vertex.x;
			outVertex.y = this.y + vertex.y;
			outVertex.z = this.z + vertex.z;
		}
	}

	public final Vertex add(final float k)
	{
		return Vertex.make(this.x + k, this.y + k, this.z + k);
	}

	public void add(final float k, final Vertex outVertex)
	{
		outVertex.x = this.x + k;
		outVertex.y = this.y + k;
		outVertex.z = this.z + k;
	}

	public final Vertex multiply(final Vertex vertex)
	{
		return vertex == null ? Vertex.make(this.x, this.y, this.z) : Vertex.make(this.x * vertex.x, this.y * vertex.y, this.z * vertex.z);
	}

	public final void multiply(final Vertex vertex, final Vertex outVertex)
	{
		if (vertex != null)
		{
			outVertex.x = this.x * vertex.x;
			outVertex.y = this.y * vertex.y;
			outVertex.z = this.z * vertex.z;
		}
	}

	public final void multiply(final float mx, final float my, final float mz, final Vertex outVertex)
	{
		outVertex.x = this.x * mx;
		outVertex.y = this.y * my;
		outVertex.z = this.z * mz;
	}

	public final Vertex multiply(final float k)
	{
		return Vertex.make(this.x * k, this.y * k, this.z * k);
	}

	public final void multiply(final float k, final Vertex outVertex)
	{
		outVertex.x = this.x * k;
		outVertex.y = this.y * k;
		outVertex.z = this.z * k;
	}

	public final Vertex divide(final float k)
	{
		// Dividing by zero returns an unchanged copy; the outVertex form instead leaves outVertex
		// as it was.
		return 0 == k ? Vertex.make(this.x, this.y, this.z) : Vertex.make(this.x / k, this.y / k, this.z / k);
	}

	public final void divide(final float k, final Vertex outVertex)
	{
		if (0 != k)
		{
			outVertex.x = this.x / k;
			outVertex.y = this.y / k;
			outVertex.z = this.z / k;
		}
	}


	@Override
	public String toString()   {
		return "(" + x + "," + y + "," + z + ")";
	}

};
