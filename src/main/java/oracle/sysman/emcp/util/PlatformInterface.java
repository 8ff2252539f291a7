package oracle.sysman.emcp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.emSDK.conf.Platform;
import oracle.sysman.emcp.ParamsManager;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.target.ListenerTargetDiscovery;

/**
 * Runs the host's programs of <home>/bin (the console control program emctl, emdctl, the
 * collector stop, the agent and target deploy steps and the agent migration), locally or on a
 * cluster node, and other commands. Programs get ORACLE_HOME, ORACLE_SID (when given), EMSTATE
 * (the state dir, when given) and ORACLE_HOSTNAME (the host they act for). Every member waits for
 * the program, logs its output at CONFIG, returns true when it exits 0 and never throws.
 */
public class PlatformInterface
{
  private static Logger m_logger = EMCALogManager.getLogger();
  // 912 is the platform id of Windows
  private static boolean onWindows = (Platform.getCurPlatform() == 912);

  /**
   * Runs cmd as given and waits for it. Its caller passes no environment or dir of its own
   * (null, null) and asks to wait; the last flag is not used.
   */
  public static boolean executeCommand(String[] cmd, String[] env, String dir, boolean wait, boolean b2)
  {
    return run(cmd);
  }

  /**
   * emctl args for sid, locally.
   */
  public static boolean executeEMCTL(String[] args, String sid, String oh)
  {
    return executeEMCTL(args, sid, null, oh);
  }

  /**
   * emctl args for sid (none when empty) with the state dir emState, locally.
   */
  public static boolean executeEMCTL(String[] args, String sid, String emState, String oh)
  {
    return run(command(oh, "emctl", sid, emState, ParamsManager.getLocalHost(), args));
  }

  /**
   * emctl args on each node for the SID at the same index; true when all succeed (or none is
   * given).
   */
  public static boolean executeEMCTL(String[] args, String[] nodes, String[] sids, String oh)
  {
    return executeEMCTL(args, nodes, sids, null, oh);
  }

  /**
   * emctl args on each node for the SID at the same index, with the state dir emState; true
   * when all succeed (or none is given).
   */
  public static boolean executeEMCTL(String[] args, String[] nodes, String[] sids, String emState, String oh)
  {
    return onNodes(oh, "emctl", nodes, sids, emState, args);
  }

  /**
   * emctl args for sid, locally, with each line of input (e.g. a password) fed on its standard
   * input; the input is never logged. The flag is not used.
   */
  public static boolean executeEMCTL(String[] args, boolean b, String sid, String emState, String oh, String[] input)
  {
    return run(command(oh, "emctl", sid, emState, ParamsManager.getLocalHost(), args), input);
  }

  /**
   * emdctl args, locally. The flag is not used.
   */
  public static boolean executeEMDCTL(String[] args, boolean b, String oh)
  {
    return run(command(oh, "emdctl", null, null, ParamsManager.getLocalHost(), args));
  }

  /**
   * Stops the collector of sid on host, locally; port (may be null) is the database's port.
   */
  public static boolean executeSgastop(String oh, String host, String sid, String port)
  {
    if (host == null || host.length() == 0)
      host = ParamsManager.getLocalHost();
    return run(command(oh, "nmccollector_stop", sid, null, host, portArgs(port)));
  }

  /**
   * Stops the collector on each node for the SID at the same index.
   */
  public static boolean executeSgastop(String oh, String[] nodes, String[] sids, String port)
  {
    return onNodes(oh, "nmccollector_stop", nodes, sids, null, portArgs(port));
  }

  /**
   * Makes the state dir stateDir of sid on host from the instantiated files of the EM home oh,
   * with the agent on agentPort. Runs locally (on localHost). withConsole is only logged.
   */
  public static boolean executeAgentDeploy(String host, String sid, String stateDir, String localHost, String agentPort, String oh, boolean withConsole)
  {
    m_logger.log(Level.CONFIG, "Agent deploy for " + host + " " + sid + " with console: " + withConsole);
    ArrayList args = new ArrayList();
    addMarker(args, "HOSTNAME", host);
    addMarker(args, "EM_REPOS_SID", sid);
    addMarker(args, "EMD_PORT", agentPort);
    return run(command(oh, "agentdeploy", sid, stateDir, localHost, GeneralUtil.convertListToArray(args)));
  }

  /**
   * Writes stateDir's targets.xml from the targets.xml of the home oh, with the markers given
   * this instance's values: host, sid, the node's VIP (cluster), the listener lsnr and the ASM
   * SID and home (asm). Runs locally.
   */
  public static boolean executeTargetDeploy(String host, String node, String sid, String stateDir, String oh, ListenerTargetDiscovery.ListenerTarget lsnr, boolean cluster, boolean asm, boolean db)
  {
    ArrayList args = new ArrayList();
    addMarker(args, "HOSTNAME", host);
    addMarker(args, "EM_REPOS_SID", sid);
    addMarker(args, "VIP", cluster ? ClusterUtil.getVIP(node) : host);
    if (lsnr != null)
    {
      addMarker(args, "LISTENER", lsnr.getListenerName());
      addMarker(args, "LISTENER_TARGET", lsnr.getTargetName());
    }
    if (asm)
    {
      String asmSid = ParamsManager.getParam("ASM_SID");
      String[] asmSids = cluster ? ParamsManager.getSids(node, ParamsManager.getASMNodeList(), ParamsManager.getASMSIDList()) : null;
      if (asmSids != null && asmSids.length > 0)
        asmSid = asmSids[0];
      String asmOh = ParamsManager.getParam("ASM_OH");
      addMarker(args, "ASM_SID", asmSid);
      addMarker(args, "ORACLEHOME", (asmOh == null || asmOh.length() == 0) ? ParamsManager.getParam("ORACLE_HOME") : asmOh);
    }
    m_logger.log(Level.CONFIG, "Target deploy for " + host + " " + sid + " db: " + db + " asm: " + asm);
    return run(command(oh, "targetdeploy", sid, stateDir, ParamsManager.getLocalHost(), GeneralUtil.convertListToArray(args)));
  }

