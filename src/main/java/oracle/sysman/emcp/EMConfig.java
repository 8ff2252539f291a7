package oracle.sysman.emcp;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.emSDK.conf.TargetInstaller;
import oracle.sysman.emSDK.emd.dtd.TargetInstance;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.CentralAgentUtil;
import oracle.sysman.emcp.util.ClusterUtil;
import oracle.sysman.emcp.util.DBControlUtil;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.GeneralUtil;

/**
 * The Main Configuration Assistant Java Class.
 * You can configure  
 * <ol>
 *  <li> Enable/disable/upgrade default/central console for database/cluster 
 *  <li> Create default/central Repository for database
 *  <li> Add instance to cluster database for using  default/central console
 *  <li> Deleted instance from cluster database for using default/central console
 *  <li> Deconfigure/Deregister installations from  Database Control and Central Console
 *  <li> Start and Stop Database control
 * </ol>
 */

public class EMConfig implements IEMCAConstants
{
	
  /**
   * Holds OUI Loc property coming in from the java properties  
   */
	private static String ouiLocRestore = null;
	
	// Convenient store for new line
  private static String ls = null;

  private static Logger m_logger;


  /**
   * Creates Config Assistant Object <p>
   */
	public EMConfig() {}
	
	/**
   * Restores the oracle.installer.oui_loc system property to the value saved
   * when the class was loaded, or removes it if there was none.
    */

  public static void restoreOuiLoc() {
		// Called in the finally block of nearly every public entry point. The helpers reached from
		// here may change the oracle.installer.oui_loc property, and callers must see the value
		// captured at class load.
		if (ouiLocRestore != null) {
			System.setProperty("oracle.installer.oui_loc",ouiLocRestore);
			m_logger.log(Level.CONFIG,"Restoring oracle.installer.oui_loc to " +  ouiLocRestore);
		} else {
			// No value was captured at load time, so the property is removed rather than set to
			// null; System.setProperty rejects a null value.
			Properties props = System.getProperties();
			props.remove("oracle.installer.oui_loc");
			System.setProperties(props);
		}				
	}
	
	//Initializations
	
	static {
		//Remember the installer location so it can be restored after each call.
		if(ouiLocRestore == null)
			ouiLocRestore = System.getProperty( "oracle.installer.oui_loc" ); 

		// Static state is shared by all instances: the logger, the line separator used when
		// merging warnings, and the single captured installer location.
		m_logger = EMCALogManager.getLogger();
    ls = System.getProperty("line.separator");
	}
	
  
 /**
  * Starts the installation 
  * <p>
  * Merely calls all steps in sequence
  */

