/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

import com.ibm.micro.eventlog.LogManager;

/**
 * A broker in this process, which is started and stopped.
 */
public class LocalBroker extends Broker {

	/**
	 * The broker's trace
	 */
	private final Trace trace = new Trace();

	/**
	 * Whether the broker listens on TLS
	 */
	private final boolean secure;

	/**
	 * Whether the broker runs
	 */
	private boolean running;

	/**
	 * Creates the broker of the definition
	 */
	LocalBroker(BrokerDefinition definition, boolean secure) {
		super(definition);
		this.secure = secure;
	}

	/**
	 * Starts the broker with its local listener and one on its port (TCP) or TLS port (TLS)
	 */
	public synchronized void start() throws AdminException {
		communications.listeners.clear();
		communications.listeners.add(new MQTTLocalListener(communications));
		if (secure) {
			communications.addTLSListener(definition.tls);
		} else {
			communications.addTCPListener(communications.createMQTTTCPListenerDefinition(definition.getPort()));
		}
		running = true;
		startTime = System.currentTimeMillis();
		LogManager.getInstance().log(LogManager.INFO, "Broker " + getName() + " started");
	}

	/**
	 * Stops the broker; quiescing waits for clients, of which there are none here
	 */
	public synchronized void stop(boolean quiesce) throws AdminException {
		running = false;
		communications.listeners.clear();
		LogManager.getInstance().log(LogManager.INFO, "Broker " + getName() + " stopped");
	}

	/**
	 * Tells whether the broker runs
	 */
	public synchronized boolean isRunning() throws AdminException {
		return running;
	}

	/**
	 * Gets the broker's trace
	 */
	public Trace getTrace() throws AdminException {
		return trace;
	}
}
