package oracle.sysman.emcp;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.emcp.exception.DatabaseUnavailableException;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.GeneralUtil;

/**
 * Runs prechecks and lookups against the instance given by Oracle home and SID over one SYS/SYSDBA
 * session. Looked-up values are cached in ParamsManager so later calls skip the SQL.
 */
public class DatabaseChecks
{
  private static Logger            s_logger = EMCALogManager.getLogger();
  private String                   m_sid, m_oracleHome, m_sysPwd;
  private boolean                  m_isClusterDbDone, m_isASMDbDone;
  private boolean                  m_isDbAvailChkDone, m_isDbAvail;
  private String                   m_serviceName = null;
  private SQLEngine                m_engine;

  public DatabaseChecks(String oracleHome, String sid)
  {
    this(oracleHome, sid, null);
  }

  public DatabaseChecks(String oracleHome, String sid, String sysPwd)
  {
    m_oracleHome = oracleHome;
    m_sid = sid;
    m_sysPwd = sysPwd;
  }

  /*
   * Check if the database is available i.e database started and logged in ConfigAssistant (CA) has administrator 
   * level privileges
   */
  void checkDbAvailabilityImpl() throws DatabaseUnavailableException
  {
    if (m_oracleHome == null || m_oracleHome.length() == 0 || m_sid == null
        || m_sid.length() == 0)
    {
      throwDBUnavailableException();
    }
    // The done flag is set before connecting, so a failed attempt is never retried; later
    // checkDbAvailability calls see m_isDbAvail still false and fail without reconnecting.
    m_isDbAvailChkDone = true;
    // This is the only place m_engine is assigned, so every method that queries must have run
    // checkDbAvailability first; all later queries reuse this SYS/SYSDBA session.
    m_engine = GeneralUtil.initSQLEngine(m_oracleHome, m_sid, "SYS", m_sysPwd, "SYSDBA");
    if (m_engine != null)
    {
      try
      {
        // Any row returned proves the session can run queries.
        String sql = "select 1 from dual";
        String[] array = m_engine.executeQuery(sql);
        if (array == null || array.length == 0)
        {
          throwDBUnavailableException();
        }
        m_isDbAvail = true;
      }
      catch (Exception e)
      {
        s_logger.log(Level.WARNING, e.getMessage());
        throwDBUnavailableException();
      }
    }
    else
    {
      throwDBUnavailableException();
    }
  }
  
  void throwDBUnavailableException() throws DatabaseUnavailableException
  {
    String message = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
    // In standalone mode without -view the process ends with status 1 instead of throwing, so
    // catch blocks for DatabaseUnavailableException in callers only run in view mode or
    // non-standalone runs.
    if (!ParamsManager.getFlag("-view") && ParamsManager.getFlag("STANDALONE_MODE"))
    {
      s_logger.log(Level.SEVERE, message);
      System.exit(1);
    }
    else
    throw new DatabaseUnavailableException(message);
  }

  /**
   * Only the first call connects; the outcome is kept for the lifetime of this object.
   */
  public void checkDbAvailability() throws DatabaseUnavailableException
  {
    if (!m_isDbAvailChkDone)
    {
      checkDbAvailabilityImpl();
    }
    if (!m_isDbAvail)
    {
      throwDBUnavailableException();
    }
  }