	public void perform() throws EMConfigException  
	{
		EMConfigException warningHolder = null; 

		// Set up the logging information.
    addLogFile();

    String emcalogfile = ResourceBundleManager.getString("OPERATION_LOGGED_AT", new String[]{ EMCALogManager.getLogFile() });
	  m_logger.log(Level.INFO, emcalogfile);

		//add $ORACLE_HOME to cache
		addOracleHomeToCache();

		//determine the operation to be performed and set as defaults if necessary
		setDefaultMode();

		EMCALogManager.logMetrics("perform START");

		try
		{ 		

			// Perform Configuration Check
			EMDBPreConfig dbPreConfig = new EMDBPreConfig();
			dbPreConfig.invoke();
			
			// Setup Repository
			EMReposConfig reposCfg = new EMReposConfig();
			reposCfg.invoke();		

			// Configure DB Control
			EMDBCConfig dbcConfig = new EMDBCConfig();                  
			dbcConfig.invoke();			

      // Agent configuration and post configuration may end with a warning and still let the
      // following steps run. Failures in the three steps above always abort.
      try
      { 
        // Configure the central agent
        EMAgentConfig agentConfig = new EMAgentConfig();
        agentConfig.invoke();
      } catch ( EMConfigException warning )
      {
        warningHolder = processEMConfigException(warningHolder, warning);
      }

			// DB-level post configuration
			try	
			{
				EMDBPostConfig dbPostConfig = new EMDBPostConfig();
				dbPostConfig.invoke();
			}
			catch ( EMConfigException warning )
			{
				warningHolder = processEMConfigException(warningHolder, warning);
			}

			// If we got a warning anywhere above, throw it up to the caller
			if (warningHolder!=null)
			{
				m_logger.log(Level.CONFIG, warningHolder.getWarningMessage());
				m_logger.log(Level.CONFIG, "Passing warning to the caller: ");
				throw warningHolder;
			}
			
			EMCALogManager.logMetrics("perform END");
		}
		catch (Exception e)
		{
			// The merged warning thrown above lands in this same catch. Comparing it against
			// warningHolder lets it pass through unchanged instead of being wrapped as a fatal
			// error with the log-file pointer.
			if ( e.equals(warningHolder) )
			{
				throw warningHolder;
			}
			else
			{
				// Any other failure, including a non-warning rethrown by processEMConfigException,
				// is replaced by a new EMConfigException. Its text is the localized message plus a
				// reference to the log file; the original stack trace is only logged.
				String errStr = e.getLocalizedMessage();
				// Point to the log file
				errStr += System.getProperty("line.separator") + (ResourceBundleManager.getString("REFER_LOG_FILE", new String[]{ EMCALogManager.getLogFile() }));
				m_logger.log(Level.SEVERE, errStr);
				m_logger.log(Level.CONFIG, "Stack Trace: ",e);
				throw new EMConfigException( errStr );
			}
		}
		finally
		{
      // Runs on success, on a warning and on an error alike, so the installer property, lock files
      // and SQL engine are reset whatever the outcome.
      restoreOuiLoc();
      EMCALogManager.removeLockFiles();
      GeneralUtil.endSQLEngine();
		}
	}

  /**
   * Merges a step's exception into the pending warning. A non-warning is rethrown at once, so the
   * caller's remaining steps are skipped. Warnings are joined by a blank line, e.g. holder "A" and
   * new "B" give "A" + ls + ls + "B", and the merged exception is returned as the new holder.
   */
  static EMConfigException processEMConfigException( EMConfigException warningHolder, EMConfigException warning ) throws EMConfigException
  {
    if ( !warning.isWarning() )
      throw warning;
    else
    {
      // Store the warning, and go ahead
      if ( warningHolder!=null ) // Already got warning earlier
      {
        String holderStr = warningHolder.getWarningMessage();
        String newStr = warning.getWarningMessage();
        warning = new EMConfigException( holderStr + ls + ls + newStr, true );
      }
  
      restoreOuiLoc();

      return warning;
    }
  }
	
	
   /**
    * Sets whether or not to configure a cluster (RAC) environment.
	* @param 	isClusterConfig		true if cluster configuration 
	* <br>false if no cluster configuration
    */
	public void setIsClusterConfig(boolean isClusterConfig)
	{
    ParamsManager.setFlag("-cluster",isClusterConfig);
	}


  public void setUpdateEMDEmail(boolean bUpdateEMDEmail)
  {
    ParamsManager.setFlag("UPDATE_EMAIL",bUpdateEMDEmail);    
  }


  /**
   * Specifies  the if repository is configured or not
   * @param 	skipRepos		true if repository is not configured
   */

	public void setSkipRepos(boolean skipRepos)
	{
    // Inverted: skipping the repository clears the "create" flag.
    ParamsManager.setFlag("create",!skipRepos);
	}


  /**
   * Has no effect.
   * @param     usesASM          true if ASM is used
   */

  public void setUsesASM(boolean usesASM)
  {
  }


  /**
   * Sets whether to configure for the central agent.
   * @param 	isCentralAgentConfig		true if central agent configuration 
   */
	public void setIsCentralMode(boolean isCentralAgentConfig)
	{
    ParamsManager.setFlag("centralAgent",isCentralAgentConfig);
	}


