package oracle.sysman.emcp;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.IOError;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.emSDK.conf.Platform;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.target.ListenerTargetDiscovery;
import oracle.sysman.emcp.util.ClusterUtil;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.FileUtil;
import oracle.sysman.emcp.util.GeneralUtil;
import oracle.sysman.emcp.util.PortManager;

/**
 * The settings of a run: flags and named params, the node/SID lists derived from them, the
 * checks of their values, and the mode setters the API entry points of EMConfig use. All state
 * is static and lasts until clearParams.
 */
public class ParamsManager
{
  private static Logger m_logger = EMCALogManager.getLogger();

  // The command-line operations; setDefaultMode in EMConfig tests the same 13.
  private static final String[] OPERATION_FLAGS = {
    "-config", "-deconfig", "-addInst", "-deleteInst", "-reconfig", "-upgrade", "-restore",
    "-repos", "-updateProps", "-updateTargets", "-startDBControl", "-stopDBControl", "-displayConfig"
  };

  // Flags a run leaves behind that a mode setter clears: mode and dbType words and the state the
  // pipeline records. The options set by EMConfig's own setters are kept.
  private static final String[] RUN_FLAGS = {
    "dbcontrol", "db", "asm", "lsnr", "drop", "ports", "-deleteInstMode",
    "IS_DBCONTROL_CONFIGURED", "IS_CENTRAL_AGENT_CONFIGURED", "IS_CENTRAL_AGENT_RECONFIG",
    "IS_DBCONSOLE_SECURED", "CHECK_CONFIG", "MULTIPLE_RAC_INSTANCES", "ADD_RAC_INST_TARGET_MODE",
    "DEL_RAC_INST_TARGET_MODE", "asm_db"
  };

  // Param name -> bundle key of its prompt; params without a label are never prompted for.
  private static final String[][] LABELS = {
    {"ORACLE_HOME", "DATABASE_ORACLE_HOME"}, {"SID", "DATABASE_SID"},
    {"DB_UNIQUE_NAME", "DATABASE_UNIQUE_NAME"}, {"SERVICE_NAME", "SERVICE_NAME"},
    {"PORT", "LISTENER_PORT"}, {"HOST", "DATABASE_INSTANCE_HOSTNAME"},
    {"SYS_PWD", "SYS_PASSWORD"}, {"DBSNMP_PWD", "DBSNMP_PASSWORD"},
    {"SYSMAN_PWD", "SYSMAN_PASSWORD"}, {"CENTRAL_AGT_HOME", "CENTRAL_AGENT_HOME"},
    {"EMAIL_ADDRESS", "EMAIL_ADD"}, {"MAIL_SERVER_NAME", "EMAIL_GATEWAY"},
    {"BACKUP_SCHEDULE", "BACKUP_SCHEDULE"}, {"HOST_USER", "BACKUP_HOST_USER"},
    {"HOST_USER_PWD", "BACKUP_USER_PASSWORD"}, {"ASM_OH", "ASM_ORACLE_HOME"},
    {"ASM_SID", "ASM_SID"}, {"ASM_PORT", "ASM_PORT"}, {"ASM_USER_NAME", "ASM_USER_NAME"},
    {"ASM_USER_ROLE", "ASM_USER_ROLE"}, {"ASM_USER_PWD", "ASM_USER_PASSWORD"},
    {"ASM_NODE_LIST", "ASM_NODE_LIST"}, {"ASM_SID_LIST", "ASM_SID_LIST"},
    {"NODE_LIST", "NODE_LIST"}, {"SID_LIST", "SID_LIST"}, {"CLUSTER_NAME", "CLUSTER_NAME"},
    {"EM_NODE", "DBC_NODE"}, {"EM_SID_LIST", "AGENT_SID_LIST"}, {"MODIFY_NODE", "NODE_NAME"},
    {"MODIFY_SID", "DATABASE_SID"}, {"LISTENER", "LISTENER_NAME"}, {"LISTENER_OH", "LISTENER_OH"},
    {"DBCONTROL_HTTP_PORT", "DBCONTROL_HTTP_PORT"}, {"AGENT_PORT", "AGENT_PORT"},
    {"RMI_PORT", "RMI_PORT"}, {"JMS_PORT", "JMS_PORT"}, {"PORTS_FILE", "PORTS_FILE"},
    {"ORACLE_HOSTNAME", "ORACLE_HOSTNAME"}
  };

