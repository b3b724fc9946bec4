/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.micro.admin;

/**
 * The trace of a broker.
 */
public class Trace {

	/**
	 * The trace level
	 */
	private byte traceLevel;

	/**
	 * Gets the trace level
	 */
	public byte getTraceLevel() {
		return traceLevel;
	}

	/**
	 * Sets the trace level
	 */
	public void setTraceLevel(byte traceLevel) throws AdminException {
		this.traceLevel = traceLevel;
	}
}
