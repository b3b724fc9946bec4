/*
 * Stand-in for the application runtime: the configuration file loader.
 */
package zero.core.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zero.util.MapStack;

/**
 * Reads configuration files: lines "key = value" and "key += value", where the value is JSON and may run
 * over several lines; "+=" appends the value's items to the list at key; lines starting with # are comments.
 */
public class ConfigLoader {

	/**
	 * The first line of an entry
	 */
	private static final Pattern ENTRY = Pattern.compile("^(/[^\\s=+]*)\\s*(\\+?=)\\s*(.*)$");

	/**
	 * Reads JSON, keeping integral numbers as Long
	 */
	private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

	/**
	 * Loads the named configuration file from the stream into the context
	 */
	public static void loadFile(InputStream is, String name, Map<String, Object> context, MapStack variables) throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
			Matcher entry = null;
			StringBuilder value = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				Matcher m = ENTRY.matcher(line.trim());
				if (m.matches()) {
					store(entry, value.toString(), context);
					entry = m;
					value.setLength(0);
					value.append(m.group(3));
				} else if (!line.trim().startsWith("#")) {
					value.append('\n').append(line);
				}
			}
			store(entry, value.toString(), context);
		}
	}

	/**
	 * Stores one entry's value in the context
	 */
	@SuppressWarnings("unchecked")
	private static void store(Matcher entry, String json, Map<String, Object> context) {
		if (entry == null) {
			return;
		}
		String key = entry.group(1);
		Object value = GSON.fromJson(json, Object.class);
		if (entry.group(2).equals("+=")) {
			Object current = context.get(key);
			List<Object> list = (current instanceof Collection ? new ArrayList<Object>((Collection<Object>) current) : new ArrayList<Object>());
			if (value instanceof Collection) {
				list.addAll((Collection<Object>) value);
			} else {
				list.add(value);
			}
			value = list;
		}
		context.put(key, value);
	}
}
