/*
 * Stand-in for the application runtime: the dispatcher that runs an event's handlers.
 */
package zero.core.events.dispatcher;

import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zero.core.events.HandlerInfo;

/**
 * Runs one handler of an event: creates the handler class and calls its method "on" + the event's name.
 */
public class EventDispatcher {

	/**
	 * Runs the handler; answers whether the event goes on to the next handler
	 */
	public boolean invoke(HandlerInfo handler) throws FileNotFoundException, NoSuchMethodException {
		Class<?> handlerClass;
		try {
			handlerClass = Class.forName(handler.getHandlerClass());
		} catch (ClassNotFoundException e) {
			throw new FileNotFoundException(handler.getHandlerClass());
		}
		String event = handler.getEvent();
		Method method = handlerClass.getMethod("on" + Character.toUpperCase(event.charAt(0)) + event.substring(1));
		try {
			method.invoke(handlerClass.getDeclaredConstructor().newInstance());
		} catch (InvocationTargetException e) {
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return true;
	}
}
