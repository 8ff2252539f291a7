package oracle.sysman.emcp.util;

import oracle.sysman.emcp.target.ListenerTargetDiscovery;

// SKELETON: to be filled in.
public class PlatformInterface
{
  public static boolean executeCommand(String[] cmd, String[] env, String dir, boolean wait, boolean b2) { return false; }
  public static boolean executeEMCTL(String[] args, String sid, String oh) { return false; }
  public static boolean executeEMCTL(String[] args, String sid, String emState, String oh) { return false; }
  public static boolean executeEMCTL(String[] args, String[] nodes, String[] sids, String oh) { return false; }
  public static boolean executeEMCTL(String[] args, String[] nodes, String[] sids, String emState, String oh) { return false; }
  public static boolean executeEMCTL(String[] args, boolean b, String sid, String emState, String oh, String[] input) { return false; }
  public static boolean executeEMDCTL(String[] args, boolean b, String oh) { return false; }
  public static boolean executeSgastop(String oh, String host, String sid, String port) { return false; }
  public static boolean executeSgastop(String oh, String[] nodes, String[] sids, String port) { return false; }
  public static boolean executeAgentDeploy(String host, String sid, String stateDir, String localHost, String port, String oh, boolean withConsole) { return false; }
  public static boolean executeTargetDeploy(String host, String node, String sid, String stateDir, String oh, ListenerTargetDiscovery.ListenerTarget lsnr, boolean cluster, boolean asm, boolean db) { return false; }
  public static boolean migrateAgent(String destOh, String srcOh, String srcStateDir, String destOh2, String destStateDir) { return false; }
  public static boolean serviceCommand(int op, String host, String sid, String oh) { return false; }
  public static boolean serviceCommand(int op, String[] nodes, String[] sids, String oh) { return false; }
}
