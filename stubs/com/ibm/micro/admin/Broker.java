/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

import com.ibm.micro.admin.bridge.Bridge;

/**
 * A broker: its parts and its statistics.
 */
public class Broker {

	/**
	 * The broker's configuration
	 */
	protected final BrokerDefinition definition;

	/**
	 * The broker's listeners
	 */
	protected final Communications communications = new Communications();

	/**
	 * The broker's store-and-forward bridge
	 */
	private final Bridge bridge = new Bridge();

	/**
	 * The broker's queues
	 */
	private final MessagingEngine messagingEngine = new MessagingEngine(this);

	/**
	 * The broker's store
	 */
	private final Persistence persistence = new Persistence(this);

	/**
	 * When the broker last started
	 */
	protected long startTime;

	/**
	 * Creates the broker of the definition
	 */
	protected Broker(BrokerDefinition definition) {
		this.definition = definition;
	}

	/**
	 * Gets the broker's name
	 */
	public String getName() {
		return definition.getName();
	}

	/**
	 * Gets the time since the broker started, in milliseconds
	 */
	public long getUptime() throws AdminException {
		return System.currentTimeMillis() - startTime;
	}

	/**
	 * Gets the broker's version
	 */
	public String getVersion() throws AdminException {
		return "stand-in";
	}

	/**
	 * Gets the bytes received: messages carry no payload here
	 */
	public long getBytesReceived() throws AdminException {
		return 0;
	}

	/**
	 * Gets the bytes sent: no message is delivered here
	 */
	public long getBytesSent() throws AdminException {
		return 0;
	}

	/**
	 * Gets the number of messages that clients put
	 */
	public long getMessagesReceived() throws AdminException {
		return messagingEngine.getMessageCount();
	}

	/**
	 * Gets the messages sent: no message is delivered here
	 */
	public long getMessagesSent() throws AdminException {
		return 0;
	}

	/**
	 * Gets the broker's listeners
	 */
	public Communications getCommunications() throws AdminException {
		return communications;
	}

	/**
	 * Gets the broker's store-and-forward bridge
	 */
	public Bridge getBridge() throws AdminException {
		return bridge;
	}

	/**
	 * Gets the broker's queues
	 */
	public MessagingEngine getMessagingEngine() throws AdminException {
		return messagingEngine;
	}

	/**
	 * Gets the broker's store
	 */
	public Persistence getPersistence() throws AdminException {
		return persistence;
	}

	/**
	 * Gets the broker's configuration
	 */
	public BrokerDefinition getDefinition() {
		return definition;
	}
}
