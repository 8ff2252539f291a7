package oracle.sysman.emcp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.GeneralUtil;

/**
 * Step 2 of a run: drops and/or creates the console's repository, the SYSMAN schema of the
 * script repository.sql beside this class, in the local instance as SYS.
 */
public class EMReposConfig
{

  private static Logger m_logger = EMCALogManager.getLogger();

  private static final String REPOSITORY_SQL = "repository.sql";

  /**
   * EMReposConfig - constructor
   */
  public EMReposConfig()
  {
    this(null);
  }

  /**
   * EMReposConfig - constructor
   * 
   * @param agent
   *            not used
   */
  public EMReposConfig(Object agent)
  {
  }

  /**
   * getWeight - used for ordering this component
   * 
   * @return always 0
   */
  public int getWeight()
  {
    return 0;
  }

  /**
   * abort - abort the performing action
   */
  public void abort()
  {
  }

  /**
   * invoke - checks the operation flags and drops and/or creates the repository
   * 
   * @return always true; failures are reported by exceptions
   * @exception Exception
   */
  public boolean invoke() throws Exception
  {
    return invoke(null, 0, 0, null);
  }

  /**
   * invoke - drops the repository with drop (-repos, -deconfig, or -config with create), then
   * creates it with create (-repos or -config)
   * 
   * @param install
   *        not used
   * @param port
   *        not used
   * @param timeout
   *        not used
   * @param passphrase
   *        not used
   * @return always true; failures are reported by exceptions
   * @exception Exception
   */
  public boolean invoke(String install, int port, int timeout,
      String passphrase) throws Exception
  {
    EMCALogManager.logMetrics("EM Repos Config START");

    boolean repos = ParamsManager.getFlag("-repos");
    boolean config = ParamsManager.getFlag("-config");
    boolean create = ParamsManager.getFlag("create");
    // create together with drop recreates, so the drop comes first
    if (ParamsManager.getFlag("drop")
        && (repos || ParamsManager.getFlag("-deconfig") || (config && create)))
    {
      dropRepository();
    }
    if (create && (repos || config))
    {
      createRepository();
    }

    EMCALogManager.logMetrics("EM Repos Config END");
    return true;
  }

  /**
   * Drops the SYSMAN user and its schemas; when there is none (a recreate may find none) it warns
   * and drops nothing.
   */
  void dropRepository() throws EMConfigException
  {
    m_logger.log(Level.INFO, ResourceBundleManager.getString("DATABASE_QUIESCE_MODE"));
    m_logger.log(Level.INFO, ResourceBundleManager.getString("DROP_REPOS"));
    try
    {
      SQLEngine engine = getSysEngine();
      String[] r = engine.executeQuery("select user_id from sys.dba_users where username='SYSMAN'");
      if (r.length != 0)
      {
        engine.executeSql("drop user SYSMAN cascade");
      }
      else
      {
        m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REPOS_DOESNOT_EXIST"));
        return;
      }
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, e.getMessage(), e);
      throw new EMConfigException(ResourceBundleManager.getString("ERROR_DROP_REPOS"));
    }
    m_logger.log(Level.INFO, ResourceBundleManager.getString("DROP_REPOS_SUCC"));
  }

  /**
   * Runs the statements of repository.sql; the ? of its create user is bound to SYSMAN_PWD.
   */
  void createRepository() throws EMConfigException
  {
    m_logger.log(Level.INFO, ResourceBundleManager.getString("CREATE_REPOS"));
    try
    {
      SQLEngine engine = getSysEngine();
      String[] statements = readStatements();
      for (int i = 0; i < statements.length; i++)
      {
        String[] values = null;
        if (statements[i].toLowerCase().startsWith("create user"))
        {
          values = new String[] { ParamsManager.getParam("SYSMAN_PWD") };
        }
        engine.executeSql(statements[i], values);
      }
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, e.getMessage(), e);
      throw new EMConfigException(ResourceBundleManager.getString("ERROR_CREATE_REPOS"));
    }
    m_logger.log(Level.INFO, ResourceBundleManager.getString("CREATE_REPOS_SUCC"));
  }

  /**
   * The SYS/SYSDBA session of the local instance.
   */
  private static SQLEngine getSysEngine() throws EMConfigException
  {
    SQLEngine engine = GeneralUtil.initSQLEngine(ParamsManager.getParam("ORACLE_HOME"),
        ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster")), "SYS",
        ParamsManager.getParam("SYS_PWD"), "SYSDBA");
    if (engine == null)
    {
      throw new EMConfigException(ResourceBundleManager.getString("ERROR_INIT_SQLENGINE"));
    }
    return engine;
  }

  /**
   * The statements of repository.sql: each ends with ';' at the end of a line, except inside a
   * $$ ... $$ body; blank and '--' lines between statements are skipped.
   */
  private static String[] readStatements() throws IOException
  {
    ArrayList list = new ArrayList();
    StringBuffer stmt = new StringBuffer();
    boolean inBody = false;
    BufferedReader in = new BufferedReader(new InputStreamReader(
        EMReposConfig.class.getResourceAsStream(REPOSITORY_SQL), "UTF-8"));
    try
    {
      for (String line = in.readLine(); line != null; line = in.readLine())
      {
        String text = line.trim();
        if (stmt.length() == 0 && (text.length() == 0 || text.startsWith("--")))
        {
          continue;
        }
        stmt.append(line).append("\n");
        // an odd number of $$ on the line opens or closes a body
        if (line.split("\\$\\$", -1).length % 2 == 0)
        {
          inBody = !inBody;
        }
        if (!inBody && text.endsWith(";"))
        {
          list.add(stmt.toString().trim());
          stmt.setLength(0);
        }
      }
    }
    finally
    {
      in.close();
    }
    return GeneralUtil.convertListToArray(list);
  }
}
