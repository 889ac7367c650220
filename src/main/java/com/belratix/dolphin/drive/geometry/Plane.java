package com.belratix.dolphin.drive.geometry;

public class Plane 
{
	public Vertex origin = Vertex.make();	//origin vertex of the plane
	public Vertex normal = Vertex.make();	//normal 3d vector of the plane
	
	//plane distance from the origin
	float distanceFromOrigin()
	{
		// Returns D in n·p + D = 0. It is a true distance only for a unit normal: normal (0,0,2)
		// with origin (0,0,5) gives -10.
		return -(normal.x * origin.x + normal.y * origin.y + normal.z * origin.z);
	}
	
	//plane distance from the point, returns + of distance is in the same direction as the normal
	float distanceFromPoint(Vertex point)
	{
		float planeD = distanceFromOrigin();
		// The result is signed and scaled by the normal's length.
		return (normal.x * point.x + normal.y * point.y + normal.z * point.z + planeD);
	}
}
