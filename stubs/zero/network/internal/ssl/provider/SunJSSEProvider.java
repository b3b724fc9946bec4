/*
 * Stand-in for the application runtime: the Sun JSSE provider.
 */
package zero.network.internal.ssl.provider;

import zero.network.internal.ssl.JSSEProvider;

/**
 * The Sun JSSE provider.
 */
public class SunJSSEProvider implements JSSEProvider {
}
