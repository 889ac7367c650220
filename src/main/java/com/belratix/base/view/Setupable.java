package com.belratix.base.view;

/**
 * Implemented by views that receive their data object through setup.
 */
public interface Setupable {
	/**
	 * Inject object into a subview
	 */
	public void setup(Object object);
}
