/*
 * Stand-in for the application runtime: the decoder of its {xor} encoded passwords.
 */
package zero.core.security.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes values encoded as {xor} followed by the Base64 of their bytes, each XORed with '_'.
 */
public class XOREncoder {

	/**
	 * The prefix of an encoded value
	 */
	private static final String PREFIX = "{xor}";

	/**
	 * Decodes an encoded value; any other value comes back unchanged
	 */
	public static String decode(String value) {
		if (!value.startsWith(PREFIX)) {
			return value;
		}
		byte[] bytes = Base64.getDecoder().decode(value.substring(PREFIX.length()));
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] ^= '_';
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
