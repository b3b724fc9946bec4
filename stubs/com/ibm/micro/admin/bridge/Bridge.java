/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin.bridge;

import com.ibm.micro.admin.AdminException;
import com.ibm.micro.admin.ResourceNotFoundException;
import com.ibm.micro.admin.transmissionControl.TransmissionControl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The store-and-forward bridge of a broker: its pipes to remote brokers.
 */
public class Bridge {

	/**
	 * The pipes, by name
	 */
	private final Map<String, Pipe> pipes = new LinkedHashMap<String, Pipe>();

	/**
	 * The bridge's connection policy
	 */
	private final TransmissionControl transmissionControl = new TransmissionControl();

	/**
	 * Gets the names of the pipes
	 */
	public synchronized String[] getPipeNames() throws AdminException {
		return pipes.keySet().toArray(new String[0]);
	}

	/**
	 * Gets the named pipe
	 */
	public synchronized Pipe getPipe(String name) throws AdminException {
		Pipe pipe = pipes.get(name);
		if (pipe == null) {
			throw new ResourceNotFoundException("No pipe " + name);
		}
		return pipe;
	}

	/**
	 * Adds a stopped pipe made from the definition
	 */
	public synchronized void addPipe(PipeDefinition definition) throws AdminException {
		if (pipes.containsKey(definition.getName())) {
			throw new AdminException("The pipe " + definition.getName() + " exists");
		}
		pipes.put(definition.getName(), new Pipe(definition));
	}

	/**
	 * Deletes the named pipe, which must be stopped
	 */
	public synchronized void deletePipe(String name) throws AdminException {
		if (getPipe(name).isRunning()) {
			throw new AdminException("The pipe " + name + " is running");
		}
		pipes.remove(name);
	}

	/**
	 * Creates the definition of a pipe
	 */
	public PipeDefinition createPipeDefinition(String name) throws AdminException {
		return new PipeDefinition(name);
	}

	/**
	 * Creates the definition of a flow
	 */
	public FlowDefinition createFlowDefinition(String name) throws AdminException {
		return new FlowDefinition(name);
	}

	/**
	 * Creates the definition of a local queue
	 */
	public DestinationDefinition createQueueDefinition(String name) throws AdminException {
		return new DestinationDefinition(name);
	}

	/**
	 * Creates the definition of a remote destination looked up by its JNDI name
	 */
	public DestinationDefinition createJNDIDefinition(String name) throws AdminException {
		return new DestinationDefinition(name);
	}

	/**
	 * Creates the definition of a connection whose objects are looked up through JNDI
	 */
	public JNDIConnectionDefinition createJNDIConnectionDefinition(String name) throws AdminException {
		return new JNDIConnectionDefinition(name);
	}

	/**
	 * Gets the bridge's transmission control
	 */
	public TransmissionControl createTransmissionControl() throws AdminException {
		return transmissionControl;
	}
}
