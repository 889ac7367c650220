/*
 * Builds a flat ribbon in the XZ plane along a polyline, rounding each interior corner with a
 * three-point Bezier curve and drawing only the first lengthPercentage of the total length. The
 * constructor only copies the points. Geometry is built by refreshVertices, which the width and
 * length setters call when their value changes. Each ribbon segment becomes one textured quad
 * passed to addQuad.
 */
package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.BezierCurve;
import com.belratix.dolphin.drive.geometry.CGPoint;
import com.belratix.dolphin.drive.geometry.Vertex;

import java.util.ArrayList;
import java.util.List;

public class LineModel3D extends Model3D 
{
	private List<Vertex> lineVertices;		//Model space line vertices.
	private Vertex position;   // same for all vertices (skin effect)
	private float width; 		//In XZ plane always
	private float lengthPercentage; //0 to 1  (Smooth skin effect)
	
	public float BEZIER_CONTROL_POINT_OFFSET()
	{
		return width*2.0f;
	}
	
	public static final int BEZIER_CURVE_SEGMENTS = 4;

	public LineModel3D(Vertex[] lineVertices_, int length_)
	{
    	// For 3 points this is 2 * 5 * 6 = 60.
    	super( (length_-1)*(BEZIER_CURVE_SEGMENTS+1)*6); // +1 for end points.
    
    	lineVertices = new ArrayList<Vertex>();   	
    	position = Vertex.make(0,0,0);   
    	lengthPercentage = 1;
    	width = 0.1f;
    	
    	// Only the first length_ entries are kept, and no geometry exists until refreshVertices
    	// runs.
    	for (int i = 0; i < length_; i++)
    		lineVertices.add(lineVertices_[i]);    	
	}
	
	public void setLengthPercentage(float percentage_) //skin effect
	{
		float newPercentage = percentage_;
		
		if (newPercentage < 0)
			newPercentage = 0;
		else if (newPercentage > 1)
			newPercentage = 1;
		
		// An unchanged value skips the rebuild, so setting 1 on a new model builds nothing.
		if (newPercentage != lengthPercentage)
		{
			lengthPercentage = newPercentage;
			refreshVertices();
		}
	}
	
	public void setWidth(float width_) //skin effect
	{		
		float newWidth = width_;
		if( newWidth < 0)
			newWidth = 0;
		
		if( newWidth != width)
		{
			width = newWidth;
			refreshVertices();
		}
	}
	
