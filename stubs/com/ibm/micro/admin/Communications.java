/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of a broker.
 */
public class Communications {

	/**
	 * The listeners
	 */
	final List<Listener> listeners = new CopyOnWriteArrayList<Listener>();

	/**
	 * Gets the listeners
	 */
	public Listener[] getListeners() throws AdminException {
		return listeners.toArray(new Listener[0]);
	}

	/**
	 * Creates the definition of a TCP listener on the port
	 */
	public MQTTTCPListenerDefinition createMQTTTCPListenerDefinition(int port) {
		return new MQTTTCPListenerDefinition(port);
	}

	/**
	 * Creates the definition of a TLS listener on the port
	 */
	public MQTTTLSListenerDefinition createMQTTTLSListenerDefinition(int port) {
		return new MQTTTLSListenerDefinition(port);
	}

	/**
	 * Adds a TCP listener made from the definition
	 */
	public void addTCPListener(MQTTTCPListenerDefinition definition) throws AdminException {
		listeners.add(new Listener(this, "TCP", definition));
	}

	/**
	 * Adds a TLS listener made from the definition, once its keystore opens
	 */
	public void addTLSListener(MQTTTLSListenerDefinition definition) throws AdminException {
		definition.openKeystore();
		listeners.add(new Listener(this, "TLS", definition));
	}
}
