/*
 * Stand-in for the application runtime: the base of the handlers that answer a global-context read.
 */
package zero.core.context.types.commands;

import zero.core.context.uri.ParsedURI;

/**
 * The base of handlers that answer a global-context read.
 */
public abstract class BaseCommandImpl {

	/**
	 * Answers a read of the given key
	 */
	public abstract <V> V get(ParsedURI parsedUri);
}
