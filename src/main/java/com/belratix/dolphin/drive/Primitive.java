package com.belratix.dolphin.drive;

import com.belratix.dolphin.drive.geometry.Vertex;

/**
 * A Primitive represents an element of a @link Scene. It has the ability to be rendered, or presented in its parent view.
 */
public abstract class Primitive {
	
	/** The DriveStar that owns this object */
	public DriveStar owner = null;
	
	public Primitive() {	}

	/**
	 * Create a primitive, setting the DriveStar owner explicitly
	 */
	public Primitive(DriveStar owner_) {
		// The owner is stored as given, and null is accepted.
		owner = owner_;
	}
	
	public void setOwner(DriveStar owner_)
	{
		owner = owner_;
	}
	
	public void ownerClear()
	{
		owner = null;
	}
	
	/** 
	 * Eliminate all references this object has to its owner.
	 */
	public void ownerRelease()
	{
		// Delegates to ownerClear, so a subclass that overrides ownerClear also changes
		// ownerRelease and dealloc.
		ownerClear();
	}
	
	/**
	 * Releases everything held by this object.
	 */
	public void dealloc()
	{
		// Here only the owner reference is dropped.
		ownerRelease();
	}
	
	/**
	 * Create an exact copy of this Primitive, down to all textures, position, size, etc. You can use this to create many entries of the same object quickly.
	 * You are responsible for deallocating it when it is no longer needed.
	 */
	public abstract Primitive deepCopy();

	/**
	 * Get the current position in 3-space of this object.
	 * @return 3D object position 
	 */
	public abstract Vertex getPosition();
	/**
	 * Set this object's position in 3-space.
	 * The coordinates you pass should be in world-space, not 2-D pixel space.
	 * 
	 * @param position_ The new 3D position of this object in world-space.
	 */
	public abstract void setPosition(Vertex position_);
	/**
	 * Set this object's position in 3-space.
	 * The coordinates you pass should be in world-space, not 2-D pixel space.
	 * 
	 * @param x The new x-position of this object in world-space.
	 * @param y The new y-position of this object in world-space.
	 * @param z The new z-position of this object in world-space.
	 */
	public abstract void setPosition(float x, float y, float z);
}
