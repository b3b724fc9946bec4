/*
 * Stand-in for the application runtime: the global context, a plain in-memory store of values under paths.
 */
package zero.core.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The runtime's store of values under paths. A key "path#name" reads the member name of the map stored at path.
 */
public class GlobalContext {

	/**
	 * The values, by path
	 */
	private static final Map<String, Object> context = new ConcurrentHashMap<String, Object>();

	/**
	 * Gets the store itself, which the configuration loader loads into
	 */
	public static Map<String, Object> getContext() {
		return context;
	}

	/**
	 * Gets the value at key, or null where there is none
	 */
	public static Object zget(String key) {
		return zget(key, null);
	}

	/**
	 * Gets the value at key, or the given default where there is none
	 */
	public static Object zget(String key, Object defaultValue) {
		Object value;
		int hash = key.indexOf('#');
		if (hash < 0) {
			value = context.get(key);
		} else {
			Object map = context.get(key.substring(0, hash));
			value = (map instanceof Map ? ((Map<?, ?>) map).get(key.substring(hash + 1)) : null);
		}
		return (value == null ? defaultValue : value);
	}

	/**
	 * Puts the value at key
	 */
	public static void zput(String key, Object value) {
		context.put(key, value);
	}

	/**
	 * Tells whether a value is stored at key
	 */
	public static boolean zcontains(String key) {
		return context.containsKey(key);
	}

	/**
	 * Deletes the value at key and, where recursive, every value below key
	 */
	public static void zdelete(String key, boolean recursive) {
		context.remove(key);
		if (recursive) {
			context.keySet().removeIf(k -> k.startsWith(key + "/"));
		}
	}
}
