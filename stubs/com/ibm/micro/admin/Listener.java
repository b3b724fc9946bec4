/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * A listener that clients connect to.
 */
public class Listener {

	/**
	 * The broker's listeners, this one among them
	 */
	private final Communications communications;

	/**
	 * The listener's type
	 */
	private final String type;

	/**
	 * The port listened on
	 */
	private final int port;

	/**
	 * The time given to clients to disconnect when the broker stops, in milliseconds
	 */
	private final int quiesceTimeout;

	/**
	 * Creates the listener made from the definition
	 */
	Listener(Communications communications, String type, MQTTTCPListenerDefinition definition) {
		this.communications = communications;
		this.type = type;
		this.port = definition.port;
		this.quiesceTimeout = definition.quiesceTimeout;
	}

	/**
	 * Takes the listener off the broker
	 */
	public void remove() throws AdminException {
		communications.listeners.remove(this);
	}

	/**
	 * Gets the listener's name
	 */
	public String getName() {
		return type + ":" + port;
	}

	/**
	 * Gets the listener's type
	 */
	public String getType() {
		return type;
	}

	/**
	 * Gets the port listened on
	 */
	public int getPort() {
		return port;
	}

	/**
	 * Gets the time given to clients to disconnect when the broker stops
	 */
	public int getQuiesceTimeout() {
		return quiesceTimeout;
	}

	/**
	 * Gets the connected clients: client connections are not simulated
	 */
	public Client[] getClients() throws AdminException {
		return new Client[0];
	}
}
