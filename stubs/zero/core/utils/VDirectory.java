/*
 * Stand-in for the application runtime: its virtual directory, here the working directory.
 */
package zero.core.utils;

import java.io.File;

/**
 * Finds the application's files.
 */
public class VDirectory {

	/**
	 * Gets the file at path, relative to the working directory when not absolute, or null when there is none
	 */
	public static File getVFile(String path) {
		File file = new File(path);
		return (file.exists() ? file : null);
	}
}