  // Throws an exception if any of the repository or database prechecks fails
  public void performReposChecks() throws EMConfigException, DatabaseUnavailableException
  {
    // Fails if there is no general connectivity to the DB
    checkDbAvailability();
    
    // Repository existence failures stop at once by exception or exit; configuration failures are
    // gathered into message and reported together at the end.
    String[] r = null;
    String message = "";
    String centralreposmsg = "";
    // First of all, check if we need to create an EM repository and if a
    // repository already exists
    try
    {
      String query =
          "select user_id from sys.dba_users where username='SYSMAN'";
      // A SYSMAN user is taken as the sign that a repository exists. A failed query leaves r null,
      // which counts as no repository.
      r = m_engine.executeQuery(query);
    }
    catch (Exception e)
    {
      // This may not be "true error", but a warning
      s_logger.log(Level.WARNING, e.getMessage());
    }
    // With create, an existing repository is an error unless drop is also requested.
    if(ParamsManager.getFlag("create"))
    {
      // if create option then we only need to check if repository already exists
      if (!ParamsManager.getFlag("drop") && r != null && r.length > 0)
      {
        message =
            ResourceBundleManager.getString("ERROR_REPOS_EXISTS") + "  "
                + ResourceBundleManager.getString("ERROR_RUN_EMCA");
        s_logger.log(Level.SEVERE, message);
        // Throw an Exception only if we are running in non-standalone mode e.g. in ConfigAssistant mode
        if(!ParamsManager.getFlag("STANDALONE_MODE"))
          throw new EMConfigException(message);
        else
          System.exit(1);
      }
    }
    else
    {
      // otherwise we need to check if repository exists
      if(r == null || r.length == 0)
      {
        message = ResourceBundleManager.getString("ERROR_REPOS_DOESNOT_EXIST")
                + " " + ResourceBundleManager.getString("ERROR_RUN_EMCA");
        s_logger.log(Level.SEVERE, message);
        // Throw an Exception only if we are running in non-standalone mode e.g. in ConfigAssistant mode
        if(!ParamsManager.getFlag("STANDALONE_MODE"))
          throw new EMConfigException(message);
        else
          System.exit(1);
      }
      else
      {
        // check here if the existing repository is a DB Control (SYSAUX mode) repository
        centralreposmsg = ResourceBundleManager.getString("ERROR_CENTRAL_REPOS_EXISTS") + "  ";
        
        // check # rows from mgmt_versions table
        r = null;
        try
        {
          // The query returns one count row. A DB Control repository has exactly two SYSAUX rows,
          // DB and CORE, with positive status, so any count other than 2 ends the process.
          String query =
            "select count(*) from sysman.mgmt_versions where status > 0 and component_mode like 'SYSAUX' and component_name in ('DB','CORE')";
          r = m_engine.executeQuery(query);
        }
        catch (Exception e)
        {
          // This may not be "true error", but a warning
          s_logger.log(Level.WARNING, e.getMessage());
        }

        if(r != null && r.length != 0)
        {
          //check if 2 rows returned
          String csState = r[0];
          int iCsState = 0;
          try
          {
            iCsState = Integer.parseInt(csState);
            if(iCsState != 2)
            {
              s_logger.log(Level.SEVERE, centralreposmsg);
              // This exit happens whether or not STANDALONE_MODE is set, unlike the create/exists
              // checks above.
              System.exit(1);
            }
          }
          catch (NumberFormatException nfe)
          {
            s_logger.log(Level.SEVERE, centralreposmsg);
          }
        }
        else
        {
          message += centralreposmsg;
        }
      }
    }
    // Database related checks only if you have to deal with DB
    if (ParamsManager.getFlag("CHECK_CONFIG"))
    {
      // Check for db_block_size before creating/dropping the repository -let
      // us check it at one spot only
      s_logger.log(Level.CONFIG, "Checking for db_block_size");
      // Reset so a result left over from the repository queries is not read as the block size.
      r = null;
      centralreposmsg =
          ResourceBundleManager.getString("ERROR_DB_BLOCK_SIZE") + "  ";
      try
      {
        String query =
            "select value from v$parameter where name='db_block_size'";
        r = m_engine.executeQuery(query);
      }
      catch (Exception e)
      {
        // This may not be "true error", but a warning
        s_logger.log(Level.WARNING, e.getMessage());
      }
      if (r == null || r.length == 0)
      {
        message += centralreposmsg; 
      }
      else
      {
        // block size is 8k or more, right ?
        String blockSize = r[0];
        try
        {
          int iBlockSize = Integer.parseInt(blockSize);
          if (iBlockSize < 8192)
          {
            message += centralreposmsg;
          }
        }
        catch (NumberFormatException nfe)
        {
          message += centralreposmsg;
        }
      }
      
      // Check the shared pool size - check the value, but still continue
      r = null;
      String sharedpoolmsg = new StringBuffer(ResourceBundleManager.getString("ERROR_SHARED_POOL_SIZE")).append(" ")
              .append(" ").toString();
      try
      {
        String query =
            "select current_size from V$SGA_DYNAMIC_COMPONENTS where component like 'shared pool'";
        r = m_engine.executeQuery(query);
      }
      catch (Exception e)
      {
        // The shared pool check only logs warnings and never adds to message, so it cannot fail
        // the prechecks.
        s_logger.log(Level.CONFIG, e.getMessage(), e);
      }
      
      if (r == null || r.length == 0)
      {
        s_logger.log(Level.WARNING, sharedpoolmsg);
      }
      else
      {
        String poolSize = r[0];
        try
        {
          double dPoolSize = Double.parseDouble(poolSize);
          // current_size is parsed as a double because byte counts can exceed the int range of
          // 2,147,483,647. The threshold 8E07 is 80,000,000 bytes, about 76 MB.
          if (dPoolSize < 8E07)
          {
            s_logger.log(Level.WARNING, sharedpoolmsg);
          }
        }
        catch (NumberFormatException nfe)
        {
          s_logger.log(Level.WARNING, sharedpoolmsg);
        }
      }

      // Check the job_queue_processes
      centralreposmsg =
          ResourceBundleManager.getString("ERROR_JOB_QUEUE") + "  ";
      r = null;
      try
      {
        String query =
            "select value from v$parameter where name='job_queue_processes'";
        r = m_engine.executeQuery(query);
      }
      catch (Exception e)
      {
        // This may not be "true error", but a warning
        s_logger.log(Level.WARNING, e.getMessage());
      }
      if (r == null || r.length == 0)
      {
        message += centralreposmsg;
      }
      else
      {
        // I guess its 1 or higher..correct ?

        int iJobQProcesses = 0;
        String jobQProcesses = r[0];
        try
        {
          iJobQProcesses = Integer.parseInt(jobQProcesses);
          // Fewer than one job queue process, or a non-numeric value, fails the check.
          if (iJobQProcesses < 1)
          {
            message += centralreposmsg;
          }
        }
        catch (NumberFormatException nfe)
        {
          message += centralreposmsg;
        }
      }
    }

    if (ParamsManager.getFlag("-backup"))
    {
      // Check the db_recovery_file_dest
      r = null;
      centralreposmsg = ResourceBundleManager.getString("ERROR_DB_RECOVERY_FILE_DEST") + "  ";
      
      try
      {
        String query =
            "select value from v$parameter where name='db_recovery_file_dest'";
        r = m_engine.executeQuery(query);
      }
      catch (Exception e)
      {
        // This may not be "true error", but a warning
        s_logger.log(Level.WARNING, e.getMessage());
      }
      if (r == null || r.length == 0)
      {
        message += centralreposmsg;
      }
      else
      {
        // If the value is empty, it does not start with "+" and new File("").exists() is false, so
        // an unset recovery destination fails the check.
        String dbRecoveryFileDest = r[0];
        /*
         * Either db_recovery_file_dest is an ASM path e.g. +DATA_FD or it
         * is an accessible OS Path
         */
        if (!dbRecoveryFileDest.startsWith("+")
            && !new File(dbRecoveryFileDest).exists())
        {
          message += centralreposmsg;
        }
      }

      // Check the db_recovery_file_dest_size
      centralreposmsg =
          ResourceBundleManager.getString("ERROR_DB_RECOVERY_FILE_SIZE") + "  ";
      r = null;
      try
      {
        String query =
            "select value from v$parameter where name='db_recovery_file_dest_size'";
        r = m_engine.executeQuery(query);
      }
      catch (Exception e)
      {
        s_logger.log(Level.WARNING, e.getMessage());
      }
      if (r == null || r.length == 0)
      {
        message += centralreposmsg;
      }
      else
      {
        String recoverydest = r[0];
        try
        {
          // Parsed as a double because sizes in bytes can exceed the int range; zero or a negative
          // value fails, as does a non-numeric one.
          double dRecoveryDest = Double.parseDouble(recoverydest);
          if (dRecoveryDest <= 0.0)
          {
            message += centralreposmsg;
          }
        }
        catch (NumberFormatException nfe)
        {
          message += centralreposmsg;
        }
      }
    }

    // All collected configuration failures are reported together in one exception, thrown in
    // standalone mode as well.
    if (message != null && message.length() != 0)
    {
      message += ResourceBundleManager.getString("ERROR_RUN_EMCA");
      s_logger.log(Level.SEVERE, message);
        throw new EMConfigException(message);
    }
  }

