/*
 * Holds a 3x3 float matrix, all zero on construction, and multiplies vertices by it, returning
 * each result as a new Vertex.
 */
package com.belratix.dolphin.drive.geometry;

public class Matrix3x3 
{
	public float[] data = new float[ 9 ];
	
	public Matrix3x3()
	{
		for (int i=0; i<9; i++)
		{
			data[i] = 0;
		}
	}
	
	public Vertex transformVertex3x3(Vertex vertex)
	{
		Vertex transformedVertex = Vertex.make();

		// Each output sums the vertex against one column of data; for example, x reads data[0],
		// data[3] and data[6].
		float xp = vertex.x * data[0] + vertex.y * data[3] + vertex.z * data[6];
		float yp = vertex.x * data[1] + vertex.y * data[4] + vertex.z * data[7];
		float zp = vertex.x * data[2] + vertex.y * data[5] + vertex.z * data[8];

		transformedVertex.x = xp;
		transformedVertex.y = yp;
		transformedVertex.z = zp;
		
		return transformedVertex;
	}
}
