package com.obbetia.engineer.api.base;

/**
 * Hands a finished result straight to its caller, with the request code it was asked under.
 */
public interface IResultCallback<T> {

	/**
	 * req lets one callback tell apart several requests it started.
	 */
	public void onResult(int req, T result);
}
