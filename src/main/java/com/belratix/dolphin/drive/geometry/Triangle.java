/*
 * Holds one triangle's three corners together with per-corner normals, texture coordinates and
 * colours, and answers geometric queries about points on it. calculateNormal fills the shared face
 * normal, which getUVFromVertex and getNormalFromVertex read to pick a projection plane. Those two
 * methods and getPointFromUV solve for the barycentric weights of a point and blend per-corner
 * data with them. pointInside instead sums the angles that the corners subtend at the point.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.images.Color;

public class Triangle {
	/**
	 * Corners in winding order; the normal's sign and every barycentric weight are indexed against
	 * this order.
	 */
	public final Vertex[] vertex = new Vertex[3];
	public final Vertex normal = Vertex.make();
	/**
	 * Start as zero vectors, so getNormalFromVertex returns zero until the caller fills them.
	 */
	public final Vertex[] vnormal = new Vertex[3]; // Normals at the vertices
	/**
	 * Per-corner texture coordinates, indexed like vertex and read by the UV conversions; they
	 * start at zero.
	 */
	float[] u = new float[3];
	float[] v = new float[3];
	/**
	 * Largest centroid-to-corner distance, valid only after calculateRadius; 0 before that.
	 */
	float radius;
	public final Color[] color = new Color[3];

	public Triangle() {
		for (int i = 0; i < 3; i++) {
			vertex[i] = Vertex.make();
			vnormal[i] = Vertex.make();
			color[i] = new Color(255, 255, 255);
		}
	}

	/**
	 * Cross product of (v0 - v1) and (v1 - v2), then unit length. For example, corners (0,0,0),
	 * (1,0,0), (0,1,0) give va=(-1,0,0) and vb=(1,-1,0), so the normal is (0,0,1). A degenerate
	 * triangle leaves it (0,0,0), because normalize skips a zero length.
	 */
	public void calculateNormal() {
		float[] va = new float[3];
		float[] vb = new float[3];

		va[0] = vertex[0].x - vertex[1].x;
		va[1] = vertex[0].y - vertex[1].y;
		va[2] = vertex[0].z - vertex[1].z;

		vb[0] = vertex[1].x - vertex[2].x;
		vb[1] = vertex[1].y - vertex[2].y;
		vb[2] = vertex[1].z - vertex[2].z;

		normal.x = va[1] * vb[2] - va[2] * vb[1];
		normal.y = va[2] * vb[0] - va[0] * vb[2];
		normal.z = va[0] * vb[1] - va[1] * vb[0];

		normal.normalize();
	}

	/**
	 * Example: corners (0,0,0), (3,0,0), (0,3,0) have centroid (1,1,0). Their distances are √2, √5
	 * and √5, so radius is √5 ≈ 2.236.
	 */
	public void calculateRadius() {
		radius = 0;
		Vertex center = Vertex.make();
		center.x = (vertex[0].x + vertex[1].x + vertex[2].x) / 3;
		center.y = (vertex[0].y + vertex[1].y + vertex[2].y) / 3;
		center.z = (vertex[0].z + vertex[1].z + vertex[2].z) / 3;

		for (int ii = 0; ii < 3; ii++) {
			float d = center.distance(vertex[ii]);
			if (d > radius)
				radius = d;
		}
	}

	/**
	 * Works on vectors from r to each corner: a point in the plane and inside the triangle sees
	 * them sweep a full turn. A point outside, or off the plane, sums to less. If r equals a
	 * corner, that vector has zero length, angle3DBetweenUsAnd returns 0 for it, and the sum is at
	 * most π, so the result is false.
	 */
	public boolean pointInside(Vertex r) {
		double result = 0.0;
		Vertex a = Vertex.make();
		Vertex b = Vertex.make();
		Vertex c = Vertex.make();

		a.x = vertex[0].x - r.x;
		a.y = vertex[0].y - r.y;
		a.z = vertex[0].z - r.z;

		b.x = vertex[1].x - r.x;
		b.y = vertex[1].y - r.y;
		b.z = vertex[1].z - r.z;

		c.x = vertex[2].x - r.x;
		c.y = vertex[2].y - r.y;
		c.z = vertex[2].z - r.z;

		result += a.angle3DBetweenUsAnd(b);
		result += b.angle3DBetweenUsAnd(c);
		result += c.angle3DBetweenUsAnd(a);

		// Inside when the angles sum to 2*pi, within 1%
		return result >= 6.220353627204895;
	}

	/**
	 * Overwrites the normal field as a side effect. The point is not checked against the triangle,
	 * so a point outside it gives weights outside 0..1 and an extrapolated UV. The returned z is
	 * always 0.
	 */
	public Vertex getUVFromVertex(final Vertex v) {
		float[] a = new float[3];
		float[] b = new float[3];
		float[] c = new float[3];

		a[0] = vertex[0].x;
		a[1] = vertex[0].y;
		a[2] = vertex[0].z;

		b[0] = vertex[1].x;
		b[1] = vertex[1].y;
		b[2] = vertex[1].z;

		c[0] = vertex[2].x;
		c[1] = vertex[2].y;
		c[2] = vertex[2].z;

		float P[] = { v.x, v.y, v.z };

		calculateNormal();

		float absNormalX = Math.abs(normal.x);
		float absNormalY = Math.abs(normal.y);
		float absNormalZ = Math.abs(normal.z);

		// Drops the axis where the normal is largest, so the 2D projection keeps the most area;
		// ties favour x, then y. A normal of (0,0,1) keeps axes 0 and 1.
		int n1 = 0;
		int n2 = 0;
		if (absNormalX >= absNormalY && absNormalX >= absNormalZ) {
			n1 = 1;
			n2 = 2;
		} else if (absNormalY >= absNormalX && absNormalY >= absNormalZ) {
			n1 = 0;
			n2 = 2;
		} else {
			n1 = 0;
			n2 = 1;
		}

		float u1, u2, u0, v1, v2, v0;
		u1 = b[n1] - a[n1];
		u2 = c[n1] - a[n1];
		v1 = b[n2] - a[n2];
		v2 = c[n2] - a[n2];
		u0 = P[n1] - a[n1];
		v0 = P[n2] - a[n2];

		// Cramer's rule for P - a = beta(b - a) + gamma(c - a). With the corners above and
		// P=(0.25,0.5,0): the denominator is 1, beta=0.25, gamma=0.5, alpha=0.25. A zero-area
		// projection makes the denominator 0, and the weights become infinite or NaN.
		float beta = (u0 * v2 - u2 * v0) / (u1 * v2 - v1 * u2);
		float gamma = (v0 * u1 - u0 * v1) / (u1 * v2 - v1 * u2);

		float alpha = 1 - (gamma + beta);

		Vertex point = Vertex.make();
		point.x = alpha * u[0] + beta * u[1] + gamma * u[2];
		point.y = alpha * this.v[0] + beta * this.v[1] + gamma * this.v[2];
		point.y = 1 - point.y; // Handle V inversion
		return point;
	}

	/**
	 * Uses the same weights as getUVFromVertex to blend the corner normals. The result is not
	 * renormalized, so between diverging normals its length falls below 1.
	 */
	public Vertex getNormalFromVertex(final Vertex v) {
		float[] a = new float[3];
		float[] b = new float[3];
		float[] c = new float[3];

		a[0] = vertex[0].x;
		a[1] = vertex[0].y;
		a[2] = vertex[0].z;

		b[0] = vertex[1].x;
		b[1] = vertex[1].y;
		b[2] = vertex[1].z;

		c[0] = vertex[2].x;
		c[1] = vertex[2].y;
		c[2] = vertex[2].z;

		float P[] = { v.x, v.y, v.z };

		calculateNormal();

		float absNormalX = Math.abs(normal.x);
		float absNormalY = Math.abs(normal.y);
		float absNormalZ = Math.abs(normal.z);

		int n1 = 0;
		int n2 = 0;
		if (absNormalX >= absNormalY && absNormalX >= absNormalZ) {
			n1 = 1;
			n2 = 2;
		} else if (absNormalY >= absNormalX && absNormalY >= absNormalZ) {
			n1 = 0;
			n2 = 2;
		} else {
			n1 = 0;
			n2 = 1;
		}

		float u1, u2, u0, v1, v2, v0;
		u1 = b[n1] - a[n1];
		u2 = c[n1] - a[n1];
		v1 = b[n2] - a[n2];
		v2 = c[n2] - a[n2];
		u0 = P[n1] - a[n1];
		v0 = P[n2] - a[n2];

		float beta = (u0 * v2 - u2 * v0) / (u1 * v2 - v1 * u2);
		float gamma = (v0 * u1 - u0 * v1) / (u1 * v2 - v1 * u2);

		float alpha = 1 - (gamma + beta);

		Vertex phongnormal = Vertex.make();
		phongnormal.x = alpha * vnormal[0].x + beta * vnormal[1].x + gamma
				* vnormal[2].x;
		phongnormal.y = alpha * vnormal[0].y + beta * vnormal[1].y + gamma
				* vnormal[2].y;
		phongnormal.z = alpha * vnormal[0].z + beta * vnormal[1].z + gamma
				* vnormal[2].z;
		return phongnormal;
	}

	/**
	 * Inverse of getUVFromVertex: solves the weights in UV space, then blends corner positions.
	 * Collinear texture coordinates give a zero denominator.
	 */
	public Vertex getPointFromUV(final Vertex uv) {
		calculateNormal();

		float u1, u2, u0, v1, v2, v0;
		u1 = u[1] - u[0];
		u2 = u[2] - u[0];
		v1 = v[1] - v[0];
		v2 = v[2] - v[0];
		u0 = uv.x - u[0];
		// Undoing the 1 - v flip lets a UV from getUVFromVertex map back to the same in-plane
		// point.
		v0 = (1 - uv.y) - v[0]; // Handle V inversion

		float beta = (u0 * v2 - u2 * v0) / (u1 * v2 - v1 * u2);
		float gamma = (v0 * u1 - u0 * v1) / (u1 * v2 - v1 * u2);

		float alpha = 1 - (gamma + beta);

		Vertex pointOnTriangle = Vertex.make();
		pointOnTriangle.x = alpha * vertex[0].x + beta * vertex[1].x + gamma * vertex[2].x;
		pointOnTriangle.y = alpha * vertex[0].y + beta * vertex[1].y + gamma * vertex[2].y;
		pointOnTriangle.z = alpha * vertex[0].z + beta * vertex[1].z + gamma * vertex[2].z;
		return pointOnTriangle;
	}

	/**
	 * Array elements are assigned by reference, so afterwards both triangles share the same
	 * corner, vertex-normal and Color objects. Moving a corner of one moves the other.
	 */
	public void copy(final Triangle t) {
		for (int i = 0; i < 3; i++) {
			vertex[i] = t.vertex[i];
			vnormal[i] = t.vnormal[i];
			u[i] = t.u[i];
			v[i] = t.v[i];
			color[i] = t.color[i];
		}
		// normal is final, so its components are copied instead of the object being shared.
		normal.set(t.normal);
		radius = t.radius;
	}
}
