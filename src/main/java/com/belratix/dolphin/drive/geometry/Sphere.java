/*
 * Sphere as a center position and radius, both zero by default.
 */
package com.belratix.dolphin.drive.geometry;

public class Sphere {
	public Vertex position = Vertex.make();
	public float radius = 0.0f;

}
