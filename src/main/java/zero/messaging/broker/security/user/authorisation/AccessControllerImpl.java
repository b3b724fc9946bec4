/*
 * Decides whether a broker client may read or write a queue or topic by firing an authorizeMessage
 * event and reading back an isAuthorized flag. isOk turns the numeric operation into a method (GET
 * or POST) and a queue or topic entry, adds the client Subject, and fires the event through a
 * private dispatcher. Before and after each handler, the dispatcher checks the global context
 * value /event/isAuthorized and does not invoke a handler once that value is true. Any failure is
 * logged and gives a denial.
 */
package zero.messaging.broker.security.user.authorisation;

import com.ibm.mqttdirect.security.access.AccessException;
import com.ibm.mqttdirect.security.access.IClientAccessController;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.security.auth.Subject;

import zero.core.context.GlobalContext;
import zero.core.events.EventEngine;
import zero.core.events.HandlerInfo;
import zero.core.events.dispatcher.EventDispatcher;
import zero.core.logging.LogHelper;

public final class AccessControllerImpl implements IClientAccessController 
{
	private static final String CLASS_NAME = AccessControllerImpl.class.getCanonicalName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);
	
	private static final String READ = "GET";
	private static final String WRITE = "POST";
	private static final String QUEUE = "queue";
	private static final String TOPIC = "topic";
	
	public AccessControllerImpl() 
	{
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "AccessControllerImpl");
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "AccessControllerImpl");
		}
	}
	
	public boolean isOk(Subject clientSubject, String destination, int operation) throws AccessException 
	{
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "isOk", new Object[] { clientSubject, destination, operation });
		}
				
		// Holds the event's input: a method, one destination entry keyed by queue or topic, and
		// the subject; for example, operation 3 on destination d gives method POST and topic d.
		HashMap<String,Object> instanceData = new HashMap<String,Object>();
		// operations 0 and 1 act on queues, 2 and 3 on topics; even values read, odd values write
		switch (operation)
		{
		case 0 :
			instanceData.put("method", READ);
			instanceData.put(QUEUE, destination);
			break;
		case 1 :
			instanceData.put("method", WRITE);
			instanceData.put(QUEUE, destination);
			break;
		case 2 :
			instanceData.put("method", READ);
			instanceData.put(TOPIC, destination);
			break;
		case 3 :
			instanceData.put("method", WRITE);
			instanceData.put(TOPIC, destination);
			break;
		// Any other operation value adds neither a method nor a destination, so the event carries
		// only the subject.
		default :
			break;
		}
		instanceData.put("subject", clientSubject);
		boolean isAuthorized = false;
		
		try 
		{
			// The instance data map is passed to the handlers of the authorizeMessage event;
			// the returned map may contain values updated by those handlers.
			Map<String,Object> returnedEventData = EventEngine.fire("authorizeMessage", instanceData, new AuthorizationDispatcher());
			// A missing isAuthorized key counts as a denial; the cast expects the stored value to
			// be a Boolean.
			isAuthorized = (returnedEventData.containsKey("isAuthorized")) ?
					(Boolean)returnedEventData.get("isAuthorized") : Boolean.FALSE;
		} 
		catch (Exception e) 
		{
			// Any exception from firing the event or reading its result is logged here and
			// isAuthorized stays false, so errors deny access.
			LogHelper.log(logger, Level.SEVERE, CLASS_NAME, "isOk", "CWPZA5150", e, e);
		}
		
		logger.exiting(CLASS_NAME,"isOk","isAuthorized =["+isAuthorized+"]");
		return isAuthorized;
	}
	
	/**
	 * The authorization dispatcher will invoke handlers' onfire methods.
	 */
	private class AuthorizationDispatcher extends EventDispatcher
	{
		private String CLASS_NAME = AuthorizationDispatcher.class.getCanonicalName();
		private Logger logger = Logger.getLogger(CLASS_NAME);
		
		private static final String eventKey = "/event/isAuthorized";
		
		/**
		 * Default constructor
		 */
		public AuthorizationDispatcher()
		{
		}
		
		@Override
		public boolean invoke(HandlerInfo handler) 
		throws FileNotFoundException, NoSuchMethodException 
		{
			// If the flag is already true, this handler is not invoked and false is returned.
			if (isAuthorized(handler)) return false;
			
			super.invoke(handler);
			// Returns true only when the handler ran and left the flag false, so the first handler
			// that sets the flag produces false.
			return !isAuthorized(handler);
		}
		
		/**
		 * Determine the current authorized state
		 */
		private boolean isAuthorized(HandlerInfo handler)
		{
			// Reads /event/isAuthorized from the global context, defaulting to false when no value
			// is set.
			boolean isAuthorized = (Boolean)GlobalContext.zget(eventKey, false);
			if (logger.isLoggable(Level.FINE)){
				LogHelper.log(logger, Level.FINE, CLASS_NAME, "isAuthorized", "handler ["+handler+"] isAuthorized =["+isAuthorized+"]");
			}
			return isAuthorized;
		}
	}
}