  /**
   * Carries the agent state of srcStateDir (of the home srcOh) into destStateDir of the home
   * destOh. Runs locally.
   */
  public static boolean migrateAgent(String destOh, String srcOh, String srcStateDir, String destOh2, String destStateDir)
  {
    return run(command(destOh, "agentmigrate", null, destStateDir, ParamsManager.getLocalHost(), new String[]{ srcOh, srcStateDir }));
  }

  /**
   * Windows only: 0 starts, 1 stops, 2 removes the console service of sid. Elsewhere false.
   */
  public static boolean serviceCommand(int op, String host, String sid, String oh)
  {
    if (!onWindows)
      return false;
    return run(new String[]{ "sc", serviceOp(op), serviceName(sid) });
  }

  /**
   * Windows only: serviceCommand on each node's host for the SID at the same index.
   */
  public static boolean serviceCommand(int op, String[] nodes, String[] sids, String oh)
  {
    if (!onWindows)
      return false;
    boolean ok = true;
    for (int i = 0; nodes != null && i < nodes.length; i++)
    {
      if (!run(new String[]{ "sc", "\\\\" + ClusterUtil.getHostName(nodes[i]), serviceOp(op), serviceName(sids[i]) }))
        ok = false;
    }
    return ok;
  }

  private static String serviceOp(int op)
  {
    return (op == 0) ? "start" : (op == 1) ? "stop" : "delete";
  }

  private static String serviceName(String sid)
  {
    return "DBConsole" + sid;
  }

  // {"env", "ORACLE_HOME=oh", ["ORACLE_SID=sid"], ["EMSTATE=emState"], "ORACLE_HOSTNAME=host", <oh>/bin/prog, args...}
  private static String[] command(String oh, String prog, String sid, String emState, String host, String[] args)
  {
    ArrayList cmd = new ArrayList();
    cmd.add("env");
    cmd.add("ORACLE_HOME=" + oh);
    if (sid != null && sid.length() != 0)
      cmd.add("ORACLE_SID=" + sid);
    if (emState != null && emState.length() != 0)
      cmd.add("EMSTATE=" + emState);
    cmd.add("ORACLE_HOSTNAME=" + host);
    cmd.add(oh + File.separator + "bin" + File.separator + prog);
    for (int i = 0; args != null && i < args.length; i++)
      cmd.add(args[i]);
    return GeneralUtil.convertListToArray(cmd);
  }

  // Runs prog on each node (through the remote shell unless it is the local one), as that
  // node's host, for the SID at the same index.
  private static boolean onNodes(String oh, String prog, String[] nodes, String[] sids, String emState, String[] args)
  {
    boolean ok = true;
    for (int i = 0; nodes != null && i < nodes.length; i++)
    {
      String[] cmd = command(oh, prog, sids[i], emState, ClusterUtil.getHostName(nodes[i]), args);
      if (!run(ClusterUtil.getRemoteCommand(nodes[i], cmd)))
        ok = false;
    }
    return ok;
  }

  private static String[] portArgs(String port)
  {
    return (port == null || port.length() == 0) ? new String[0] : new String[]{ port };
  }

  private static void addMarker(ArrayList args, String marker, String value)
  {
    if (value != null)
      args.add(marker + "=" + value);
  }

  private static boolean run(String[] cmd)
  {
    return run(cmd, null);
  }

  private static boolean run(String[] cmd, String[] input)
  {
    StringBuffer line = new StringBuffer();
    for (int i = 0; cmd != null && i < cmd.length; i++)
      line.append(i == 0 ? "" : " ").append(cmd[i]);
    String cmdLine = line.toString();
    m_logger.log(Level.CONFIG, ResourceBundleManager.getString("START_COMMAND", new String[]{ cmdLine }));
    try
    {
      Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
      OutputStream in = p.getOutputStream();
      try
      {
        for (int i = 0; input != null && i < input.length; i++)
          in.write(((input[i] == null ? "" : input[i]) + "\n").getBytes());
        in.close();
      }
      catch (Exception e)
      {
        // the program may exit without reading its input; its exit code tells
      }
      BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
      for (String l = out.readLine(); l != null; l = out.readLine())
        m_logger.log(Level.CONFIG, l);
      out.close();
      int rc = p.waitFor();
      if (rc == 0)
      {
        m_logger.log(Level.CONFIG, ResourceBundleManager.getString("COMMAND_COMPLETE", new String[]{ cmdLine }));
        return true;
      }
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_RUNNING", new String[]{ cmdLine }) + " (exit code " + rc + ")");
    }
    catch (InterruptedException e)
    {
      Thread.currentThread().interrupt();
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_RUNNING", new String[]{ cmdLine }));
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_RUNNING", new String[]{ cmdLine }) + ": " + e);
    }
    return false;
  }
}
