package com.belratix.dolphin.drive.geometry;

public class Line 
{
	public Vertex start = Vertex.make();
	public Vertex end = Vertex.make();
	
	//intersect a plane, returns true if an intersection occurs
	public boolean intersectsPlane(Plane plane, Vertex intersect)
	{
		// Treats the line as a segment: endpoints on the same side, or either one on the plane,
		// give false. On a hit the caller's intersect vertex is overwritten in place.
		float planeD;
		float Vd, V0;
		Vertex direction = Vertex.make();

		planeD = plane.distanceFromOrigin();
		
		V0 = plane.normal.x * start.x + plane.normal.y * start.y + plane.normal.z * start.z + planeD;
		Vd = plane.normal.x * end.x + plane.normal.y * end.y + plane.normal.z * end.z + planeD;
		
		// if the sign of numbers is the same, we have no chance of intersecting
		if ((V0 * Vd) >= 0)
		{
			return false;
		}
		
		direction.x = end.x - start.x;
		direction.y = end.y - start.y;
		direction.z = end.z - start.z;
		
		// Normalising makes t a world-space distance from start.
		direction.normalize();
		
		V0 = -(plane.normal.x * start.x + plane.normal.y * start.y + plane.normal.z * start.z + planeD);
		Vd = plane.normal.dotProduct(direction);
		
		if (Vd == 0)
		{
			// here, ray is parallel to plane
			intersect = start;
		}
		else
		{
			// here there could be 0 or 1 intersection points
			float t = V0 / Vd;

			intersect.x = start.x + direction.x * t;
			intersect.y = start.y + direction.y * t;
			intersect.z = start.z + direction.z * t;

			return true;			// vector intersects plane
		}
		return false;
	}
	
	//calculate if there intersects a triangle or not
	public boolean intersectsTriangle(Triangle triangle, Vertex intersect)
	{
		Plane trianglePlane = new Plane();

		// The normal is recomputed on each call, and the plane shares the triangle's normal and
		// first vertex objects.
		triangle.calculateNormal();
		trianglePlane.normal = triangle.normal;
		trianglePlane.origin = triangle.vertex[0];

		if (!intersectsPlane(trianglePlane, intersect))
		{
			return false;
		}
		
		return triangle.pointInside(intersect);
	}
	
	//returns true if the line intersects the quad. optionally returns the 
	//triangle to recover u/v coordinates
	public boolean intersectsQuad(Quad quad, Vertex intersect, Triangle hitTri)
	{
		// Split along diagonal 0-2 into 0-1-2, then 0-2-3. A non-null hitTri receives a copy of
		// whichever half was hit.
		Triangle t = new Triangle();

		t.vertex[0] = quad.vertex[0];
		t.vertex[1] = quad.vertex[1];
		t.vertex[2] = quad.vertex[2];
		t.u[0] = quad.u[0]; t.v[0] = quad.v[0];
		t.u[1] = quad.u[1]; t.v[1] = quad.v[1];
		t.u[2] = quad.u[2]; t.v[2] = quad.v[2];
		
		if (intersectsTriangle(t, intersect))
		{
			if (hitTri != null) hitTri.copy(t);
		}
		else
		{
			t.vertex[1] = quad.vertex[2];
			t.vertex[2] = quad.vertex[3];
			t.u[1] = quad.u[2]; t.v[1] = quad.v[2];
			t.u[2] = quad.u[3]; t.v[2] = quad.v[3];

			if (intersectsTriangle(t, intersect))
			{
				if (hitTri != null) hitTri.copy(t);
			}
			else return false;
		}
		return true;
	}

}