  /*
   * Method to set if automatic backups are enabled
   * 
   * @param bIncrementalBackup true to enable backups
   */
  public void setAutomaticBackup(boolean bIncrementalBackup)
  {
    ParamsManager.setFlag("-backup", bIncrementalBackup);
  }


  /**
   * Method to initialize parameters for unconfigure mode
   * 
   * @param database name
   */

	public void setDeleteDB(String dbName)
	{
    // The first argument is passed as null; only the database name identifies what to deconfigure.
    ParamsManager.setDeconfigureDB(null,dbName);

		// Make sure OUI_LOC is reset
		restoreOuiLoc();		
	}

	public void setAddNode(String dbName, String nodeName, String instanceName)
	{
    ParamsManager.setAddDBInst(dbName, nodeName, instanceName);

		// Make sure OUI_LOC is reset
		restoreOuiLoc();		
	}


  /**
   * Method to initialize parameters for delete instance mode
   * 
   */

	public void setDeleteNode(String dbName, String nodeName, String instanceName)
	{
    ParamsManager.setDeleteDBInst(dbName, nodeName, instanceName);

		// Make sure OUI_LOC is reset
		restoreOuiLoc();		
	}



/**
 * Has no effect.
 * @param 	performConfigCheck if true then configuration pre requisite checked only	
 */
	public void setPerformConfigCheck(boolean performConfigCheck)
	{
	}

 /**
  * Method to Set Logging Parameter
  * @param logToConsole if true then logmessages is also written to the stdout
  */
		
	public void setConsoleLogging(boolean logToConsole)
	{
    ParamsManager.setConsoleLogging(logToConsole);
		
		// Make sure OUI_LOC is reset
		restoreOuiLoc();		
	}
  void setIsInView(boolean inView)
  {
    ParamsManager.setFlag("-view",inView);
		// Make sure OUI_LOC is reset
		restoreOuiLoc();		
  }


	/**
	 * Resets the  values of Flags, Database ,RDBMS home and ASM home
	 */

	public void clearState()
	{
		m_logger.log(Level.CONFIG,"clearState() invoked");
		// Clear the caches
    ParamsManager.clearParams();
		
		// Make sure OUI_LOC is reset
		restoreOuiLoc();		
	}


  public boolean isEMConfigured( String SID )
  {
    try
    {
      String oraHome = ParamsManager.getParam("ORACLE_HOME");
      return isEMConfigured( oraHome, SID );
    }
    finally
    {
      restoreOuiLoc(); 
    }
  }


  /**
   * Checks if the given SID is configured for DB Control or for a central agent.
   * If SID is null or empty string then it always returns false.  
   * @param	oraHome the Oracle Home
   * @param	SID a String which has name of a database
   *
   * @return    true if DB Control or a central agent is configured
   */
  public boolean isEMConfigured(String oraHome, String SID)
  {
    try
    { 
      m_logger.log(Level.CONFIG, "isEMConfigured for DB: "+SID );
      boolean isEMConfigured = true;

      // A null or empty SID yields false before any lookup. Otherwise the central-agent check runs
      // only when DB Control is not found.
      if ( SID==null || SID.length()==0 )
        return false;

      isEMConfigured = isDBConsoleConfigured(oraHome, SID) || isCentralAgentConfigured(oraHome, SID);
      return isEMConfigured;
    }
    finally
    {
      restoreOuiLoc();
    }
  }


