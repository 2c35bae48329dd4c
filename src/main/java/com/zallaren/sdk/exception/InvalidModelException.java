/*
 * Checked exception that forwards its message to Exception and nothing more.
 */
package com.zallaren.sdk.exception;

public class InvalidModelException extends Exception {
	
	public InvalidModelException(String message) {
		super(message);
	}
	
}
