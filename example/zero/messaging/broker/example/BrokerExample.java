package zero.messaging.broker.example;

import com.ibm.mqttdirect.security.access.AccessException;
import com.sun.security.auth.UserPrincipal;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Map;

import javax.security.auth.Subject;

import zero.core.config.ConfigLoader;
import zero.core.context.GlobalContext;
import zero.core.context.types.commands.BaseCommandImpl;
import zero.core.context.uri.ParsedURI;
import zero.core.events.EventEngine;
import zero.messaging.broker.control.Launcher;
import zero.util.MapStack;

/**
 * Plays the runtime's part for the messaging broker module: loads the module's and the application's configuration,
 * starts the broker, then reads commands from standard input: put queue [user], tick, stats, stop.
 */
public class BrokerExample {

	/**
	 * The global-context key of the broker statistics
	 */
	private static final String STATS_KEY = "/tooling/messaging/broker/stats";

	/**
	 * Runs the example with the application configuration file named by the first argument
	 */
	public static void main(String[] args) throws Exception {
		load("config/zero.config");
		load(args[0]);
		EventEngine.fire("startDaemon", null);
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
		for (String line = commands.readLine(); line != null && !line.trim().equals("stop"); line = commands.readLine()) {
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("put") && words.length > 1) {
				put(words[1], (words.length > 2 ? words[2] : null));
			} else if (words[0].equals("tick")) {
				EventEngine.fire("timer", null);
			} else if (words[0].equals("stats")) {
				Map<String, Object> event = EventEngine.fire("gcMiss", Collections.singletonMap("key", STATS_KEY));
				Object stats = ((BaseCommandImpl) event.get("result")).get(new ParsedURI(STATS_KEY));
				System.out.println(stats);
			}
		}
		EventEngine.fire("stop", null);
	}

	/**
	 * Loads a configuration file into the global context
	 */
	private static void load(String file) throws Exception {
		try (InputStream is = new FileInputStream(file)) {
			ConfigLoader.loadFile(is, file, GlobalContext.getContext(), new MapStack(2));
		}
	}

	/**
	 * A client puts one message on the queue; with a user, the client is a subject holding that user
	 */
	private static void put(String queue, String user) throws Exception {
		Subject client = null;
		if (user != null) {
			client = new Subject();
			client.getPrincipals().add(new UserPrincipal(user));
			client.getPublicCredentials().add(user);
		}
		try {
			Launcher.getLocalBroker().getMessagingEngine().putMessage(client, queue);
			System.out.println("accepted: " + queue);
		} catch (AccessException e) {
			System.out.println("refused: " + e.getMessage());
		}
	}
}