  /**
   * Returns the EM configuration type for the db sid.  
   *
   * @param	SID a String which has name of a database
   *
   * @return    an int flag to indicate what type of config path it is, 0-none, 1-local, 2-central
   */
  public int getEMConfigurationType(String SID)
  {
    try
    { 
      boolean bCluster = ParamsManager.getFlag("-cluster");
      m_logger.log(Level.CONFIG, "getEMConfigurationType for DB: "+SID );

      // Result codes: 0 means none, 1 means DB Control and 2 means central agent. DB Control is
      // tested first, so a database configured both ways reports 1.
      if ( SID==null || SID.length()==0 )
        return 0;
      
      if (bCluster){
        // Side effect: in cluster mode DB_UNIQUE_NAME is overwritten with the given SID before the
        // local instance is resolved from MODIFY_SID.
        ParamsManager.setParam("DB_UNIQUE_NAME", SID);
        String localSid = ParamsManager.getLocalSID(bCluster, ParamsManager.getParam("MODIFY_SID"));
        if (localSid == null || localSid.length()==0)
          return 0;
        if (isDBConsoleConfigured(SID))
          return 1;
        if (isCentralAgentConfigured(SID))
          return 2;
      }
      else
      {
        if (isDBConsoleConfigured(SID))
          return 1;
        if (isCentralAgentConfigured(SID))
          return 2;
      }

      return 0;
    }
    finally
    {
      restoreOuiLoc();
    }
  }


  /**
   * Checks if any local instance of the given SID has DB Control configured,
   * using the ORACLE_HOME parameter.
   * 
   * @param	SID a String which has name of a database
   * @return    true if DB Control is configured
   */
   public boolean isDBConsoleConfigured(String SID)
   {
    try
    {
      String oraHome = ParamsManager.getParam("ORACLE_HOME");
      return isDBConsoleConfigured(oraHome, SID);
    }
    finally
    {
      restoreOuiLoc();
    }
  }

  public boolean isDBConsoleConfigured(String oraHome, String SID)
  {
    try
    {
      boolean bCluster = ParamsManager.getFlag("-cluster");
      String[] localSids = null;
      
      String hostName = ParamsManager.getLocalHost();
      String localNode = ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster"));

      if ( bCluster )
      {
        // DB_UNIQUE_NAME is set before the empty check, so an empty SID still overwrites the
        // parameter before false is returned.
        ParamsManager.setParam("DB_UNIQUE_NAME", SID);
        if ( SID==null || SID.length()==0 )
          return false;

        // Get a list of local instances
        localSids = ParamsManager.getLocalSids();
      }
      else
      {
        // Outside a cluster the SID itself is the only instance checked; no null or empty check is
        // made on this path.
        localSids = new String[1];
        localSids[0] = SID;
      }
  
      // Check if any local instatnces has DB Control configured
      return DBControlUtil.isAnyDBConsoleConfigured(localSids, hostName, localNode, oraHome);
    }
    finally
    {
      restoreOuiLoc();
    }
  }


  /**
   * Checks if any local instance of the given database is configured for a
   * central agent, using the ORACLE_HOME parameter.
   * 
   * @param  dbName     a String which is the name of the database
   * @return boolean	    true if a central agent is configured
   */
   public boolean isCentralAgentConfigured(String dbName)
   {
     // Use the ORACLE_HOME parameter
     try
     {
       String oraHome = ParamsManager.getParam("ORACLE_HOME");
       return isCentralAgentConfigured(oraHome, dbName);
     }
     finally
     {
       restoreOuiLoc();
     }
   }

   public boolean isCentralAgentConfigured(String oraHome, String dbName)
   {
    try
    {
      boolean bCluster = ParamsManager.getFlag("-cluster");
      String[] localSids = null;
      
      String hostName = ParamsManager.getLocalHost();
      String localNode = ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster"));

      if ( bCluster )
      {
        // Same ordering as in isDBConsoleConfigured: the parameter is written before dbName is
        // checked.
        ParamsManager.setParam("DB_UNIQUE_NAME", dbName);
        if ( dbName==null || dbName.length()==0 )
          return false;

        // Get a list of local instances
        localSids = ParamsManager.getLocalSids();
      }
      else
      {
        localSids = new String[1];
        localSids[0] = dbName;
      }

      return CentralAgentUtil.isAnyCentralAgentConfigured(localSids, hostName, localNode, oraHome);
    }
    finally
    {
      restoreOuiLoc();
    }
  }
  

