/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.eventlog;

/**
 * A destination of the broker's event log.
 */
public interface LogDestination {

	/**
	 * The service type of a log destination
	 */
	String TYPE = "LogDestination";

	/**
	 * Logs a message of the severity: 1 error, 2 warning, 3 information
	 */
	void logMessage(int severity, String msg, long timeInMillis);

	/**
	 * Logs a message of the severity with a throwable
	 */
	void logMessage(int severity, String msg, Throwable throwable, long timeInMillis);

	/**
	 * Maps the severity to the destination's own
	 */
	int mapSeverity(int severity);

	/**
	 * Gets the destination's name
	 */
	String getName();

	/**
	 * Gets the destination's type
	 */
	String getType();
}
