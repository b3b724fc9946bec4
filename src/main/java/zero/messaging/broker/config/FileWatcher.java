package zero.messaging.broker.config;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import zero.core.context.GlobalContext;

/**
 * This class is used to determine if a file is dirty i.e. if it has changed
 * since the last time it was checked.  It keeps track of files that have been
 * checked beteen invocations in the GlobalContext.
 */
public class FileWatcher {

	public static final String LAST_MODIFIED = "/tmp/messaging/filewatcher/lastModifiedMap";

	/**
	 * Checks if the given file has changed since the last time if was checked
	 */
	public static boolean hasChanged(File f) throws FileNotFoundException {

		boolean changed = false;

		if (!f.exists()) {
			throw new FileNotFoundException();
		}

		Map<String, Long> lastModifiedMap = null;
		if (!GlobalContext.zcontains(LAST_MODIFIED)) {
			lastModifiedMap = new HashMap<String, Long>();
			GlobalContext.zput(LAST_MODIFIED, lastModifiedMap);
		} else {
			lastModifiedMap = (Map<String, Long>) GlobalContext.zget(LAST_MODIFIED);
		}

		Long current = f.lastModified();
		Long previous = lastModifiedMap.get(f.getPath());
		
		if(previous == null || !(current.equals(previous))){
			changed = true;
		}

		lastModifiedMap.put(f.getPath(), current);
		GlobalContext.zput(LAST_MODIFIED, lastModifiedMap);
		
		return changed;
	}
}
