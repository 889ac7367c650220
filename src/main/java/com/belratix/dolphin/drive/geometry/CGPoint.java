/*
 * Mutable 2D point with two public float fields; copying from a null point leaves the fields as
 * they were, which is zero for the copy constructor.
 */
package com.belratix.dolphin.drive.geometry;

public class CGPoint 
{
	public float x;
	public float y;
	
	public CGPoint() {
		x = 0.0f;
		y = 0.0f;
	}
	
	public CGPoint(CGPoint point) {
		if (point != null) {
			x = point.x;
			y = point.y;
		}
	}
	
	public CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	public void set(CGPoint point) {
		if (point != null) {
			x = point.x;
			y = point.y;
		}
	}

	public String toString() {
	    return "("+x+","+y+")";
	}

	//---------------------------------------------------------------
	// equality
	//---------------------------------------------------------------
	
	public boolean equals(CGPoint pt) {
		// Takes a CGPoint parameter, so it overloads equals(Object) rather than replacing it;
		// coordinates are compared exactly with ==.
		return (pt == this || (pt != null && (pt.x == x && pt.y == y)));
	}
}
