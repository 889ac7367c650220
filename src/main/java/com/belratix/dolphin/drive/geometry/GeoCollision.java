package com.belratix.dolphin.drive.geometry;

public class GeoCollision 
{
	/**
	 * Results of the last test live in these fields, so an instance holds the outcome of one query
	 * at a time.
	 */
	private Vertex intersection = Vertex.make();	//the intersection point
	private boolean intersected = false;			//flag indicating if there was a collision or not
	private Triangle triangle = new Triangle();		//triangle which contains the intersection point
	
	//get the intersection point
	public Vertex getIntersectionPoint()
	{
		return intersection;
	}
	
	//collision intersected flag
	public boolean getIntersected()
	{
		return intersected;
	}
	
	//get the triangle which contains the collision point
	public Triangle getIntersectionTriangle()
	{
		return triangle;
	}

	//perform ray/ray intersection
	public boolean rayIntersectsRayXY(Line lineA, Line lineB, Vertex intersection)
	{
		// Only x and y are used; z is ignored.
		return rayIntersection(lineA.start,lineA.end,lineB.start,lineB.end, intersection);
	}
	
	//perform line/line intersection
	public boolean lineIntersectsLineXY(Line lineA, Line lineB, Vertex intersection)
	{
		return lineIntersection(lineA.start, lineA.end, lineB.start, lineB.end, intersection);
	}
	
	//perform ray/plane intersection
	public boolean lineIntersectsPlane(Line ray, Plane plane)
	{
		float planeD;
		float Vd, V0;
		Vertex direction = Vertex.make();

		planeD = plane.distanceFromOrigin();
		
		// V0 and Vd are the plane equation evaluated at the two endpoints; their signs tell which
		// side each lies on.
		V0 = plane.normal.x * ray.start.x + plane.normal.y * ray.start.y + plane.normal.z * ray.start.z + planeD;
		Vd = plane.normal.x * ray.end.x + plane.normal.y * ray.end.y + plane.normal.z * ray.end.z + planeD;
		
		// if the sign of numbers is the same, we have no chance of intersecting
		if ((V0 * Vd) >= 0)
		{
			// A product of zero, meaning an endpoint exactly on the plane, also counts as no hit.
			return false;
		}
		
		direction.x = ray.end.x - ray.start.x;
		direction.y = ray.end.y - ray.start.y;
		direction.z = ray.end.z - ray.start.z;
		
		// Normalising makes t below a world-space distance from the start point.
		direction.normalize();
		
		V0 = -(plane.normal.x * ray.start.x + plane.normal.y * ray.start.y + plane.normal.z * ray.start.z + planeD);
		Vd = plane.normal.dotProduct(direction);
		
		if (Vd == 0)
		{
			// here, ray is parallel to plane
			intersection = ray.start;
		}
		else
		{
			// here there could be 0 or 1 intersection points
			float t = V0 / Vd;

			// The hit is written into the intersection field, which lineIntersectsTriangle then
			// tests.
			intersection.x = ray.start.x + direction.x * t;
			intersection.y = ray.start.y + direction.y * t;
			intersection.z = ray.start.z + direction.z * t;

			return true;			// vector intersects plane
		}
		return false;
	}
	
	//perform ray/triangle intersection (functions as a line segment, not as a ray)
	public boolean lineIntersectsTriangle(Line line, Triangle triangle)
	{
		Plane trianglePlane = new Plane();

		// The normal is recomputed on each call, and the plane shares the triangle's normal and
		// first vertex objects.
		triangle.calculateNormal();
		trianglePlane.normal = triangle.normal;
		trianglePlane.origin = triangle.vertex[0];

		if (!lineIntersectsPlane(line, trianglePlane))
		{
			return false;
		}
		
		return triangle.pointInside(intersection);
	}
	
	//perform ray/quadrilateral intersection
	public boolean lineIntersectsQuad(Line line, Quad quad, Triangle hitTri)
	{
		Triangle t = new Triangle();

		// The quad is split along the 0-2 diagonal into triangles 0-1-2 and 0-2-3. The same
		// Triangle is reused, so vertex 0 carries over to the second test.
		t.vertex[0] = quad.vertex[0];
		t.vertex[1] = quad.vertex[1];
		t.vertex[2] = quad.vertex[2];
		t.u[0] = quad.u[0]; t.v[0] = quad.v[0];
		t.u[1] = quad.u[1]; t.v[1] = quad.v[1];
		t.u[2] = quad.u[2]; t.v[2] = quad.v[2];
		
		if (lineIntersectsTriangle(line, t))
		{
			// The stored triangle is the tested object itself, holding the quad's vertex
			// references.
			triangle = t;
			intersected = true;
		}
		else
		{
			t.vertex[1] = quad.vertex[2];
			t.vertex[2] = quad.vertex[3];
			t.u[1] = quad.u[2]; t.v[1] = quad.v[2];
			t.u[2] = quad.u[3]; t.v[2] = quad.v[3];

			if (lineIntersectsTriangle(line, t))
			{
				triangle = t;
				intersected = true;
			}
			else
			{
				// A miss clears a flag left by an earlier hit.
				intersected = false;
			}
		}
		return intersected;
	}

