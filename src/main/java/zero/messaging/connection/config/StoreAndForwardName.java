package zero.messaging.connection.config;

/**
 * The name of a store-and-forward resource on a remote broker, SAF/<TYPE>/<brokerName>[/<resourceName>],
 * which is also the name of the local queue that holds its messages.
 */
public class StoreAndForwardName {

	/**
	 * The kinds of store-and-forward resource
	 */
	public enum Type { QUEUE, TOPIC, CONNECTION_FACTORY, SYNC_QUEUE }

	/**
	 * The prefix of every store-and-forward name
	 */
	private static final String PREFIX = "SAF";

	/**
	 * The name of the remote broker
	 */
	private final String brokerName;

	/**
	 * The name of the resource on the remote broker; null for a connection factory or sync queue
	 */
	private final String resourceName;

	/**
	 * The kind of resource
	 */
	private final Type resourceType;

	/**
	 * Creates the name from its parts
	 */
	private StoreAndForwardName(String brokerName, String resourceName, Type resourceType) {
		this.brokerName = brokerName;
		this.resourceName = resourceName;
		this.resourceType = resourceType;
	}

	/**
	 * Gives the store-and-forward name of the resource; resourceName is left out where it is null
	 */
	public static String toString(String brokerName, String resourceName, Type type) {
		String name = PREFIX + "/" + type + "/" + brokerName;
		return (resourceName == null ? name : name + "/" + resourceName);
	}

	/**
	 * Parses a store-and-forward name; throws IllegalArgumentException for any other name
	 */
	public static StoreAndForwardName parse(String name) {
		String[] parts = name.split("/", 4);
		if (parts.length < 3 || !PREFIX.equals(parts[0])) {
			throw new IllegalArgumentException("Not a store-and-forward name: " + name);
		}
		Type type = Type.valueOf(parts[1]);
		String resourceName = (parts.length == 4 ? parts[3] : null);
		boolean needsResource = (type == Type.QUEUE || type == Type.TOPIC);
		if (parts[2].isEmpty() || "".equals(resourceName) || needsResource != (resourceName != null)
				|| parts[2].length() > MessagingConfigManager.MAX_NAME_LENGTH
				|| (resourceName != null && resourceName.length() > MessagingConfigManager.MAX_NAME_LENGTH)) {
			throw new IllegalArgumentException("Not a valid store-and-forward name: " + name);
		}
		return new StoreAndForwardName(parts[2], resourceName, type);
	}

	/**
	 * Gets the name of the remote broker
	 */
	public String getBrokerName() {
		return brokerName;
	}

	/**
	 * Gets the name of the resource on the remote broker
	 */
	public String getResourceName() {
		return resourceName;
	}

	/**
	 * Gets the kind of resource
	 */
	public Type getResourceType() {
		return resourceType;
	}

	/**
	 * Gives the store-and-forward name
	 */
	@Override
	public String toString() {
		return toString(brokerName, resourceName, resourceType);
	}
}
