/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * A queue that clients have put messages on.
 */
public class Queue {

	/**
	 * The queue's name
	 */
	private final String name;

	/**
	 * The queue's maximum depth and the largest message it takes
	 */
	private final int maximumDepth, maximumMessageSize;

	/**
	 * The number of messages on the queue
	 */
	int currentDepth;

	/**
	 * Creates the queue
	 */
	Queue(String name, int maximumDepth, int maximumMessageSize) {
		this.name = name;
		this.maximumDepth = maximumDepth;
		this.maximumMessageSize = maximumMessageSize;
	}

	/**
	 * Gets the queue's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Gets the number of messages on the queue
	 */
	public int getCurrentDepth() {
		return currentDepth;
	}

	/**
	 * Gets the number of consumers: no consumer connects here
	 */
	public int getConsumerCount() {
		return 0;
	}

	/**
	 * Gets the time before the queue expires: a dynamic queue here does not expire
	 */
	public long getExpiryTimeRemaining() {
		return -1;
	}

	/**
	 * Gets the queue's lifecycle
	 */
	public String getLifecycle() {
		return "DYNAMIC";
	}

	/**
	 * Gets the queue's maximum depth
	 */
	public int getMaximumDepth() {
		return maximumDepth;
	}

	/**
	 * Gets the largest message the queue takes
	 */
	public int getMaximumMessageSize() {
		return maximumMessageSize;
	}
}
