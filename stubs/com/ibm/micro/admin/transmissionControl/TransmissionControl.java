/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin.transmissionControl;

/**
 * The transmission control of a broker's bridge: the policy by which its pipes connect.
 */
public class TransmissionControl {

	/**
	 * The connection policy in force
	 */
	private ConnectionPolicyDefinition connectionPolicy;

	/**
	 * Creates the definition of a policy that keeps pipes connected
	 */
	public ConnectionPolicyDefinition createAlwaysConnectedConnectionPolicyDefinition() {
		return new ConnectionPolicyDefinition();
	}

	/**
	 * Gets the connection policy in force
	 */
	public ConnectionPolicyDefinition getConnectionPolicy() {
		return connectionPolicy;
	}

	/**
	 * Puts the connection policy in force
	 */
	public void setConnectionPolicy(ConnectionPolicyDefinition connectionPolicy) {
		this.connectionPolicy = connectionPolicy;
	}
}
