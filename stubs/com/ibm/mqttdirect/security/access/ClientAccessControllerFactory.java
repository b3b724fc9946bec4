/*
 * Stand-in for the micro broker: a plain in-memory broker that opens no socket.
 */
package com.ibm.mqttdirect.security.access;

/**
 * Creates the class that the broker checks clients with.
 */
public class ClientAccessControllerFactory {

	/**
	 * The registered class's name
	 */
	private static String clientAccessControllerClass;

	/**
	 * Registers the class that the broker checks clients with
	 */
	public static void setClientAccessControllerClass(String className) {
		clientAccessControllerClass = className;
	}

	/**
	 * Creates the registered class
	 */
	public static IClientAccessController createClientAccessController() throws AccessException {
		try {
			return (IClientAccessController) Class.forName(clientAccessControllerClass).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | RuntimeException e) {
			throw new AccessException("No access controller: " + clientAccessControllerClass, e);
		}
	}
}
