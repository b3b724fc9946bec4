package zero.messaging.connection.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;

import zero.core.connection.ConnectionException;
import zero.core.context.GlobalContext;
import zero.core.logging.LogHelper;

/**
 * The connection configurations of remote brokers, read from the global context:
 * /config/connection/messaging/N = {"hostname": "...", "port": 1234, "pipeState": "NORMAL"}.
 */
public class MessagingConfigManager {

	/**
	 * The name of the class
	 */
	private static final String CLASS_NAME = MessagingConfigManager.class.getCanonicalName();

	/**
	 * The logger
	 */
	private static Logger _logger = Logger.getLogger(CLASS_NAME, "zero.messaging.broker.messages");

	/**
	 * The maximum length of a broker connection name
	 */
	public static final int MAX_NAME_LENGTH = 20;

	/**
	 * Where the connection configurations are read
	 */
	private static final String CONFIG_PREFIX = "/config/connection/messaging/";

	/**
	 * The states of a broker's pipe: a state other than NORMAL keeps that broker's queues out of the bridge
	 */
	public enum BridgeState { NORMAL, STOPPED }

	/**
	 * The one manager
	 */
	private static final MessagingConfigManager manager = new MessagingConfigManager();

	/**
	 * The configurations read so far, by broker name
	 */
	private final Map<String, MessagingConnectionConfig> configs = new ConcurrentHashMap<String, MessagingConnectionConfig>();

	/**
	 * Gets the manager
	 */
	public static MessagingConfigManager getConnectionConfigManager() {
		return manager;
	}

	/**
	 * Forgets every configuration read so far, so that the next request reads the global context again
	 */
	public static void resetConnectionConfigurations() {
		manager.configs.clear();
	}

	/**
	 * Gets the broker's configuration; logs a warning where there is none
	 */
	public MessagingConnectionConfig getConnectionConfig(String brokerName) throws ConnectionException {
		return getConnectionConfig(brokerName, false);
	}

	/**
	 * Gets the broker's configuration; where quiet, a missing configuration is not logged
	 */
	public MessagingConnectionConfig getConnectionConfig(String brokerName, boolean quiet) throws ConnectionException {
		MessagingConnectionConfig config = configs.get(brokerName);
		if (config == null) {
			Object value = GlobalContext.zget(CONFIG_PREFIX + brokerName, null);
			Map<?, ?> map = (value instanceof Map ? (Map<?, ?>) value : null);
			if (map == null || map.get("hostname") == null || map.get("port") == null) {
				if (!quiet) {
					LogHelper.log(_logger, Level.WARNING, CLASS_NAME, "getConnectionConfig", "CWPZA5112", new Object[] { brokerName, CONFIG_PREFIX + brokerName });
				}
				throw new ConnectionException("No valid connection configuration at " + CONFIG_PREFIX + brokerName);
			}
			Object pipeState = map.get("pipeState");
			config = new MessagingConnectionConfig(map.get("hostname").toString(), Integer.parseInt(map.get("port").toString()),
					(pipeState == null ? BridgeState.NORMAL : BridgeState.valueOf(pipeState.toString())));
			configs.put(brokerName, config);
		}
		return config;
	}

	/**
	 * The connection configuration of one remote broker.
	 */
	public static class MessagingConnectionConfig {

		/**
		 * The remote broker's host and port
		 */
		private final String hostname;
		private final int port;

		/**
		 * The state of the pipe to the remote broker
		 */
		private final BridgeState pipeState;

		/**
		 * Creates the configuration
		 */
		private MessagingConnectionConfig(String hostname, int port, BridgeState pipeState) {
			this.hostname = hostname;
			this.port = port;
			this.pipeState = pipeState;
		}

		/**
		 * Gets the state of the pipe to the remote broker
		 */
		public BridgeState getPipeState() {
			return pipeState;
		}

		/**
		 * Gets a JMS connection factory for the remote broker
		 */
		public ConnectionFactory getBridgeConnectionFactory() {
			return new ActiveMQConnectionFactory("tcp://" + hostname + ":" + port);
		}

		/**
		 * Gets the remote queue or topic of that name
		 */
		public Destination getDestination(String name, boolean topic) throws JMSException {
			return getDestination(name, topic, false);
		}

		/**
		 * Gets the remote queue or topic of that name; where qualified, the name is followed by "." and this broker's own name
		 */
		public Destination getDestination(String name, boolean topic, boolean qualified) throws JMSException {
			String destinationName = (qualified ? name + "." + GlobalContext.zget("/config/messaging/broker/name") : name);
			return (topic ? new ActiveMQTopic(destinationName) : new ActiveMQQueue(destinationName));
		}
	}
}