  /*
   * This method will return db_unique_name. If it is not set, it will return db_name
   */
  public String getDbUniqueName() throws DatabaseUnavailableException
  {
    String r_value = null;
    // A value in ParamsManager takes precedence; the database is queried only when it is empty.
    r_value = ParamsManager.getParam("DB_UNIQUE_NAME");

    if(r_value == null || r_value.length() == 0)
    {
      /***
       * Get the db unique name. Will first try to query the instance parameter.If it is not found,
       * will fallback on DB_NAME.
       */
      checkDbAvailability();
      s_logger.log(Level.CONFIG, "No Database unique name available. Will try to retrieve it from DB itself");
      String query="";
      try
      {
        query = "select value from v$parameter where name='db_unique_name'";
        String[] r = m_engine.executeQuery(query);
        // With no db_unique_name row the lookup falls back to db_name. Query errors return null
        // and nothing is cached.
        if(r == null || r.length == 0)
        {
          query = "select value from v$parameter where name='db_name'";
          String[] rv = m_engine.executeQuery(query);
          if(rv == null || rv.length == 0)
            return null;
          r_value = rv[0];
        }
        else
          r_value = r[0];
      }
      catch (Exception e)
      {
        s_logger.log(Level.WARNING, e.getMessage());
        return null;
      }
  
      if(r_value != null && r_value.length() != 0)
      {
        // set this parameter so that you don't have to execute SQL if it is asked later on i.e. return it from ParamsManager
        ParamsManager.setParam("DB_UNIQUE_NAME", r_value);
      }
    }

    return r_value;
  }

