package oracle.sysman.emcp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;

import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.GeneralUtil;

/**
 * Test helper for the EMConfig jobs: a scratch home stand-in with the sample database
 * orcl, a listener answering on a free local port, and the params of a single-instance run.
 */
public class JobFixture
{
  public static final String SYS_PWD = "change_on_install";
  public static final String DBSNMP_PWD = "dbsnmp1";
  public static final String SYSMAN_PWD = "sysman1";

  private static ServerSocket s_listener;

  /** The port of a listener that accepts every connection, started once per test JVM. */
  public static synchronized String listenerPort() throws IOException
  {
    if (s_listener == null)
    {
      s_listener = new ServerSocket(0, 50, InetAddress.getByName("localhost"));
      Thread t = new Thread(() -> {
        while (true)
        {
          try (Socket s = s_listener.accept())
          {
            // answer and hang up
          }
          catch (IOException e)
          {
            return;
          }
        }
      });
      t.setDaemon(true);
      t.start();
    }
    return String.valueOf(s_listener.getLocalPort());
  }

  /** A fresh home with ParamsManager set for a single-instance run on SID orcl. */
  public static Path home(Path tmp) throws IOException
  {
    reset();
    Path home = StandInHome.copy(tmp);
    ParamsManager.setParam("SID", "orcl");
    ParamsManager.setParam("PORT", listenerPort());
    ParamsManager.setParam("HOST", "localhost");
    ParamsManager.setParam("SYS_PWD", SYS_PWD);
    ParamsManager.setParam("DBSNMP_PWD", DBSNMP_PWD);
    ParamsManager.setParam("SYSMAN_PWD", SYSMAN_PWD);
    return home;
  }

  /** Ends the sessions and clears the state a run leaves. */
  public static void reset()
  {
    GeneralUtil.endSQLEngine();
    EMCALogManager.removeLockFiles();
    ParamsManager.clearParams();
  }
}
