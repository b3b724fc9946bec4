package zero.messaging.broker.control;

import com.ibm.micro.eventlog.LogDestination;

import java.util.logging.Level;
import java.util.logging.Logger;

import zero.core.logging.LogHelper;

/**
 * Enables WMB to log to our Zero logger.  Consider put this on ignore list in logging.properties
 */
public class ZeroLogDestination implements LogDestination {

	private static final String CLASS_NAME = ZeroLogDestination.class.getName();
	
	private static Logger logger = Logger.getLogger(CLASS_NAME);
	
	/* (non-Javadoc)
	 * @see com.ibm.micro.eventlog.LogDestination#logMessage(int, java.lang.String, long)
	 */
	@Override
	public void logMessage(int severity, String msg, long timeInMillis) {
		logMessage(severity, msg, null, timeInMillis);
	}

	/* (non-Javadoc)
	 * @see com.ibm.micro.eventlog.LogDestination#logMessage(int, java.lang.String, java.lang.Throwable, long)
	 */
	@Override
	public void logMessage(int severity, String msg, Throwable throwable, long time) {
		Level level = mapSeverityToLevel(severity);
		if (throwable == null) {
			LogHelper.log(logger, level, CLASS_NAME, "logMessage", msg);
		} else {
			LogHelper.log(logger, level, CLASS_NAME, "logMessage", msg, throwable);
		}
	}


	/* (non-Javadoc)
	 * @see com.ibm.micro.eventlog.LogDestination#mapSeverity(int)
	 */
	@Override
	public int mapSeverity(int severity) {
		Level level = mapSeverityToLevel(severity);
		return level.intValue();
	}


	/**
	 * Maps a broker log severity to a logging level; unknown severities map to SEVERE
	 */
	private Level mapSeverityToLevel(int severity) {
		Level level;
		if (severity == 3) {
			level = Level.INFO;
		} else if (severity == 2){
			level = Level.WARNING;
		} else if (severity == 1) {
			level = Level.SEVERE;
		} else {
			level = Level.SEVERE;
		}
		return level;
	}
	
	@Override
	public String getName() {
		return LogDestination.TYPE;
	}

	@Override
	public String getType() {
		return LogDestination.TYPE;
	}

}