  /*
   * This method will return db unique name (including the value of db_domain, if it is not null)
   */
  public String getGlobalDbUniqueName()
  {
    String r_value = null;
    r_value = ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME");
    try
    {
      // If global db unique name is not available then check 
      if(r_value == null || r_value.length() == 0)
      {
        /*
         * GLOBAL_DB_UNIQUE_NAME is not available as property. Try to get it via db query. Will minimally try to get the dbname 
         */
        s_logger.log(Level.CONFIG, "No Global database unique name available. Will try to retrieve it from DB itself");
        r_value = this.getDbUniqueName();
      }

      if(r_value == null || r_value.length() == 0)
        return null;

      /*
       * Check if db_domain is defined, if yes then append that to unique_name. globaldbname = dbuniquename.dbdomain
       */
      // checking db availability as getDbDomain will query DB in case the params file doesnt have DB_DOMAIN
      checkDbAvailability();
      String db_domain = getDbDomain();
      if (db_domain != null && db_domain.length() != 0)
      {
        r_value += "." + db_domain;
      }
    }
    catch(DatabaseUnavailableException dbue)
    {
      // In view mode unavailability is swallowed, and whatever name was found so far, possibly
      // without the domain, is returned and cached.
      if(!ParamsManager.getFlag("-view"))
      {
    	throw dbue;
      }
    }
    catch (Exception e)
    {
      s_logger.log(Level.WARNING, e.getMessage());
      return null;
    }
    if(r_value != null && r_value.length() != 0)
    {
      // set this parameter so that you don't have to execute SQL if it is asked later on i.e. return it from ParamsManager
      ParamsManager.setParam("GLOBAL_DB_UNIQUE_NAME", r_value);
    }
    return r_value;
  }

  /*
   * This method will return the value of db_domain, or null/empty if it has no value.
   */
  public String getDbDomain() throws DatabaseUnavailableException
  {
    String r_value = null;
    r_value = ParamsManager.getParam("DB_DOMAIN");
    // In view mode the database is never queried; the stored parameter is returned as is, possibly
    // null.
    if(ParamsManager.getFlag("-view"))
    {
      return r_value;
    }
    else
    {
      if(r_value == null || r_value.length() == 0)
      {
        s_logger.log(Level.CONFIG, "No db domain available. Will query db for db_domain parameter");
        checkDbAvailability();
        //get the db_domain
        String query = "select value from v$parameter where name='db_domain'";
        try
        {
          String[] r = m_engine.executeQuery(query);
          if(r != null && r.length != 0)
            r_value = r[0];
        }
        catch (Exception e)
        {
          s_logger.log(Level.WARNING, e.getMessage());
          return null;
        }
      }
        
      if(r_value != null && r_value.length() != 0)
      {
        // set this parameter so that you don't have to execute SQL if it is asked later on i.e. return it from ParamsManager
        ParamsManager.setParam("DB_DOMAIN", r_value);
      }
      return r_value;
    }
  }

  /*
   * This method will return DBID of the database
   */
  public String getDbid() throws DatabaseUnavailableException
  {
    String dbid = null;
    dbid = ParamsManager.getParam("DBID");
    try
    {
    	if(dbid == null || dbid.length() == 0)
        {
          s_logger.log(Level.CONFIG, "No dbid available. Will query db to extract it.");
          checkDbAvailability();
          String query = "select dbid from v$database";
          try
          {
            String[] r = m_engine.executeQuery(query);
            if(r != null && r.length != 0)
              dbid = r[0];
          }
          catch (SQLFatalErrorException sfere)
          {
            s_logger.log(Level.WARNING, sfere.getMessage());
            return null;
          }
          catch (InterruptedException e)
          {
            s_logger.log(Level.CONFIG, e.getMessage(), e);
            return null;
          }
        }
    }
    catch(DatabaseUnavailableException dbue)
    {
      if(!ParamsManager.getFlag("-view"))
      {
    	throw dbue;
      }
    }
    if(dbid != null && dbid.length() != 0)
    {
      // set this parameter so that you don't have to execute SQL if it is asked later on i.e. return it from ParamsManager
      ParamsManager.setParam("DBID", dbid);
    }
    return dbid;
  }

