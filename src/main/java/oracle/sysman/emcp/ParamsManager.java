package oracle.sysman.emcp;

import java.util.HashMap;
import java.util.Properties;

import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.target.ListenerTargetDiscovery;

// SKELETON: signatures only, to be filled in.
public class ParamsManager
{
  private static HashMap s_flags = new HashMap();
  private static HashMap s_params = new HashMap();

  public static boolean getFlag(String name) { return Boolean.TRUE.equals(s_flags.get(name)); }
  public static void setFlag(String name, boolean value) { s_flags.put(name, Boolean.valueOf(value)); }
  public static String getParam(String name)
  {
    String value = (String) s_params.get(name);
    if (value == null && "ORACLE_HOME".equals(name))
      value = System.getProperty("ORACLE_HOME", System.getenv("ORACLE_HOME"));
    if (value == null && "EM_HOME".equals(name))
      value = getParam("ORACLE_HOME");
    return value;
  }
  public static void setParam(String name, String value) { if (value == null) s_params.remove(name); else s_params.put(name, value); }
  public static void clearParams() { s_flags.clear(); s_params.clear(); }
  public static void checkParam(String name, int type, boolean mandatory) throws EMConfigException {}
  public static void checkParams(String[] names) throws EMConfigException {}
  public static String[] getNodeList() { return new String[0]; }
  public static String[] getSIDList() { return new String[0]; }
  public static String[] getDBNodeList() { return new String[0]; }
  public static String[] getDBSIDList() { return new String[0]; }
  public static String[] getASMNodeList() { return new String[0]; }
  public static String[] getASMSIDList() { return new String[0]; }
  public static String[] getOHNodeList() { return new String[0]; }
  public static String[] getLsnrNodeList() { return new String[0]; }
  public static String[] getDBCNodeList() { return new String[0]; }
  public static String[] getDBCSIDList() { return new String[0]; }
  public static void setDBCNodeList(String[] nodes, String[] sids) {}
  public static String[] getAgentNodeList() { return new String[0]; }
  public static String[] getAgentSIDList() { return new String[0]; }
  public static void setAgentNodeList(String[] nodes, String[] sids) {}
  public static HashMap getDBCAgentMapping() { return new HashMap(); }
  public static void setDBCAgentMapping(HashMap map) {}
  public static String[] getLocalSids() { return new String[0]; }
  public static String getLocalSID(boolean cluster) { return null; }
  public static String getLocalSID(boolean cluster, String sid) { return null; }
  public static String[] getSids(String node) { return new String[0]; }
  public static String[] getSids(String node, String excludeSid) { return new String[0]; }
  public static String[] getSids(String node, String[] nodes, String[] sids) { return new String[0]; }
  public static String[] getSids(String node, String excludeSid, String[] nodes, String[] sids) { return new String[0]; }
  public static String getNode(String sid) { return null; }
  public static String getLocalHost()
  {
    String host = getParam("ORACLE_HOSTNAME");
    if (host == null || host.length() == 0)
      host = System.getenv("ORACLE_HOSTNAME");
    try
    {
      if (host == null || host.length() == 0)
        host = java.net.InetAddress.getLocalHost().getHostName();
    }
    catch (Exception e)
    {
      return null;
    }
    return host;
  }
  public static String getListenerHome() { return null; }
  public static String getListenerOraDir(String listenerHome) { return null; }
  public static ListenerTargetDiscovery.ListenerTarget[] getListenerList() { return new ListenerTargetDiscovery.ListenerTarget[0]; }
  public static ListenerTargetDiscovery.ListenerTarget getLocalListener() { return null; }
  public static void validateFlags() throws EMConfigException {}
  public static void checkValidHostname() throws EMConfigException {}
  public static boolean checkValidOracleHome(String oh) { return false; }
  public static boolean validatePassword(String name, String value, boolean cluster) throws SQLFatalErrorException { return false; }
  public static void checkPwdFile() throws EMConfigException {}
  public static void checkListenerStatusForDBControl() throws EMConfigException {}
  public static boolean isInPlaceUpgrade() { return false; }
  public static boolean isInPlaceRestore() { return false; }
  public static Properties getPropsToUpdate() { return null; }
  public static String getEMCAScript() { return null; }
  public static void setUpdatePropsMode(String oh, String name, String minVersion, Properties props, boolean cluster) {}
  public static void setStopDBControlMode(String oh, String sid, String clusterName, boolean cluster) {}
  public static void setStartDBControlMode(String oh, String sid, String clusterName, boolean cluster) {}
  public static void setUpdateListenerTargetMode(String oh, String tgtSid, String asmSid, String listenerTgt, boolean isCluster, String[] listenerNames) {}
  public static void setDeconfigureDB(String oh, String dbName) {}
  public static void setAddDBInst(String dbName, String node, String inst) {}
  public static void setDeleteDBInst(String dbName, String node, String inst) {}
  public static void setConsoleLogging(boolean on) {}
}
