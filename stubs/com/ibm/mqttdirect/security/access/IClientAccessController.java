/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.mqttdirect.security.access;

import javax.security.auth.Subject;

/**
 * Checks a client's access to a destination.
 */
public interface IClientAccessController {

	/**
	 * Tells whether the client may do the operation on the destination: 0 read and 1 write a queue, 2 read and 3 write a topic
	 */
	boolean isOk(Subject clientSubject, String destination, int operation) throws AccessException;
}
