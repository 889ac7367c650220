/*
 * Four-corner quad with a vertex, texture u/v and color per corner; sharedQuad is one static
 * instance for all callers, and reset zeroes u/v and calls reset on every vertex and color.
 */
package com.belratix.dolphin.drive.geometry;

import com.belratix.dolphin.drive.images.Color;

public class Quad 
{
	public Vertex vertex[] = new Vertex[4];
	public float u[] = new float[4];
	public float v[] = new float[4];
	public Color color[] = new Color[4];
	
	public static final Quad sharedQuad = new Quad();

	public Quad()
	{
		int t;
		for(t=0;t<4;t++) vertex[t] = Vertex.make();
		for(t=0;t<4;t++) color[t] = new Color(255,255,255);
	}

	public void reset()
	{
		for(int t=0;t<4;t++) {
			vertex[t].reset();
			color[t].reset();
			u[t] = 0;
			v[t] = 0;
		}
	}
}