  private static HashMap s_flags = new HashMap();
  private static HashMap s_params = new HashMap();

  // Derived state, reset by clearParams and the mode setters
  private static String[] s_dbcNodes = new String[0];
  private static String[] s_dbcSids = new String[0];
  private static String[] s_agentNodes = new String[0];
  private static String[] s_agentSids = new String[0];
  private static HashMap s_dbcAgentMapping = new HashMap();
  private static Properties s_propsToUpdate = null;
  private static String s_discoveredDb = null;
  private static String[][] s_discovered = null;
  private static boolean s_introShown = false;
  private static BufferedReader s_stdin = null;

  public static boolean getFlag(String name) { return Boolean.TRUE.equals(s_flags.get(name)); }
  public static void setFlag(String name, boolean value) { s_flags.put(name, Boolean.valueOf(value)); }

  /**
   * The value of a param, or null; ORACLE_HOME defaults to the system property or environment
   * variable ORACLE_HOME, EM_HOME to ORACLE_HOME.
   */
  public static String getParam(String name)
  {
    String value = (String) s_params.get(name);
    if (value == null && "ORACLE_HOME".equals(name))
      value = System.getProperty("ORACLE_HOME", System.getenv("ORACLE_HOME"));
    if (value == null && "EM_HOME".equals(name))
      value = getParam("ORACLE_HOME");
    return value;
  }

