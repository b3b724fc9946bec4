package zero.messaging.broker.security.user.authorisation;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.mqttdirect.security.access.AccessException;

import org.junit.jupiter.api.Test;

import zero.messaging.broker.BrokerTestSupport;

/**
 * Authorising the broker's clients through the registered authorizeMessage handlers.
 */
public class BrokerAuthorizationHandlerTest extends BrokerTestSupport {

	/**
	 * A user allowed by a handler, directly or through a role, may write; another may not
	 */
	@Test
	public void allowsUsersDirectlyOrThroughRoles() throws Exception {
		// The handler is named by its class name followed by ".class".
		String handler = "\"handler\": \"" + BrokerAuthorizationHandler.class.getName() + ".class\"";
		// "+=" appends two handlers: one allows alice directly, the other allows the writers role.
		// carol is placed in that role.
		config("/config/handlers += [{\"events\": \"authorizeMessage\", " + handler + ", \"instanceData\": {\"users\": [\"alice\"]}},"
				+ " {\"events\": \"authorizeMessage\", " + handler + ", \"instanceData\": {\"roles\": [\"writers\"]}}]\n"
				+ "/config/security/roles/writers = [\"carol\"]");
		// The broker starts after the handlers are configured.
		fire("startDaemon");
		put("orders", "alice");
		put("orders", "carol");
		// bob is neither listed nor in the writers role.
		assertThrows(AccessException.class, () -> put("orders", "bob"));
	}
}
