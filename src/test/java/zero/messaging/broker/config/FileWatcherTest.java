package zero.messaging.broker.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import zero.messaging.broker.BrokerTestSupport;

/**
 * Telling whether a file changed since it was last checked.
 */
public class FileWatcherTest extends BrokerTestSupport {

	/**
	 * A file is changed when first seen or modified since, unchanged otherwise; a missing file throws
	 */
	@Test
	public void answersChangedUnchangedAndMissing() throws Exception {
		File file = dir.resolve("watched.config").toFile();
		Files.writeString(file.toPath(), "# watched");
		// A file seen for the first time counts as changed.
		assertTrue(FileWatcher.hasChanged(file));
		assertFalse(FileWatcher.hasChanged(file));
		// This is the same 2-second push as in PipeManagerTest, so the change is not lost to
		// timestamp resolution.
		file.setLastModified(file.lastModified() + 2000);
		assertTrue(FileWatcher.hasChanged(file));
		// A missing file throws; it does not answer false.
		assertThrows(FileNotFoundException.class, () -> FileWatcher.hasChanged(new File(dir.toFile(), "missing.config")));
	}
}
