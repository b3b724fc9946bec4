/*
 * Stand-in for the application runtime: its logging helper.
 */
package zero.core.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logs a message, or the key of a message in the logger's resource bundle, with its parameters and throwable.
 */
public class LogHelper {

	/**
	 * Logs the message
	 */
	public static void log(Logger logger, Level level, String className, String methodName, String msg) {
		log(logger, level, className, methodName, msg, (Object[]) null, null);
	}

	/**
	 * Logs the message with one parameter
	 */
	public static void log(Logger logger, Level level, String className, String methodName, String msg, Object parameter) {
		log(logger, level, className, methodName, msg, new Object[] { parameter }, null);
	}

	/**
	 * Logs the message with its parameters
	 */
	public static void log(Logger logger, Level level, String className, String methodName, String msg, Object[] parameters) {
		log(logger, level, className, methodName, msg, parameters, null);
	}

	/**
	 * Logs the message with a throwable
	 */
	public static void log(Logger logger, Level level, String className, String methodName, String msg, Throwable thrown) {
		log(logger, level, className, methodName, msg, (Object[]) null, thrown);
	}

	/**
	 * Logs the message with one parameter and a throwable
	 */
	public static void log(Logger logger, Level level, String className, String methodName, String msg, Object parameter, Throwable thrown) {
		log(logger, level, className, methodName, msg, new Object[] { parameter }, thrown);
	}

	/**
	 * Logs the message with its parameters and a throwable, resolving it in the logger's resource bundle
	 */
	public static void log(Logger logger, Level level, String className, String methodName, String msg, Object[] parameters, Throwable thrown) {
		if (logger.isLoggable(level)) {
			LogRecord record = new LogRecord(level, msg);
			record.setLoggerName(logger.getName());
			record.setSourceClassName(className);
			record.setSourceMethodName(methodName);
			record.setParameters(parameters);
			record.setThrown(thrown);
			record.setResourceBundleName(logger.getResourceBundleName());
			record.setResourceBundle(logger.getResourceBundle());
			logger.log(record);
		}
	}
}
