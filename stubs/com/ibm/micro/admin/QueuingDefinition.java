/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * The queuing configuration of a broker.
 */
public class QueuingDefinition {

	/**
	 * The maximum depth of a new queue
	 */
	private int maximumDepthDefault;

	/**
	 * Whether queues expire
	 */
	private boolean queueExpiryEnabled;

	/**
	 * Gets the maximum depth of a new queue
	 */
	public int getMaximumDepthDefault() {
		return maximumDepthDefault;
	}

	/**
	 * Sets the maximum depth of a new queue
	 */
	public void setMaximumDepthDefault(int maximumDepthDefault) {
		this.maximumDepthDefault = maximumDepthDefault;
	}

	/**
	 * Tells whether queues expire
	 */
	public boolean isQueueExpiryEnabled() {
		return queueExpiryEnabled;
	}

	/**
	 * Sets whether queues expire
	 */
	public void setQueueExpiryEnabled(boolean queueExpiryEnabled) {
		this.queueExpiryEnabled = queueExpiryEnabled;
	}
}
