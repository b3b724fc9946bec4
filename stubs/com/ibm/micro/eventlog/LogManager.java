/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.eventlog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The broker's event log: it logs through the destinations registered with it.
 */
public class LogManager {

	/**
	 * The severity of an informational message
	 */
	public static final int INFO = 3;

	/**
	 * The one log manager
	 */
	private static final LogManager instance = new LogManager();

	/**
	 * The destinations, by name
	 */
	private final Map<String, LogDestination> destinations = new ConcurrentHashMap<String, LogDestination>();

	/**
	 * Gets the log manager
	 */
	public static LogManager getInstance() {
		return instance;
	}

	/**
	 * Registers a destination, in place of any other of its name
	 */
	public void serviceRegistered(LogDestination destination) {
		destinations.put(destination.getName(), destination);
	}

	/**
	 * Logs the message to every destination
	 */
	public void log(int severity, String message) {
		for (LogDestination destination : destinations.values()) {
			destination.logMessage(severity, message, System.currentTimeMillis());
		}
	}
}
