/*
 * A float rectangle kept as its corner (x, y) plus a width and height; contains counts points on
 * the x and y edges as inside, but not those at x + width or y + height.
 */
package com.belratix.dolphin.drive.geometry;

public class Rect {
	public float x;
	public float y;
	public float width;
	public float height;

	public Rect() {
	}

	public Rect(float x, float y, float width, float height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect(Rect other) {
		set(other);
	}

	public void set(Rect other) {
		// A null source changes nothing, so new Rect(null) keeps all four fields at zero.
		if (other != null) {
			x = other.x;
			y = other.y;
			width = other.width;
			height = other.height;
		}
	}

	public boolean isEmpty() {
		return width <= 0 || height <= 0;
	}

	public boolean contains(CGPoint point) {
		return point.x >= x && point.x < x + width && point.y >= y && point.y < y + height;
	}
}
