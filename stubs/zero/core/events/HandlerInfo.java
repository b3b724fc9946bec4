/*
 * Stand-in for the application runtime: one registration of an event handler.
 */
package zero.core.events;

import java.util.Map;

/**
 * One registration of a handler class for an event, with its instance data.
 */
public class HandlerInfo {

	/**
	 * The event
	 */
	private final String event;

	/**
	 * The handler's class name
	 */
	private final String handlerClass;

	/**
	 * The values the handler is configured with
	 */
	private final Map<String, Object> instanceData;

	/**
	 * Creates the registration
	 */
	public HandlerInfo(String event, String handlerClass, Map<String, Object> instanceData) {
		this.event = event;
		this.handlerClass = handlerClass;
		this.instanceData = instanceData;
	}

	/**
	 * Gets the event
	 */
	public String getEvent() {
		return event;
	}

	/**
	 * Gets the handler's class name
	 */
	public String getHandlerClass() {
		return handlerClass;
	}

	/**
	 * Describes the registration
	 */
	@Override
	public String toString() {
		return event + ":" + handlerClass + instanceData;
	}
}
