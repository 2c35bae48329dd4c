/*
 * Checked exception holding just a message supplied by the caller, with no other fields.
 */
package com.zallaren.sdk.exception;

public class InvalidConnectorVersionException extends Exception{
	
	public InvalidConnectorVersionException(String message) {
		super(message);
	}

}
