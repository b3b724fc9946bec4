/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.mqttdirect.security.access;

/**
 * A client refused access to a destination.
 */
public class AccessException extends Exception {

	/**
	 * Creates the exception with its message
	 */
	public AccessException(String message) {
		super(message);
	}

	/**
	 * Creates the exception with its message and cause
	 */
	public AccessException(String message, Throwable cause) {
		super(message, cause);
	}
}
