/*
 * Stand-in for the application runtime: the variables a configuration file is loaded with.
 */
package zero.util;

import java.util.HashMap;

/**
 * The variables that the configuration loader is given; the stand-in's loader reads none.
 */
public class MapStack extends HashMap<String, Object> {

	/**
	 * Creates the variables with room for the given number of entries
	 */
	public MapStack(int capacity) {
		super(capacity);
	}
}
