/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin.transmissionControl;

/**
 * A policy by which pipes connect: how long and how often a failed connection is retried.
 */
public class ConnectionPolicyDefinition {

	/**
	 * How long and how often a failed connection is retried
	 */
	private int connectionRetryDuration, connectionRetryInterval;

	/**
	 * Gets how long a failed connection is retried
	 */
	public int getConnectionRetryDuration() {
		return connectionRetryDuration;
	}

	/**
	 * Sets how long a failed connection is retried
	 */
	public void setConnectionRetryDuration(int connectionRetryDuration) {
		this.connectionRetryDuration = connectionRetryDuration;
	}

	/**
	 * Gets how often a failed connection is retried
	 */
	public int getConnectionRetryInterval() {
		return connectionRetryInterval;
	}

	/**
	 * Sets how often a failed connection is retried
	 */
	public void setConnectionRetryInterval(int connectionRetryInterval) {
		this.connectionRetryInterval = connectionRetryInterval;
	}
}
