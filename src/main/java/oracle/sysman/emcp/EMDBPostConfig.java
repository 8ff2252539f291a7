package oracle.sysman.emcp;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.ClusterUtil;
import oracle.sysman.emcp.util.DBControlUtil;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.FileUtil;
import oracle.sysman.emcp.util.GeneralUtil;

/**
 * The last step of a run. It puts back the EM_HOME files the first step saved, brings up the
 * consoles the first step stopped (securing them again first when they were secured), submits the
 * automatic backup job and, for -displayConfig, logs the current configuration. Failures after a
 * configuration that itself succeeded are thrown as one warning.
 */
public class EMDBPostConfig
{
  private static Logger m_logger = EMCALogManager.getLogger();

  // The text EMConfig.getRepositoryURLMessage hands out; set only when a console was brought up.
  private static String s_reposURLMsg = null;

  public EMDBPostConfig()
  {
    this(null);
  }

  public EMDBPostConfig(Object obj)
  {
  }

  public int getWeight()
  {
    return 0;
  }

  public void abort()
  {
  }

  /**
   * The console URL message of the last run that brought a console up, else null.
   */
  public static String getRepositoryURLMessage()
  {
    return s_reposURLMsg;
  }

  public boolean invoke() throws Exception
  {
    return invoke(null, 0, 0, null);
  }

