/*
 * Stand-in for the application runtime: the IBM JSSE2 provider.
 */
package zero.network.internal.ssl.provider;

import zero.network.internal.ssl.JSSEProvider;

/**
 * The IBM JSSE2 provider.
 */
public class IBMJSSE2Provider implements JSSEProvider {
}
