/*
 * A StormHashMap whose put and putAll always throw IllegalStateException, so writes through those
 * two methods are refused.
 */
package com.belratix.base;

import java.util.Map;

class ImmutableStormHashMap extends StormHashMap {
	private static final long serialVersionUID = -4716555937602323957L;

	public ImmutableStormHashMap() {
	}
	
	/**
	 * Throws on every call, even when the key is already present with the same value.
	 */
	@Override
	public Object put(String k, Object v) throws IllegalStateException {
		throw new IllegalStateException("Can not update ImmutableStormHashMap.");
	}

	@Override
	public void putAll(Map<? extends String, ? extends Object> map) throws IllegalStateException {
		throw new IllegalStateException("Can not update ImmutableStormHashMap.");
	}

}
