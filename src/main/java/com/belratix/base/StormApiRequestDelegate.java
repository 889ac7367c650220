package com.belratix.base;

/** The callback of every server call: the parsed reply, or null when the server could not be reached. */
public interface StormApiRequestDelegate {
	void apiCalledWithResult(StormHashMap callResult);
}
