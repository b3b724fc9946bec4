package zero.messaging.broker.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.logging.Level;

import org.junit.jupiter.api.Test;

import zero.messaging.broker.BrokerTestSupport;

/**
 * Routing the broker's log to Java logging.
 */
public class ZeroLogDestinationTest extends BrokerTestSupport {

	/**
	 * The broker's start is logged at INFO through the destination that the launcher registers
	 */
	@Test
	public void brokerLogReachesJavaLogging() throws Exception {
		fire("startDaemon");
		// The broker's log arrives under the destination's class name, and its start message
		// contains the broker's name.
		assertTrue(records.stream().anyMatch(record -> record.getLoggerName().equals(ZeroLogDestination.class.getName())
				&& record.getLevel() == Level.INFO && record.getMessage().contains(BROKER)));
	}

	/**
	 * Severities 1, 2 and 3 map to SEVERE, WARNING and INFO; any other to SEVERE
	 */
	@Test
	public void mapsSeveritiesToLevels() {
		ZeroLogDestination destination = new ZeroLogDestination();
		// mapSeverity returns Level int values, not Level objects.
		assertEquals(Level.SEVERE.intValue(), destination.mapSeverity(1));
		assertEquals(Level.WARNING.intValue(), destination.mapSeverity(2));
		assertEquals(Level.INFO.intValue(), destination.mapSeverity(3));
		// 7 stands for any severity outside 1 to 3.
		assertEquals(Level.SEVERE.intValue(), destination.mapSeverity(7));
	}
}
