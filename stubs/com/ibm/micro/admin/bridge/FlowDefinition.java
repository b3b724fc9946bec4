/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin.bridge;

import com.ibm.micro.admin.AdminException;

/**
 * The configuration of a flow, which moves messages from its sources to its target.
 */
public class FlowDefinition {

	/**
	 * The flow's name
	 */
	final String name;

	/**
	 * The flow's sources
	 */
	private DestinationDefinition[] sources;

	/**
	 * The flow's target
	 */
	DestinationDefinition target;

	/**
	 * The quality of service of the moved messages
	 */
	private int qos;

	/**
	 * Creates the definition of the named flow
	 */
	FlowDefinition(String name) {
		this.name = name;
	}

	/**
	 * Sets the flow's sources
	 */
	public void setSources(DestinationDefinition[] sources) throws AdminException {
		this.sources = sources;
	}

	/**
	 * Sets the flow's target
	 */
	public void setTarget(DestinationDefinition target) throws AdminException {
		this.target = target;
	}

	/**
	 * Sets the quality of service of the moved messages
	 */
	public void setQos(int qos) throws AdminException {
		this.qos = qos;
	}
}
