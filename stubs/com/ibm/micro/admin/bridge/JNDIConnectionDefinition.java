/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin.bridge;

import com.ibm.micro.admin.AdminException;

/**
 * The configuration of a pipe's connection, whose objects are looked up through JNDI.
 */
public class JNDIConnectionDefinition {

	/**
	 * The connection's name
	 */
	private final String name;

	/**
	 * The initial context factory's class name and the context's URL
	 */
	String initialContext, url;

	/**
	 * The JNDI names of the connection factory and of the sync queue
	 */
	String connectionFactoryKey, syncQKey;

	/**
	 * Creates the definition of the named connection
	 */
	JNDIConnectionDefinition(String name) {
		this.name = name;
	}

	/**
	 * Sets the initial context factory's class name
	 */
	public void setInitialContext(String initialContext) throws AdminException {
		this.initialContext = initialContext;
	}

	/**
	 * Sets the context's URL
	 */
	public void setURL(String url) throws AdminException {
		this.url = url;
	}

	/**
	 * Sets the JNDI name of the connection factory
	 */
	public void setConnectionFactoryKey(String connectionFactoryKey) throws AdminException {
		this.connectionFactoryKey = connectionFactoryKey;
	}

	/**
	 * Sets the JNDI name of the sync queue
	 */
	public void setSyncQKey(String syncQKey) throws AdminException {
		this.syncQKey = syncQKey;
	}
}
