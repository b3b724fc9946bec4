/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * A client connected to a listener; the stand-in simulates no client connections.
 */
public interface Client {

	/**
	 * Gets the client's name
	 */
	String getName() throws AdminException;

	/**
	 * Gets when the client connected
	 */
	long getConnectionTime() throws AdminException;

	/**
	 * Gets when the client was last active
	 */
	long getLastActivityTime() throws AdminException;

	/**
	 * Gets the number of the client's messages in flight
	 */
	int getNumberOfInFlightMessages() throws AdminException;

	/**
	 * Gets the number of messages queued for the client
	 */
	int getNumberOfQueuedMessages() throws AdminException;

	/**
	 * Gets the number of the client's subscriptions
	 */
	int getNumberOfSubscriptions() throws AdminException;

	/**
	 * Gets the client's protocol
	 */
	String getProtocol() throws AdminException;

	/**
	 * Gets the client's protocol version
	 */
	String getProtocolVersion() throws AdminException;
}
