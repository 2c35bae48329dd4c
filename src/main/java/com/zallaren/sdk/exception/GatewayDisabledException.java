/*
 * Checked exception whose message string is passed to Exception unchanged.
 */
package com.zallaren.sdk.exception;

public class GatewayDisabledException extends Exception{
	
	public GatewayDisabledException(String message) {
		super(message);
	}

}
