/*
 * Checked exception with a message only; it adds no state or behaviour.
 */
package com.zallaren.sdk.exception;

public class InvalidCredentialsException extends Exception{
	
	public InvalidCredentialsException(String message) {
		super(message);
	}

}
