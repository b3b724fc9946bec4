/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin.bridge;

/**
 * A source or target of a flow, by name.
 */
public class DestinationDefinition {

	/**
	 * The destination's name
	 */
	final String name;

	/**
	 * Creates the definition of the named destination
	 */
	DestinationDefinition(String name) {
		this.name = name;
	}
}
