/*
 * Serves as a read-only JNDI Context whose one working lookup takes a string store-and-forward
 * name and returns a connection factory or destination from the messaging configuration of the
 * named broker. lookup(String) parses the name with StoreAndForwardName, fetches that broker's
 * connection config and picks the object by resource type. Parse, JMS and connection failures are
 * logged and rethrown as NamingException. The environment is a private Hashtable that is filled at
 * construction and handed out only as copies, and lookup never reads it. Every binding, listing,
 * renaming and Name-based method throws the exception built by notImplemented.
 */
package zero.messaging.broker.bridge;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameClassPair;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

import zero.core.connection.ConnectionException;
import zero.core.logging.LogHelper;
import zero.messaging.connection.config.MessagingConfigManager;
import zero.messaging.connection.config.StoreAndForwardName;

/**
 * A minimal implementation of the JNDI context.  Only lookups by string name
 * are supported; they resolve store-and-forward names to the configured
 * messaging objects.
 */
public class PipeContext implements Context {
	private static String CLASS_NAME = PipeContext.class.getCanonicalName();
    /**
     * Log calls pass message keys such as CWPZA5100, which this logger resolves through the named
     * resource bundle.
     */
    private static Logger _logger = Logger.getLogger(CLASS_NAME, "zero.messaging.broker.messages");
    
    /**
     * Hashtable rejects null keys and values, so a null property name or value passed in throws
     * NullPointerException.
     */
    private Hashtable<Object, Object> _environment = new Hashtable<Object, Object>();
    
