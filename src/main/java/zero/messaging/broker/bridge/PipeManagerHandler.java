package zero.messaging.broker.bridge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import zero.core.config.ConfigLoader;
import zero.core.connection.Connection;
import zero.core.context.GlobalContext;
import zero.core.logging.LogHelper;
import zero.core.utils.VDirectory;
import zero.messaging.broker.config.FileWatcher;
import zero.messaging.broker.control.Launcher;
import zero.messaging.connection.config.MessagingConfigManager;
import zero.util.MapStack;

/**
 * This class watches for changes in the configuration file, and
 * dynamically reloads the configuration.
 */
public class PipeManagerHandler {

    private static String CLASS_NAME = PipeManagerHandler.class.getCanonicalName();
    private static Logger _logger = Logger.getLogger(CLASS_NAME, "zero.messaging.broker.messages");

    /** Last time we were invoked. */
    private static long lastInvokedTime = 0;
    
    /** Last time we checked for a dynamic change. */
    private static long lastDynamicCheckTime = 0;
    
    /** Last time we dynamically changed. */
    private static long lastDynamicChangeTime = 0;
    
    /**
     * Default constructor.
     */
    public PipeManagerHandler() {
        super();
    }
    
    /**
     * Invoked on a timer.  Does nothing unless the local broker is running.
     * If the configuration file has changed, stops the flows, clears and
     * reloads the messaging configuration.  Then starts the flows.
     */
    public void onTimer() {
        if (_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, 
                    CLASS_NAME, "onTimer",
                    "ENTRY this:{0} lastInvokedTime:{1} lastDynamicCheckTime:{2} lastDynamicChangeTime:{3}", 
                    new Object[] {this, lastInvokedTime, lastDynamicCheckTime, lastDynamicChangeTime});
        }
		if (Launcher.isLocalBrokerRunning()) {
			// The three timestamps are static, so all instances share them. In the code shown they
			// are only written here and read by the entry log.
			lastInvokedTime = System.currentTimeMillis();
			
			/* See if the configuration file has changed. */
	        String path = (String) GlobalContext.zget("/config/messaging/broker/configFile", null);
            if (_logger.isLoggable(Level.FINEST)) {
                LogHelper.log(_logger, Level.FINEST, 
                        CLASS_NAME, "onTimer",
                        "this:{0} path:{1}", 
                        new Object[] {this, path});
            }
			if (path != null) {
				lastDynamicCheckTime = System.currentTimeMillis();
				File vfile = VDirectory.getVFile(path);
				// If the path does not resolve to a file, nothing is checked, but the flows below
				// are still started.
				if (vfile != null) {
					boolean changed;
			        try {
						changed = FileWatcher.hasChanged(vfile);
					}
					catch (FileNotFoundException e) {
						// A missing file counts as unchanged, so the current configuration stays
						// in place.
						changed = false;
					}
                    if (_logger.isLoggable(Level.FINEST)) {
                        LogHelper.log(_logger, Level.FINEST, 
                                CLASS_NAME, "onTimer",
                                "this:{0} path:{1} changed:{2}", 
                                new Object[] {this, path, changed});
                    }
					// Flows are stopped before the messaging configuration is deleted and
					// reloaded. Both the context entries and the manager's configurations are
					// cleared first, so the file is loaded onto an empty messaging configuration.
					if (changed) {
						lastDynamicChangeTime = System.currentTimeMillis();
						
						/* Stop the pipes. */
			        	PipeManager.stopFlows();
			        	
						/* Clear the messaging connection configuration. */
			        	GlobalContext.zdelete("/config/connection/messaging", true);
			        	
						/* Reset the manager's configurations. */
						MessagingConfigManager.resetConnectionConfigurations();

						/* Reload the configuration file. */
						try (InputStream is = Connection.doGET("file:///" + vfile.getAbsolutePath()).getResponseBodyInputStream()) {
							ConfigLoader.loadFile(is, vfile.getAbsolutePath(), GlobalContext.getContext(), new MapStack(2));
						}
						catch (Exception e) {
							LogHelper.log(_logger, Level.SEVERE, 
									CLASS_NAME, "onTimer",
									"CWPZA5102", 
									new Object[] {path, e}, e);
							// After a failed load, whatever part of the file was loaded is removed
							// again. The flows then start with no messaging configuration.
							GlobalContext.zdelete("/config/connection/messaging", true);
						}
					}
				}
			}	
			/* Start up the pipes. */
			PipeManager.startFlows();
		}
		else {
            LogHelper.log(_logger, Level.FINE, 
                    CLASS_NAME, "onTimer",
                    "Pipe manager skipped because broker is not running.",
                    this);
		}
        if (_logger.isLoggable(Level.FINER)) {
            LogHelper.log(_logger, Level.FINER, 
                    CLASS_NAME, "onTimer",
                    "EXIT this:{0}", 
                    this);
        }
    }
}
