/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * The listener for clients in the broker's own process.
 */
public class MQTTLocalListener extends Listener {

	/**
	 * Creates the local listener
	 */
	MQTTLocalListener(Communications communications) {
		super(communications, "LOCAL", new MQTTTCPListenerDefinition(0));
	}
}
