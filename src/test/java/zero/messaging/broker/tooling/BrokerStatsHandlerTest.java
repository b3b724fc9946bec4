package zero.messaging.broker.tooling;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zero.core.context.types.commands.BaseCommandImpl;
import zero.core.context.uri.ParsedURI;
import zero.core.events.EventEngine;
import zero.messaging.broker.BrokerTestSupport;

/**
 * Reporting the broker's statistics.
 */
public class BrokerStatsHandlerTest extends BrokerTestSupport {

	/**
	 * Reads the statistics through the handler that gcMiss leaves as the event's result
	 */
	private static Map<String, Object> stats() throws Exception {
		// The gcMiss event's result map holds the handler under "result".
		BaseCommandImpl handler = (BaseCommandImpl) EventEngine.fire("gcMiss", null).get("result");
		return handler.get(new ParsedURI("/tooling/messaging/broker/stats"));
	}

	/**
	 * No broker is found before the start; then the name, the queues with their depth, the pipes and the listeners
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void reportsTheBrokersState() throws Exception {
		// Before startDaemon there is no broker.
		assertEquals("no broker found", stats().get("msg"));
		remote("remote1", "NORMAL");
		fire("startDaemon");
		put("SAF/QUEUE/remote1/orders", null);
		// Two puts give the expected depth of 2.
		put("SAF/QUEUE/remote1/orders", null);
		fire("timer");
		Map<String, Object> stats = stats();
		assertEquals(BROKER, stats.get("name"));
		Map<String, Map<String, Object>> queues = (Map<String, Map<String, Object>>) stats.get("queues");
		assertEquals(2, queues.get("SAF/QUEUE/remote1/orders").get("currentDepth"));
		assertEquals(Set.of("Premote1"), ((Map<String, Object>) stats.get("pipes")).keySet());
		// Listener keys are "TYPE:port", and the local listener's port is 0.
		assertEquals(Set.of("LOCAL:0", "TCP:" + PORT), ((Map<String, Object>) stats.get("listeners")).keySet());
	}
}