  public boolean isCentralAgentConfigured(String oraHome, String dbName, String agentName)
  {
    try
    {
      boolean bCluster = ParamsManager.getFlag("-cluster");
      String[] localSids = null;
      
      String hostName = ParamsManager.getLocalHost();
      String localNode = ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster"));

      if ( bCluster )
      {
        ParamsManager.setParam("DB_UNIQUE_NAME", dbName);
        if ( dbName==null || dbName.length()==0 )
          return false;

        // Get a list of local instances
        localSids = ParamsManager.getLocalSids();
      }
      else
      {
        localSids = new String[1];
        localSids[0] = dbName;
      }

    return CentralAgentUtil.isAnyCentralAgentConfigured(localSids, hostName, localNode, oraHome, agentName);
    }
    finally
    {
      restoreOuiLoc();
    }
  }

  /**
   * Returns the repository URL message from the post configuration step.
   * @return - a string to be displayed on successful repository creation.
   */
  public String getRepositoryURLMessage()
  {
    try
    {
      return EMDBPostConfig.getRepositoryURLMessage();
    }
    finally
    {
      restoreOuiLoc();
    }
  }
  
  
  /**
   * Returns the names of the 'oracle_database' targets under EM_HOME.
   * 
   * @return      the target names, or null if there are none
   * @exception   Exception if any errors occur
   */
  public String[] getOracleDatabaseTargets() throws Exception
  {
    try
    {
      TargetInstance[] targets = TargetInstaller.listTargets("oracle_database", ParamsManager.getParam("EM_HOME"));
      // Returns null, not an empty array, when no targets exist; callers must test for null.
      if (targets == null || targets.length == 0) {
        m_logger.log(Level.CONFIG,"No 'oracle_database' type targets found.  No other database instance is configured to be managed by EM");
        return null;
      }
  
      String targetNames[] = new String[targets.length];
      for (int i = 0; i < targets.length; i++)
        targetNames[i] = targets[i].getName();
      return targetNames;
    }
    finally
    {
      restoreOuiLoc();
    }
  }

	
	/**
	 * Static method returning properties for central agent home and url 
	 * @return			Properties with Installation  Home and URL of central console.
	 */
	public static Properties getCentralAgentHomeAndURL() 
  {
    try
    {
      return CentralAgentUtil.getCentralAgentHomeAndURL();
    }
    finally
    {
      restoreOuiLoc();
    }
  }
	

    /**
     * Checks whether the Oracle homes are shared across the cluster nodes,
     * for cluster and add/delete instance operations only.
     */

