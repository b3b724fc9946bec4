/*
 * Stand-in for the application runtime: a global-context key being read.
 */
package zero.core.context.uri;

/**
 * The global-context key being read.
 */
public class ParsedURI {

	/**
	 * The key
	 */
	private final String uri;

	/**
	 * Makes the key from its string
	 */
	public ParsedURI(String uri) {
		this.uri = uri;
	}

	/**
	 * Gives the key's string
	 */
	@Override
	public String toString() {
		return uri;
	}
}
