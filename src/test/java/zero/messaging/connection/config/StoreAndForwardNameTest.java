package zero.messaging.connection.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Store-and-forward names: written and parsed back, and the malformed rejected.
 */
public class StoreAndForwardNameTest {

	/**
	 * A name parses back to the one it was written as, with and without a resource name
	 */
	@Test
	public void parsesTheNamesItWrites() {
		String queue = StoreAndForwardName.toString("remote1", "orders", StoreAndForwardName.Type.QUEUE);
		assertEquals("SAF/QUEUE/remote1/orders", queue);
		assertEquals(queue, StoreAndForwardName.parse(queue).toString());
		// A connection factory takes no resource name, so null gives no trailing part.
		String factory = StoreAndForwardName.toString("remote1", null, StoreAndForwardName.Type.CONNECTION_FACTORY);
		assertEquals("SAF/CONNECTION_FACTORY/remote1", factory);
		assertEquals(factory, StoreAndForwardName.parse(factory).toString());
	}

	/**
	 * Another prefix, an unknown type, an empty broker name, a missing or extra resource name, or a name too long is rejected
	 */
	@ParameterizedTest
	@ValueSource(strings = { "orders", "XYZ/QUEUE/remote1/orders", "SAF/FOO/remote1/orders", "SAF/QUEUE//orders", "SAF/QUEUE/remote1",
			"SAF/TOPIC/remote1/", "SAF/CONNECTION_FACTORY/remote1/orders", "SAF/SYNC_QUEUE/remote1/orders",
			"SAF/QUEUE/remote45678901234567890/orders", "SAF/QUEUE/remote1/orders5678901234567890" })
	public void rejectsMalformedNames(String name) {
		// The last two cases carry a 23-character broker name and a 22-character resource name.
		// SYNC_QUEUE and CONNECTION_FACTORY reject a resource name, and a trailing slash counts as
		// an empty one.
		assertThrows(IllegalArgumentException.class, () -> StoreAndForwardName.parse(name));
	}
}