  /*
   * This method will return the service name of the database: db_unique_name.db_domain, else the first
   * entry of service_names, else the global db name.
   */
  public String getDbServiceName() throws DatabaseUnavailableException
  {
    // The result is memoized in the field only; the SERVICE_NAME parameter written below is never
    // read here.
    if(m_serviceName != null && m_serviceName.length() != 0)
    {
      return m_serviceName;
    }

    try
    {
        s_logger.log(Level.CONFIG, "No service name available. Will try to set db_unique_name.db_domain");
        checkDbAvailability();
        
        /*
         * If the DB_UNIQUE_NAME param is pre-set then getDbUniqueName will take that
         * and not issue any query to the DB. Hold the runtime DB_UNIQUE_NAME, reset it
         * and restore it once the service name has been determined.
         */
        String previousUniqueDbName = null;
        try
        {
            previousUniqueDbName = ParamsManager
                    .getParam("DB_UNIQUE_NAME");
            if(previousUniqueDbName != null && previousUniqueDbName.length() != 0)
            {
                // Clearing the pre-set value forces getDbUniqueName to query the database. The
                // finally block puts the old value back, overwriting what getDbUniqueName cached;
                // if nothing was pre-set, the queried value stays cached.
                ParamsManager.setParam("DB_UNIQUE_NAME", "");
            }

            String uniqueDbName = this.getDbUniqueName();

           if(uniqueDbName != null && uniqueDbName.length() != 0)
           {
         	  m_serviceName = uniqueDbName;
               String db_domain = getDbDomain();
               if (db_domain != null && db_domain.length() != 0)
               {
                 m_serviceName += "." + db_domain;
               }
            }
         }
        catch (Exception e)
        {
          s_logger.log(Level.SEVERE, e.getMessage());
          s_logger.log(Level.CONFIG, "Stack Trace: ", e);
          return null;
        }
        finally
        {
            // Restore value of DB_UNIQUE_NAME
            if(previousUniqueDbName != null && previousUniqueDbName.length() != 0)
            {
                ParamsManager
                        .setParam("DB_UNIQUE_NAME", previousUniqueDbName);
            }
        }
        
        // If the previous step did not resolve the service name or resolved it to be a null or
        // empty name then we will try to query for the service_names parameter.
        if(m_serviceName == null || m_serviceName.length() == 0)
        {
	         s_logger.log(Level.CONFIG, "No service name available. Will query db for service_names parameter");
	         String sql = "select value from v$parameter where name = 'service_names'";
        	 try
        	 {
	        	 String[] array = m_engine.executeQuery(sql);
	        	 if(array != null && array.length > 0)
	        	 {
	         	 	 // service_names may be a comma separated list of services,
	         	 	 // hence treat everything prior the 1st comma to be "the service name"
	         		 if(array[0] != null && array[0].length() > 0)
	         		 {
	         			 // For "orcl.example.com,svc2" the service name becomes
	         			 // "orcl.example.com".
	         			 int firstComma = array[0].indexOf(",");
	         			 if(firstComma != -1)
	         			 {
	         				 m_serviceName = array[0].substring(0, firstComma);
	         			 }
	         			 else
	         				 m_serviceName = array[0];
	         		 }
	        	 }
        	 }
	         catch (Exception e)
	         {
		        s_logger.log(Level.SEVERE, e.getMessage());
		        s_logger.log(Level.CONFIG, "Stack Trace: ", e);
		        return null;
	         }
	         
	        if(m_serviceName == null || m_serviceName.length() == 0)
	        {
	        	s_logger.log(Level.CONFIG, "No service name available. Will assign globalDbName if possible");
	        	String globalDbName = getGlobalDbName();
	        	if(globalDbName != null && globalDbName.length() != 0)
	        		m_serviceName = globalDbName;
	        }
        }

        if(m_serviceName != null && m_serviceName.length() != 0)
        {
          // set this parameter so that you don't have to execute SQL if it is asked later on i.e. return it from ParamsManager
          ParamsManager.setParam("SERVICE_NAME", m_serviceName); 
        }
    }
    catch(DatabaseUnavailableException dbue)
    {
      if(!ParamsManager.getFlag("-view"))
      {
    	throw dbue;
      }
    }
    return m_serviceName;
  }
  
  public boolean isClusterDb() throws DatabaseUnavailableException
  {
    boolean isClusterDb = false;
    // In view mode, or after the first successful query, the answer comes from the -cluster flag.
    if(!m_isClusterDbDone && !ParamsManager.getFlag("-view"))
    {
	    try
	    {
	      checkDbAvailability();
	      int tempCntRac = 0;
	      String sql="select count (*) from dba_registry where comp_id='RAC'";
	      
	      String[] array = m_engine.executeQuery(sql);
	      m_isClusterDbDone = true;
	      if (array != null && array.length > 0)
	      {
	    	tempCntRac = Integer.parseInt(array[0]);
	        // Exactly one RAC registry row counts as a cluster database; a non-numeric count is
	        // caught and gives false.
	        isClusterDb = (tempCntRac == 1);
	        ParamsManager.setFlag("-cluster",  isClusterDb);
	      }
	    }
	    catch (Exception e)
	    {
	      s_logger.log(Level.WARNING, e.getMessage());
	      return false;
	    }
    }
    else
    {
    	return ParamsManager.getFlag("-cluster");
    }
    return isClusterDb;
  }
  
