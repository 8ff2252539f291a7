package oracle.sysman.emcp.target;

import java.io.File;
import java.io.FileWriter;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emSDK.conf.TargetInstaller;
import oracle.sysman.emSDK.emd.dtd.AssocTargetInstance;
import oracle.sysman.emSDK.emd.dtd.CompositeMembership;
import oracle.sysman.emSDK.emd.dtd.TargetInstance;
import oracle.sysman.emSDK.emd.dtd.TargetProperties;
import oracle.sysman.emcp.IEMCAConstants;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.FileUtil;
import oracle.sysman.emcp.util.GeneralUtil;

/**
 * Targets of a home or state dir: selects the home TargetInstaller edits, lists and builds
 * targets, removes targets from the repository, and (as a program) repoints the targets of a
 * home after an upgrade or restore.
 */
public class TargetManager
{
  private static Logger m_logger = EMCALogManager.getLogger();

  // The selection found before the first setEMHomeProp, put back by restoreEMHomeProp.
  private static boolean s_saved = false;
  private static String s_savedHome = null;

  /**
   * Makes emHome the home whose targets.xml TargetInstaller edits. Only the first call before a
   * restore saves the previous selection.
   */
  public static void setEMHomeProp(String emHome)
  {
    if (!s_saved)
    {
      s_savedHome = System.getProperty(TargetInstaller.EM_HOME_PROPERTY);
      s_saved = true;
    }
    if (emHome == null)
      System.clearProperty(TargetInstaller.EM_HOME_PROPERTY);
    else
      System.setProperty(TargetInstaller.EM_HOME_PROPERTY, emHome);
  }

  /**
   * Selects the state dir of sid on host (or node) under oh.
   */
  public static void setEMHomeProp(String oh, String host, String node, String sid)
  {
    setEMHomeProp(FileUtil.getStateDir(oh, host, node, sid));
  }

  /**
   * Puts back the selection saved by the first setEMHomeProp; does nothing when none was made.
   */
  public static void restoreEMHomeProp()
  {
    if (!s_saved)
      return;
    if (s_savedHome == null)
      System.clearProperty(TargetInstaller.EM_HOME_PROPERTY);
    else
      System.setProperty(TargetInstaller.EM_HOME_PROPERTY, s_savedHome);
    s_saved = false;
    s_savedHome = null;
  }

