/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * A broker resource that does not exist.
 */
public class ResourceNotFoundException extends AdminException {

	/**
	 * Creates the exception with its message
	 */
	public ResourceNotFoundException(String message) {
		super(message);
	}
}
