package zero.messaging.broker.bridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.micro.admin.bridge.Pipe;

import java.io.File;
import java.nio.file.Files;
import java.util.Set;

import org.junit.jupiter.api.Test;

import zero.messaging.broker.BrokerTestSupport;

/**
 * Keeping the store-and-forward pipes in step with the local queues on each timer event.
 */
public class PipeManagerTest extends BrokerTestSupport {

	/**
	 * Gets the named pipe of the broker's bridge
	 */
	private static Pipe pipe(String name) throws Exception {
		return broker().getBridge().getPipe(name);
	}

	/**
	 * Gets the names of the pipe's flows
	 */
	private static Set<String> flows(Pipe pipe) throws Exception {
		// Set.of throws IllegalArgumentException if a flow name appears twice, so a duplicate flow
		// fails the test.
		return Set.of(pipe.getDefinition().getOutboundFlowNames());
	}

	/**
	 * Store-and-forward queues and topics of a configured remote get one running pipe; other queues are skipped
	 */
	@Test
	public void timerStartsAPipeForTheStoreAndForwardQueues() throws Exception {
		remote("remote1", "NORMAL");
		fire("startDaemon");
		put("SAF/QUEUE/remote1/orders", null);
		put("SAF/TOPIC/remote1/prices", null);
		// A queue without the store-and-forward prefix should give no flow.
		put("orders", null);
		fire("timer");
		// Pipes are named "P" plus the remote's name, and flows "Q" or "T" plus the queue or topic
		// name.
		assertArrayEquals(new String[] { "Premote1" }, broker().getBridge().getPipeNames());
		assertTrue(pipe("Premote1").isRunning());
		assertEquals(Set.of("Qorders", "Tprices"), flows(pipe("Premote1")));
	}

	/**
	 * A change to the configuration file is taken up on the next timer event: a stopped remote's pipe goes
	 */
	@Test
	public void timerReloadsTheChangedConfigurationFile() throws Exception {
		File file = dir.resolve("connections.config").toFile();
		// This remote has no pipeState, so the first timer starts its pipe.
		Files.writeString(file.toPath(), "/config/connection/messaging/remote1 = {\"hostname\": \"localhost\", \"port\": 61616}");
		config("/config/messaging/broker/configFile = \"" + file + "\"");
		fire("startDaemon");
		put("SAF/QUEUE/remote1/orders", null);
		fire("timer");
		assertTrue(pipe("Premote1").isRunning());

		Files.writeString(file.toPath(), "/config/connection/messaging/remote1 = {\"hostname\": \"localhost\", \"port\": 61616, \"pipeState\": \"STOPPED\"}");
		// The modification time is moved 2 seconds ahead so the change is seen even where the
		// rewrite gets the same coarse timestamp as the first write.
		file.setLastModified(file.lastModified() + 2000);
		fire("timer");
		// After the reload the STOPPED remote's pipe is removed, not just stopped.
		assertEquals(0, broker().getBridge().getPipeNames().length);
	}

	/**
	 * A pipe whose flows differ from the queues is rebuilt with them
	 */
	@Test
	public void timerRebuildsAPipeWhoseFlowsDiffer() throws Exception {
		remote("remote1", "NORMAL");
		fire("startDaemon");
		put("SAF/QUEUE/remote1/orders", null);
		fire("timer");
		Pipe first = pipe("Premote1");
		put("SAF/TOPIC/remote1/prices", null);
		fire("timer");
		// The pipe is replaced by a new object, not altered in place.
		assertNotSame(first, pipe("Premote1"));
		assertTrue(pipe("Premote1").isRunning());
		assertEquals(Set.of("Qorders", "Tprices"), flows(pipe("Premote1")));
	}

	/**
	 * A remote without configuration still gets its flow, but its pipe fails to start
	 */
	@Test
	public void remoteWithoutConfigurationGetsAPipeThatDoesNotStart() throws Exception {
		// No remote is configured here.
		fire("startDaemon");
		put("SAF/QUEUE/unknown/orders", null);
		fire("timer");
		assertEquals(Set.of("Qorders"), flows(pipe("Punknown")));
		assertFalse(pipe("Punknown").isRunning());
		// A pipe that fails to start is logged under this key.
		assertTrue(logged("CWPZA5110"));
	}
}
