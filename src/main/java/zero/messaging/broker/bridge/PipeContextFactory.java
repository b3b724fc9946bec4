package zero.messaging.broker.bridge;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import zero.core.logging.LogHelper;

/**
 * Creates the context used to look up the objects needed for connecting 
 * to the store-and-forward bridge.
 */
public class PipeContextFactory implements InitialContextFactory {
	private static String CLASS_NAME = PipeContextFactory.class.getCanonicalName();
    private static Logger _logger = Logger.getLogger(CLASS_NAME);
    
    /** Creates the PipeContext.
     * @param environment - properties for the created context
     * @return Context an implementation of the javax.naming.Context interface
     * @throws NamingException if context cannot be created
     */
	public Context getInitialContext(Hashtable<?, ?> environment) throws NamingException {
		Context context = new PipeContext(environment);
        if (_logger.isLoggable(Level.FINER)) {
        	LogHelper.log(_logger, Level.FINER, 
						  CLASS_NAME, "getInitialContext",
						  "context:{0}", 
						  new Object[] {context});
		}
        return context;
	}

}
