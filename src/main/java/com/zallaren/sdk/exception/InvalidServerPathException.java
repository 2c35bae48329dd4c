/*
 * Checked exception that carries a caller-supplied message and no other data.
 */
package com.zallaren.sdk.exception;

public class InvalidServerPathException extends Exception {
	
	public InvalidServerPathException(String message) {
		super(message);
	}
}
