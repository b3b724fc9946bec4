/*
 * Stand-in for the application runtime: its outbound connections, read through java.net.URL.
 */
package zero.core.connection;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * A request made to a URI, and its response.
 */
public class Connection {

	/**
	 * The response body
	 */
	private final InputStream body;

	/**
	 * Creates the response with its body
	 */
	private Connection(InputStream body) {
		this.body = body;
	}

	/**
	 * Gets the resource at the URI
	 */
	public static Connection doGET(String uri) throws IOException {
		return new Connection(new URL(uri).openStream());
	}

	/**
	 * Gets the response body
	 */
	public InputStream getResponseBodyInputStream() {
		return body;
	}
}
