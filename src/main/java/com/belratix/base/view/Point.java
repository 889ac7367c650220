package com.belratix.base.view;

/** A point on the screen plane of the sprite demo renderer. */
class Point {
	public float x;
	public float y;

	Point(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** This point turned by the given degrees around the origin. */
	Point rotate(float degrees) {
		double r = Math.toRadians(degrees);
		float c = (float) Math.cos(r), s = (float) Math.sin(r);
		return new Point(x * c - y * s, x * s + y * c);
	}

	Point scale(float sx, float sy) {
		return new Point(x * sx, y * sy);
	}
}
