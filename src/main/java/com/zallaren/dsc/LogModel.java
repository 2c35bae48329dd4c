/*
 * Plain mutable holder pairing a log4j level with a message and an optional throwable.
 */
package com.zallaren.dsc;

import org.apache.logging.log4j.Level;

public class LogModel {
	public Level logLevel;
	public String message;
	public Throwable th;
	
	public LogModel(Level logLevel, String message, Throwable th) {
		this.logLevel = logLevel;
		this.message = message;
		this.th = th;
	}
	
}