  public boolean isASMDb() throws DatabaseUnavailableException
  {
    boolean isASMDb = false;
	if(!m_isASMDbDone && !ParamsManager.getFlag("-view"))
	{
	    try
	    {
	      checkDbAvailability();
	      String sql="select instance_name from v$asm_client";
	      
	      String[] array = m_engine.executeQuery(sql);
	      m_isASMDbDone = true;
	      if (array != null && array.length > 0)
	      {
	        isASMDb =  true;
	      }
	      // Unlike isClusterDb, the flag is written even when the result is false.
	      ParamsManager.setFlag("asm_db",  isASMDb);
	    }
	    catch (Exception e)
	    {
	      s_logger.log(Level.WARNING, e.getMessage());
	      return false;
	    }
	}
	else
	{
		return ParamsManager.getFlag("asm_db");
	}
    return isASMDb;
  }

  public String getGlobalDbName() throws DatabaseUnavailableException 
  {
    String r_value = null;
    r_value = ParamsManager.getParam("GLOBAL_DB_NAME");
    if(r_value ==null || r_value.length() == 0)
    {
    	checkDbAvailability();
        try
        {
          // Use global_name if set, else db_name.db_domain
          String query = "select * from global_name";
          String[] r = m_engine.executeQuery(query);
          if(r == null || r.length == 0)
          {
            query = "select value from v$parameter where name = 'db_name'";
            String[] rv = m_engine.executeQuery(query);
            String dbname = rv[0];
            if(rv == null || rv.length == 0)
              return null;
            r_value = rv[0];
            try
        	{
	            String db_domain = getDbDomain();
	            if (db_domain != null && db_domain.length() != 0)
	             {
	               r_value += "." + db_domain;
	             }
        	}
	        catch (Exception e2)
	        {
	          // A domain lookup failure is only logged, so the bare db_name is still returned.
	          s_logger.log(Level.CONFIG, "Unable to get the db_domain", e2);
	        }            
          }
          else
            r_value = r[0];
        }
        catch (Exception e)
        {
          s_logger.log(Level.SEVERE, e.getMessage());
          s_logger.log(Level.CONFIG, "Stack Trace: ", e);
          return null;
        }
        
        if(r_value != null && r_value.length() != 0)
        {
          // set this parameter so that you don't have to execute SQL if it is asked later on i.e. return it from ParamsManager
          ParamsManager.setParam("GLOBAL_DB_NAME", r_value);
        }
    }
      
    return r_value;
  }

  /*
   * Checks that repository is in proper state i.e. required components exist
   * and are in correct state
   */
  private boolean isDBCRepositoryReady()
  {
    try
    {
      /*
       * Make sure that overall repository STATUS is correct, by checking
       * SYSMAN.MGMT_VERSIONS table
       */
      String sql = "select STATUS from SYSMAN.MGMT_VERSIONS";
      String[] array = m_engine.executeQuery(sql);
      // Exactly two rows, one per component, are required, and each STATUS must be at least 1; a
      // non-numeric status also gives false.
      if (array != null && array.length == 2)
      {
        for (int i = 0; i < 2; i++)
        {
          String sysmanStatus = array[i];
          try
          {
            if (Integer.parseInt(sysmanStatus) < 1)
            {
              return false;
            }
          }
          catch (NumberFormatException nfe)
          {
            s_logger.log(Level.CONFIG, "Invalid repository STATUS value: "
                    + sysmanStatus, nfe);
            return false;
          }
        }
      }
      else
      {
        s_logger.log(Level.CONFIG, ResourceBundleManager
                .getString("ERROR_REPOS_INCORRECT_COMPS"));
        return false;
      }
    }
    catch (Exception e)
    {
      s_logger.log(Level.SEVERE, e.getMessage());
      s_logger.log(Level.CONFIG, "Stack Trace: ", e);
      return false;
    }
    return true;
  }

  /*
   * Returns true if a DBConsole repository exists and false if a Grid Control
   * (central) repository exists
   */
  private boolean isRepositoryDBC()
  {
    try
    {
      String sql = "select COMPONENT_NAME from SYSMAN.MGMT_VERSIONS";
      String[] array = m_engine.executeQuery(sql);
      if (array != null && array.length == 2)
      {
        // Row order from the table is not fixed, so both DB,CORE and CORE,DB are accepted.
        if ((array[0].equalsIgnoreCase("DB") && array[1]
                .equalsIgnoreCase("CORE"))
                || (array[0].equalsIgnoreCase("CORE") && array[1]
                        .equalsIgnoreCase("DB")))
        {
          /*
           * Check the COMPONENT_MODE, it shouldn't be CENTRAL or else
           * DBConsole will be pointing to central repository
           */
          array = null;
          sql = "select COMPONENT_MODE from SYSMAN.MGMT_VERSIONS";
          array = m_engine.executeQuery(sql);
          if (array != null && array.length == 2)
          {
            for (int i = 0; i < 2; i++)
            {
              if (array[i].equalsIgnoreCase("CENTRAL"))
              {
                s_logger.log(Level.CONFIG,
                        "Existing repository is for Grid Control");
                return false;
              }
            }
          }
          else
          {
            s_logger.log(Level.CONFIG, ResourceBundleManager
                    .getString("ERROR_REPOS_INCORRECT_COMPS"));
            return false;
          }
        }
        else
        {
          s_logger.log(Level.CONFIG, "Invalid component names: "
                  + GeneralUtil.convertArrayToString(array));
          return false;
        }
      }
      else
      {
        s_logger.log(Level.CONFIG, ResourceBundleManager
                .getString("ERROR_REPOS_INCORRECT_COMPS"));
        return false;
      }
    }
    catch (Exception e)
    {
      s_logger.log(Level.SEVERE, e.getMessage());
      s_logger.log(Level.CONFIG, "Stack Trace: ", e);
      return false;
    }
    return true;
  }
  
