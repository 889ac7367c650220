/*
 * Vertex position, texture coordinates and RGBA color stored as shorts.
 */
package com.belratix.dolphin.drive;

public class InterleavedVertex 
{
	public float x, y, z;
	public float u, v;
	public short r, g, b, a;

	public final static int size = 24;   
}
