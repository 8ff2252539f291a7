package oracle.sysman.emcp.util;

import java.util.Properties;

// SKELETON: to be filled in.
public class CentralAgentUtil
{
  public static Properties getCentralAgentHomeAndURL() { return new Properties(); }
  public static String[] getCentralAgtHomes(String inst, String host, String node, String oh) { return null; }
  public static boolean isAnyCentralAgentConfigured(String[] sids, String host, String node, String oh) { return false; }
  public static boolean isAnyCentralAgentConfigured(String[] sids, String host, String node, String oh, String agentHome) { return false; }
  public static boolean registerWithCentralAgents(String[] homes, String sid, String oh) { return false; }
  public static boolean registerWithCentralAgents(String[] homes, String[] nodes, String[] sids, String oh) { return false; }
  public static String[] unregisterFromCentralAgents(String[] homes, String sid, String oh) { return null; }
  public static String[] unregisterFromCentralAgents(String[] homes, String[] nodes, String[] sids, String oh) { return null; }
}