	public void refreshVertices() 
	{	
		vertexCount = 0;

		List<Vertex> curvedVertices = new ArrayList<Vertex>();
		// Needs at least one point, because get(0) throws on an empty list. The end points keep
		// their own y, while curve points are placed at y = 0.
		curvedVertices.add(lineVertices.get(0));

		for (int i=1; i < lineVertices.size()-1; i++)
		{
			Vertex point1 = lineVertices.get(i-1);
			Vertex point2 = lineVertices.get(i);
			Vertex point3 = lineVertices.get(i+1);

			float d1 = point1.distance(point2);
			float d2 = point2.distance(point3);
			// Control points sit at most 2 * width from the corner and never beyond either
			// neighbour. With width 0.1 and legs of 1 and 0.15, the offset is 0.15.
			float offset = Math.min(BEZIER_CONTROL_POINT_OFFSET(), Math.min(d1, d2));
			
			CGPoint[] controlPoints = new CGPoint[3];
			
			Vertex temp = point1.subtract(point2);
			temp.setLength(offset);
			Vertex temp1 = point3.subtract(point2);
			temp1.setLength(offset);
			controlPoints[0] = new CGPoint( point2.x + temp.x, point2.z + temp.z);
			controlPoints[1] = new CGPoint(point2.x, point2.z);
			controlPoints[2] = new CGPoint( point2.x + temp1.x, point2.z + temp1.z);
			
			BezierCurve bezier = new BezierCurve(controlPoints, 3);
			CGPoint[] bezierPoints = new CGPoint[5];

			bezier.curveVertices(bezierPoints,4);

			// Five samples replace the corner point itself.
			for (int j = 0; j <= BEZIER_CURVE_SEGMENTS; j++) 
			{			
				curvedVertices.add(Vertex.make(bezierPoints[j].x, 0, bezierPoints[j].y));
			}
	    }    
		curvedVertices.add(lineVertices.get(lineVertices.size()-1));

		float length = 0;
		for (int i = 1; i< curvedVertices.size(); i++)
			length += (curvedVertices.get(i-1)).distance(curvedVertices.get(i));

		float totalLength = 0;
		// With three legs of 1 and a percentage of 0.5, the target is 1.5: the second leg is cut
		// to 1 - 2 + 1.5 = 0.5, and the third leg is skipped.
		float targetLength = length*lengthPercentage;
		for (int i = 1; i<curvedVertices.size(); i++) 
		{
			if (totalLength > targetLength)
				break;

			Vertex lastPoint = position.add(curvedVertices.get(i-1));
			Vertex nextPoint = position.add(curvedVertices.get(i));

			float d = lastPoint.distance(nextPoint);
			totalLength += d;

			if (totalLength > targetLength) //reduce last length of the line so that it does not exceed target length
			{
				Vertex tempVec = nextPoint.subtract(lastPoint);
				tempVec.setLength(d - totalLength + targetLength);
				nextPoint = lastPoint.add(tempVec);
			}

			// Turns the segment direction (dx, dz) into (-dz, dx), a perpendicular in the XZ
			// plane.
			Vertex myNormal = Vertex.make(lastPoint.z - nextPoint.z, 0, nextPoint.x - lastPoint.x);

			Vertex previousNormal = Vertex.make(myNormal); //copy
			if (i - 2 >= 0) 
			{
				Vertex tempPoint = position.add(curvedVertices.get(i-2));
				previousNormal.set(tempPoint.z - lastPoint.z, 0, lastPoint.x - tempPoint.x);
			}

			Vertex nextNormal = Vertex.make(myNormal); //copy
			// A trimmed last segment keeps its own normal at its far end, because the next leg is
			// not drawn.
			if (i + 1 < curvedVertices.size() && totalLength <= targetLength) 
			{
				Vertex tempPoint = position.add(curvedVertices.get(i+1));
				nextNormal.set(nextPoint.z - tempPoint.z, 0, tempPoint.x - nextPoint.x);
			}

			float halfWidth = width/2;
			myNormal.setLength(halfWidth);
			previousNormal.setLength(halfWidth);
			nextNormal.setLength(halfWidth);

			// Adjacent quads average the same pair of normals at their shared point, so they meet
			// edge to edge.
			Vertex v1 = ((previousNormal.add(myNormal)).divide(2)); //v1
			Vertex v2 = ((myNormal.add(nextNormal)).divide(2)); //v2

			InterleavedVertex vertices[] = new InterleavedVertex[4];
			for(int k = 0; k<vertices.length; k++)
				vertices[k] = new InterleavedVertex();
			
			// Corners 0 and 1 straddle the start and corners 2 and 3 the end. u runs from 1 at the
			// start to 0 at the end, and v spans the width.
			vertices[0].x = lastPoint.x - v1.x;
			vertices[0].y = lastPoint.y - v1.y;
			vertices[0].z = lastPoint.z - v1.z;
			vertices[0].u = 1.0f;
			vertices[0].v = 0.0f;

			vertices[1].x = lastPoint.x + v1.x;
			vertices[1].y = lastPoint.y + v1.y;
			vertices[1].z = lastPoint.z + v1.z;
			vertices[1].u = 1.0f;
			vertices[1].v = 1.0f;

			vertices[2].x = nextPoint.x + v2.x;
			vertices[2].y = nextPoint.y + v2.y;
			vertices[2].z = nextPoint.z + v2.z;
			vertices[2].u = 0.0f;
			vertices[2].v = 1.0f;

			vertices[3].x = nextPoint.x - v2.x;
			vertices[3].y = nextPoint.y - v2.y;
			vertices[3].z = nextPoint.z - v2.z;
			vertices[3].u = 0.0f;
			vertices[3].v = 0.0f;

			for (int k = 0; k < 4; k++) 
			{
				// Only red and alpha are set; g and b stay 0.
				vertices[k].r = 255;
				vertices[k].a = 255;
			}
			addQuad(vertices);
		}	
	}
		
	
}
