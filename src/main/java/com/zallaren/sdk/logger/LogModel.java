/*
 * Public-field holder for one queued log entry: its Log4j level, its message text and an optional
 * Throwable.
 */
package com.zallaren.sdk.logger;

import org.apache.logging.log4j.Level;

public class LogModel {
	public Level logLevel = null;
	public String message = null;
	public Throwable th = null;

	public LogModel(Level logLevel, String message, Throwable th) {
		this.logLevel = logLevel;
		this.message = message;
		this.th = th;
	}
}