    /** 
     * Constructor. 
     * @param environment - Environment configuration for this context.
     */
    public PipeContext(Hashtable<?, ?> environment) {
    	super();
        // The FINER check means the argument array is only built when that level is enabled; the
        // same guard appears before each trace call below.
        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "PipeContext",
					"this:{0} environment:{1}", 
					new Object[] {this, environment});
        }
    	// Copies the caller's mappings, so later changes to the caller's table do not reach this
    	// context; a null environment throws NullPointerException here.
    	_environment.putAll(environment);
    }

    /** 
     * Adds a property to the environment. 
     */
    public Object addToEnvironment(String propName, Object propVal) throws NamingException {
        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "addToEnvironment",
					"ENTRY this:{0} propName:{1} propVal:{2}", 
					new Object[] {this, propName, propVal});
        }
    	// Reads the prior value first so it can be returned; it is null when the property was not
    	// set before.
    	Object old = _environment.get(propName);
    	_environment.put(propName, propVal);
        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "addToEnvironment",
					"EXIT this:{0} old:{1}", 
					new Object[] {this, old});
        }
    	return old;
    }

    /** 
     * Removes a property from the environment. 
     */
    public Object removeFromEnvironment(String propName) throws NamingException {
        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "removeFromEnvironment",
					"ENTRY this:{0} propName:{1}", 
					new Object[] {this, propName});
        }
        // Returns null when the property was absent, and the environment is left unchanged in that
        // case.
        Object old = _environment.remove(propName);
        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "removeFromEnvironment",
					"EXIT this:{0} old:{1}", 
					new Object[] {this, old});
        }
        return old;
    }

    /** 
     * Returns a copy of the environment. 
     */
    public Hashtable<?, ?> getEnvironment() throws NamingException {
    	// Returns a fresh table, so callers that modify the result do not change this context's
    	// environment.
    	Hashtable<Object, Object> result = new Hashtable<Object, Object>();
        result.putAll(_environment);
        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "getEnvironment",
					"this:{0} result:{1}", 
					new Object[] {this, result});
        }
        return result;
    }

    /** 
     * Closes this context. 
     */
    public void close() throws NamingException {
        // No resources are held and no closed state is kept, so close only logs and lookup still
        // works afterwards.
        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "close",
					"this:{0}", 
					new Object[] {this});
        }
        /* Nothing to do. */
    }

    /** 
     * Retrieves the named object; the name is parsed by StoreAndForwardName
     * into a broker name, a resource name and a resource type.
     */
    public Object lookup(String name) throws NamingException {
        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "lookup",
					"ENTRY this:{0} name:{1}", 
					new Object[] {this, name});
        }
    	StoreAndForwardName storeAndForwardName;
		// For a malformed name, parse throws IllegalArgumentException; the detail goes only to the
		// SEVERE log, and the caller receives a NamingException that carries the name.
		try {
			storeAndForwardName = StoreAndForwardName.parse(name);
		}
		catch (IllegalArgumentException e) {
			LogHelper.log(_logger, Level.SEVERE, 
					CLASS_NAME, "lookup",
					"CWPZA5100", 
					new Object[] {name, e}, e);
			throw new NamingException("Unexpected exception processing name: " + name);
		}
		String brokerName = storeAndForwardName.getBrokerName(); 
		String resourceName = storeAndForwardName.getResourceName();
		StoreAndForwardName.Type resourceType = storeAndForwardName.getResourceType();
        if (_logger.isLoggable(Level.FINEST)) {
			LogHelper.log(_logger, Level.FINEST, 
					CLASS_NAME, "lookup",
					"ENTRY this:{0} brokerName:{1} resourceName:{2} resourceType:{3}",
					new Object[] {this, brokerName, resourceName, resourceType});
        }
		
    	// Stays null if the resource type matches none of the four cases below, and lookup then
    	// returns null rather than throwing.
    	Object result = null;
    	try {
    		// Resolves the broker part of the name; a failure here surfaces as ConnectionException
    		// or JMSException and is handled by the catches below.
    		MessagingConfigManager.MessagingConnectionConfig config = 
    			MessagingConfigManager.getConnectionConfigManager().getConnectionConfig(brokerName);
    		
    		switch (resourceType) {
    		case CONNECTION_FACTORY:
    			// The resource name is not used for this type; the broker's bridge connection
    			// factory is returned.
    			result = config.getBridgeConnectionFactory();
    			break;
    		
    		case SYNC_QUEUE:
    			// The parsed resource name is ignored here, and the fixed destination name
    			// storeAndForwardSyncQueue is used for every broker.
    			result = config.getDestination("storeAndForwardSyncQueue", false, true);
    			break;
    		
    		case QUEUE:
    			// The second argument selects the destination kind: false here for a queue and
    			// true in the TOPIC case.
    			result = config.getDestination(resourceName, false);
    			break;
    		
    		case TOPIC:
    			result = config.getDestination(resourceName, true);
    			break;
    		}
    	}
    	catch (JMSException e) {
			// JMS and connection failures share the message key CWPZA5101 and the same
			// NamingException text, so callers cannot tell them apart.
			LogHelper.log(_logger, Level.SEVERE, 
					CLASS_NAME, "lookup",
					"CWPZA5101", 
					new Object[] {name, e}, e);
			throw new NamingException("Unexpected exception processing name: " + name);
    	}
    	catch (ConnectionException e) {
			LogHelper.log(_logger, Level.SEVERE, 
					CLASS_NAME, "lookup",
					"CWPZA5101", 
					new Object[] {name, e}, e);
			throw new NamingException("Unexpected exception processing name: " + name);
    	}

        if (_logger.isLoggable(Level.FINER)) {
			LogHelper.log(_logger, Level.FINER, 
					CLASS_NAME, "lookup",
					"EXIT this:{0} result:{1}", 
					new Object[] {this, result});
        }
    	return result;
    }
    
    /** Logs a requested method that is not implemented, and returns the exception to throw. */
    private NamingException notImplemented(String method, Object... args) throws NamingException {
        if (_logger.isLoggable(Level.FINE)) {
			LogHelper.log(_logger, Level.FINE, 
					CLASS_NAME, "notImplemented",
					"this:{0} method:{1} args:{2}", 
					new Object[] {this, method, args});
        }
        // For example, notImplemented("bind", "q", 5) yields the message "Not implemented: bind:
        // [q, 5]".
        return new NamingException("Not implemented: " + method + ": " + Arrays.toString(args));
    }

    /* Unsupported methods. */
    public void bind(Name name, Object obj) throws NamingException                 { throw notImplemented("bind", name, obj             ); }
    public void bind(String name, Object obj) throws NamingException               { throw notImplemented("bind", name, obj             ); }
    public Name composeName(Name name, Name prefix) throws NamingException         { throw notImplemented("composeName", name, prefix   ); }
    public String composeName(String name, String prefix) throws NamingException   { throw notImplemented("composeName", name, prefix   ); }
    public Context createSubcontext(Name name) throws NamingException              { throw notImplemented("createSubcontext", name      ); }
    public Context createSubcontext(String name) throws NamingException            { throw notImplemented("createSubcontext", name      ); }
    public void destroySubcontext(Name name) throws NamingException                { throw notImplemented("destroySubcontext", name     ); }
    public void destroySubcontext(String name) throws NamingException              { throw notImplemented("destroySubcontext", name     ); }
    public String getNameInNamespace() throws NamingException                      { throw notImplemented("getNameInNamespace"          ); }
    public NameParser getNameParser(Name name) throws NamingException              { throw notImplemented("getNameParser", name         ); }
    public NameParser getNameParser(String name) throws NamingException            { throw notImplemented("getNameParser", name         ); }
    public NamingEnumeration<NameClassPair> list(Name name) throws NamingException { throw notImplemented("list", name                 ); }
    public NamingEnumeration<NameClassPair> list(String name) throws NamingException { throw notImplemented("list", name               ); }
    public NamingEnumeration<Binding> listBindings(Name name) throws NamingException { throw notImplemented("listBindings", name       ); }
    public NamingEnumeration<Binding> listBindings(String name) throws NamingException { throw notImplemented("listBindings", name     ); }
    /**
     * Only the String form of lookup is supported; a Name argument is rejected here even if its
     * text would parse.
     */
    public Object lookup(Name name) throws NamingException                         { throw notImplemented("lookup", name                ); }
    public Object lookupLink(Name name) throws NamingException                     { throw notImplemented("lookupLink", name            ); }
    public Object lookupLink(String name) throws NamingException                   { throw notImplemented("lookupLink", name            ); }
    public void rebind(Name name, Object obj) throws NamingException               { throw notImplemented("rebind", name, obj           ); }
    public void rebind(String name, Object obj) throws NamingException             { throw notImplemented("rebind", name, obj           ); }
    public void rename(Name oldName, Name newName) throws NamingException          { throw notImplemented("rename", oldName, newName    ); }
    public void rename(String oldName, String newName) throws NamingException      { throw notImplemented("rename", oldName, newName    ); }
    public void unbind(Name name) throws NamingException                           { throw notImplemented("unbind", name                ); }
    public void unbind(String name) throws NamingException                         { throw notImplemented("unbind", name                ); }
}
