/*
 * Wraps a java.util.logging logger and maps debug, info, warn and error to FINE, INFO, WARNING and
 * SEVERE. Each getLogger call builds a new wrapper around the shared logger of that name.
 */
package com.zaldavan.log;

import java.util.logging.Level;

/**
 * Named logger on java.util.logging; a Throwable passed as the message is logged with its stack.
 */
public class Logger {
	private final java.util.logging.Logger log;

	private Logger(java.util.logging.Logger log) {
		this.log = log;
	}

	public static Logger getLogger(String name) {
		return new Logger(java.util.logging.Logger.getLogger(name));
	}

	public static Logger getLogger() {
		return getLogger("com.zaldavan");
	}

	public void debug(Object message) {
		log(Level.FINE, message);
	}

	public void info(Object message) {
		log(Level.INFO, message);
	}

	public void warn(Object message) {
		log(Level.WARNING, message);
	}

	public void error(Object message) {
		log(Level.SEVERE, message);
	}

	private void log(Level level, Object message) {
		// Checking the level first avoids building the message text when nothing would be logged.
		if (!log.isLoggable(level)) return;
		if (message instanceof Throwable) {
			// The Throwable's toString becomes the message, and the Throwable itself is passed on
			// so its stack trace is logged.
			log.log(level, String.valueOf(message), (Throwable) message);
		} else {
			log.log(level, String.valueOf(message));
		}
	}
}
