/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * A broker that cannot be reached.
 */
public class BrokerNotConnectedException extends AdminException {

	/**
	 * Creates the exception with its message
	 */
	public BrokerNotConnectedException(String message) {
		super(message);
	}
}
