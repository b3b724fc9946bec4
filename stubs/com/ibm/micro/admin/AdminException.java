/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * A failed administrative operation on the broker.
 */
public class AdminException extends Exception {

	/**
	 * Creates the exception with its message
	 */
	public AdminException(String message) {
		super(message);
	}

	/**
	 * Creates the exception with its message and cause
	 */
	public AdminException(String message, Throwable cause) {
		super(message, cause);
	}
}
