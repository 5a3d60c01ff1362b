/*
 * Callback that receives an integer result code, matching the values in ApkResult.
 */
package com.velsatec.misdk.app;

public interface ApkCallback {
	public void result(int errno);
}