  private boolean isDBCRepository10gR1()
  {
    return isDBCRepositoryOfVersion("10.1");
  }

  private boolean isDBCRepository10gR2()
  {
    return isDBCRepositoryOfVersion("10.2");
  }

  /**
   * The current version is "10.2", so this gives the same answer as isDBCRepository10gR2.
   */
  private boolean isDBCRepositoryCurrentVersion()
  {
    return isDBCRepositoryOfVersion("10.2");
  }

  private boolean isDBCRepositoryOfVersion(String version)
  {
    try
    {
      String sql = "select VERSION from SYSMAN.MGMT_VERSIONS";
      String[] array = m_engine.executeQuery(sql);
      if (array != null && array.length == 2)
      {
        for (int i = 0; i < 2; i++)
        {
            if (!array[i].startsWith(version))
            {
              s_logger.log(Level.CONFIG, "Non-" + version
                      + " repository version detected: " + array[i]);
              return false;
            }
        }
      }
      else
      {
        s_logger.log(Level.CONFIG, ResourceBundleManager
                .getString("ERROR_REPOS_INCORRECT_COMPS"));
        return false;
      }
    }
    catch (Exception e)
    {
      s_logger.log(Level.SEVERE, e.getMessage());
      s_logger.log(Level.CONFIG, "Stack Trace: ", e);
      return false;
    }
    return true;
  }
  
  /*
   * Validates the input user credentials. For a non-SYS user whose login fails, the
   * account is unlocked and/or its expired password reset via SYS before retrying.
   * Returns true if the credentials are (or became) valid.
   */
  public static boolean validateUserCredentials(String oracleHome, String sid,
          String userName, String userPassword, String sysPwd)
          throws SQLFatalErrorException
  {
    SQLEngine sqlengine = null;
    if (oracleHome == null || oracleHome.length() == 0 || sid == null
        || sid.length() == 0 || userName == null || userName.length() == 0)
    {
      s_logger.log(Level.CONFIG, "Invalid arguments.");
      return false;
    }

    // Return true for VIEW mode
    if (ParamsManager.getFlag("-view"))
    {
      return true;
    }
    String role = "";
    // SYS is connected with the SYSDBA role; any other user connects with an empty role.
    if (userName.equalsIgnoreCase("SYS"))
    {
      role = "SYSDBA";
    }
    sqlengine = GeneralUtil.initSQLEngine(oracleHome, sid, userName, userPassword, role);
    if (userName.equalsIgnoreCase("SYS"))
    {
      // Restricted mode is only logged; it does not change the value returned.
      if (checkRestrictedMode(sqlengine))
      {
        String restrictedMsg = ResourceBundleManager.getString("DATABASE_RESTRICTED_MODE_NOT_SUPPORTED");
        s_logger.log(Level.SEVERE, restrictedMsg);
      }
    }

    if (sqlengine != null)
    {
      return true;
    }
    else if (userName.equalsIgnoreCase("SYS"))
    {
      /***
       * The userName is SYS, I cannot connect with the specified credentials. Return
       */
      return false;
    }
    else
    {
      /*
       * The userName is not SYS, hence try to connect using SYS credentials.
       * If those work then you can 'unlock' the user and set the new password
       * from SYS
       */
      sqlengine = GeneralUtil.initSQLEngine(oracleHome, sid, "SYS", sysPwd, "SYSDBA");
      // The SYS password is used only in this fallback, to repair the account of a non-SYS user.
      if(sqlengine == null)
      {
        return false;
      }
      else
      {

        try
        {
          updateAccountStatus(sqlengine, userName, userPassword);
        }
        catch (SQLFatalErrorException e)
        {
          s_logger.log(Level.CONFIG, "Failed to update account status.", e);
          // Fatal SQL errors propagate to the caller; any other failure while updating the account
          // gives false.
          throw e;
        }
        catch (Exception e)
        {
          s_logger.log(Level.CONFIG, "Failed to update account status.", e);
          return false;
        }

        /*
         * All possible action points are over, try to initialize the SQLEngine
         * with the credentials and if still it fails then actually have an
         * invalid username/password combination
         */
        sqlengine = GeneralUtil.initSQLEngine(oracleHome, sid, userName, userPassword);
        if (sqlengine != null)
          return true;
        else
        {
        	return false;
        }
      }
    }
  }
  
