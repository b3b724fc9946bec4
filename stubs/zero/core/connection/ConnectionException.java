/*
 * Stand-in for the application runtime: a connection that cannot be made or configured.
 */
package zero.core.connection;

/**
 * Thrown where a connection cannot be made or is not configured.
 */
public class ConnectionException extends Exception {

	/**
	 * Creates the exception with its message
	 */
	public ConnectionException(String message) {
		super(message);
	}
}
