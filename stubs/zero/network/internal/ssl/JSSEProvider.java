/*
 * Stand-in for the application runtime: the JSSE provider in use.
 */
package zero.network.internal.ssl;

/**
 * The JSSE provider in use.
 */
public interface JSSEProvider {
}
