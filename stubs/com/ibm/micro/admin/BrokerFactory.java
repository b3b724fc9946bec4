/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the brokers and keeps them, by name, for the life of the process.
 */
public class BrokerFactory {

	/**
	 * The one factory
	 */
	public static final BrokerFactory INSTANCE = new BrokerFactory();

	/**
	 * The brokers, by name
	 */
	private final Map<String, LocalBroker> brokers = new ConcurrentHashMap<String, LocalBroker>();

	/**
	 * Tells whether a broker of that name exists
	 */
	public boolean exists(String name) {
		return brokers.containsKey(name);
	}

	/**
	 * Gets the broker of that name
	 */
	public LocalBroker getByName(String name) throws ResourceNotFoundException {
		LocalBroker broker = brokers.get(name);
		if (broker == null) {
			throw new ResourceNotFoundException("No broker " + name);
		}
		return broker;
	}

	/**
	 * Deletes the broker of that name, with its messages
	 */
	public void delete(String name) throws AdminException {
		brokers.remove(name);
	}

	/**
	 * Creates a definition for a broker of that name
	 */
	public BrokerDefinition createBrokerDefinition(String name) {
		return new BrokerDefinition(name);
	}

	/**
	 * Creates a broker that listens on the definition's port
	 */
	public LocalBroker create(BrokerDefinition definition) throws AdminException {
		return add(new LocalBroker(definition, false));
	}

	/**
	 * Creates a broker that listens on the definition's TLS port with its keystore settings
	 */
	public LocalBroker createSecureBroker(BrokerDefinition definition, String options) throws AdminException {
		return add(new LocalBroker(definition, true));
	}

	/**
	 * Keeps the new broker, unless one of its name exists
	 */
	private LocalBroker add(LocalBroker broker) throws AdminException {
		if (brokers.putIfAbsent(broker.getName(), broker) != null) {
			throw new AdminException("The broker " + broker.getName() + " exists");
		}
		return broker;
	}
}
