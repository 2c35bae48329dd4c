/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.zallaren.sdk.exception;

public class ClientNotConnectedException extends Exception {

	public ClientNotConnectedException(String message) {
		super(message);
	}

}