  /**
   * The targets of type in <stateDir>/sysman/emd/targets.xml, in document order; null when the
   * file is missing or holds none.
   */
  public static TargetInstance[] listTargets(String stateDir, String type)
  {
    try
    {
      return TargetInstaller.listTargets(type, stateDir);
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, "Cannot list the " + type + " targets of " + stateDir + ": " + e.getMessage());
      return null;
    }
  }

  /**
   * A new target of that type and name, without properties; nothing is written.
   */
  public static TargetInstance createTarget(String type, String name) throws Exception
  {
    return new TargetInstance(type, name);
  }

  /**
   * Membership in the composite target (type, name) by the association assoc.
   */
  public static CompositeMembership createCompositeTarget(String type, String name, String assoc) throws Exception
  {
    return new CompositeMembership(type, name, assoc);
  }

  /**
   * Association assocName with the target (type, name).
   */
  public static AssocTargetInstance createAssocTargetInstance(String assocName, String type, String name) throws Exception
  {
    return new AssocTargetInstance(assocName, type, name);
  }

  /**
   * Leaves <emHome>/sysman/emd/targets.xml with no targets (creating it when missing).
   */
  public static void removeAllTargets(String emHome) throws Exception
  {
    File file = new File(emHome, IEMCAConstants.TARGETS_XML);
    file.getParentFile().mkdirs();
    FileWriter fw = new FileWriter(file);
    try
    {
      fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Targets>\n</Targets>\n");
    }
    finally
    {
      fw.close();
    }
  }

  /**
   * The agent target name of a state dir: host:port of the EMD_URL in its emd.properties, or
   * null when there is none.
   */
  public static String getAgentTargetName(String stateDir)
  {
    Properties props = FileUtil.getProperties(stateDir + File.separator + IEMCAConstants.EMD_PROPS, false);
    String url = (props == null) ? null : props.getProperty("EMD_URL");
    int start = (url == null) ? -1 : url.indexOf("://");
    if (start < 0)
      return null;
    int end = url.indexOf('/', start + 3);
    return (end < 0) ? url.substring(start + 3) : url.substring(start + 3, end);
  }

  /**
   * Removes the agent agentName and the targets it uploads from the repository, as SYS on sid.
   */
  public static boolean cleanupAgent(String agentName, String emHome, String sid, String sysPwd)
  {
    if (agentName == null)
      return false;
    return runAsSys(emHome, sid, sysPwd, "delete from sysman.mgmt_targets where target_name = ? or emd_url like ?",
        new String[]{ agentName, "%://" + agentName + "/%" });
  }

  /**
   * Removes the target (name, type) from the repository, as SYS on the instance connectSid.
   */
  public static boolean deleteTargetFromRepos(String name, String type, String emHome, String connectSid, String sysPwd) throws EMConfigException
  {
    return runAsSys(emHome, connectSid, sysPwd, "delete from sysman.mgmt_targets where target_name = ? and target_type = ?",
        new String[]{ name, type });
  }

  private static boolean runAsSys(String home, String sid, String sysPwd, String sql, String[] values)
  {
    SQLEngine engine = GeneralUtil.initSQLEngine(home, sid, "SYS", sysPwd, "SYSDBA");
    if (engine == null)
      return false;
    m_logger.log(Level.CONFIG, "Executing sql: " + sql + " with " + GeneralUtil.convertArrayToString(values));
    try
    {
      engine.executeSql(sql, values);
      return true;
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, e.getMessage(), e);
      return false;
    }
  }

  /**
   * -updateTargets [asm] [db] [lsnr] {-NAME value}: repoints the targets of
   * <EM_HOME>/sysman/emd/targets.xml. db: oracle_database targets whose SID is in SID_LIST (all
   * when it is absent) and rac_database targets get OracleHome=DB_OH and Port=PORT, rac_database
   * also ServiceName=SERVICE_NAME. asm: osm_instance targets of SID ASM_SID (all when absent) get
   * OracleHome=ASM_OH and Port=ASM_PORT. lsnr: the listeners LISTENER (comma-separated) get
   * OracleHome=ORACLE_HOME and their ora dir TNS_ADMIN (else ORACLE_HOME/network/admin). Absent
   * values change nothing.
   * Exits 0 on success, 1 on bad arguments, 2 when the file cannot be updated.
   */
  public static void main(String[] args)
  {
    boolean asm = false, db = false, lsnr = false;
    HashMap opts = new HashMap();
    int i = 1;
    if (args.length == 0 || !args[0].equals("-updateTargets"))
      usage("-updateTargets expected");
    for (; i < args.length && !args[i].startsWith("-"); i++)
    {
      if (args[i].equals("asm"))
        asm = true;
      else if (args[i].equals("db"))
        db = true;
      else if (args[i].equals("lsnr"))
        lsnr = true;
      else
        usage(args[i]);
    }
    for (; i < args.length; i += 2)
    {
      if (!args[i].startsWith("-") || i + 1 >= args.length)
        usage(args[i]);
      opts.put(args[i].substring(1), args[i + 1]);
    }
    String emHome = (String) opts.get("EM_HOME");
    if (emHome == null)
      usage("-EM_HOME missing");

    try
    {
      setEMHomeProp(emHome);
      TargetInstance[] tgts = TargetInstaller.listTargets(null, null, false);
      String[] sids = GeneralUtil.convertStringToArray((String) opts.get("SID_LIST"));
      for (int j = 0; tgts != null && j < tgts.length; j++)
      {
        TargetInstance t = tgts[j];
        TargetProperties props = t.getProperties();
        String type = t.getType();
        if (db && (type.equalsIgnoreCase("rac_database") || type.equalsIgnoreCase("oracle_database")
            && (sids.length == 0 || GeneralUtil.isElemInList(props.getValue("SID"), sids))))
        {
          set(props, "OracleHome", opts.get("DB_OH"));
          set(props, "Port", opts.get("PORT"));
          if (type.equalsIgnoreCase("rac_database"))
            set(props, "ServiceName", opts.get("SERVICE_NAME"));
        }
        else if (asm && type.equalsIgnoreCase("osm_instance")
            && (opts.get("ASM_SID") == null || opts.get("ASM_SID").equals(props.getValue("SID"))))
        {
          set(props, "OracleHome", opts.get("ASM_OH"));
          set(props, "Port", opts.get("ASM_PORT"));
        }
        else if (lsnr && type.equalsIgnoreCase(TargetDiscovery.ORACLE_LSNR) && opts.get("ORACLE_HOME") != null
            && props.getValue(TargetDiscovery.LSNR_NAME) != null
            && GeneralUtil.convertArrayToList(GeneralUtil.convertStringToArray((String) opts.get("LISTENER"))).contains(props.getValue(TargetDiscovery.LSNR_NAME)))
        {
          String oraDir = (String) opts.get("TNS_ADMIN");
          if (oraDir == null)
            oraDir = opts.get("ORACLE_HOME") + File.separator + IEMCAConstants.LISTENER_DIR;
          set(props, TargetDiscovery.ORACLE_HOME, opts.get("ORACLE_HOME"));
          set(props, TargetDiscovery.LSNR_ORA_DIR, oraDir);
        }
        else
        {
          continue;
        }
        TargetInstaller.modifyTarget(t);
      }
    }
    catch (Exception e)
    {
      System.err.println(e);
      System.exit(2);
    }
    finally
    {
      restoreEMHomeProp();
    }
    System.exit(0);
  }

  // Sets name to value unless value is absent; other properties keep their values.
  private static void set(TargetProperties props, String name, Object value)
  {
    if (value != null)
      props.setValue(name, (String) value, props.isEncrypted(name));
  }

  private static void usage(String arg)
  {
    System.err.println("Invalid argument: " + arg);
    System.exit(1);
  }
}
