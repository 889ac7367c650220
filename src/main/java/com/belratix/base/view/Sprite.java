/*
 * Holds a sprite position; the (x, y) constructor passes the point through rotate(45) and scale(1,
 * 0.5) first.
 */
package com.belratix.base.view;

class Sprite {
	
	//the position of this sprite
	private Point position;
	
	Sprite(Point p) {
		this.position = p;
	}
	
	Sprite (int x, int y) {
		this.position = new Point (x, y).rotate(45.f).scale(1.0f, 0.5f);
	}
	
	public Point getPosition() {
		return position;
	}
}
