/*
 * Checks that a log file added for a directory receives logged messages, and that removeLockFiles,
 * called twice without error, deletes the .lck file and resets the log file to null.
 */
package oracle.sysman.emcp.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Level;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EMCALogManagerTest
{
  @TempDir Path tmp;

  @Test
  void operationLogFileTakesMessagesAndLeavesNoLock() throws Exception
  {
    String dir = tmp.resolve("cfgtoollogs/emca/orcl").toString();
    EMCALogManager.addEMCALogFile(dir);
    // Read here because getLogFile returns null once the lock files are removed.
    String logFile = EMCALogManager.getLogFile();
    assertEquals(dir, EMCALogManager.getLogDir());
    EMCALogManager.getLogger().log(Level.CONFIG, "detail for the log file");
    EMCALogManager.removeLockFiles();
    EMCALogManager.removeLockFiles();
    assertTrue(Files.readString(Path.of(logFile)).contains("detail for the log file"));
    assertFalse(new File(logFile + ".lck").exists());
    assertNull(EMCALogManager.getLogFile());
  }
}