	//check to see if the point lies inside the sphere
	public boolean pointInsideSphere(Sphere sphere, Vertex point)
	{
		// A point exactly on the surface counts as inside.
		return (sphere.position.distance(point) <= sphere.radius);
	}
	
		
	//perform ray/ray intersection test. 	
	static boolean rayIntersection(Vertex L1P1, Vertex L1P2, Vertex L2P1, Vertex L2P2, Vertex intersection)
	{
		// a line whose two points coincide has no direction
		if ((L1P1.x == L1P2.x && L1P1.y == L1P2.y) || (L2P1.x == L2P2.x && L2P1.y == L2P2.y))
		{
			return false;
		}

		// We'll transform one ray into the other's coordinate system to
		// find the intersection.  To put line L2 in line L1's coordinate
		// system, we move L1P1 to the origin by subtracting it from both
		// L1P1 and L1P2.
		L1P2 = Vertex.make(L1P2); L2P1 = Vertex.make(L2P1); L2P2 = Vertex.make(L2P2);
		// Copies keep the caller's vertices unchanged; L1P1 is only read.
		L1P2.x -= L1P1.x; L1P2.y -= L1P1.y;
		L2P1.x -= L1P1.x; L2P1.y -= L1P1.y;
		L2P2.x -= L1P1.x; L2P2.y -= L1P1.y;

		// We can now transform L2 into L1's coordinate system
		// by finding the angle of L2's slope and rotating by - that angle.
		// We can simplify the translation to just the rotation since the origin of each
		//  line is now the same.

		// Invert the cosine and sine of the slope's angle; the results will rotate the vectors.
		float xPrime = (float) Math.sqrt(L1P2.x * L1P2.x + L1P2.y * L1P2.y);
		float theCos = L1P2.x / xPrime;
		float theSin = L1P2.y / xPrime;

		// invert the cos and sin values to rotate the second line.
		xPrime = L2P1.x * theCos + L2P1.y * theSin;
		L2P1.y = L2P1.y * theCos - L2P1.x * theSin;
		L2P1.x = xPrime;
		xPrime = L2P2.x * theCos + L2P2.y * theSin;
		L2P2.y = L2P2.y * theCos - L2P2.x * theSin;
		L2P2.x = xPrime;

		if (L2P1.y  != L2P2.y)
		{
			// Example: L1 (0,0)-(2,0) and L2 (1,-1)-(1,1) give cos 1, sin 0 and xPrime 1, so the
			// intersection is (1,0).
			xPrime = L2P2.x + ((L2P1.x - L2P2.x) * L2P2.y) / (L2P2.y - L2P1.y);
			intersection.x = L1P1.x + xPrime * theCos;
			intersection.y = L1P1.y + xPrime * theSin;
			return true;
		}
		else
		{
			return false;
		}
	}
	
	static boolean lineIntersection(Vertex L1P1, Vertex L1P2, Vertex L2P1, Vertex L2P2, Vertex intersection)
	{
		if (rayIntersection(L1P1, L1P2, L2P1, L2P2, intersection))
		{
			Vertex L1MP = Vertex.make();	// The MidPoint of Line 1
			float L1Radius;									// The radius of Line 1
			float L2Radius; 								// The radius of Line 2

			// We'll use the midpoint of each vector for the line midpoint
			L1MP.x = (L1P1.x + L1P2.x) * 0.5f;
			L1MP.y = (L1P1.y + L1P2.y) * 0.5f;

			L1Radius = 0.5f * (float) Math.sqrt((L1P1.x - L1P2.x) * (L1P1.x - L1P2.x)  + (L1P1.y - L1P2.y) * (L1P1.y - L1P2.y));
			L2Radius = (float) Math.sqrt((intersection.x - L1MP.x) * (intersection.x - L1MP.x) + (intersection.y - L1MP.y) * (intersection.y - L1MP.y));

			if (L2Radius > L1Radius)
			{
				return false;
			}
		} else {
			return false;
		}
		
		return true;
	}
}
