/*
 * Stand-in for the application runtime: the choice of JSSE provider.
 */
package zero.network.internal.ssl;

import java.security.Security;

import zero.network.internal.ssl.provider.IBMJSSE2Provider;
import zero.network.internal.ssl.provider.SunJSSEProvider;

/**
 * Chooses the JSSE provider from the Java security providers.
 */
public class JSSEProviderFactory {

	/**
	 * Gets the IBM provider where the Java security providers include IBMJSSE2, else Sun's
	 */
	public static JSSEProvider getInstance() {
		return (Security.getProvider("IBMJSSE2") != null ? new IBMJSSE2Provider() : new SunJSSEProvider());
	}
}
