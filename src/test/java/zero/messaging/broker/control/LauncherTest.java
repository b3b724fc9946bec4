package zero.messaging.broker.control;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.micro.admin.BrokerFactory;
import com.ibm.micro.admin.Listener;
import com.ibm.micro.admin.LocalBroker;
import com.ibm.micro.admin.MQTTLocalListener;
import com.ibm.micro.admin.transmissionControl.ConnectionPolicyDefinition;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import org.junit.jupiter.api.Test;

import zero.core.context.GlobalContext;
import zero.messaging.broker.BrokerTestSupport;

/**
 * Starting, securing and quiescing the broker from configuration.
 */
public class LauncherTest extends BrokerTestSupport {

	/**
	 * The broker runs on the configured port with only the local listener and the module's, and the configured bridge policy and trace
	 */
	@Test
	public void startsFromConfiguration() throws Exception {
		// Two settings are passed as one string, separated by a newline.
		config("/config/messaging/broker/bridgeRetryInterval = 5\n/config/messaging/broker/trace = 3");
		fire("startDaemon");
		assertTrue(Launcher.isLocalBrokerRunning());
		Listener[] listeners = broker().getCommunications().getListeners();
		assertEquals(2, listeners.length);
		// The order is asserted: the local listener comes first, then the TCP one on PORT.
		assertTrue(listeners[0] instanceof MQTTLocalListener);
		assertEquals("TCP", listeners[1].getType());
		assertEquals(PORT, listeners[1].getPort());
		// Only a lower bound of 3000 ms is checked.
		assertTrue(listeners[1].getQuiesceTimeout() >= 3000);
		ConnectionPolicyDefinition policy = broker().getBridge().createTransmissionControl().getConnectionPolicy();
		assertEquals(-2, policy.getConnectionRetryDuration());
		assertEquals(5, policy.getConnectionRetryInterval());
		assertEquals(3, broker().getTrace().getTraceLevel());
	}

	/**
	 * A secure broker runs with a TLS listener on its keystore, and does not run with a wrong password
	 */
	@Test
	public void startsSecureBrokerWithItsKeystorePassword() throws Exception {
		Path keystore = dir.resolve("broker.p12");
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading from null makes an empty keystore. Whether the start succeeds then rests only on
		// the password.
		store.load(null, null);
		try (OutputStream out = Files.newOutputStream(keystore)) {
			store.store(out, "secret".toCharArray());
		}
		sslConfig(keystore, "secret");
		fire("startDaemon");
		assertTrue(Launcher.isLocalBrokerRunning());
		assertEquals("TLS", broker().getCommunications().getListeners()[1].getType());

		// The broker is deleted as well as stopped; otherwise the next start would reuse it and
		// the wrong password would never be tried.
		fire("stop");
		BrokerFactory.INSTANCE.delete(BROKER);
		sslConfig(keystore, "wrong");
		fire("startDaemon");
		assertFalse(Launcher.isLocalBrokerRunning());
		assertTrue(logged("CWPZA5185"));
	}

	/**
	 * Configures the keystore with its password, encoded
	 */
	private static void sslConfig(Path keystore, String password) throws Exception {
		byte[] bytes = password.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			// Each byte is XORed with '_' (0x5F); for example 's' (0x73) becomes 0x2C. XORing
			// again gives the password back.
			bytes[i] ^= '_';
		}
		// The XORed bytes need not be printable, hence Base64. The "{xor}" prefix marks this
		// encoding.
		config("/config/messaging/broker/sslconfig = {\"keyStore\": \"" + keystore + "\", \"keyStoreType\": \"PKCS12\", \"keyStorePassword\": \"{xor}" + Base64.getEncoder().encodeToString(bytes) + "\"}");
	}

	/**
	 * After stop the broker no longer runs
	 */
	@Test
	public void quiescesOnStop() throws Exception {
		fire("startDaemon");
		LocalBroker broker = broker();
		fire("stop");
		// The old broker object is checked as well as the launcher.
		assertFalse(broker.isRunning());
		assertFalse(Launcher.isLocalBrokerRunning());
	}

	/**
	 * A missing port or name stops the start
	 */
	@Test
	public void doesNotStartWithoutPortOrName() throws Exception {
		GlobalContext.zdelete("/config/messaging/broker/port", false);
		fire("startDaemon");
		assertTrue(logged("CWPZA5180"));
		// The port is restored, so the second start lacks only the name.
		config("/config/messaging/broker/port = " + PORT);
		GlobalContext.zdelete("/config/messaging/broker/name", false);
		fire("startDaemon");
		assertTrue(logged("CWPZA5181"));
		assertFalse(Launcher.isLocalBrokerRunning());
		// Neither failed start left a broker behind.
		assertFalse(BrokerFactory.INSTANCE.exists(BROKER));
	}

	/**
	 * A second start reuses the broker and warns of a changed setting; destroyCurrentMessageStore makes a new broker
	 */
	@Test
	public void reusesTheBrokerUnlessItsStoreIsDestroyed() throws Exception {
		fire("startDaemon");
		LocalBroker first = broker();
		fire("stop");
		// This setting changes while the broker is stopped.
		config("/config/messaging/broker/maxQueueDepth = 10");
		fire("startDaemon");
		assertSame(first, broker());
		assertTrue(Launcher.isLocalBrokerRunning());
		// The first parameter of the warning is the key of the changed setting.
		assertTrue(records.stream().anyMatch(record -> "CWPZA5187".equals(record.getMessage())
				&& "/config/messaging/broker/maxQueueDepth".equals(record.getParameters()[0])));

		fire("stop");
		// With this flag the old broker is replaced, and the new one takes up maxQueueDepth 10.
		config("/config/messaging/broker/destroyCurrentMessageStore = true");
		fire("startDaemon");
		assertNotSame(first, broker());
		assertEquals(10, broker().getDefinition().getQueuingDefinition().getMaximumDepthDefault());
	}
}
