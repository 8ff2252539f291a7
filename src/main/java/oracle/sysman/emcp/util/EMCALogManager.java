package oracle.sysman.emcp.util;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import oracle.sysman.emcp.resource.ResourceBundleManager;

/**
 * The one logger of a run. Log files take CONFIG and above; standard output takes INFO and above
 * while console logging is on. Nothing here throws: it runs in static initializers and finally
 * blocks.
 */
public class EMCALogManager
{
  private static final Logger m_logger = Logger.getLogger("oracle.sysman.emcp");
  private static final SimpleFormatter s_formatter = new SimpleFormatter();

  private static FileHandler s_userHandler = null;
  private static FileHandler s_opHandler = null;
  private static Handler s_consoleHandler = null;
  private static String s_userFile = null;
  private static String s_logFile = null;
  // The thread that opened the log files: the one whose operation they log
  private static Thread s_owner = null;

  static
  {
    m_logger.setUseParentHandlers(false);
    m_logger.setLevel(Level.CONFIG);
  }

  public static Logger getLogger()
  {
    return m_logger;
  }

  /**
   * Writes INFO messages also to standard output, or stops doing so.
   */
  public static synchronized void setConsoleLogging(boolean on)
  {
    if (on && s_consoleHandler == null)
    {
      s_consoleHandler = new StreamHandler(new PrintStream(System.out, true), new java.util.logging.Formatter()
      {
        // The last error shown. An error passed up is logged again, maybe with lines added (EMConfig
        // adds the log file's name): only the lines not shown yet are shown.
        private String m_error = null;

        public String format(LogRecord record)
        {
          String text = formatMessage(record) + System.lineSeparator();
          if (record.getLevel() != Level.SEVERE)
            return text;
          String shown = m_error;
          m_error = text;
          return (shown != null && text.startsWith(shown)) ? text.substring(shown.length()) : text;
        }
      })
      {
        public synchronized void publish(LogRecord record)
        {
          super.publish(record);
          flush();
        }
      };
      s_consoleHandler.setLevel(Level.INFO);
      m_logger.addHandler(s_consoleHandler);
    }
    else if (!on && s_consoleHandler != null)
    {
      m_logger.removeHandler(s_consoleHandler);
      s_consoleHandler = null;
    }
  }

  /**
   * Adds the log file the user named.
   */
  public static synchronized void addLogFile(String file)
  {
    FileHandler handler = openHandler(file);
    if (handler == null)
      return;
    closeHandler(s_userHandler);
    s_userHandler = handler;
    s_userFile = new File(file).getAbsolutePath();
    s_logFile = s_userFile;
  }

  /**
   * Creates dir and a new log file, named by the time, for this operation.
   */
  public static synchronized void addEMCALogFile(String dir)
  {
    File logDir = new File(dir);
    if (!logDir.isDirectory() && !logDir.mkdirs())
    {
      m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_INVALID_LOG_DIR", new String[]{ dir }));
      return;
    }
    String stamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(new Date());
    File file = new File(logDir, "emca_" + stamp + ".log");
    FileHandler handler = openHandler(file.getPath());
    if (handler == null)
      return;
    closeHandler(s_opHandler);
    s_opHandler = handler;
    s_logFile = file.getAbsolutePath();
  }

  public static synchronized String getLogFile()
  {
    return s_logFile;
  }

  public static synchronized String getLogDir()
  {
    return s_logFile == null ? null : new File(s_logFile).getParent();
  }

  public static void logMetrics(String msg)
  {
    m_logger.log(Level.CONFIG, msg + " " + new Date());
  }

  /**
   * Closes the log files, which releases their lock files, and deletes any lock file left.
   * The next operation adds its log files again. Only the thread that opened them does so, so the
   * finalizer of an EMConfig collected during a run leaves that run's log open.
   */
  public static synchronized void removeLockFiles()
  {
    if (s_owner != null && s_owner != Thread.currentThread())
      return;
    String[] files = { s_userFile, s_logFile };
    closeHandler(s_userHandler);
    closeHandler(s_opHandler);
    s_userHandler = null;
    s_opHandler = null;
    for (int i = 0; i < files.length; i++)
    {
      if (files[i] != null)
        new File(files[i] + ".lck").delete();
    }
    s_userFile = null;
    s_logFile = null;
  }

  private static FileHandler openHandler(String file)
  {
    try
    {
      File parent = new File(file).getAbsoluteFile().getParentFile();
      if (parent != null)
        parent.mkdirs();
      FileHandler handler = new FileHandler(file, true);
      handler.setFormatter(s_formatter);
      handler.setLevel(Level.CONFIG);
      m_logger.addHandler(handler);
      s_owner = Thread.currentThread();
      return handler;
    }
    catch (Exception e)
    {
      m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_ADDING_LOG_FILE", new String[]{ file }));
      return null;
    }
  }

  private static void closeHandler(Handler handler)
  {
    if (handler == null)
      return;
    m_logger.removeHandler(handler);
    try
    {
      handler.close();
    }
    catch (Exception e)
    {
      // closing a log file must not fail the run
    }
  }
}