  /**
   * Runs the post step of the operation the flags name (the first of them, in the order the
   * first step uses). Always true; failures leave by exception.
   */
  public boolean invoke(String s, int i, int j, String s1) throws Exception
  {
    EMCALogManager.logMetrics("EM DB Post Config START");
    s_reposURLMsg = null;
    restoreSharedFiles();

    String oracleHome = ParamsManager.getParam("ORACLE_HOME");
    String emHome = ParamsManager.getParam("EM_HOME");
    boolean cluster = ParamsManager.getFlag("-cluster");
    StringBuffer warnings = new StringBuffer();

    if (ParamsManager.getFlag("-startDBControl"))
    {
      // The start is the job itself, so its failure is the job's error.
      String[][] consoles = cluster
        ? configuredConsoles(ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), oracleHome)
        : configuredConsole(oracleHome);
      if (consoles[0].length == 0)
        throw new EMConfigException(ResourceBundleManager.getString("ERROR_CANNOT_START_OMS"));
      if (!start(consoles, oracleHome, cluster))
        throw new EMConfigException(ResourceBundleManager.getString("ERROR_START_OMS"));
    }
    else if (ParamsManager.getFlag("-addInst"))
    {
      if (ParamsManager.getFlag("dbcontrol"))
        bringUp(configuredConsoles(new String[]{ ParamsManager.getParam("MODIFY_NODE") },
                                   new String[]{ ParamsManager.getParam("MODIFY_SID") }, emHome),
                emHome, true, warnings);
    }
    else if (ParamsManager.getFlag("-deleteInst"))
    {
      // The consoles that served the removed instance's agents, repointed under ORACLE_HOME
      bringUp(configuredConsoles(ParamsManager.getAgentNodeList(), ParamsManager.getAgentSIDList(), oracleHome),
              oracleHome, true, warnings);
    }
    else if (ParamsManager.getFlag("-deconfig"))
    {
      m_logger.log(Level.CONFIG, "Nothing to start after a deconfiguration");
    }
    else if (ParamsManager.getFlag("-config"))
    {
      if (ParamsManager.getFlag("dbcontrol")
          || (ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG")))
        bringUp(consoles(emHome, cluster), emHome, cluster, warnings);
      if (ParamsManager.getFlag("-backup") && ParamsManager.getFlag("dbcontrol"))
      {
        if (submitBackupJob(oracleHome, cluster))
          m_logger.log(Level.INFO, ResourceBundleManager.getString("SET_AUTO_BACKUP_SUCC"));
        else
          addWarning(warnings, ResourceBundleManager.getString("ERROR_SET_AUTO_BACKUP"));
      }
    }
    else if (ParamsManager.getFlag("-reconfig"))
    {
      // Both reconfigurations work under ORACLE_HOME; -reconfig dbcontrol stopped the agent lists.
      if (ParamsManager.getFlag("dbcontrol"))
        bringUp(configuredConsoles(ParamsManager.getAgentNodeList(), ParamsManager.getAgentSIDList(), oracleHome),
                oracleHome, true, warnings);
      else
        bringUp(consoles(oracleHome, cluster), oracleHome, cluster, warnings);
    }
    else if (ParamsManager.getFlag("-upgrade"))
    {
      if (ParamsManager.getFlag("dbcontrol"))
        bringUp(consoles(emHome, cluster), emHome, cluster, warnings);
    }
    else if (ParamsManager.getFlag("-restore"))
    {
      // The consoles the upgrade stopped, back under the home returned to
      String srcHome = ParamsManager.getParam("SRC_OH");
      if (ParamsManager.getFlag("dbcontrol"))
        bringUp(consoles(srcHome, cluster), srcHome, cluster, warnings);
    }
    else if (ParamsManager.getFlag("-displayConfig"))
    {
      displayConfig(oracleHome);
    }

    EMCALogManager.logMetrics("EM DB Post Config END");
    if (warnings.length() > 0)
      throw new EMConfigException(warnings.toString(), true);
    return true;
  }

  /**
   * Copies the EM_HOME files that EMDBPreConfig.backupSharedFiles saved as .emca.tmp back in
   * place and deletes the copies (only for the operations that saved them).
   */
  void restoreSharedFiles()
  {
    if (!(ParamsManager.getFlag("-config") || ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-upgrade")))
      return;
    String emHome = ParamsManager.getParam("EM_HOME");
    String[] files = { IEMCAConstants.EMD_PROPS, IEMCAConstants.EMOMS_PROPS, IEMCAConstants.TARGETS_XML };
    for (int i = 0; i < files.length; i++)
    {
      String file = emHome + File.separator + files[i];
      String tmp = file + ".emca.tmp";
      if (new File(tmp).exists() && FileUtil.backupFile(tmp, file))
        new File(tmp).delete();
    }
  }

  /**
   * The consoles configured under home: the console lists in a cluster, the local SID
   * otherwise.
   */
  String[][] consoles(String home, boolean cluster)
  {
    if (cluster)
      return configuredConsoles(ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), home);
    return configuredConsole(home);
  }

  /**
   * {nodes, sids}: the given node and SID pairs whose console is configured under home.
   */
  String[][] configuredConsoles(String[] nodes, String[] sids, String home)
  {
    ArrayList nodeList = new ArrayList();
    ArrayList sidList = new ArrayList();
    DBControlUtil.getConfiguredDBCNodeSidList(nodes, sids, home, nodeList, sidList);
    return new String[][]{ GeneralUtil.convertListToArray(nodeList), GeneralUtil.convertListToArray(sidList) };
  }

  /**
   * {{local host}, {local SID}} when the local SID has a console under home, else empty lists.
   */
  String[][] configuredConsole(String home)
  {
    String host = ParamsManager.getLocalHost();
    String sid = ParamsManager.getLocalSID(false);
    if (sid == null || !DBControlUtil.isDBConsoleConfigured(sid, host, ClusterUtil.getLocalNode(false), home))
      return new String[][]{ new String[0], new String[0] };
    return new String[][]{ new String[]{ host }, new String[]{ sid } };
  }

  /**
   * Secures the consoles again when IS_DBCONSOLE_SECURED is set, then starts them. A cluster
   * console whose securing failed is left down. Failures are added to warnings. After -reconfig
   * the consoles keep their secure files and are only started.
   */
  void bringUp(String[][] consoles, String home, boolean cluster, StringBuffer warnings)
  {
    String[] nodes = consoles[0];
    String[] sids = consoles[1];
    if (nodes.length == 0)
    {
      m_logger.log(Level.CONFIG, "No console configured to start under " + home);
      return;
    }
    if (ParamsManager.getFlag("IS_DBCONSOLE_SECURED") && !ParamsManager.getFlag("-reconfig"))
    {
      String pwd = getSysmanPwd();
      String emctl = home + File.separator + "bin" + File.separator + "emctl";
      String pwdLabel = ResourceBundleManager.getString("SYSMAN_PASSWORD");
      if (!cluster)
      {
        // A single instance still comes up, in non-secure mode.
        if (!DBControlUtil.secureDBConsole(nodes[0], sids[0], home, pwd))
        {
          m_logger.log(Level.WARNING, ResourceBundleManager.getString("EM_SECURE_DBC_SI_FAIL"));
          addWarning(warnings, ResourceBundleManager.getString("EM_SECURE_DBC_SI_FAILED",
                                                               new String[]{ sids[0], emctl, pwdLabel }));
        }
      }
      else
      {
        String localSid = ParamsManager.getLocalSID(true, ParamsManager.getParam("MODIFY_SID"));
        boolean[] secured = DBControlUtil.secureDBConsole(nodes, sids, home, pwd, localSid);
        ArrayList okNodes = new ArrayList();
        ArrayList okSids = new ArrayList();
        ArrayList failedNodes = new ArrayList();
        ArrayList failedSids = new ArrayList();
        for (int i = 0; i < nodes.length; i++)
        {
          if (secured[i])
          {
            m_logger.log(Level.INFO, ResourceBundleManager.getString("SECURE_DBC_RAC_SUCC", new String[]{ nodes[i] }));
            okNodes.add(nodes[i]);
            okSids.add(sids[i]);
          }
          else
          {
            failedNodes.add(nodes[i]);
            failedSids.add(sids[i]);
          }
        }
        if (failedNodes.size() > 0)
          addWarning(warnings, ResourceBundleManager.getString("EM_SECURE_DBC_RAC_FAILED", new String[]{
            GeneralUtil.convertArrayToString(failedNodes.toArray()),
            GeneralUtil.convertArrayToString(failedSids.toArray()), emctl, pwdLabel }));
        consoles = new String[][]{ GeneralUtil.convertListToArray(okNodes), GeneralUtil.convertListToArray(okSids) };
        if (okNodes.size() == 0)
          return;
      }
    }
    if (!start(consoles, home, cluster))
      addWarning(warnings, ResourceBundleManager.getString("ERROR_START_OMS"));
  }

  /**
   * Starts the consoles ({nodes, sids}; in single-instance form {host}, {SID}) under home. On
   * success keeps the console URL, read from the first console's state dir, for
   * getRepositoryURLMessage and logs it.
   */
  boolean start(String[][] consoles, String home, boolean cluster)
  {
    String node = consoles[0][0];
    String sid = consoles[1][0];
    boolean started = cluster
      ? DBControlUtil.startOMS(consoles[0], consoles[1], home)
      : DBControlUtil.startOMS(node, sid, home);
    if (!started)
      return false;
    m_logger.log(Level.INFO, ResourceBundleManager.getString("START_OMS_SUCC"));

    String stateDir = cluster
      ? FileUtil.getStateDir(home, ClusterUtil.getHostName(node), node, sid)
      : FileUtil.getStateDir(home, node, ClusterUtil.getLocalNode(false), sid);
    String url = DBControlUtil.getRepositoryURL(FileUtil.getProperties(stateDir + File.separator + IEMCAConstants.EMD_PROPS));
    // The database is named by its unique name, else (a start without SYS_PWD) by the SID
    String db = ParamsManager.getParam("DB_UNIQUE_NAME");
    s_reposURLMsg = ResourceBundleManager.getString("DBCONTROL_URL", new String[]{ db == null ? sid : db })
      + System.getProperty("line.separator") + url;
    m_logger.log(Level.INFO, ResourceBundleManager.getString("DISPLAY_REPOS_URL", new String[]{ url }));
    return true;
  }

  /**
   * Enters the automatic backup schedule of the database target into the repository's job table,
   * as SYSMAN, in place of the target's earlier one. False when the session or the SQL fails.
   */
  boolean submitBackupJob(String oracleHome, boolean cluster)
  {
    SQLEngine engine = GeneralUtil.initSQLEngine(oracleHome, ParamsManager.getLocalSID(cluster), "SYSMAN", getSysmanPwd());
    if (engine == null)
    {
      m_logger.log(Level.CONFIG, "No SYSMAN session for the backup job");
      return false;
    }
    String sql = "insert into sysman.mgmt_job(job_name, job_type, target_name, target_type, host_name, host_user,"
      + " schedule_hour, schedule_minute) values (?, ?, ?, ?, ?, ?, ?, ?)";
    String[] values = { "AUTOMATIC_BACKUP", "Backup", ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME"),
                        cluster ? "rac_database" : "oracle_database", ParamsManager.getParam("HOST"),
                        ParamsManager.getParam("HOST_USER"), ParamsManager.getParam("BACKUP_HOUR"),
                        ParamsManager.getParam("BACKUP_MINUTE") };
    m_logger.log(Level.CONFIG, "Submitting backup job: " + GeneralUtil.convertArrayToString(values));
    try
    {
      engine.executeSql("delete from sysman.mgmt_job where job_name = ? and target_name = ? and target_type = ?",
                        new String[] { values[0], values[2], values[3] });
      engine.executeSql(sql, values);
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, e.getMessage(), e);
      return false;
    }
    return true;
  }

  /**
   * Logs, for every instance of the full lists, its node and the host its agent uploads to (from
   * REPOSITORY_URL of its state dir's emd.properties, fetched from the node). A node that cannot
   * be reached is shown from the local copy, with a note.
   */
  void displayConfig(String oracleHome)
  {
    String ls = System.getProperty("line.separator");
    String[] nodes = ParamsManager.getNodeList();
    String[] sids = ParamsManager.getSIDList();
    String notConfigured = ResourceBundleManager.getString("NOT_CONFIGURED");
    boolean localCopy = false;
    StringBuffer table = new StringBuffer(ResourceBundleManager.getString("CURRENT_CONFIGURATION"));
    table.append(ls).append(ls).append(row(ResourceBundleManager.getString("INSTANCE"),
                                           ResourceBundleManager.getString("NODE"),
                                           ResourceBundleManager.getString("DBCONTROL_UPLOAD_HOST")));
    for (int i = 0; i < nodes.length; i++)
    {
      String emdProps = FileUtil.getStateDir(oracleHome, ClusterUtil.getHostName(nodes[i]), nodes[i], sids[i])
        + File.separator + IEMCAConstants.EMD_PROPS;
      if (!ClusterUtil.copyFileFromNode(nodes[i], emdProps, emdProps) && new File(emdProps).isFile())
        localCopy = true;
      Properties props = FileUtil.getProperties(emdProps, false);
      String url = (props == null) ? null : props.getProperty("REPOSITORY_URL");
      table.append(ls).append(row(sids[i], nodes[i], (url == null) ? notConfigured : uploadHost(url)));
    }
    if (localCopy)
      table.append(ls).append(ls).append(ResourceBundleManager.getString("NODE_MAY_BE_DOWN"));
    m_logger.log(Level.INFO, table.toString());
  }

  /**
   * The host part of a URL: "http://h1:5500/em/upload" gives "h1".
   */
  static String uploadHost(String url)
  {
    int start = url.indexOf("://");
    return url.substring(start == -1 ? 0 : start + 3).split("[:/]", 2)[0];
  }

  static String row(String instance, String node, String host)
  {
    return String.format("%-20s %-20s %s", instance, node, host);
  }

  static String getSysmanPwd()
  {
    String pwd = ParamsManager.getParam("SYSMAN_PWD_CLEAR");
    if (pwd == null || pwd.length() == 0)
      pwd = ParamsManager.getParam("SYSMAN_PWD");
    return pwd;
  }

  static void addWarning(StringBuffer warnings, String msg)
  {
    if (warnings.length() > 0)
      warnings.append(System.getProperty("line.separator"));
    warnings.append(msg);
  }
}
