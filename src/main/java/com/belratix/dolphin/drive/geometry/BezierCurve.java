package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.GLWrapper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

//2D Bezier curve class. Supports 4 vertex to 2 vertex (line!) bezier curves.
public class BezierCurve
{
	/**
	 * Points are stored by reference, so later changes to the caller's CGPoint objects move the
	 * curve.
	 */
	private CGPoint control[] = new CGPoint[4];	//4 control points
	private int count;							//points available in the control array.

	//constructor
	public BezierCurve(CGPoint inControl[], int inCount)
	{
		count = inCount;			
		// The array holds four points, and an inCount larger than inControl.length throws. With
		// fewer than 2 points, curveVertices and drawCurve write nothing.
		if(count>4) count = 4;//count validation
		for(int x=0;x<count;x++)
		{
			control[x] = inControl[x];
		}
	}

	//update the 'outVertices' array with the calculated cubic spline (bezier) curve.
	private void cubicVertices(CGPoint[] outVertices, int curveSegments)
	{
		// outVertices needs curveSegments+1 slots. With 4 segments u takes 0, 0.25, 0.5 and 0.75,
		// and the final vertex is written after the loop.
		float inc = 1.0f / (float)curveSegments;
		float u = 0;
		for( int i=0; i<curveSegments; u+=inc,i++)
		{
			float x = (float) (1.0f * Math.pow(1-u,3) * control[0].x +
					3.0f * Math.pow(1-u,2) * u * control[1].x +
					3.0 * (1-u) * u * u * control[2].x +  u * u * u * control[3].x );
			float y = (float) (1.0f * Math.pow(1-u,3) * control[0].y +
					3.0f * Math.pow(1-u,2) * u * control[1].y +
					3.0 * (1-u) * u * u * control[2].y +  u * u * u * control[3].y );
			outVertices[i] = new CGPoint(x,y);
		}
		// The endpoint is the control point itself rather than evaluated at u=1, so float drift in
		// u never moves it; the array shares the object with control[3].
		outVertices[curveSegments] = control[3];
	}

	//update the 'outVertices' array with the calculated quadratic curve
	private void quadraticVertices(CGPoint[] outVertices, int curveSegments)
	{
		float inc = 1.0f / (float)curveSegments;
		float u = 0;
		for( int i=0; i<curveSegments; u+=inc,i++)
		{
			float x = (float) (1.0f*Math.pow(1-u,2) * control[0].x +
					2.0*(1-u)*u*control[1].x +  u*u*control[2].x );
			float y = (float) (1.0f*Math.pow(1-u,2) * control[0].y +
					2.0*(1-u)*u*control[1].y +  u*u*control[2].y );
			outVertices[i] = new CGPoint(x,y);
		}
		// As with the cubic curve, the endpoint is the last control point object, not a computed
		// value.
		outVertices[curveSegments] = control[2];
	}

	//update the 'outVertices' array with a line (from control point 0 to 1)
	private void lineVertices(CGPoint[] outVertices)
	{
		outVertices[0] = control[0];
		outVertices[1] = control[1];
	}

	//updates the 'outVertices' array with the current bezier curve. returns the number of segments used
    public int curveVertices(CGPoint[] outVertices, int suggestedSegments)
    {
    	int curveSegments = suggestedSegments;
		if(count == 4)
		{
			cubicVertices(outVertices, curveSegments);
		}
		else if(count == 3)
		{
			quadraticVertices(outVertices, curveSegments);
		}
		else if(count == 2)
		{
			// A line always uses one segment whatever the suggestion, and the caller must draw
			// with the returned count.
			curveSegments = 1;
			lineVertices(outVertices);
		}
		// With fewer than 2 points nothing is written and the suggestion is returned unchanged.
		return curveSegments;
    }

    //draw the vertices pointed to by 'inVertices', consisting of 'numOfCurveSegments' segments ('numOfCurveSegments'+1 vertices).
    public void draw(CGPoint[] inVertices, int numOfCurveSegments)
    {
    	// a float is 4 bytes, therefore we multiply the number of
        // vertices by 4.
        ByteBuffer vbb = ByteBuffer.allocateDirect((numOfCurveSegments + 1) * 4 * 2);
        // Two floats per vertex: 10 segments give 11 vertices, 88 bytes. GL expects client arrays
        // in native byte order.
        vbb.order(ByteOrder.nativeOrder());
        FloatBuffer vertexBuffer = vbb.asFloatBuffer();
        int index = 0;
        for(int x=0; x<numOfCurveSegments + 1; x++)
        {
        	// Absolute put leaves the buffer position at 0, so glVertexPointer reads from the
        	// first vertex.
        	vertexBuffer.put(index++, inVertices[x].x);
        	vertexBuffer.put(index++, inVertices[x].y);
        }

        GLWrapper.gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        GLWrapper.gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);       
        // A line strip of n+1 vertices draws n segments.
        GLWrapper.gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, numOfCurveSegments+1);
    }
	
	
	//draw the bezier curve based on the 'count' of control points.
	//numOfCurveSegments is the number of line segments to draw the curve with.
	public void drawCurve(int numOfCurveSegments)
	{
		CGPoint vertices[] = new CGPoint[numOfCurveSegments + 1];
		int v;
		for (v = 0; v < numOfCurveSegments + 1;v++)
		{
			vertices[v] = new CGPoint();
		}

		if (count == 4)
		{ //cubic spline curve
			cubicVertices(vertices, numOfCurveSegments);
			draw(vertices, numOfCurveSegments);
		}
		else if (count == 3)
		{ //quadradic spline curve
			quadraticVertices(vertices, numOfCurveSegments);
			draw(vertices, numOfCurveSegments);
		}
		else if (count == 2)
		{ //straight line curve						
			lineVertices(vertices);
			draw(vertices, 1);
		}
	}

}
