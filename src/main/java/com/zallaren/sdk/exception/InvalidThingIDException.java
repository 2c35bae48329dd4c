/*
 * Checked exception with only a message, passed straight to the superclass.
 */
package com.zallaren.sdk.exception;

public class InvalidThingIDException extends Exception {
	
	public InvalidThingIDException(String message) {
		super(message);
	}
}
