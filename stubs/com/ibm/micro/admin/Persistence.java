/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * The store of a broker.
 */
public class Persistence {

	/**
	 * The broker
	 */
	private final Broker broker;

	/**
	 * Creates the store of the broker
	 */
	Persistence(Broker broker) {
		this.broker = broker;
	}

	/**
	 * Gets the number of messages held on the broker's queues
	 */
	public long getCurrentObjectStoreSize() throws AdminException {
		long size = 0;
		for (Queue queue : broker.getMessagingEngine().getDynamicQueues()) {
			size += queue.getCurrentDepth();
		}
		return size;
	}

	/**
	 * Gets the number of messages logged since the broker was created
	 */
	public long getLogSize() throws AdminException {
		return broker.getMessagesReceived();
	}

	/**
	 * Gets the store's configuration
	 */
	public PersistenceDefinition getDefinition() throws AdminException {
		return broker.getDefinition().getPersistenceDefinition();
	}
}
