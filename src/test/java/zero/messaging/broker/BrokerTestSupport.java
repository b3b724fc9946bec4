package zero.messaging.broker;

import com.ibm.micro.admin.BrokerFactory;
import com.ibm.micro.admin.LocalBroker;
import com.sun.security.auth.UserPrincipal;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import zero.core.config.ConfigLoader;
import zero.core.context.GlobalContext;
import zero.core.events.EventEngine;
import zero.messaging.broker.control.Launcher;
import zero.messaging.connection.config.MessagingConfigManager;
import zero.util.MapStack;

/**
 * Joins the module as the runtime does for each test: the module's configuration and a broker's name and port
 * in a fresh global context, events fired through the event engine, and the module's log records kept.
 */
public abstract class BrokerTestSupport {

	/**
	 * The broker's name and port
	 */
	protected static final String BROKER = "test";
	protected static final int PORT = 18830;

	/**
	 * The module's loggers' parent
	 */
	private static final Logger MODULE_LOGGER = Logger.getLogger("zero.messaging");

	/**
	 * The records logged during the test
	 */
	protected final List<LogRecord> records = new CopyOnWriteArrayList<LogRecord>();

	/**
	 * Keeps the records
	 */
	private final Handler handler = new Handler() {
		/** Keeps the record */
		public void publish(LogRecord record) {
			records.add(record);
		}
		/** Nothing to flush */
		public void flush() {
		}
		/** Nothing to close */
		public void close() {
		}
	};

	/**
	 * A folder for the test's files
	 */
	@TempDir
	protected Path dir;

	/**
	 * Loads the module's configuration and the broker's name and port into a fresh global context
	 */
	@BeforeEach
	public void joinModule() throws Exception {
		// The global context outlives each test, so it is cleared first; otherwise one test's
		// configuration would still be there in the next.
		GlobalContext.getContext().clear();
		// Reset along with the context, so connection configurations from an earlier test are not
		// kept.
		MessagingConfigManager.resetConnectionConfigurations();
		// This path is relative to the working directory, so the tests must run from the module's
		// root folder.
		try (InputStream is = new FileInputStream("config/zero.config")) {
			ConfigLoader.loadFile(is, "config/zero.config", GlobalContext.getContext(), new MapStack(2));
		}
		// This is loaded after the module's file, so these are the broker name and port the tests
		// run with.
		config("/config/messaging/broker/name = \"" + BROKER + "\"\n/config/messaging/broker/port = " + PORT);
		// Records go only to this handler and not to the root logger's handlers. Records logged
		// before this line are not kept.
		MODULE_LOGGER.setUseParentHandlers(false);
		MODULE_LOGGER.addHandler(handler);
	}

	/**
	 * Quiesces the broker and forgets it
	 */
	@AfterEach
	public void leaveModule() throws Exception {
		// The factory keeps brokers by name, and a later start reuses one that exists. The broker
		// is deleted so the next test starts a new one.
		fire("stop");
		BrokerFactory.INSTANCE.delete(BROKER);
		// The logger is static and shared, so the handler must go; otherwise later tests' records
		// would land in this instance's list.
		MODULE_LOGGER.removeHandler(handler);
	}

	/**
	 * Loads configuration lines into the global context
	 */
	protected static void config(String lines) throws Exception {
		ConfigLoader.loadFile(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)), "test", GlobalContext.getContext(), new MapStack(2));
	}

	/**
	 * Configures a remote broker's connection with the pipe state
	 */
	protected static void remote(String name, String pipeState) throws Exception {
		config("/config/connection/messaging/" + name + " = {\"hostname\": \"localhost\", \"port\": 61616, \"pipeState\": \"" + pipeState + "\"}");
	}

	/**
	 * Fires the event as the runtime does
	 */
	protected static void fire(String event) throws Exception {
		EventEngine.fire(event, null);
	}

	/**
	 * Gets the local broker
	 */
	protected static LocalBroker broker() {
		return Launcher.getLocalBroker();
	}

	/**
	 * A client puts one message on the queue; with a user, the client is a subject holding that user
	 */
	protected static void put(String queue, String user) throws Exception {
		// With no user, the client is a null subject.
		Subject client = null;
		if (user != null) {
			client = new Subject();
			client.getPrincipals().add(new UserPrincipal(user));
			// The user name is held both as a principal and as a public credential.
			client.getPublicCredentials().add(user);
		}
		broker().getMessagingEngine().putMessage(client, queue);
	}

	/**
	 * Tells whether a record with the message key was logged
	 */
	protected boolean logged(String key) {
		// This compares the raw message key, not formatted text, so a key passed to logged() must
		// match exactly.
		return records.stream().anyMatch(record -> key.equals(record.getMessage()));
	}
}
