/*
 * Stand-in for the application runtime: its login set-up for secure connections, kept plain.
 */
package zero.core.security;

/**
 * The runtime's login set-up for secure connections.
 */
public class JAASConfig {

	/**
	 * Sets up the login configuration; the stand-in has none to set up
	 */
	public static void initialize() {
	}
}
