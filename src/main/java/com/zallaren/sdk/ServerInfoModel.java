/*
 * Plain mutable holder for a broker's host, port and TLS flag, plus the account ID, password and a
 * server path, each set and read through its own accessor with no checks on the values.
 */
package com.zallaren.sdk;

/**
 * ServerInfoModel is a POJO class holding the broker details and credentials a thing connects with.
 */
public class ServerInfoModel {
	private boolean isTLSEnable;
	private String URL;
	private int port;
	/**
	 * Starts false, so a freshly built instance reports incorrect server info until a caller sets
	 * it to true.
	 */
	private boolean isServerInfoCorrect = false;
	private String accountID;
	private String password;
	private String serverPath;

	public boolean isTLSEnable() {
		return isTLSEnable;
	}

	public void setTLSEnable(boolean isTLSEnable) {
		this.isTLSEnable = isTLSEnable;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String URL) {
		this.URL = URL;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public boolean isServerInfoCorrect() {
		return isServerInfoCorrect;
	}

	public void setServerInfoCorrect(boolean isServerInfoCorrect) {
		this.isServerInfoCorrect = isServerInfoCorrect;
	}

	public String getAccountID() {
		return accountID;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}
}