  /**
   * Stores a param; null removes it.
   */
  public static void setParam(String name, String value)
  {
    if (value == null)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SET_NULL_VALUE", new String[]{ name }));
      s_params.remove(name);
    }
    else
      s_params.put(name, value);
  }

  /**
   * Forgets every flag, param and derived list. Console logging is left as it is.
   */
  public static void clearParams()
  {
    s_flags.clear();
    s_params.clear();
    resetDerivedState();
    s_introShown = false;
  }

  private static void resetDerivedState()
  {
    s_dbcNodes = new String[0];
    s_dbcSids = new String[0];
    s_agentNodes = new String[0];
    s_agentSids = new String[0];
    s_dbcAgentMapping = new HashMap();
    s_propsToUpdate = null;
    s_discoveredDb = null;
    s_discovered = null;
  }

  /**
   * Checks the value of one param by type: 2 number, 3 e-mail, 4 mail server, 6 home directory,
   * 7 port, 8 HH:MM. A missing value is handled as in checkParams when mandatory, else ignored.
   */
  public static void checkParam(String name, int type, boolean mandatory) throws EMConfigException
  {
    String value = getParam(name);
    if (value == null || value.length() == 0)
    {
      if (!mandatory)
        return;
      value = askForValue(name);
    }
    String error = null;
    if (type == 2 && !GeneralUtil.isANumber(value))
      error = "INVALID_NUMBER";
    else if (type == 3 && !value.matches("[^@,\\s]+@[^@,\\s]+(\\s*,\\s*[^@,\\s]+@[^@,\\s]+)*"))
      error = "INVALID_EMAIL";
    else if (type == 4 && !value.matches("\\S+"))
      error = "INVALID_MAIL_GATEWAY";
    else if (type == 6 && !checkValidOracleHome(value))
      error = "INVALID_OH";
    else if (type == 7 && !new PortManager().isPortValid(value))
      error = "INVALID_PORT";
    else if (type == 8 && !value.matches("([01]?[0-9]|2[0-3]):[0-5]?[0-9]"))
      error = "INVALID_INPUT";
    if (error != null)
    {
      String msg = ResourceBundleManager.getString(error) + " "
        + ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[]{ value, name });
      m_logger.log(Level.SEVERE, msg);
      throw new EMConfigException(msg);
    }
  }

  /**
   * Makes sure each named param has a value: prompts for it in an interactive standalone run,
   * else throws NO_PARAM_VALUE. null names is a no-op.
   */
  public static void checkParams(String[] names) throws EMConfigException
  {
    for (int i = 0; names != null && i < names.length; i++)
    {
      String value = getParam(names[i]);
      if (value == null || value.length() == 0)
        askForValue(names[i]);
    }
  }

  // Prompts for a missing value where that is allowed, else throws NO_PARAM_VALUE.
  private static String askForValue(String name) throws EMConfigException
  {
    String label = getLabel(name);
    String value = null;
    if (label != null && getFlag("STANDALONE_MODE") && !getFlag("-silent"))
    {
      if (!s_introShown)
      {
        System.out.println(ResourceBundleManager.getString("INTERVIEW_INTRO"));
        s_introShown = true;
      }
      value = readInput(ResourceBundleManager.getString(label) + ": ", name.endsWith("_PWD"));
    }
    if (value == null || value.length() == 0)
    {
      String msg = ResourceBundleManager.getString("NO_PARAM_VALUE", new String[]{ name });
      m_logger.log(Level.SEVERE, msg);
      throw new EMConfigException(msg);
    }
    setParam(name, value);
    return value;
  }

  private static String getLabel(String name)
  {
    if ("SRC_OH".equals(name))
      return getFlag("-restore") ? "EM_RESTORE_OH" : "EM_SRC_OH";
    for (int i = 0; i < LABELS.length; i++)
    {
      if (LABELS[i][0].equals(name))
        return LABELS[i][1];
    }
    return null;
  }

  // One line from the console (without echo for secrets) or, without a console, from stdin.
  private static String readInput(String prompt, boolean secret) throws EMConfigException
  {
    try
    {
      Console console = System.console();
      if (console != null)
      {
        if (!secret)
          return console.readLine("%s", prompt);
        char[] pwd = console.readPassword("%s", prompt);
        return pwd == null ? null : new String(pwd);
      }
      System.out.print(prompt);
      System.out.flush();
      if (s_stdin == null)
        s_stdin = new BufferedReader(new InputStreamReader(System.in));
      return s_stdin.readLine();
    }
    catch (IOException | IOError e)
    {
      m_logger.log(Level.CONFIG, e.getMessage(), e);
      throw new EMConfigException(ResourceBundleManager.getString(secret ? "ERROR_READING_PASSWORD" : "ERROR_READING_INPUT"));
    }
  }

  /**
   * The nodes of the component being configured: the ASM lists when only asm is set, else the
   * database lists. Parallel to getSIDList.
   */
  public static String[] getNodeList()
  {
    return (getFlag("asm") && !getFlag("db")) ? getASMNodeList() : getDBNodeList();
  }

  /**
   * The SIDs paired with getNodeList.
   */
  public static String[] getSIDList()
  {
    return (getFlag("asm") && !getFlag("db")) ? getASMSIDList() : getDBSIDList();
  }

  public static String[] getDBNodeList() { return getDBLists()[0]; }
  public static String[] getDBSIDList() { return getDBLists()[1]; }
  public static String[] getASMNodeList() { return parseLists("ASM_NODE_LIST", "ASM_SID_LIST")[0]; }
  public static String[] getASMSIDList() { return parseLists("ASM_NODE_LIST", "ASM_SID_LIST")[1]; }

  // {nodes, sids} of the database: NODE_LIST/SID_LIST, else the clusterware's instances of
  // DB_UNIQUE_NAME.
  private static String[][] getDBLists()
  {
    String[][] lists = parseLists("NODE_LIST", "SID_LIST");
    String dbName = getParam("DB_UNIQUE_NAME");
    if (lists[0].length > 0 || lists[1].length > 0 || dbName == null || dbName.length() == 0)
      return lists;
    if (!dbName.equals(s_discoveredDb))
    {
      String[][] found = ClusterUtil.getDatabaseInstances(dbName);
      if (found == null)
      {
        m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_DETERMINING_NODELIST", new String[]{ dbName }));
        return lists;
      }
      s_discovered = found;
      s_discoveredDb = dbName;
    }
    return new String[][]{ s_discovered[0].clone(), s_discovered[1].clone() };
  }

  // Two comma-separated params as parallel lists; both empty when their lengths differ.
  private static String[][] parseLists(String nodeParam, String sidParam)
  {
    String[] nodes = GeneralUtil.convertStringToArray(getParam(nodeParam));
    String[] sids = GeneralUtil.convertStringToArray(getParam(sidParam));
    if (nodes.length != sids.length)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_INVALID_NODE_SID_SPECIFIED",
        new String[]{ getParam(nodeParam), getParam(sidParam) }));
      return new String[][]{ new String[0], new String[0] };
    }
    return new String[][]{ nodes, sids };
  }

  /**
   * The nodes of ORACLE_HOME: the database nodes, else the ASM nodes, each once.
   */
  public static String[] getOHNodeList()
  {
    String[] nodes = GeneralUtil.removeDuplicates(getDBNodeList());
    return nodes.length > 0 ? nodes : GeneralUtil.removeDuplicates(getASMNodeList());
  }

  /**
   * The listener's own nodes. No param names them, so this is empty and callers fall back to
   * getOHNodeList.
   */
  public static String[] getLsnrNodeList()
  {
    return new String[0];
  }

  public static String[] getDBCNodeList() { return s_dbcNodes.clone(); }
  public static String[] getDBCSIDList() { return s_dbcSids.clone(); }

  /**
   * Stores the console node/SID pairs (copies; null as empty).
   */
  public static void setDBCNodeList(String[] nodes, String[] sids)
  {
    s_dbcNodes = nodes == null ? new String[0] : nodes.clone();
    s_dbcSids = sids == null ? new String[0] : sids.clone();
  }

  public static String[] getAgentNodeList() { return s_agentNodes.clone(); }
  public static String[] getAgentSIDList() { return s_agentSids.clone(); }

  /**
   * Stores the agent node/SID pairs (copies; null as empty).
   */
  public static void setAgentNodeList(String[] nodes, String[] sids)
  {
    s_agentNodes = nodes == null ? new String[0] : nodes.clone();
    s_agentSids = sids == null ? new String[0] : sids.clone();
  }

  /**
   * Agent SID -> console SID; empty until set.
   */
  public static HashMap getDBCAgentMapping() { return s_dbcAgentMapping; }
  public static void setDBCAgentMapping(HashMap map) { s_dbcAgentMapping = map == null ? new HashMap() : map; }

  /**
   * The SIDs of this node: in a cluster those paired with the local node, else the one local SID.
   */
  public static String[] getLocalSids()
  {
    return getLocalSids(getFlag("-cluster"));
  }

  private static String[] getLocalSids(boolean cluster)
  {
    if (cluster)
      return getSids(ClusterUtil.getLocalNode(), null, getNodeList(), getSIDList());
    String sid = getLocalSID(false);
    return (sid == null || sid.length() == 0) ? new String[0] : new String[]{ sid };
  }

  /**
   * The local instance: ASM_SID when only asm is set, else SID; in a cluster the first SID of
   * the local node, or null.
   */
  public static String getLocalSID(boolean cluster)
  {
    if (cluster)
    {
      String[] sids = getLocalSids(true);
      return sids.length > 0 ? sids[0] : null;
    }
    return (getFlag("asm") && !getFlag("db")) ? getParam("ASM_SID") : getParam("SID");
  }

  /**
   * In a cluster, a local SID other than sid (sid itself when it is the only one, null when the
   * node has none); otherwise getLocalSID(false).
   */
  public static String getLocalSID(boolean cluster, String sid)
  {
    if (!cluster)
      return getLocalSID(false);
    String[] sids = getLocalSids(true);
    for (int i = 0; i < sids.length; i++)
    {
      if (!GeneralUtil.sidCompare(sids[i], sid))
        return sids[i];
    }
    return sids.length > 0 ? sids[0] : null;
  }

  public static String[] getSids(String node) { return getSids(node, null, getNodeList(), getSIDList()); }
  public static String[] getSids(String node, String excludeSid) { return getSids(node, excludeSid, getNodeList(), getSIDList()); }
  public static String[] getSids(String node, String[] nodes, String[] sids) { return getSids(node, null, nodes, sids); }

  /**
   * The entries of sids whose node (ignoring case) is node, except excludeSid; never null.
   */
  public static String[] getSids(String node, String excludeSid, String[] nodes, String[] sids)
  {
    ArrayList found = new ArrayList();
    for (int i = 0; node != null && nodes != null && sids != null && i < nodes.length && i < sids.length; i++)
    {
      if (node.equalsIgnoreCase(nodes[i]) && !GeneralUtil.sidCompare(sids[i], excludeSid))
        found.add(sids[i]);
    }
    return GeneralUtil.convertListToArray(found);
  }

  /**
   * The node paired with sid, or null.
   */
  public static String getNode(String sid)
  {
    String[] nodes = getNodeList();
    int i = GeneralUtil.indexOfList(sid, getSIDList());
    return (i >= 0 && i < nodes.length) ? nodes[i] : null;
  }

  /**
   * The local host name: param ORACLE_HOSTNAME, else env ORACLE_HOSTNAME, else the host's name;
   * null when it cannot be found.
   */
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
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_GET_HOSTNAME"), e);
      return null;
    }
    return host;
  }

  /**
   * The listener's home: LISTENER_OH, else ORACLE_HOME.
   */
  public static String getListenerHome()
  {
    String home = getParam("LISTENER_OH");
    return (home == null || home.length() == 0) ? getParam("ORACLE_HOME") : home;
  }

  /**
   * The directory of listener.ora: TNS_ADMIN, else the home's network/admin.
   */
  public static String getListenerOraDir(String listenerHome)
  {
    String dir = getParam("TNS_ADMIN");
    if (dir != null && dir.length() != 0)
      return dir;
    return listenerHome + File.separator + IEMCAConstants.LISTENER_DIR;
  }

  /**
   * Every listener of the listener home's listener.ora; never null.
   */
  public static ListenerTargetDiscovery.ListenerTarget[] getListenerList()
  {
    String home = getListenerHome();
    return ListenerTargetDiscovery.getListeners(home, getListenerOraDir(home));
  }

  /**
   * The local listener: the one on PORT (named LISTENER when that is given), else the first;
   * null when listener.ora lists none.
   */
  public static ListenerTargetDiscovery.ListenerTarget getLocalListener()
  {
    ListenerTargetDiscovery.ListenerTarget[] lsnrs = getListenerList();
    if (lsnrs.length == 0)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_RETRIEVING_LISTENER", new String[]{ getListenerHome() }));
      return null;
    }
    String port = getParam("PORT");
    String name = getParam("LISTENER");
    for (int i = 0; i < lsnrs.length; i++)
    {
      if ((port == null || port.length() == 0 || port.equals(lsnrs[i].getListenerPort()))
          && (name == null || name.length() == 0 || name.equalsIgnoreCase(lsnrs[i].getListenerName())))
        return lsnrs[i];
    }
    return lsnrs[0];
  }

  /**
   * Rejects more than one operation, except -upgrade with -config and -stopDBControl with
   * -startDBControl.
   */
  public static void validateFlags() throws EMConfigException
  {
    ArrayList ops = new ArrayList();
    for (int i = 0; i < OPERATION_FLAGS.length; i++)
    {
      if (getFlag(OPERATION_FLAGS[i]))
        ops.add(OPERATION_FLAGS[i]);
    }
    boolean pair = ops.size() == 2
      && ((ops.contains("-upgrade") && ops.contains("-config"))
        || (ops.contains("-stopDBControl") && ops.contains("-startDBControl")));
    if (ops.size() > 1 && !pair)
    {
      String msg = ResourceBundleManager.getString("INCORRECT_USAGE");
      m_logger.log(Level.SEVERE, msg + " " + ops);
      throw new EMConfigException(msg);
    }
  }

  /**
   * The local host name must have no '_' and at most 32 characters (state dirs are named
   * host_SID).
   */
  public static void checkValidHostname() throws EMConfigException
  {
    String host = getLocalHost();
    if (host != null && (host.indexOf('_') >= 0 || host.length() > 32))
    {
      String msg = ResourceBundleManager.getString("INVALID_HOSTNAME", new String[]{ host });
      m_logger.log(Level.SEVERE, msg);
      throw new EMConfigException(msg);
    }
  }

  /**
   * True when oh names an existing directory.
   */
  public static boolean checkValidOracleHome(String oh)
  {
    if (oh != null && oh.length() != 0 && new File(oh).isDirectory())
      return true;
    m_logger.log(Level.CONFIG, ResourceBundleManager.getString("INVALID_OH") + " " + oh);
    return false;
  }

  /**
   * Checks a password param by logging in as its user (SYS, DBSNMP, SYSMAN, or the ASM user on
   * the ASM instance). An empty value, and SYSMAN_PWD while the repository is still to be
   * created, pass.
   */
  public static boolean validatePassword(String name, String value, boolean cluster) throws SQLFatalErrorException
  {
    if (value == null || value.length() == 0)
      return true;
    if ("SYSMAN_PWD".equals(name) && getFlag("create"))
      return true;
    String oh = getParam("ORACLE_HOME");
    String sid = getLocalSID(cluster);
    String user = name;
    if ("SYS_PWD".equals(name))
      user = "SYS";
    else if ("DBSNMP_PWD".equals(name))
      user = "DBSNMP";
    else if ("SYSMAN_PWD".equals(name))
      user = "SYSMAN";
    else if ("ASM_USER_PWD".equals(name))
    {
      user = getParam("ASM_USER_NAME");
      if (user == null || user.length() == 0)
        user = "SYS";
      String asmOh = getParam("ASM_OH");
      if (asmOh != null && asmOh.length() != 0)
        oh = asmOh;
      sid = getParam("ASM_SID");
      String[] asmSids = cluster ? getSids(ClusterUtil.getLocalNode(), getASMNodeList(), getASMSIDList()) : new String[0];
      if (asmSids.length > 0)
        sid = asmSids[0];
    }
    m_logger.log(Level.CONFIG, "Validating the password of " + user + " on " + sid);
    return DatabaseChecks.validateUserCredentials(oh, sid, user, value, getParam("SYS_PWD"));
  }

  /**
   * For a database reached with a SYS password: the password file of each local SID must exist
   * (ORACLE_HOME/dbs/orapwSID).
   */
  public static void checkPwdFile() throws EMConfigException
  {
    String sysPwd = getParam("SYS_PWD");
    if (!getFlag("db") || getFlag("-view") || sysPwd == null || sysPwd.length() == 0)
      return;
    String[] sids = getLocalSids();
    for (int i = 0; i < sids.length; i++)
    {
      String file = getParam("ORACLE_HOME") + File.separator
        + (Platform.getCurPlatform() == 912 ? "database" + File.separator + "PWD" + sids[i] + ".ora" : "dbs" + File.separator + "orapw" + sids[i]);
      if (!new File(file).isFile())
      {
        String msg = ResourceBundleManager.getString("ERROR_PWD_FILE_NOT_EXISTS");
        m_logger.log(Level.SEVERE, msg + " " + file);
        throw new EMConfigException(msg);
      }
    }
  }

  /**
   * With dbcontrol (or drop) and not -view: something must answer a TCP connect at HOST (else
   * the local host) and PORT. Skipped while PORT is unknown.
   */
  public static void checkListenerStatusForDBControl() throws EMConfigException
  {
    String port = getParam("PORT");
    if (!(getFlag("dbcontrol") || getFlag("drop")) || getFlag("-view") || port == null || port.length() == 0)
      return;
    String host = getParam("HOST");
    if (host == null || host.length() == 0)
      host = getLocalHost();
    Socket socket = new Socket();
    try
    {
      socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 3000);
    }
    catch (Exception e)
    {
      String msg = ResourceBundleManager.getString("ERROR_LISTENER_NOT_UP", new String[]{ host, port, getParam("SERVICE_NAME") });
      m_logger.log(Level.SEVERE, msg);
      m_logger.log(Level.CONFIG, e.getMessage(), e);
      throw new EMConfigException(msg);
    }
    finally
    {
      try
      {
        socket.close();
      }
      catch (IOException e)
      {
        // nothing to release
      }
    }
  }

  /**
   * An upgrade whose source home is ORACLE_HOME or EM_HOME.
   */
  public static boolean isInPlaceUpgrade()
  {
    String src = getParam("SRC_OH");
    return getFlag("-upgrade") && (FileUtil.arePathSame(src, getParam("ORACLE_HOME")) || FileUtil.arePathSame(src, getParam("EM_HOME")));
  }

  /**
   * A restore whose source home is ORACLE_HOME.
   */
  public static boolean isInPlaceRestore()
  {
    return getFlag("-restore") && FileUtil.arePathSame(getParam("SRC_OH"), getParam("ORACLE_HOME"));
  }

  /**
   * The properties setUpdatePropsMode was given, or null.
   */
  public static Properties getPropsToUpdate()
  {
    return s_propsToUpdate;
  }

  /**
   * The command line of the current operation: ORACLE_HOME/bin/emca and the words of the flags
   * set (no params, so no passwords).
   */
  public static String getEMCAScript()
  {
    StringBuffer script = new StringBuffer(getParam("ORACLE_HOME")).append(File.separator)
      .append("bin").append(File.separator).append(Platform.getCurPlatform() == 912 ? "emca.bat" : "emca");
    String[] words = { "ports", "dbcontrol", "centralAgent" };
    for (int i = 0; i < OPERATION_FLAGS.length; i++)
    {
      if (getFlag(OPERATION_FLAGS[i]))
        script.append(" ").append(OPERATION_FLAGS[i]);
    }
    for (int i = 0; i < words.length; i++)
    {
      if (getFlag(words[i]))
        script.append(" ").append(words[i]);
    }
    if (getFlag("db") && getFlag("asm"))
      script.append(" db_asm");
    else if (getFlag("db") || getFlag("asm"))
      script.append(getFlag("db") ? " db" : " asm");
    if (getFlag("-cluster"))
      script.append(" -cluster");
    if (getFlag("-backup"))
      script.append(" -backup");
    return script.toString();
  }

  // Starts a new operation: clears what an earlier run left (operations, mode words, pipeline
  // state, lists, the instance being added or deleted, the names derived for the database) and
  // sets the homes when given.
  private static void startMode(String oracleHome, String operation)
  {
    for (int i = 0; i < OPERATION_FLAGS.length; i++)
      setFlag(OPERATION_FLAGS[i], false);
    for (int i = 0; i < RUN_FLAGS.length; i++)
      setFlag(RUN_FLAGS[i], false);
    resetDerivedState();
    String[] left = {"MODIFY_NODE", "MODIFY_SID", "DB_UNIQUE_NAME", "GLOBAL_DB_UNIQUE_NAME", "GLOBAL_DB_NAME", "DB_DOMAIN", "SERVICE_NAME", "DBID"};
    for (int i = 0; i < left.length; i++)
      s_params.remove(left[i]);
    if (oracleHome != null)
    {
      setParam("ORACLE_HOME", oracleHome);
      setParam("EM_HOME", oracleHome);
    }
    setFlag(operation, true);
  }

  /**
   * Updates props in a file: UPDATE_FILE (default emd.properties) of the state dir of SID name,
   * or of ASM_SID name when it starts with '+'; in a cluster of the instances of DB_UNIQUE_NAME
   * name (the cluster database, as in setStopDBControlMode). With minVersion (MIN_VERSION) only
   * when the home's agent is of at least that version.
   */
  public static void setUpdatePropsMode(String oh, String name, String minVersion, Properties props, boolean cluster)
  {
    startMode(oh, "-updateProps");
    setFlag("-cluster", cluster);
    s_propsToUpdate = props;
    setParam("MIN_VERSION", minVersion);
    String file = getParam("UPDATE_FILE");
    if (file == null || file.length() == 0)
      setParam("UPDATE_FILE", IEMCAConstants.EMD_PROPS);
    if (!cluster && name != null && name.startsWith("+"))
    {
      setFlag("asm", true);
      setParam("ASM_SID", name);
    }
    else if (!cluster)
    {
      setFlag("db", true);
      setParam("SID", name);
    }
    else
    {
      setFlag("db", true);
      setParam("DB_UNIQUE_NAME", name);
    }
  }

  /**
   * Stops the console of SID sid, or in a cluster those of database clusterName.
   */
  public static void setStopDBControlMode(String oh, String sid, String clusterName, boolean cluster)
  {
    setDBControlMode(oh, sid, clusterName, cluster, "-stopDBControl");
  }

  /**
   * Starts the console of SID sid, or in a cluster those of database clusterName.
   */
  public static void setStartDBControlMode(String oh, String sid, String clusterName, boolean cluster)
  {
    setDBControlMode(oh, sid, clusterName, cluster, "-startDBControl");
  }

  private static void setDBControlMode(String oh, String sid, String clusterName, boolean cluster, String operation)
  {
    startMode(oh, operation);
    setFlag("-cluster", cluster);
    setFlag("db", true);
    setFlag("dbcontrol", true);
    if (cluster)
      setParam("DB_UNIQUE_NAME", clusterName);
    else
      setParam("SID", sid);
  }

  /**
   * Repoints the listener targets of oh's agent homes: the listeners listenerNames (LISTENER, a
   * comma-separated list), whose old home (SRC_OH) is listenerTgt; also the database tgtSid and
   * the ASM instance asmSid when given.
   */
  public static void setUpdateListenerTargetMode(String oh, String tgtSid, String asmSid, String listenerTgt, boolean isCluster, String[] listenerNames)
  {
    startMode(oh, "-updateTargets");
    setFlag("lsnr", true);
    setFlag("-cluster", isCluster);
    setParam("SRC_OH", listenerTgt);
    setParam("LISTENER", (listenerNames == null || listenerNames.length == 0) ? null : GeneralUtil.convertArrayToString(listenerNames));
    setParam("SID", isCluster ? null : tgtSid);
    if (tgtSid != null && tgtSid.length() != 0)
    {
      setFlag("db", true);
      if (isCluster)
        setParam("DB_UNIQUE_NAME", tgtSid);
    }
    if (asmSid != null && asmSid.length() != 0)
    {
      setFlag("asm", true);
      setParam("ASM_SID", asmSid);
    }
  }

  /**
   * Removes whatever is configured (console and central agent) for database dbName: its SID, or
   * in a cluster (flag -cluster) its DB_UNIQUE_NAME. A null oh keeps the current homes.
   */
  public static void setDeconfigureDB(String oh, String dbName)
  {
    startMode(oh, "-deconfig");
    setFlag("db", true);
    setFlag("dbcontrol", true);
    setFlag("centralAgent", true);
    if (dbName == null || dbName.length() == 0)
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("INVALID_DECONFIGURE_DB", new String[]{ dbName }));
    if (getFlag("-cluster"))
      setParam("DB_UNIQUE_NAME", dbName);
    else
      setParam("SID", dbName);
  }

  /**
   * Adds instance inst on node to cluster database dbName.
   */
  public static void setAddDBInst(String dbName, String node, String inst)
  {
    setInstMode(dbName, node, inst, "-addInst");
  }

  /**
   * Deletes instance inst on node from cluster database dbName.
   */
  public static void setDeleteDBInst(String dbName, String node, String inst)
  {
    setInstMode(dbName, node, inst, "-deleteInst");
  }

  private static void setInstMode(String dbName, String node, String inst, String operation)
  {
    startMode(null, operation);
    setFlag("db", true);
    setFlag("-cluster", true);
    setParam("DB_UNIQUE_NAME", dbName);
    setParam("MODIFY_NODE", node);
    setParam("MODIFY_SID", inst);
  }

  /**
   * Also writes log messages to standard output, or stops doing so.
   */
  public static void setConsoleLogging(boolean on)
  {
    EMCALogManager.setConsoleLogging(on);
  }
}
