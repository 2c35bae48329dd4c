/*
 * Checked exception built from a message string; it declares nothing else.
 */
package com.zallaren.sdk.exception;

public class PropertyMismatchException extends Exception {

	public PropertyMismatchException(String message) {
		super(message);
	}

}