  /*
   * This method will return a boolean to represent whether the database
   * instance has been started up in restricted mode or not
   */
  static boolean checkRestrictedMode(SQLEngine sqlengine)
  {

    // Issue the query on v$instance to check for the status of the database
    String query = "select logins from v$instance;";
    String res[] = null;
    try
    {
      if (sqlengine != null)
      {
        res = sqlengine.executeQuery(query);
      }
    }
    catch (Exception e)
    {
      s_logger.log(Level.CONFIG, e.getMessage(), e);
    }

    // A null engine or a failed query leaves res null, so an instance whose state could not be
    // read is reported as not restricted.
    if (res == null || res.length == 0 || res[0].indexOf("RESTRICTED") == -1)
    {
      return false;
    }
    return true;
  }

  /***
   * Check the account status of the user; if it is locked and/or expired,
   * unlock it and/or set the given password.
   */
  static void updateAccountStatus(SQLEngine sqlengine, String userName,
          String userPassword) throws Exception
  {
    String query = "", arr[] = null;
    // Escape single quotes so the user name stays inside the string literal
    String quotedUserName = userName == null ? null : userName.replace("'", "''");
    query = "select account_status from sys.dba_users where upper(username) = upper('"+quotedUserName+"')";
    arr = sqlengine.executeQuery(query);
    if (arr == null || arr.length == 0)
    {
      // A user not found in dba_users is left alone; the retried login will then fail.
      return;
    }
    
    query = null;
    // Checking the account_status
    if (arr[0].indexOf("OPEN") != -1)
    {
      // Account is OPEN, nothing to do
      return;
    }
    // Look up the user name as stored in the dictionary to address it as a quoted identifier
    query = "select username from sys.dba_users where upper(username) = upper('"+quotedUserName+"')";
    // The dictionary spelling is fetched because a double-quoted identifier is case-sensitive; the
    // upper() match lets input such as "scott" find the stored name.
    String[] names = sqlengine.executeQuery(query);
    if (names == null || names.length == 0 || names[0] == null)
    {
      return;
    }
    /*
     * Either unlock the account and/or set the password of an expired account
     */
    query = new StringBuffer("alter user ").append(quoteIdentifier(names[0])).append(" ").toString();
    String query1 = null, query2 = null;
  
    // if EXPIRED - please set the user password to be the new one passwd
    if (arr[0].indexOf("EXPIRED") != -1
            && (userPassword != null && userPassword.length() != 0))
    {
      query += "identified by " + quoteIdentifier(userPassword) + " ";
      // Only the user name goes into this log text, never the password.
      query1 = userName + " password modified";
    }
    // Status strings are matched by substring, so a combined status such as "EXPIRED & LOCKED"
    // takes both branches and yields a single ALTER USER statement.
    if (arr[0].indexOf("LOCKED") != -1)
    {
      // if LOCKED - account unlock
      query += "account unlock ";
      query2 = "Unlocked " + userName + " account";
    }
    sqlengine.executeSql(query);
    if (query1 != null)
    {
      s_logger.log(Level.CONFIG, query1);
    }
    if (query2 != null)
    {
      s_logger.log(Level.CONFIG, query2);
    }
  }

  /*
   * Returns the value as a double-quoted SQL identifier
   */
  private static String quoteIdentifier(String value)
  {
    // Embedded double quotes are doubled so the value stays one identifier, e.g. ab"c becomes
    // "ab""c".
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }

  /*
   * Check if the repository is a DBC repository that is ready and of version true_version
   * Return false in case of a check failure
   */
  public boolean checkIfRepositoryUpgraded(String true_version)
  {
    try
    {
      // Must run first so m_engine is set for the private helpers, which do not check availability
      // themselves. The checks run in order: component names and mode, then status, then version.
      checkDbAvailability();
      /*
       * Make sure that repository is of version true_version
       */
      if (!isRepositoryDBC())
      {
        return false;
      }
      // Check for repository STATUS field
      else if (!isDBCRepositoryReady())
      {
        return false;
      }
      else if (!isDBCRepositoryOfVersion(true_version))
      {
        return false;
      }
      s_logger.log(Level.CONFIG, "Passed check: DBC repository successfully upgraded to version " + true_version);
    }
    catch (Exception e)
    {
      s_logger.log(Level.SEVERE, e.getMessage());
      s_logger.log(Level.CONFIG, "Stack Trace: ", e);
      return false;
    }
    return true;
  }
}
