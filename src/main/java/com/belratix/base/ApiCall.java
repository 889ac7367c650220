/*
 * Bundles an API method name, its parameters and the delegate to call back; synchronously stays
 * false unless set after construction.
 */
package com.belratix.base;

public class ApiCall {
	public String method;
	public StormHashMap parameters;
	public StormApiRequestDelegate delegate;
	public boolean synchronously;
	
	public ApiCall(String method, StormHashMap parameters, StormApiRequestDelegate delegate) {
		this.method = method;
		this.parameters = parameters;
		this.delegate = delegate;
	}
}
