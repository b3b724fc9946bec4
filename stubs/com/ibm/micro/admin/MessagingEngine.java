/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

import com.ibm.mqttdirect.security.access.AccessException;
import com.ibm.mqttdirect.security.access.ClientAccessControllerFactory;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import javax.security.auth.Subject;

/**
 * The queues of a broker.
 */
public class MessagingEngine {

	/**
	 * The operation of putting a message on a queue, as the access controller is asked it
	 */
	private static final int QUEUE_WRITE = 1;

	/**
	 * The broker
	 */
	private final Broker broker;

	/**
	 * The queues that clients have put messages on, by name
	 */
	private final Map<String, Queue> queues = new ConcurrentSkipListMap<String, Queue>();

	/**
	 * The number of messages that clients put
	 */
	private long messageCount;

	/**
	 * Creates the queues of the broker
	 */
	MessagingEngine(Broker broker) {
		this.broker = broker;
	}

	/**
	 * Gets the queues that clients have put messages on
	 */
	public Queue[] getDynamicQueues() throws AdminException {
		return queues.values().toArray(new Queue[0]);
	}

	/**
	 * A client puts one message on the queue; a client that is not null is first checked by the access controller
	 */
	public synchronized void putMessage(Subject client, String queueName) throws AccessException {
		if (client != null && !ClientAccessControllerFactory.createClientAccessController().isOk(client, queueName, QUEUE_WRITE)) {
			throw new AccessException("The client may not put messages on " + queueName);
		}
		BrokerDefinition definition = broker.getDefinition();
		queues.computeIfAbsent(queueName, name -> new Queue(name, definition.getQueuingDefinition().getMaximumDepthDefault(), definition.getMaximumMessageSize())).currentDepth++;
		messageCount++;
	}

	/**
	 * Gets the number of messages that clients put
	 */
	synchronized long getMessageCount() {
		return messageCount;
	}
}
