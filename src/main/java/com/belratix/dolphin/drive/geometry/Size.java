package com.belratix.dolphin.drive.geometry;

public class Size 
{
	//variables
	public float height;
	public float width;
	
	//set this size to the values of the size parameter
	public void set(Size size) {
		// A null size leaves this one unchanged.
		if (size != null) {
			width = size.width;
			height = size.height;
		}
	}
	
	//set this size to the given width and height
	public void set(float width, float height) {
		this.width = width;
		this.height = height;
	}
	
	//constructor, default w/h zero
	public Size() {
		height = 0;
		width = 0;
	}
	
	//constructor with given w/h
	public Size(float width, float height) { 
		this.width = width; 
		this.height = height;
	}
	
	//constructor with given w/h
	public Size(int width, int height) { 
		// Ints above 16,777,216 can lose precision when stored as float.
		this.width = width; 
		this.height = height;
	}
}
