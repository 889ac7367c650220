package com.belratix.base;

/**
 * Implemented by objects that release their resources when dealloc is called.
 */
public interface Deallocable {
	public void dealloc();
}