    void addOracleHomeToCache()
    {
      try
      {
        // Only cluster configurations and add or delete instance operations need the shared-home
        // check.
        if (!ParamsManager.getFlag("-cluster") && !(ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-deleteInst")))
          return;
        
        // Add $ORACLE_HOME to cache
        String oraHome = ParamsManager.getParam("ORACLE_HOME");
        
        String[] nodeList = ParamsManager.getNodeList();
        if(nodeList== null || nodeList.length == 0)
          return;
        
        // isShared is called only to fill the cache (third argument true); its result is ignored.
        // An empty home is skipped without error.
        if(oraHome == null || oraHome.length() == 0)
          // nothing to do here ... 
          ;
        else    
          ClusterUtil.isShared(oraHome, nodeList, true);
    
        // Also check the source Oracle Home
        String srcOracleHome = ParamsManager.getParam("SRC_OH");
          
        if(srcOracleHome == null || srcOracleHome.length() == 0)
          // nothing to do here ... 
          ;
        else    
          ClusterUtil.isShared(srcOracleHome, nodeList, true);
    }
    finally
    {
      restoreOuiLoc();
    }
  }
	
    void addLogFile()
    {
      try
      {
        // If there's a user-specified log file add it first.
        String logFile = ParamsManager.getParam("LOG_FILE");
        // The user-specified log file is added before the per-operation one.
        if ((logFile != null) && (logFile.length() != 0))
          EMCALogManager.addLogFile(logFile);
        
        // Add a logfile corresponding to this operation.
        addEMCALogFile();
      }
      finally
      {
        restoreOuiLoc();
      }
    }
  
  /**
   * Adds a log file under the Oracle Home log directory, separated per database
   * and instance where these are known.
   */
  void addEMCALogFile()
  {
    try
    {
      // Fetch the Oracle Home for whom we need to verify the EM configuration
      String oraHome = ParamsManager.getParam("ORACLE_HOME");
      // if its a restore operation use the source Oracle Home
      if(ParamsManager.getFlag("-restore"))
      {
        // For a restore the source home, when given, decides where the log goes.
        String originalOracleHome = ParamsManager.getParam("SRC_OH");
        if(originalOracleHome != null && originalOracleHome.length() > 0)
          oraHome = originalOracleHome;
      }
  
      // Add or delete instance logs go under oraHome/LOG_DIR/<db unique name>/<MODIFY_SID>. If the
      // unique name cannot be read, they go under oraHome/LOG_DIR/<MODIFY_SID>.
      if ( ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-deleteInst") )
      {
        // Put the logfiles in a directory per instance
        if (ParamsManager.getFlag("db")) // Add in DB
          EMCALogManager.addEMCALogFile(oraHome + File.separator + LOG_DIR + File.separator + ParamsManager.getParam("DB_UNIQUE_NAME") + File.separator + ParamsManager.getParam("MODIFY_SID"));
        else
        {
          try
          {
            // Get the database unique name
            String dbUnique =  null; 
            String modifySid = ParamsManager.getParam("MODIFY_SID");
            String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), modifySid);
            DatabaseChecks dbChks = new DatabaseChecks(oraHome, localSid, ParamsManager.getParam("ASM_USER_PWD"));
            dbUnique = dbChks.getDbUniqueName();
            if (dbUnique !=null && dbUnique.length() > 0)
              EMCALogManager.addEMCALogFile(oraHome + File.separator + LOG_DIR + File.separator + dbUnique + File.separator + ParamsManager.getParam("MODIFY_SID"));
            else 
              // Fall back to the instance name
              EMCALogManager.addEMCALogFile(oraHome + File.separator + LOG_DIR + File.separator + ParamsManager.getParam("MODIFY_SID"));
          }
          catch (Exception e)
          {
            // A failed lookup is only logged; no per-operation log file is added and the operation
            // goes on.
            m_logger.log(Level.CONFIG, e.getLocalizedMessage(),e);
          }
        }
      }
      // we separate the logfiles per db, and there is no db
      else if ((ParamsManager.getFlag("-config") || ParamsManager.getFlag("-deconfig")) && !ParamsManager.getFlag("db"))
      {
        try
        {
          String dbUnique =  null;
          // Get the database unique name
          String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"));
          DatabaseChecks dbChks = new DatabaseChecks(oraHome, localSid, ParamsManager.getParam("ASM_USER_PWD"));
          dbUnique = dbChks.getDbUniqueName();
          // Otherwise fall back to the local SID
          if (dbUnique !=null && dbUnique.length() > 0)
            EMCALogManager.addEMCALogFile(oraHome + File.separator + LOG_DIR + File.separator + dbUnique);
          else
          {
            // If neither the unique name nor a local SID is available, no per-operation log file
            // is added.
            if (localSid != null && localSid.length() > 0)
              EMCALogManager.addEMCALogFile(oraHome + File.separator + LOG_DIR + File.separator + localSid);
          }
        }
        catch (Exception e)
        {
          m_logger.log(Level.CONFIG, e.getLocalizedMessage(),e);
        }
      }
      else
      {
        // Side effect that outlasts this method: repository and reconfigure operations force the
        // "db" flag on for all later steps.
        if ((ParamsManager.getFlag("-repos")) || (ParamsManager.getFlag("-reconfig")))
          ParamsManager.setFlag("db", true);
  
        // Look up the database unique name if it is not set
        String dbName = ParamsManager.getParam("DB_UNIQUE_NAME");
        if (( ParamsManager.getFlag("db") || ParamsManager.getFlag("asm")) && (dbName==null || dbName.length()==0))
        {
          try
          {
            // This lookup uses SYS_PWD, while the branches above use ASM_USER_PWD.
            DatabaseChecks dbchks = new DatabaseChecks( oraHome, ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster")), ParamsManager.getParam("SYS_PWD"));
            dbName = dbchks.getDbUniqueName();
          }
          catch(Exception e){
            // Log and go on without the name
            m_logger.log(Level.CONFIG, e.getLocalizedMessage(),e);
          }
        }
        if ( dbName == null || dbName.length() == 0 )
        {
          // only use the default directory if no log directory is set yet
          String logFile = EMCALogManager.getLogDir();
          // The generic oraHome/LOG_DIR is used only when no valid log directory has been set
          // already.
          if (logFile == null || logFile.length() == 0 || !(new File(logFile).isDirectory()))
            EMCALogManager.addEMCALogFile(oraHome + File.separator + LOG_DIR);
        }
        else
          EMCALogManager.addEMCALogFile(oraHome + File.separator + LOG_DIR + File.separator + dbName);
      }
    }
    finally
    {
      restoreOuiLoc();
    }
  }
	
	/**
	 * Sets the default mode (configure the database) if no operation mode was specified.
	 */
  private void setDefaultMode()
  {
    try
    {
      // The default applies only when no operation flag at all is set. Any one of these flags
      // leaves the current flags untouched.
      if (ParamsManager.getFlag("-config") || ParamsManager.getFlag("-deconfig")
       || ParamsManager.getFlag("-repos")  || ParamsManager.getFlag("-addInst")
       || ParamsManager.getFlag("-deleteInst") || ParamsManager.getFlag("-reconfig")
       || ParamsManager.getFlag("-upgrade")|| ParamsManager.getFlag("-restore")
       || ParamsManager.getFlag("-updateProps") || ParamsManager.getFlag("-updateTargets")
       || ParamsManager.getFlag("-startDBControl") || ParamsManager.getFlag("-stopDBControl")
       || ParamsManager.getFlag("-displayConfig"))
        ;
      else
      {
        // The default is to configure the database, with DB Control unless central agent mode was
        // chosen.
        ParamsManager.setFlag("-config", true);
        
        // Default to DB Control unless central agent mode was chosen
        if (!ParamsManager.getFlag("centralAgent"))
          ParamsManager.setFlag("dbcontrol", true);
  
        ParamsManager.setFlag("db", true);
      }
    }
    finally
    {
      restoreOuiLoc();
    }
  }
	
	/**
	 * Returns the EMCA script <code>emca</code>.
	 * @return the EMCA script from ParamsManager
	 */		
	public String getEMCAScript()
  {
    try
    {
      // Applies the default mode first, which changes the flags held in ParamsManager as a side
      // effect.
      setDefaultMode();
      return ParamsManager.getEMCAScript();
    }
    finally
    {
      restoreOuiLoc();
    }
  }

  /**
   * Calls the main method for Update EM Properties
   * @param oracleHome the Oracle Home
   * @param dbName the database name
   * @param props Name-value Collection Properties to be updated.
   * @param cluster Cluster Flag
   */
  public void updateEMProps(String oracleHome, String dbName, Properties props, boolean cluster) throws EMConfigException
  {
    // Set the task options 
    ParamsManager.setUpdatePropsMode(oracleHome, dbName,null, props, cluster);
    // Perform the task 
    perform();
  }

  /**
   * Calls the main method for Update EM Properties
   * @param oracleHome the Oracle Home
   * @param instanceName the instance name
   * @param minVersion minimum version number to perform the operation
   * @param props Properties to update. 
   */
  public void updateStateDirEMProps(String oracleHome, String instanceName, String minVersion, Properties props) throws EMConfigException
  {
    // Set the task options 
    ParamsManager.setUpdatePropsMode(oracleHome, instanceName, minVersion, props, false);
    // Perform the task 
    perform();
  }

  /**
   * Calls the main method for Update EM Properties in cluster mode
   * @param oracleHome the Oracle Home
   * @param clusterName the cluster name
   * @param minVersion minimum version number to perform the operation
   * @param props Properties to update.
   */
  public void updateStateDirEMPropsCluster(String oracleHome, String clusterName, String minVersion, Properties props) throws EMConfigException
  {
    // Set the task options 
    ParamsManager.setUpdatePropsMode(oracleHome, clusterName, minVersion, props, true);
    // Perform the task 
    perform();
  }

  /**
   * Updates the Listener migrated target information.
   * @param oracleHome the Oracle Home
   * @param tgtSid the target SID
   * @param asmSid the ASM SID
   * @param listenerTgt the listener target
   * @param isCluster true if database is running in RAC mode, false otherwise
   * @param listenerNamesToMigrate names of the listeners to migrate
   */

  public static void migrateListener(String oracleHome,String tgtSid, String asmSid, String listenerTgt, boolean isCluster, String[] listenerNamesToMigrate) throws EMConfigException 
  {
    // Each static entry point stores its mode in ParamsManager and then runs the full perform
    // sequence. Those settings persist until clearState is called.
    EMConfig emCfg = new EMConfig();
    
    // Set mode for Migrate Listener Targets
    ParamsManager.setUpdateListenerTargetMode(oracleHome, tgtSid, asmSid, listenerTgt, isCluster, listenerNamesToMigrate);
    emCfg.perform();
    
  }

  /**
   * This method stops DBConsole for a single instance
   * @param ohome the Oracle Home
   * @param sid the instance SID
   */
  public static void stopDBControl(String ohome, String sid) throws EMConfigException
  {
    ParamsManager.setStopDBControlMode(ohome,sid,null,false);
    new EMConfig().perform();
  }

  public static void stopRACDBControl(String ohome, String clustername) throws EMConfigException
  {
    ParamsManager.setStopDBControlMode(ohome,null,clustername,true);
    new EMConfig().perform();
  }

  public static void startDBControl(String ohome, String sid) throws EMConfigException
  {
    ParamsManager.setStartDBControlMode(ohome,sid,null,false);
    new EMConfig().perform();
  }

  public static void startRACDBControl(String ohome, String clustername) throws EMConfigException
  {
    ParamsManager.setStartDBControlMode(ohome,null,clustername,true);
    new EMConfig().perform();
  }

	

	/**
	 * Ends the SQL engine and removes the lock files.
	 */
	
	protected void finalize() throws Throwable
	{
		// Repeats the cleanup done in perform's finally block, for instances that are collected
		// without completing perform.
		m_logger.log(Level.CONFIG,"finalize() called for EMConfig");
    GeneralUtil.endSQLEngine();
    EMCALogManager.removeLockFiles();
	}

  public static void main(String[] agrs)
  {
    String host = "";
    for ( int i=0; i<agrs.length; i++ )
    {
      // Each "-h" consumes the following argument as a host name and prints its resolved name. A
      // trailing "-h", or one followed by an empty argument, prints the local host instead.
      if ( "-h".equals(agrs[i]) )
      {
        i++;
        if ( i>= agrs.length )
        {
          System.out.println(ParamsManager.getLocalHost());
        }
        else
        {
          host = agrs[i];
          if ( host==null || host.length()==0 )
            System.out.println(ParamsManager.getLocalHost());
          else 
            System.out.println(ClusterUtil.getHostName(host));
        }
      }
    }
  }
}
