/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * The configuration of a TCP listener.
 */
public class MQTTTCPListenerDefinition {

	/**
	 * The port
	 */
	int port;

	/**
	 * The time given to clients to disconnect when the broker stops, in milliseconds
	 */
	int quiesceTimeout;

	/**
	 * Creates the definition of a listener on the port
	 */
	MQTTTCPListenerDefinition(int port) {
		this.port = port;
	}

	/**
	 * Sets the time given to clients to disconnect when the broker stops
	 */
	public void setQuiesceTimeout(int quiesceTimeout) {
		this.quiesceTimeout = quiesceTimeout;
	}
}
