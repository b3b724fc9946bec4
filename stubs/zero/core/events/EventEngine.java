/*
 * Stand-in for the application runtime: its event engine.
 */
package zero.core.events;

import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zero.core.context.GlobalContext;
import zero.core.events.dispatcher.EventDispatcher;

/**
 * Fires events to the handlers registered under /config/handlers. Each fire has its own event zone, /event/.
 */
public class EventEngine {

	/**
	 * The event zone
	 */
	private static final String ZONE = "/event/";

	/**
	 * Fires the event with the given data to its handlers
	 */
	public static Map<String, Object> fire(String event, Map<String, ?> data) throws FileNotFoundException, NoSuchMethodException {
		return fire(event, data, new EventDispatcher());
	}

	/**
	 * Fires the event with the given data to its handlers through the dispatcher; answers the event zone's entries
	 */
	@SuppressWarnings("unchecked")
	public static synchronized Map<String, Object> fire(String event, Map<String, ?> data, EventDispatcher dispatcher) throws FileNotFoundException, NoSuchMethodException {
		Map<String, Object> outer = takeZone();
		try {
			putZone(data);
			List<Map<String, Object>> handlers = (List<Map<String, Object>>) GlobalContext.zget("/config/handlers", Collections.emptyList());
			for (Map<String, Object> handler : handlers) {
				Object events = handler.get("events");
				if (event.equals(events) || (events instanceof List && ((List<?>) events).contains(event))) {
					String handlerClass = handler.get("handler").toString().replaceFirst("\\.class$", "");
					Map<String, Object> instanceData = (Map<String, Object>) handler.getOrDefault("instanceData", Collections.emptyMap());
					putZone(instanceData);
					boolean goOn = dispatcher.invoke(new HandlerInfo(event, handlerClass, instanceData));
					for (String key : instanceData.keySet()) {
						GlobalContext.zdelete(ZONE + key, false);
					}
					if (!goOn) {
						break;
					}
				}
			}
			return takeZone();
		} finally {
			takeZone();
			putZone(outer);
		}
	}

	/**
	 * Removes the event zone's entries and answers them, keyed without the zone
	 */
	private static Map<String, Object> takeZone() {
		Map<String, Object> zone = new HashMap<String, Object>();
		for (String key : GlobalContext.getContext().keySet()) {
			if (key.startsWith(ZONE)) {
				zone.put(key.substring(ZONE.length()), GlobalContext.zget(key));
				GlobalContext.zdelete(key, false);
			}
		}
		return zone;
	}

	/**
	 * Puts the given entries in the event zone
	 */
	private static void putZone(Map<String, ?> entries) {
		if (entries != null) {
			for (Map.Entry<String, ?> entry : entries.entrySet()) {
				GlobalContext.zput(ZONE + entry.getKey(), entry.getValue());
			}
		}
	}
}
