/*
 * Asynchronous logger. Static log methods build a message prefixed with the calling thread's ID
 * and the caller's class and method, then put it on a bounded queue of 128 entries. A Log thread
 * drains the queue and writes each message to a Log4j logger at its level. The static instance
 * field decides which thread drains: constructing a new Log replaces it, and an older thread's
 * loop ends on its next pass. runningStatus is set when run starts and cleared when the current
 * instance's loop ends. logInfo, logDebug, logWarn and logError(String) discard messages unless it
 * is set, so the thread must be started first.
 */
package com.zallaren.sdk.logger;

import java.util.concurrent.ArrayBlockingQueue;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Log extends Thread {

	// Initialize Log4j logs
	static Logger logger = LogManager.getLogger(Log.class);
	/**
	 * The capacity of 128 matches the size check in queueLogs, which stops adding once 128 entries
	 * are waiting.
	 */
	private static final ArrayBlockingQueue<LogModel> LOG_QUEUE = new ArrayBlockingQueue<LogModel>(128);
	private static Log instance;
	private static boolean runningStatus = false;
	public static enum LevelStr {
		INFO,
		WARN,DEBUG,ERROR
	}
	/**
	 * Index into Thread.getStackTrace(): entry 0 is getStackTrace itself, 1 is the log method, and
	 * 2 is the code that called it, whose class and method go into each message.
	 */
	private static final int STACK = 2;
	/**
	 * When true, queueLogs also prints each accepted message to standard output, even if the queue
	 * turns out to be full.
	 */
	protected static boolean isDebugEnabled = true;

	/**
	 * Silently drops the entry when the level or the message is null, blank or "?". The level name
	 * goes through getLevel, so an unknown name is queued as ERROR.
	 */
	public static void queueLogs(String level, String message, Throwable th) {
		if (!isNullOrEmpty(level) && !isNullOrEmpty(message)) {

			if (isDebugEnabled) {
				System.out.println(message);
			}

			Level logLevel = getLevel(level);
			LogModel logModel = new LogModel(logLevel, message, th);
			// When 128 entries are already waiting, the new entry is dropped and a direct Log4j
			// error is written instead.
			if (LOG_QUEUE.size() > 127) {
				logger.error("Logger Queue Getting Filled up");
				return;
			}
			LOG_QUEUE.offer(logModel);

		}
	}

	/**
	 * Construction makes this the current instance, so any Log thread already running leaves its
	 * loop; start must still be called before this one drains the queue.
	 */
	public Log() {
		super(Log.class.getSimpleName());
		instance = this;
	}

	/**
	 * Sleeps 1 ms before each poll, so at most about 1000 entries a second are written. Only the
	 * level and message of each entry reach Log4j.
	 */
	@Override
	public void run() {
		runningStatus = true;
		try {
			// Ends once another Log has been constructed and has replaced instance.
			while (this == instance) {
				try {
					Thread.sleep(1);

					LogModel obj = LOG_QUEUE.poll();
					if (obj != null) {
						if (obj.logLevel == Level.INFO) {
							logger.info(obj.message);
						} else if (obj.logLevel == Level.ERROR) {
							logger.error(obj.message);
						} else if (obj.logLevel == Level.DEBUG) {
							logger.debug(obj.message);
						} else if (obj.logLevel == Level.WARN) {
							logger.warn(obj.message);
						}
					}
				} catch (Throwable th1) {
					logger.error(th1.getMessage());
					// Backs off for 100 ms after any failure; an interrupt during this back-off
					// escapes to the outer catch and ends the thread.
					Thread.sleep(100);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		// A newer Log thread may already have set the flag; only the current one clears it.
		if (this == instance) runningStatus = false;
	}

	/**
	 * The name must match an enum constant exactly. "WARN" gives Level.WARN and "INFO" falls to
	 * the default, while "warn", "TRACE" or null throw inside valueOf and give Level.ERROR.
	 */
	public static Level getLevel(String logLevelStr) {
		try {
		LevelStr lObjLevelStr = LevelStr.valueOf(logLevelStr);
		switch (lObjLevelStr) {
		case WARN:
			return Level.WARN;
		case DEBUG:
			return Level.DEBUG;
		case ERROR:
			return Level.ERROR;
		default:
			return Level.INFO;
		}
		} catch (Exception e) {
		logger.error(e.getMessage());
		}
		return Level.ERROR;
	}
	
	/**
	 * Discarded unless runningStatus is set. The message is the thread ID, "    #", the caller's
	 * class::method, then the quoted text.
	 */
	public static void logError(String info) {
		if (runningStatus) {
			try {
				queueLogs("ERROR", (new StringBuilder()).append(Thread.currentThread().getId()).append("    #")
						.append(Thread.currentThread().getStackTrace()[STACK].getClassName()).append("::")
						.append(Thread.currentThread().getStackTrace()[STACK].getMethodName()).append(" - \"")
						.append(info).append("\"").toString(), null);

			} catch (Exception ex) {
				queueLogs("ERROR", (new StringBuilder()).append("Error in Logger logInfo: ").append(info).toString(), ex);
			}
		}
	}

	/**
	 * Unlike the String-only overloads, this queues even when runningStatus is false. It adds the
	 * exception's class, the caller, the exception message and one line per stack frame; a null
	 * throwable still produces an entry saying no trace is available.
	 */
	public static void logError(Throwable pObjThrowable) {
		try {
			if (pObjThrowable != null) {
				queueLogs("ERROR", (new StringBuilder()).append(Thread.currentThread().getId()).append("    #")
						.append(pObjThrowable.getClass().getCanonicalName()).append(" in ")
						.append(Thread.currentThread().getStackTrace()[STACK].getClassName()).append("::")
						.append(Thread.currentThread().getStackTrace()[STACK].getMethodName()).append("::::: Message: ")
						.append(pObjThrowable.getMessage()).append(getStackTrace(pObjThrowable)).toString(), null);
			} else {
				queueLogs("ERROR", (new StringBuilder()).append(Thread.currentThread().getId()).append("    #")
						.append("Exception ").append(" in ")
						.append(Thread.currentThread().getStackTrace()[STACK].getClassName()).append("::")
						.append(Thread.currentThread().getStackTrace()[STACK].getMethodName()).append("::::: Message: ")
						.append("Throwable object was null no stack trace available").toString(), null);

			}
		} catch (Exception ex) {
			queueLogs("ERROR", (new StringBuilder()).append("Error in Logger logError ")
					.append(getStackTrace(pObjThrowable)).toString(), ex);
		}
	}

	/**
	 * Same layout as logError(Throwable), with info1 placed before the exception message.
	 */
	public static void logError(String info1, Throwable pObjThrowable) {
		try {
			if (pObjThrowable != null) {
				queueLogs("ERROR", (new StringBuilder()).append(Thread.currentThread().getId()).append("    #")
						.append(pObjThrowable.getClass().getCanonicalName()).append(" in ")
						.append(Thread.currentThread().getStackTrace()[STACK].getClassName()).append("::")
						.append(Thread.currentThread().getStackTrace()[STACK].getMethodName()).append("::::: Message: ")
						.append(info1).append(" : ").append(pObjThrowable.getMessage()).append(" : ")
						.append(getStackTrace(pObjThrowable)).toString(), null);
			} else {
				queueLogs("ERROR", (new StringBuilder()).append(Thread.currentThread().getId()).append("    #")
						.append("Exception ").append(" in ")
						.append(Thread.currentThread().getStackTrace()[STACK].getClassName()).append("::")
						.append(Thread.currentThread().getStackTrace()[STACK].getMethodName()).append("::::: Message: ")
						.append(info1).append(" : ").append("Throwable object was null no stack trace available : ")
						.toString(), null);

			}
		} catch (Exception ex) {
			queueLogs("ERROR", (new StringBuilder()).append("Error in Logger logError ")
					.append(getStackTrace(pObjThrowable)).toString(), ex);
		}
	}

	public static void logInfo(String info) {
		if (runningStatus) {
			try {
				queueLogs("INFO", (new StringBuilder()).append(Thread.currentThread().getId()).append("    #")
						.append(Thread.currentThread().getStackTrace()[STACK].getClassName()).append("::")
						.append(Thread.currentThread().getStackTrace()[STACK].getMethodName()).append(" - \"")
						.append(info).append("\"").toString(), null);

			} catch (Exception ex) {
				queueLogs("ERROR", (new StringBuilder()).append("Error in Logger logInfo: ").append(info).toString(),
						ex);
			}
		}
	}

	public static void logDebug(String info) {
		if (runningStatus) {
			try {
				queueLogs("DEBUG", (new StringBuilder()).append(Thread.currentThread().getId()).append("    #")
						.append(Thread.currentThread().getStackTrace()[STACK].getClassName()).append("::")
						.append(Thread.currentThread().getStackTrace()[STACK].getMethodName()).append(" - \"")
						.append(info).append("\"").toString(), null);
			} catch (Exception ex) {
				queueLogs("ERROR", (new StringBuilder()).append("Error in Logger logInfo: ").append(info).toString(),
						ex);
			}
		}
	}

	/**
	 * Prefixes "WARNING! "; it has no try/catch, so a failure while building the message reaches
	 * the caller.
	 */
	public static void logWarn(String info) {
		if (runningStatus) {
			queueLogs("WARN",
					(new StringBuilder()).append("WARNING! ").append(Thread.currentThread().getId()).append("    #")
							.append(Thread.currentThread().getStackTrace()[STACK].getClassName()).append("::")
							.append(Thread.currentThread().getStackTrace()[STACK].getMethodName()).append(" - \"")
							.append(info).append("\"").toString(),
					null);
		}
	}
	
	
	/**
	 * Puts a newline before each frame, so the result can be appended directly after a message. A
	 * null input returns null and queues a warning.
	 */
	public static String getStackTrace(Throwable pObjThrowable) {
		String returnString = null;

		if (pObjThrowable != null) {

			StringBuilder sb = new StringBuilder();

			try {
				for (StackTraceElement ste : pObjThrowable.getStackTrace()) {
					sb.append("\n").append(ste.toString());
				}
			} catch (Exception e) {
				Log.logger.error(e.getMessage());
			}

			returnString = sb.toString();

		} else {
			logWarn("Throwable Object is null in getStackTrace");
		}

		return returnString;
	}
	
	/**
	 * Whitespace-only values, and "?" with optional surrounding whitespace, count as empty.
	 */
	private static boolean isNullOrEmpty(String value) {
		if(value == null || value.equals("") || value.trim().length() == 0 || value.trim().equalsIgnoreCase("?"))
			return true;
		return false;
	}
	

}
