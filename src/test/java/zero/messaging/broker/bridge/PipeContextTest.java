package zero.messaging.broker.bridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import zero.messaging.broker.BrokerTestSupport;

/**
 * Resolving the bridge's JNDI names through the context that the bridge makes.
 */
public class PipeContextTest extends BrokerTestSupport {

	/**
	 * The context, made as the bridge makes it
	 */
	private Context context;

	/**
	 * Configures a remote and makes the context
	 */
	@BeforeEach
	public void makeContext() throws Exception {
		// The remote is configured before the context is made. Only names of configured remotes
		// resolve.
		remote("remote1", "NORMAL");
		Hashtable<String, String> environment = new Hashtable<String, String>();
		// The factory is named in the environment, so no jndi.properties is needed.
		environment.put(Context.INITIAL_CONTEXT_FACTORY, PipeContextFactory.class.getName());
		context = new InitialContext(environment);
	}

	/**
	 * A configured remote's connection factory, sync queue, queue and topic resolve
	 */
	@Test
	public void resolvesAConfiguredRemotesNames() throws Exception {
		// The URL is built from the remote's hostname and port, 61616.
		assertEquals("tcp://localhost:61616", ((ActiveMQConnectionFactory) context.lookup("SAF/CONNECTION_FACTORY/remote1")).getBrokerURL());
		// The sync queue is named after the local broker, not the remote, giving
		// "storeAndForwardSyncQueue.test".
		assertEquals(new ActiveMQQueue("storeAndForwardSyncQueue." + BROKER), context.lookup("SAF/SYNC_QUEUE/remote1"));
		// Queues and topics resolve to the last part of the name.
		assertEquals(new ActiveMQQueue("orders"), context.lookup("SAF/QUEUE/remote1/orders"));
		assertEquals(new ActiveMQTopic("prices"), context.lookup("SAF/TOPIC/remote1/prices"));
	}

	/**
	 * A name that is not a store-and-forward name, or names an unconfigured remote, does not resolve
	 */
	@Test
	public void badNamesDoNotResolve() {
		// This name has no store-and-forward prefix.
		assertThrows(NamingException.class, () -> context.lookup("orders"));
		// This name is well formed, but its remote is not configured.
		assertThrows(NamingException.class, () -> context.lookup("SAF/QUEUE/unknown/orders"));
	}
}
