/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin.bridge;

import com.ibm.micro.admin.AdminException;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * A pipe to a remote broker. Starting it resolves its names through JNDI; no message is moved.
 */
public class Pipe {

	/**
	 * The pipe's configuration
	 */
	private final PipeDefinition definition;

	/**
	 * Whether the pipe runs
	 */
	private boolean running;

	/**
	 * Creates the stopped pipe of the definition
	 */
	Pipe(PipeDefinition definition) {
		this.definition = definition;
	}

	/**
	 * Starts the pipe, once the connection factory, the sync queue and each flow's target resolve
	 */
	public synchronized void start() throws AdminException {
		Hashtable<String, String> environment = new Hashtable<String, String>();
		environment.put(Context.INITIAL_CONTEXT_FACTORY, definition.connection.initialContext);
		environment.put(Context.PROVIDER_URL, definition.connection.url);
		try {
			Context context = new InitialContext(environment);
			context.lookup(definition.connection.connectionFactoryKey);
			context.lookup(definition.connection.syncQKey);
			for (FlowDefinition flow : definition.outboundFlows.values()) {
				context.lookup(flow.target.name);
			}
			context.close();
		} catch (NamingException e) {
			throw new AdminException("The pipe " + definition.getName() + " cannot start: " + e, e);
		}
		running = true;
	}

	/**
	 * Stops the pipe
	 */
	public synchronized void stop() throws AdminException {
		running = false;
	}

	/**
	 * Tells whether the pipe runs
	 */
	public synchronized boolean isRunning() throws AdminException {
		return running;
	}

	/**
	 * Gets the pipe's configuration
	 */
	public PipeDefinition getDefinition() {
		return definition;
	}
}
