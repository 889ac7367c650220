package com.belratix.dolphin.drive;

/** A point on the farm grid: x and z across the board, y the height. */
public class FarmPoint {
	public int x;
	public int y;
	public int z;
}
