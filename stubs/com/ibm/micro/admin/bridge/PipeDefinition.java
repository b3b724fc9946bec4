/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin.bridge;

import com.ibm.micro.admin.AdminException;
import com.ibm.micro.admin.ResourceNotFoundException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configuration of a pipe: its connection and its outbound flows.
 */
public class PipeDefinition {

	/**
	 * The pipe's name
	 */
	private final String name;

	/**
	 * The pipe's connection
	 */
	JNDIConnectionDefinition connection;

	/**
	 * The outbound flows, by name
	 */
	final Map<String, FlowDefinition> outboundFlows = new LinkedHashMap<String, FlowDefinition>();

	/**
	 * Creates the definition of the named pipe
	 */
	PipeDefinition(String name) {
		this.name = name;
	}

	/**
	 * Gets the pipe's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the pipe's connection
	 */
	public void setConnection(JNDIConnectionDefinition connection) throws AdminException {
		this.connection = connection;
	}

	/**
	 * Adds an outbound flow
	 */
	public void addOutboundFlow(FlowDefinition flow) throws AdminException {
		outboundFlows.put(flow.name, flow);
	}

	/**
	 * Gets the named outbound flow
	 */
	public FlowDefinition getOutboundFlow(String name) throws AdminException {
		FlowDefinition flow = outboundFlows.get(name);
		if (flow == null) {
			throw new ResourceNotFoundException("No flow " + name + " in the pipe " + this.name);
		}
		return flow;
	}

	/**
	 * Gets the names of the outbound flows
	 */
	public String[] getOutboundFlowNames() throws AdminException {
		return outboundFlows.keySet().toArray(new String[0]);
	}
}
