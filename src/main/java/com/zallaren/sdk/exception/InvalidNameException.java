/*
 * Checked exception constructed from a message string, with no other fields.
 */
package com.zallaren.sdk.exception;

public class InvalidNameException extends Exception {
	
	public InvalidNameException(String message) {
		super(message);
	}
}
