package oracle.sysman.emcp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.emSDK.conf.ConfigManager;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.exception.FileUtilException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.ClusterUtil;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.FileUtil;
import oracle.sysman.emcp.util.GeneralUtil;
import oracle.sysman.emcp.util.PortManager;

public class EMDBCConfig
{

  private static Logger m_logger = EMCALogManager.getLogger();

  /**
   * EMDBCConfig - constructor
   */
  public EMDBCConfig()
  {
    this(null);
  }

  /**
   * EMDBCConfig - constructor
   * 
   * @param agent
   *            not used
   */
  public EMDBCConfig(Object agent)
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
   * invoke - checks the operation flags and calls the appropriate API
   * 
   * @return always true; failures are reported by exceptions
   * @exception Exception
   */
  public boolean invoke() throws Exception
  {
    return invoke(null, 0, 0, null);
  }

  /**
   * invoke - checks the operation flags and calls the appropriate API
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
    EMCALogManager.logMetrics("EM Database Control Config START");

    if (ParamsManager.getFlag("dbcontrol")
        || ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"))
    {
      // Only the first matching flag is acted on. -deleteInst and -addInst are checked before the
      // other operations, so they win when several are set.
      if (ParamsManager.getFlag("-deleteInst"))
      {
        performDeleteInstConfiguration();
      }
      else if (ParamsManager.getFlag("-addInst"))
      {
        performAddInstConfiguration();
      }
      else
      {
        if (ParamsManager.getFlag("-deconfig"))
        {
          performDeconfiguration();
        }
        else if (ParamsManager.getFlag("-config"))
        {
          performConfiguration();
        }
        else if (ParamsManager.getFlag("-reconfig"))
        {
          performReconfiguration();
        }
        else if (ParamsManager.getFlag("-upgrade"))
        {
          performUpgrade();
        }
        else if (ParamsManager.getFlag("-restore"))
        {
          performRestore();
        }
      }
    }

    EMCALogManager.logMetrics("EM Database Control Config END");

    // Always true. Failures surface only as exceptions from the perform methods.
    return true;
  }

  /*
   * performAddInstConfiguration - copy state dir and update respository info.
   * this is called from addNode procedure and deleteNode procedure.
   */
  void performAddInstConfiguration() throws EMConfigException
  {
    if (ParamsManager.getFlag("dbcontrol") == true)
    {
      String home = ParamsManager.getParam("EM_HOME");
      String[] dbcNodeList = ParamsManager.getDBCNodeList();
      String[] dbcsidList = ParamsManager.getDBCSIDList();
      String node = ParamsManager.getParam("MODIFY_NODE");
      String sid = ParamsManager.getParam("MODIFY_SID");

      // In delete-instance mode the instance to rebuild comes from the DEL_ADD_INST parameters
      // instead of MODIFY_NODE/MODIFY_SID.
      if (ParamsManager.getFlag("-deleteInstMode"))
      {
        node = ParamsManager.getParam("DEL_ADD_INST_NODE");
        sid = ParamsManager.getParam("DEL_ADD_INST_SID");
      }

      // Retrieve the existing configuration values
      if (!getExistingConfiguration(home))
      {
        m_logger.log(Level.SEVERE, ResourceBundleManager
            .getString("ERROR_RETRIEVE_EXISTING_VALUES"));
        String msg = ResourceBundleManager.getString(
            "ERROR_UPDATE_NODE", new String[]
            { ParamsManager.getParam("MODIFY_NODE") });
        throw new EMConfigException(msg);
      }

      // Copy existing state dir to the new node
      if (ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES") == false)
      {
        m_logger.log(Level.CONFIG,
            "Copying existing state dirs to new node");
        // dbcsidList is indexed in parallel with dbcNodeList, so it needs at least as many
        // entries. Each existing state directory is copied to the target node, and missing ones
        // are skipped.
        for (int i = 0; i < dbcNodeList.length; i++)
        {
          String modifyStateDir = FileUtil.getOC4JDir(home, ClusterUtil
              .getHostName(dbcNodeList[i]), dbcNodeList[i], dbcsidList[i]);

          if (!(new File(modifyStateDir)).exists())
          {
            m_logger.log(Level.CONFIG, ResourceBundleManager.getString(
                "FILE_NOT_EXIST", new String[]
                { modifyStateDir }));
          }
          else
          {
            ClusterUtil.copyDirs(modifyStateDir, node, dbcNodeList);
          }
        }
      }

      // model this operation as a config
      ///-----------------------------------
      try
      {
        performConfiguration();
      }
      catch (EMConfigException e)
      {
        m_logger.log(Level.SEVERE, e.getLocalizedMessage());
        String msg = ResourceBundleManager.getString(
            "ERROR_UPDATE_NODE", new String[]
            { node });
        throw new EMConfigException(msg);
      }
    }
  }

  /*
   * performUpgrade - rename and config the dbconsole Perform all the necessary
   * operations to configure the EM Components and deploy the deployable parts
   * of the Web Apps
   */
  void performUpgrade() throws EMConfigException
  {
    // Retrieve the existing configuration values
    String oldOracleHome = ParamsManager.getParam("SRC_OH");

    if ((ParamsManager.getFlag("dbcontrol") == true)
        && (ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") == true))
    {
      // The existing configuration is read from the old home (SRC_OH), not from EM_HOME, because
      // the new home has no state yet.
      if (!getExistingConfiguration(oldOracleHome))
      {
        m_logger.log(Level.SEVERE, ResourceBundleManager
            .getString("ERROR_RETRIEVE_EXISTING_VALUES"));
        String msg = ResourceBundleManager
            .getString("ERROR_UPGRADE_EM_CONFIG");
        throw new EMConfigException(msg);
      }

      // Backup the old state dir before re-configuring
      // Keep the existing name for the old state directory
      // and provide the new name to newStateDir
      if (ParamsManager.isInPlaceUpgrade() == true)
      {
        String oldStateDir = null;
        String newStateDir = null;
        boolean status = true;

        // Create backup of state dirs
        String nodelist[] = null;
        String sids[] = null;
        if (ParamsManager.getFlag("-cluster"))
        {
          nodelist = ParamsManager.getDBCNodeList();
          sids = ParamsManager.getDBCSIDList();
        }
        else
        {
          nodelist = new String[]
          { ParamsManager.getLocalHost() };
          sids = new String[]
          { ParamsManager.getLocalSID(false) };
        }

        String host = null;
        String node = null;
        for (int i = 0; i < nodelist.length; i++)
        {
          host = null;
          node = null;
          if (ParamsManager.getFlag("-cluster"))
          {
            host = ClusterUtil.getHostName(nodelist[i]);
            node = nodelist[i];
          }
          else
          {
            host = nodelist[i];
            node = ClusterUtil.getLocalNode(false);
          }
          oldStateDir = FileUtil.getOC4JDir(oldOracleHome, host, node,
              sids[i]);
          // The ".upgrade" suffix must match the name instantiateOC4JConfigFiles looks for when it
          // copies the secure settings back. The rename has to happen before performConfiguration
          // below, which deletes and re-creates the state directories.
          newStateDir = oldStateDir + ".upgrade";
          if (ParamsManager.getFlag("-cluster"))
          {
            // On shared storage a single rename covers every node. Otherwise any stale ".upgrade"
            // directory is removed from all nodes first, then the directory is moved on each node.
            if (ClusterUtil.isShared(oldStateDir, nodelist, true))
            {
              if (!FileUtil.rename(oldStateDir, newStateDir))
              {
                status = false;
              }
            }
            else
            {
              if (!ClusterUtil.removeDirsFromCluster(newStateDir, nodelist))
              {
                m_logger.log(Level.CONFIG,
                    " Unable to delete directory " + newStateDir
                        + " from the cluster");
              }
              if (!ClusterUtil.moveFileOnNodes(nodelist, oldStateDir,
                  newStateDir))
              {
                status = false;
              }
            }
          }
          else
          {
            if (!FileUtil.rename(oldStateDir, newStateDir))
            {
              status = false;
            }
          }
          // status is never reset to true, but the first failure throws here, so the loop never
          // goes on past a failed backup.
          if (!status)
          {
            throw new EMConfigException(ResourceBundleManager.getString(
                "BACKUP_ERROR", new String[]
                { oldStateDir }));
          }
        }
      }

      // model this operation as a config
      // -----------------------------------
      try
      {
        performConfiguration();
      }
      catch (EMConfigException e)
      {
        m_logger.log(Level.SEVERE, e.getLocalizedMessage());
        String msg = ResourceBundleManager
            .getString("ERROR_UPGRADE_EM_CONFIG");
        throw new EMConfigException(msg);
      }
    }
  }

  /*
   * performRestore - Restore to the previous installation of dbconsole.
   */
  void performRestore() throws EMConfigException
  {
    if ((ParamsManager.getFlag("dbcontrol") == true)
        && (ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") == true))
    {
      // model this operation as a deconfig
      //-----------------------------------
      try
      {
        performDeconfiguration();
      }
      catch (EMConfigException e)
      {
        m_logger.log(Level.SEVERE, e.getLocalizedMessage());
        String msg = ResourceBundleManager
            .getString("ERROR_RESTORE_EM_CONFIG");
        throw new EMConfigException(msg);
      }
    }
  }

  /*
   * performConfiguration - Perform all the necessary operations to configure
   * the EM Components and deploy the deployable parts of the Web Apps
   */
  void performConfiguration() throws EMConfigException
  {
    boolean isDBControl = ParamsManager.getFlag("dbcontrol");
    boolean isConfigured = ParamsManager
        .getFlag("IS_DBCONTROL_CONFIGURED");
    boolean isCAReconfig = ParamsManager
        .getFlag("IS_CENTRAL_AGENT_RECONFIG");
    // "a || b ? true : false" groups as "(a || b) ? true : false", so the ternary does not change
    // the value.
    boolean doInstantiate = isCAReconfig
        || (isDBControl && isConfigured) ? true : false;
    
    boolean isInstMode   = ParamsManager.getFlag("-addInst") ||
                           ParamsManager.getFlag("-deleteInstMode") ? true : false;

    // Do config if using dbconsole, OR if dbconsole is already
    // configured and the central agent is being reconfigured
    if ((isDBControl == true || (isConfigured == true && isCAReconfig == true)))
    {
      // Modify values in emoms.properties
      String emomsPropsFile = ParamsManager.getParam("EM_HOME")
          + File.separator + IEMCAConstants.EMOMS_PROPS;
      // emoms.properties is updated before the state directories are deleted and re-created, and a
      // failure stops before anything is removed.
      if (!updateEmomsProps())
      {
        String msg = ResourceBundleManager.getString(
            "ERROR_UPDATE", new String[]
            { emomsPropsFile });
        throw new EMConfigException(msg);
      }

      // Old state directories are wiped only for a full (re)configuration. In add- or
      // delete-instance mode the other instances' directories must survive.
      if (isInstMode == false && doInstantiate == true)
      {
        deleteOC4JDir();
      }

      // Instantiate the OC4J config files
      if (!instantiateOC4JConfigFiles())
      {
        String msg = ResourceBundleManager
            .getString("ERROR_INSTANTIATING_OC4J_CONFIG");
        throw new EMConfigException(msg);
      }
    }

    // Do deploy classes if in dbconsole mode
    if ((ParamsManager.getFlag("dbcontrol") == true) && (!deployNonEMApps()))
    {
      String msg = ResourceBundleManager
          .getString("ERROR_DEPLOY_CLASSES");
      {
        throw new EMConfigException(msg);
      }
    }
  }

  /*
   * performDeleteInstConfiguration - Perform all the necessary operations to
   * unconfigure the EM Components
   */
  void performDeleteInstConfiguration() throws EMConfigException
  {
    if ((ParamsManager.getFlag("dbcontrol") == true))
    {
      // For a delete in this mode, the surviving instance named by DEL_ADD_INST_NODE/SID is first
      // re-instantiated through the add-instance path. After that the deleted instance's directory
      // is removed.
      if (ParamsManager.getFlag("-deleteInstMode") == true)
      {
        String node = ParamsManager.getParam("DEL_ADD_INST_NODE");
        String sid = ParamsManager.getParam("DEL_ADD_INST_SID");

        m_logger.log(Level.CONFIG, "Performing del add inst operation "
            + "for Node: " + node + " Sid: " + sid);

        performAddInstConfiguration();
      }

      m_logger.log(Level.CONFIG, "Removing state directories");

      String host = ClusterUtil
          .getHostName(ParamsManager.getParam("MODIFY_NODE"));
      String dbcNodeList[] = ParamsManager.getDBCNodeList();
      String dbcsidList[] = ParamsManager.getDBCSIDList();
      String home = ParamsManager.getParam("EM_HOME");
      String delString = FileUtil.getOC4JDir(home, host, ParamsManager
          .getParam("MODIFY_NODE"), ParamsManager.getParam("MODIFY_SID"));
      if (!(new File(delString)).exists())
      {
        m_logger.log(Level.CONFIG, ResourceBundleManager.getString(
            "FILE_NOT_EXIST", new String[]
            { delString }));
      }
      else if (!(ClusterUtil.removeDirsFromCluster(delString, dbcNodeList)))
      {
        String msg = ResourceBundleManager.getString(
            "ERROR_UPDATE_NODE", new String[]
            { ParamsManager.getParam("MODIFY_NODE") });
        throw new EMConfigException(msg);
      }

      if (ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES") == false)
      {
        m_logger.log(Level.CONFIG,
            "Removing other state directories on the deleted node");

        // For every other SID the helper is given only the deleted node, so those state
        // directories remain on the nodes that stay.
        for (int i = 0; i < dbcNodeList.length; i++)
        {
          // Skip the SID being removed; its directory was handled above
          if (!GeneralUtil.sidCompare(dbcsidList[i], ParamsManager
              .getParam("MODIFY_SID")))
          {
            String modifyStateDir = FileUtil.getOC4JDir(home, ClusterUtil
                .getHostName(dbcNodeList[i]), dbcNodeList[i], dbcsidList[i]);
            if (!(new File(modifyStateDir)).exists())
            {
              m_logger.log(Level.CONFIG, ResourceBundleManager.getString(
                  "FILE_NOT_EXIST", new String[]
                  { modifyStateDir }));
            }
            else
            {
              ClusterUtil.removeDirsFromNodeIfNotCFS(modifyStateDir,
                  ParamsManager.getParam("MODIFY_NODE"), dbcNodeList);
            }
          }
        }
      }
    }
  }

  /*
   * performDeconfiguration - Perform all the necessary operations to
   * unconfigure the EM Components
   */
  void performDeconfiguration() throws EMConfigException
  {
    // Do operations specific to dbconsole
    if (ParamsManager.getFlag("dbcontrol") == true)
    {
      String dbUniqueName = null;

      if (ParamsManager.getFlag("-cluster"))
      {
        dbUniqueName = ParamsManager.getParam("DB_UNIQUE_NAME");
      }
      else
      {
        dbUniqueName = ParamsManager.getParam("SID");
      }

      // Only dbcontrol mode deletes anything. The error names DB_UNIQUE_NAME in a cluster and SID
      // otherwise.
      if (!deleteOC4JDir())
      {
        String msg = ResourceBundleManager.getString(
            "ERROR_DECONFIGURE_DB", new String[]
            { dbUniqueName });
        throw new EMConfigException(msg);
      }
    }
  }

  /*
   * deleteOC4JDir - delete the OC4J state dirs
   */
  boolean deleteOC4JDir()
  {
    // Missing directories do not count as failures. rc turns false only when an existing directory
    // cannot be removed.
    String oracleHome = ParamsManager.getParam("EM_HOME");
    boolean rc = true;

    m_logger.log(Level.CONFIG, "Deleting state directories");

    File tmpFile = null;
    if (ParamsManager.getFlag("-cluster")) // CLUSTER DATABASE
    {
      // The cluster branch uses getNodeList/getSIDList, not the DBC lists, and indexes both in
      // parallel.
      String[] dbcNodeList = ParamsManager.getNodeList();
      String[] dbcsidList = ParamsManager.getSIDList();
      for (int i = 0; i < dbcNodeList.length; i++)
      {
        String stateDir = FileUtil.getOC4JDir(oracleHome, ClusterUtil
            .getHostName(dbcNodeList[i]), dbcNodeList[i], dbcsidList[i]);

        // Delete the config dir if it' is not already deleted
        tmpFile = new File(stateDir);
        if (!tmpFile.exists())
        {
          m_logger.log(Level.CONFIG, ResourceBundleManager.getString(
              "FILE_NOT_EXIST", new String[]
              { stateDir }));
        }
        else
        {
          // A failure on one node does not stop the loop, so the remaining directories are still
          // attempted.
          if (!(ClusterUtil.removeDirsFromCluster(stateDir, dbcNodeList)))
          {
            m_logger.log(Level.CONFIG, "Unable to delete: "
                + tmpFile.getAbsolutePath());
            rc = false;
          }
        }
      }
    }
    else
    // Single Instance
    {
      String opmnDir = FileUtil.getOC4JDir(oracleHome,
          ParamsManager.getLocalHost(), ClusterUtil.getLocalNode(false),
          ParamsManager.getLocalSID(false));

      // Delete the config dir if it' is not already deleted
      tmpFile = new File(opmnDir);
      try
      {
        if (tmpFile.exists())
        {
          FileUtil.deleteDirectory(opmnDir);
        }
        else
        {
          m_logger.log(Level.CONFIG, ResourceBundleManager.getString(
              "FILE_NOT_EXIST", new String[]
              { opmnDir }));
        }
      }
      catch (Exception e)
      {
        m_logger
            .log(Level.CONFIG, "Unable to delete " + tmpFile.getAbsolutePath());
        rc = false;
      }

    }

    return rc;
  }

  /*
   * performReconfiguration - update the DB Control HTTP, RMI and JMS ports
   * in the config files of each DB instance and propagate the edited files
   * in a cluster
   */
  void performReconfiguration() throws EMConfigException
  {
    PortManager pm = new PortManager();

    // Nothing to reconfigure here in dbcontrol mode
    if (ParamsManager.getFlag("dbcontrol"))
      return;

    // Paths here come from ORACLE_HOME, not EM_HOME.
    String oracleHome = ParamsManager.getParam("ORACLE_HOME");

    // Variables to iterate over nodes and sids
    String[] dbcNodeList = null;
    String[] dbcsidList = null;
    String node = null;
    String sid = null;

    if (ParamsManager.getFlag("-cluster"))
    {
      dbcNodeList = ParamsManager.getDBCNodeList();
      dbcsidList = ParamsManager.getDBCSIDList();
    }
    else
    {
      dbcNodeList = new String[1];
      dbcNodeList[0] = ParamsManager.getLocalHost();
      dbcsidList = new String[1];
      dbcsidList[0] = ParamsManager.getLocalSID(false);
    }

    String host = null;
    
    for (int i = 0; i < dbcNodeList.length; i++)
    {
      host = null;
      node = null;
      sid = null;
      if (ParamsManager.getFlag("-cluster"))
      {
        host = ClusterUtil.getHostName(dbcNodeList[i]);
        node = dbcNodeList[i];
      }
      else
      {
        host = dbcNodeList[i];
        node = ClusterUtil.getLocalNode(false);
      }

      sid = dbcsidList[i];

      // Get the state and OC4J dir for the instance
      String stateDir = FileUtil.getStateDir(oracleHome, host, node, sid);
      String oc4jDir = FileUtil.getOC4JDir(oracleHome, host, node, sid);

      // define file names
      String[] filesToPropagate = null;
      String emomsFile = stateDir + File.separator + IEMCAConstants.EMOMS_PROPS;

      String httpDotXmlFile = oc4jDir + File.separator
          + IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH;
      String jmsDotXmlFile = oc4jDir + File.separator
          + IEMCAConstants.JMS_XML_RELATIVE_PATH;
      String rmiDotXmlFile = oc4jDir + File.separator
          + IEMCAConstants.RMI_XML_RELATIVE_PATH;
      // The list is per instance, so only files edited for this SID are propagated below, once for
      // each node in the loop.
      List filesBeingEdited = null; // These are files that need to be
      // propagated
      Properties propsToUpdate = new Properties();

      // BEGIN PORT
      String oldDbCnPort = pm.findUsedPortsFromXML(httpDotXmlFile, "web-site",
          "port");
      String newDbCnPort = ParamsManager
          .getParam("DBCONTROL_HTTP_PORT_" + sid);

      // The old HTTP port is recorded even when it is unchanged or could not be read.
      ParamsManager.setParam("DBCONTROL_HTTP_PORT_" + sid
          + "_OLD", oldDbCnPort);

      // A port is rewritten only when both old and new values are non-empty and differ. For
      // example, old 1158 with new 5500 rewrites it, while a missing old value leaves the file
      // untouched. The RMI and JMS blocks follow the same rule.
      if ((newDbCnPort != null) && (newDbCnPort.length() != 0)
          && (oldDbCnPort != null) && (oldDbCnPort.length() != 0)
          && (!newDbCnPort.equals(oldDbCnPort)))
      {

        filesBeingEdited = new ArrayList();
        propsToUpdate.setProperty(
            "oracle.sysman.emSDK.svlt.ConsoleServerPort", newDbCnPort);

        // The https port is -1 unless dbconsole is secured, in which
        // case it is the same as the http port
        String httpsPort = "-1"; // Invalid
        // value
        if (ParamsManager.getFlag("IS_DBCONSOLE_SECURED"))
        { // secured
          // http
          httpsPort = newDbCnPort; // Port for secure and non-secure are
          // same for
          // dbconsole
        }
        m_logger.log(Level.CONFIG, "Setting https port as: " + httpsPort);
        propsToUpdate.setProperty(
            "oracle.sysman.emSDK.svlt.ConsoleServerHTTPSPort", httpsPort);

        // Update the ports in emoms.properties
        if (!FileUtil.setProperties(emomsFile, propsToUpdate))
        {
          String msg = ResourceBundleManager.getString(
              "ERROR_UPDATE", new String[]
              { emomsFile });
          throw new EMConfigException(msg);
        }
        filesBeingEdited.add(emomsFile); // Keep track of file being edited

        // Modify the new --> web-site port in
        // http-web-site.xml
        if (!FileUtil.modifyPortValuesInXML(httpDotXmlFile, "web-site", "port",
            newDbCnPort))
        {
          String msg = ResourceBundleManager.getString(
              "ERROR_UPDATE", new String[]
              { httpDotXmlFile });
          throw new EMConfigException(msg);
        }
        filesBeingEdited.add(httpDotXmlFile); // Keep track of file
        // being edited
      }
      // END PORT

      // BEGIN RMI
      String oldRMIPort = pm.findUsedPortsFromXML(rmiDotXmlFile, "rmi-server",
          "port");
      String newRMIPort = ParamsManager.getParam("RMI_PORT_"
          + sid);

      if ((newRMIPort != null) && (newRMIPort.length() != 0)
          && (oldRMIPort != null) && (oldRMIPort.length() != 0)
          && (!newRMIPort.equals(oldRMIPort)))
      {
        // Modify the new --> rmi-server port in
        // rmi.xml
        if (!FileUtil.modifyPortValuesInXML(rmiDotXmlFile, "rmi-server",
            "port", newRMIPort))
        {
          String msg = ResourceBundleManager.getString(
              "ERROR_UPDATE", new String[]
              { rmiDotXmlFile });
          throw new EMConfigException(msg);
        }
        if (filesBeingEdited == null) // Keep track of file
        // being edited
          filesBeingEdited = new ArrayList();
        filesBeingEdited.add(rmiDotXmlFile);
      }
      // END RMI

      // BEGIN JMS
      String oldJMSPort = pm.findUsedPortsFromXML(jmsDotXmlFile, "jms-server",
          "port");
      String newJMSPort = ParamsManager.getParam("JMS_PORT_"
          + sid);

      if ((newJMSPort != null) && (newJMSPort.length() != 0)
          && (oldJMSPort != null) && (oldJMSPort.length() != 0)
          && (!newJMSPort.equals(oldJMSPort)))
      {
        // Modify the new --> jms-server port in
        // jms.xml
        if (!FileUtil.modifyPortValuesInXML(jmsDotXmlFile, "jms-server",
            "port", newJMSPort))
        {
          String msg = ResourceBundleManager.getString(
              "ERROR_UPDATE", new String[]
              { jmsDotXmlFile });
          throw new EMConfigException(msg);
        }
        if (filesBeingEdited == null) // Keep track of file
        // being edited
          filesBeingEdited = new ArrayList();
        filesBeingEdited.add(jmsDotXmlFile);
      }
      // END JMS

      // propagate all the files that were edited
      if (ParamsManager.getFlag("-cluster"))
      {
        if (filesBeingEdited != null && filesBeingEdited.size() > 0)
        {
          filesToPropagate = new String[filesBeingEdited.size()];
          filesBeingEdited.toArray(filesToPropagate);
          m_logger.log(Level.INFO, ResourceBundleManager.getString(
              "PROPAGATE_FILES", new String[]
              { GeneralUtil.convertArrayToString(filesToPropagate) }));

          // Files edited for this instance are copied to every node in the list, not only to this
          // one.
          if (!ClusterUtil.copyFilesToCluster(filesToPropagate, dbcNodeList))
          {
            String msg = ResourceBundleManager.getString(
                "ERROR_UPDATE", new String[]
                { GeneralUtil.convertArrayToString(filesToPropagate) });
            throw new EMConfigException(msg);
          }
        }
      } // cluster check
    }  // node loop
  }

  /*
   * updateEmomsProps - update the emoms.properties file
   */
  boolean updateEmomsProps()
  {
    String clusterDesc = null;
    
    boolean isInstMode = ParamsManager.getFlag("-addInst") ||
                         ParamsManager.getFlag("-deleteInstMode") ? true : false;

    String emomsFile = ParamsManager.getParam("EM_HOME") + File.separator
        + IEMCAConstants.EMOMS_PROPS;
    // Every run starts from the pristine emoms.properties.emca and copies it over
    // emoms.properties, so edits from earlier runs never accumulate. Without that copy the update
    // fails.
    String tmpFile = emomsFile + ".emca"; // we keep a pristine copy to modify
    // from

    // If the pristine copy does not exist, then error out.
    File file = new File(tmpFile);
    if (!file.exists())
    {
      m_logger.log(Level.SEVERE, ResourceBundleManager.getString(
          "FILE_NOT_EXIST", new String[]
          { tmpFile }));
      return false;
    }

    if (ParamsManager.getFlag("-cluster")) // CLUSTER DATABASE
    {
      clusterDesc = ClusterUtil.getClusterDesc(ParamsManager.getNodeList(),
          ParamsManager.getParam("PORT"), ParamsManager
              .getParam("SERVICE_NAME"));
    }
    else
    {
      clusterDesc = GeneralUtil.getConnectDesc(ParamsManager.getParam("HOST"),
          ParamsManager.getParam("PORT"), ParamsManager
              .getParam("SERVICE_NAME"), ParamsManager.getLocalSID(false));
    }

    m_logger.log(Level.CONFIG, ResourceBundleManager.getString(
        "UPDATE_FILE", new String[]
        { emomsFile }));
    Properties props = FileUtil.getProperties(tmpFile);
    if (props == null)
    {
      m_logger.log(Level.SEVERE, ResourceBundleManager.getString(
          "ERROR_READ_FILE", new String[]
          { tmpFile }));
      return false;
    }
    props.setProperty("oracle.sysman.eml.mntr.emdRepPort",
        ParamsManager.getParam("PORT"));
    props.setProperty("oracle.sysman.eml.mntr.emdRepConnectDescriptor",
        clusterDesc);
    props.setProperty("oracle.sysman.eml.mntr.emdRepDBName",
        ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME"));

    if (ParamsManager.getFlag("-cluster"))
    {
      // In a cluster the SID stays as the literal %EM_REPOS_SID% marker. Only %EM_REPOS_HOST% and
      // %HOSTNAME% are passed as dynamic values below.
      props.setProperty("oracle.sysman.eml.mntr.emdRepSID",
          "%EM_REPOS_SID%");
      props.setProperty("oracle.sysman.eml.mntr.emdRepRAC", "TRUE");
    }
    else
    {
      props.setProperty("oracle.sysman.eml.mntr.emdRepSID",
          ParamsManager.getLocalSID(false));
      props.setProperty("oracle.sysman.eml.mntr.emdRepRAC", "FALSE");
    }

    props.setProperty("oracle.sysman.eml.mntr.emdRepUser", "SYSMAN");

    String sysmanPwd = ParamsManager.getParam("SYSMAN_PWD");
    if (sysmanPwd == null || sysmanPwd.length() == 0)
      sysmanPwd = "";

    // When adding or deleting an instance, the password, encryption flag and seed read by
    // getExistingConfiguration are carried over unchanged. The seed is only written when one was
    // found, so otherwise the template's value stays.
    if (isInstMode)
    {
      String pwdEncrypt = ParamsManager.getParam("SYSMAN_PWD_ENCRYPTED");
      if (pwdEncrypt == null || pwdEncrypt.length() <= 0)
        pwdEncrypt = "";

      String envyptionKey = ParamsManager.getParam("SYSMAN_PWD_KEY");
      if (envyptionKey == null || envyptionKey.length() <= 0)
        envyptionKey = "";

      props.setProperty("oracle.sysman.eml.mntr.emdRepPwd", sysmanPwd);
      props.setProperty("oracle.sysman.eml.mntr.emdRepPwdEncrypted",
          pwdEncrypt);
      if ((envyptionKey != null) && (envyptionKey.length() != 0)
          && !envyptionKey.equals(""))
      {
        props.setProperty("oracle.sysman.eml.mntr.emdRepPwdSeed",
            envyptionKey);
      }
    }

    // During upgrades store the password unencrypted
    if (ParamsManager.getFlag("-upgrade"))
    {
      props.setProperty("oracle.sysman.eml.mntr.emdRepPwdEncrypted",
          "FALSE");
      props.setProperty("oracle.sysman.eml.mntr.emdRepPwd", sysmanPwd);
    }

    String localHost = ParamsManager.getLocalHost();
    HashMap dynamicProps = new HashMap(); // Contains all the dynamic key and
    // their values

    dynamicProps.put("%EM_REPOS_HOST%", localHost);
    dynamicProps.put("%HOSTNAME%", localHost);

    // BEGIN DBID
    String dbid = ParamsManager.getParam("DBID");

    if ((dbid != null) && (dbid.length() > 0))
      props.setProperty("oracle.sysman.eml.mntr.emdRepDBID", dbid);
    // END DBID

    try
    {
      // From here on, a failure leaves emoms.properties holding the unfilled template content.
      FileUtil.copyFile(tmpFile, emomsFile, null, false);
    }
    catch (FileUtilException e)
    {
      m_logger.log(Level.CONFIG, e.getLocalizedMessage());
      return false;
    }

    if (FileUtil.setPropsReplaceMarkers(emomsFile, props, dynamicProps) == false)
      return false;
      
    // Set the console password unless adding or deleting an instance
    if(isInstMode == false)
    {
      ConfigManager.setEmConsolePwd(
                ParamsManager.getParam("EM_HOME"),
                sysmanPwd);
    }

    return true;
  }

  /*
   * instantiateOC4JConfigFiles - instantiate the OC4J config files
   */
  boolean instantiateOC4JConfigFiles()
  {
    String[] dbcNodeList = null;
    String[] allNodes = null;
    String[] dbcsidList = null;
    String home = ParamsManager.getParam("EM_HOME");
    String host = ParamsManager.getLocalHost();

    if (ParamsManager.getFlag("-cluster"))
    {
      dbcNodeList = ParamsManager.getDBCNodeList();
      dbcsidList = ParamsManager.getDBCSIDList();
      allNodes = dbcNodeList;

      // In add- and delete-instance mode only the affected instance is instantiated. allNodes
      // keeps the full node list, so its directory still reaches every node.
      if (ParamsManager.getFlag("-addInst"))
      {
        dbcNodeList = new String[1];
        dbcsidList = new String[1];

        dbcNodeList[0] = ParamsManager.getParam("MODIFY_NODE");
        dbcsidList[0] = ParamsManager.getParam("MODIFY_SID");
      }
      else if (ParamsManager.getFlag("-deleteInstMode"))
      {
        dbcNodeList = new String[1];
        dbcsidList = new String[1];

        dbcNodeList[0] = ParamsManager.getParam("DEL_ADD_INST_NODE");
        dbcsidList[0] = ParamsManager.getParam("DEL_ADD_INST_SID");
      }

    }
    else
    // Single Instance
    {
      dbcNodeList = new String[1];
      dbcsidList = new String[1];

      dbcNodeList[0] = host;
      dbcsidList[0] = ParamsManager.getLocalSID(false);
    }

    // Build paths to the OC4J_DBConsole dir
    String dbbaseDir = home + File.separator + IEMCAConstants.OC4J_RELATIVE_PATH
        + File.separator + "OC4J_DBConsole";

    // This is set once on the shared OC4J_DBConsole template before the per-instance copies below,
    // so every copied state directory inherits localhostIsAdmin="true".
    if(FileUtil.setAttributeInXML(
         dbbaseDir + File.separator + IEMCAConstants.SERVER_XML_RELATIVE_PATH,
         "application-server", "localhostIsAdmin",
         "true") == false)
    {
      m_logger.log(Level.CONFIG, "Failed to set value in " +
                                 "server.xml for application-server tag");
      return false;
    }

    for (int i = 0; i < dbcNodeList.length; i++)
    {
      String hostName = null;
      String nodeName = null;
      String ALT = null;

      if (ParamsManager.getFlag("-cluster"))
      {
        hostName = ClusterUtil.getHostName(dbcNodeList[i]);
        nodeName = dbcNodeList[i];
      }
      else
      {
        hostName = host;
        nodeName = ClusterUtil.getLocalNode(false);
      }
      if (hostName == null) // need a host here
        return false;

      // Copy the OC4J-DBConsole dir along with its template files
      String opmn_sid_dir = FileUtil.getOC4JDir(home, hostName, nodeName,
          dbcsidList[i]);
      // Ports are set per SID from the JMS_PORT_, RMI_PORT_ and DBCONTROL_HTTP_PORT_ parameters.
      // Any failed step aborts the whole instantiation.
      if (!(copyOC4JDir(dbbaseDir, opmn_sid_dir)))
        return false;

      // Modify the JMS port for OC4J jms
      ALT = "jms-server";
      if (!FileUtil
          .modifyPortValuesInXML(opmn_sid_dir + File.separator
              + IEMCAConstants.JMS_XML_RELATIVE_PATH, ALT, "port",
              ParamsManager.getParam("JMS_PORT_"
                  + dbcsidList[i])))
        return false;

      // Modify the RMI port for OC4J rmi
      ALT = "rmi-server";
      if (!FileUtil.modifyPortValuesInXML(opmn_sid_dir + File.separator
          + IEMCAConstants.RMI_XML_RELATIVE_PATH, ALT, "port", ParamsManager
          .getParam("RMI_PORT_" + dbcsidList[i])))
        return false;

      // Set the new port values in http-web-site.xml
      ALT = "web-site";
      if (!FileUtil.modifyPortValuesInXML(opmn_sid_dir + File.separator
          + IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH, ALT, "port",
          ParamsManager.getParam("DBCONTROL_HTTP_PORT_"
              + dbcsidList[i])))
        return false;

      // Copy the secure settings from the previous installation
      boolean isUp = ParamsManager.getFlag("-upgrade")
          && !ParamsManager.getFlag("-config");
      if (isUp)
      {
        // Despite the names, files flow from destDir, the state directory under SRC_OH, into
        // sourceDir, the one just instantiated. copySecureDBCFiles copies from its second argument
        // into its first.
        String sourceDir = opmn_sid_dir;
        String destDir = FileUtil.getOC4JDir(ParamsManager
            .getParam("SRC_OH"), hostName, nodeName, dbcsidList[i]);

        // During an in-place upgrade performUpgrade renamed the old state directory to this
        // ".upgrade" name, so the secure settings have to be read from there.
        if (ParamsManager.isInPlaceUpgrade())
          destDir += ".upgrade";

        // The result is ignored. copySecureDBCFiles always returns true and only logs copy
        // failures.
        copySecureDBCFiles(sourceDir, destDir, nodeName);
      }

      // Propagate all the directores to the cluster
      if (ParamsManager.getFlag("-cluster"))
      {
        m_logger.log(Level.INFO, ResourceBundleManager.getString(
            "PROPAGATE_FILES", new String[]
            { opmn_sid_dir }));

        if ((ClusterUtil.copyDirsToCluster(opmn_sid_dir, allNodes)) != 0)
          return false;
      }
    }

    return true;
  }

  /*
   * deployNonEMApps - copy and propagate the isqlplus and OC4J_SEARCH
   * directories for each node of a cluster
   */
  boolean deployNonEMApps()
  {
    // Non-EM steps
    if (!(ParamsManager.getFlag("-cluster")))
      return true;

    String[] nodeList = ParamsManager.getNodeList();
    String[] allNodes = nodeList;
    String home = ParamsManager.getParam("EM_HOME");
    String nodeName;

    if (ParamsManager.getFlag("-addInst"))
    {
      nodeList = new String[1];
      nodeList[0] = ParamsManager.getParam("MODIFY_NODE");
    }

    // Build paths to the oc4j_isqlplus dir
    String isqlplusBaseDir = home + File.separator
        + IEMCAConstants.OC4J_RELATIVE_PATH + File.separator + "isqlplus";

    // Build paths to the oc4j_search dir
    String searchBaseDir = home + File.separator
        + IEMCAConstants.OC4J_RELATIVE_PATH + File.separator + "OC4J_SEARCH";

    for (int i = 0; i < nodeList.length; i++)
    {
      // The suffix uses the node's host name. For example, ".../isqlplus" becomes
      // ".../isqlplus_<host>".
      nodeName = ClusterUtil.getHostName(nodeList[i]);
      // An unresolvable host is the only failure. Copy failures for isqlplus and OC4J_SEARCH are
      // logged and the loop continues.
      if (nodeName == null) // need a nodeName here
        return false;

      // Copy the OC4J-ISQLPLUS dir along with its template files
      if (!(copyAndPropagateOC4JDir(isqlplusBaseDir, nodeName, allNodes)))
      {
        m_logger.log(Level.CONFIG, "Failed to copy isqlplus directory");
      }

      // Copy the OC4J-SEARCH dir along with its template files
      if (!(copyAndPropagateOC4JDir(searchBaseDir, nodeName, allNodes)))
      {
        m_logger.log(Level.CONFIG, "Failed to copy OC4J_SEARCH directory");
      }
    }

    return true;
  }

  /*
   * copyAndPropagateOC4JDir - copy and propagate the nonEM OC4J files
   */
  boolean copyAndPropagateOC4JDir(String baseDir, String nodeName,
      String[] allNodes)
  {
    // Check if the OC4J dir need to be copied
    String newDestDir = baseDir + "_" + nodeName;
    File succTmpFile = new File(newDestDir + File.separator + "succ.emca");

    // succ.emca inside the directory marks a completed copy. A directory without the marker is
    // copied again.
    if ((new File(newDestDir)).exists() && succTmpFile.exists())
    {
      // Directory has already been created. no need to copy
      return true;
    }

    // Directory has not been created, copy it
    m_logger.log(Level.CONFIG, "Directory '" + newDestDir
        + "' not previously created; it will be copied now.");

    if (!(copyOC4JDir(baseDir, newDestDir)))
      return false;
      
    // Propagate the files to other nodes
    m_logger.log(Level.INFO, ResourceBundleManager.getString(
        "PROPAGATE_FILES", new String[]
        { newDestDir }));

    // At this point the local copy exists but has no marker, so a later run copies it again.
    if (allNodes == null)
      return false;
      
    try {
      // The marker is created before propagation so that it travels with the directory to the
      // other nodes. If it cannot be created, that is only logged, and the next run re-copies.
      succTmpFile.createNewFile();
      //to indicate success - see above usage
    } catch (Exception e) {
      m_logger.log(Level.CONFIG,"Could not create '"+succTmpFile+"'");
    }


    // copyDirsToCluster reports success as 0.
    if ((ClusterUtil.copyDirsToCluster(newDestDir, allNodes)) != 0)
      return false;
    return true;
  }

  /*
   * copyOC4JDir - copy the sourceDir to the OPMN/SID dir
   */
  boolean copyOC4JDir(String sourceDir, String tmpBaseDestDir)
  {
    String destDir = tmpBaseDestDir;
    String subDir = null;

    // Fail if the source dir does not exist
    if (!((new File(sourceDir)).isDirectory()))
    {
      m_logger.log(Level.CONFIG, "Source directory: " + sourceDir
          + " does not exists. ");
      return false;
    }

    m_logger.log(Level.CONFIG, ResourceBundleManager.getString(
        "COPY_OC4J_FILES_START", new String[]
        { sourceDir, destDir }));

    // copy all the sub directories
    try
    {
      subDir = "config";
      FileUtil.copyFile(sourceDir + File.separator + subDir, destDir
          + File.separator + subDir, null, true);
    }
    catch (Exception e)
    {
      m_logger.log(Level.WARNING, ResourceBundleManager.getString(
          "ERROR_COPY_OC4J_FILES", new String[]
          { sourceDir, destDir }));
    }

    try
    {
      subDir = "META-INF";
      FileUtil.copyFile(sourceDir + File.separator + subDir, destDir
          + File.separator + subDir, null, true);
    }
    catch (Exception e)
    {
      m_logger.log(Level.WARNING, ResourceBundleManager.getString(
          "ERROR_COPY_OC4J_FILES", new String[]
          { sourceDir, destDir }));
    }

    try
    {
      subDir = "application-deployments";
      FileUtil.copyFile(sourceDir + File.separator + subDir, destDir
          + File.separator + subDir, null, true);
    }
    catch (Exception e)
    {
      m_logger.log(Level.WARNING, ResourceBundleManager.getString(
          "ERROR_COPY_OC4J_FILES", new String[]
          { sourceDir, destDir }));
    }

    m_logger.log(Level.CONFIG, ResourceBundleManager
        .getString("COPY_OC4J_FILES_FINISH"));

    // Create the empty log and persistence sub-dirs
    try
    {
      File tmp = new File(destDir + File.separator + "log");
      if (!tmp.exists())
        tmp.mkdirs();
      tmp = new File(destDir + File.separator + "persistence");
      if (!tmp.exists())
        tmp.mkdirs();
    }
    catch (Exception e)
    {
      m_logger.log(Level.SEVERE, ResourceBundleManager.getString(
          "ERROR_CREATE_OC4J_SUBIDRS", new String[]
          { destDir }));
    }

    return true;
  }

  /*
   * getExistingConfiguration - read the existing emoms.properties values
   * into the parameters and check that the required ones are set
   */
  boolean getExistingConfiguration(String oracleHome)
  {
    String sid = null;
    String node = null;
    String host = null;
    boolean isCluster = ParamsManager.getFlag("-cluster");

    sid = ParamsManager.getParam("CONFIG_SID");
    String mySid = ParamsManager.getLocalSID(isCluster, ParamsManager
        .getParam("MODIFY_SID"));

    // An empty or missing CONFIG_SID falls back to the local SID. The same applies to CONFIG_NODE
    // below, which falls back to the local host and node.
    if ((sid == null) || (sid.length() == 0))
      sid = mySid;

    node = ParamsManager.getParam("CONFIG_NODE");
    host = null;
    if ((node == null) || (node.length() == 0))
    {
      host = ParamsManager.getLocalHost();
      node = ClusterUtil.getLocalNode(isCluster);
    }
    else
      host = ClusterUtil.getHostName(node);

    m_logger.log(Level.CONFIG, "Examining existing configuration");

    // Derive the state dir from the sid and node parameters
    String emomsFile = FileUtil.getStateDir(oracleHome, host, node, sid)
        + File.separator + IEMCAConstants.EMOMS_PROPS;
    Properties props = FileUtil.getProperties(emomsFile);
    if (props == null)
      return false;

    // BEGIN DBID
    String dbid = props.getProperty("oracle.sysman.eml.mntr.emdRepDBID");
    if ((dbid != null) && (dbid.length() > 0))
      ParamsManager.setParam("DBID", dbid);
    // END DBID

    // BEGIN SYSMAN_PWD
    String sysmanPwd = props.getProperty("oracle.sysman.eml.mntr.emdRepPwd");

    // SYSMAN_PWD_CLEAR always receives the processed value. SYSMAN_PWD keeps the raw value from
    // the file, which may be encrypted, except during an upgrade, where it is replaced by the
    // processed one.
    Properties cleanProps = ConfigManager.processProperties(emomsFile, null);
    String cleanPwd = cleanProps.getProperty("oracle.sysman.eml.mntr.emdRepPwd");
    ParamsManager.setParam("SYSMAN_PWD_CLEAR", cleanPwd);

    if (ParamsManager.getFlag("-upgrade"))
      sysmanPwd = cleanPwd;

    ParamsManager.setParam("SYSMAN_PWD", sysmanPwd);

    // The file must contain emdRepPwdEncrypted, since equalsIgnoreCase is called on the value
    // directly. Any value other than TRUE (any case) is recorded as FALSE.
    if (props
        .getProperty("oracle.sysman.eml.mntr.emdRepPwdEncrypted")
        .equalsIgnoreCase("TRUE"))
      ParamsManager.setParam("SYSMAN_PWD_ENCRYPTED", "TRUE");
    else
      ParamsManager.setParam("SYSMAN_PWD_ENCRYPTED", "FALSE");

    // Retrieve the encryption Key
    String secretKey = props.getProperty("oracle.sysman.eml.mntr.emdRepPwdSeed");
    if ((secretKey != null) && (secretKey.length() > 0))
      ParamsManager.setParam("SYSMAN_PWD_KEY", secretKey);

    // END SYSMAN_PWD

    // BEGIN PORT
    String port = props.getProperty("oracle.sysman.eml.mntr.emdRepPort");
    // During an upgrade a PORT parameter that is already numeric wins over the file. Otherwise the
    // file value overwrites it. A non-numeric value in the file is ignored in both cases.
    if ((port != null) && GeneralUtil.isANumber(port))
    {
      if (ParamsManager.getFlag("-upgrade"))
      {
        if (!GeneralUtil.isANumber(ParamsManager.getParam("PORT")))
          ParamsManager.setParam("PORT", port);
      }
      else
      {
        ParamsManager.setParam("PORT", port);
      }
    }
    // END PORT

    // BEGIN SERVICE NAME
    try
    {
      // Use ORACLE_HOME instead of the given home when upgrading
      String homeValue = oracleHome;
      if (ParamsManager.getFlag("-upgrade"))
        homeValue = ParamsManager.getParam("ORACLE_HOME");

      // The service name is looked up with mySid, even when CONFIG_SID selected a different state
      // directory. A failed lookup is only logged. For add, delete and upgrade, the SERVICE_NAME
      // check below then decides.
      DatabaseChecks dc = new DatabaseChecks(homeValue, mySid, ParamsManager
          .getParam("SYS_PWD"));
      String serviceName = dc.getDbServiceName();
      if (serviceName != null)
        ParamsManager.setParam("SERVICE_NAME", serviceName);
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, "Unable to get the serviceName", e);
    }
    // END SERVICE NAME

    // CHECK PARAMTERS
    String[] paramsToCheck = null;
    if (ParamsManager.getFlag("-addInst")
        || ParamsManager.getFlag("-deleteInstMode"))
    {
      // Add and delete modes also require DBID. Upgrades need only the password and service name.
      paramsToCheck = new String[]
      { "SYSMAN_PWD", "DBID", "SERVICE_NAME" };
    }
    else if (ParamsManager.getFlag("-upgrade"))
    {
      paramsToCheck = new String[]
      { "SYSMAN_PWD", "SERVICE_NAME" };
    }
    try
    {
      ParamsManager
          .checkParams(paramsToCheck);
      ParamsManager.checkParam("PORT", 7, true);
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, "Failed to retrieve "
          + "all the required parameters");
      return false;
    }

    m_logger.log(Level.CONFIG, "Completed retrieval of "
        + "existing configuration values");

    return true;
  }

  /*
   * copySecureDBCFiles - copy the secure server dir and the secure settings
   * of http-web-site.xml from the previous installation, if that server dir
   * exists
   */
  boolean copySecureDBCFiles(String orgDir, String instDir, String node)
  {
    boolean status = false;

    String orgServDir = orgDir + File.separator
        + IEMCAConstants.OC4J_DBCONSOLE_SERVER_DIR;
    String instServDir = instDir + File.separator
        + IEMCAConstants.OC4J_DBCONSOLE_SERVER_DIR;
    String orgPathWSXML = orgDir + File.separator
        + IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH;
    String instPathWSXML = instDir + File.separator
        + IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH;

    status = true;

    boolean isCluster = ParamsManager.getFlag("-cluster");
    // check if the dbcontrol server dir exists, if not this is non
    // secured dbc installation or dired not created yet.
    boolean exist = false;
    // In a cluster the server directory is checked on the given node and fetched from it before
    // copying, since it may exist only there.
    if (isCluster)
    {
      exist = ClusterUtil.isDir(node, instServDir);
    }
    else
    {
      exist = (new File(instServDir)).isDirectory();
    }
    if (exist)
    {
      // fetch the old server dir from the node if in cluster
      if (isCluster)
      {
        if (ClusterUtil.copyDirFromNode(instServDir, node))
          m_logger.log(Level.CONFIG, "Successfully copied all "
              + "files under dir: " + instServDir + " from node: " + node);
        else
          m_logger.log(Level.CONFIG, "Error copying all the "
              + "files under dir: " + instServDir + " from node: " + node);
      }

      // copy directory (overwrite old files)
      try
      {
        // Files already in the new server directory are overwritten with the old ones.
        FileUtil
            .copyFile(instServDir, orgServDir, null, true);
      }
      catch (FileUtilException e)
      {
        m_logger.log(Level.CONFIG, "Failed to copy dir: " + instServDir
            + " to: " + orgServDir, e);
      }

      // fetch the old web-site.xml from the node if in cluster
      if (isCluster)
      {
        if (ClusterUtil.copyFileFromNode(node,
            instPathWSXML, instPathWSXML))
          m_logger.log(Level.CONFIG, "Successfully copied file: "
              + instPathWSXML + " from node: " + node);
        else
          m_logger.log(Level.CONFIG, "Error copying file: "
              + instPathWSXML + " from node: " + node);
      }

      // copy the secure attribute and the ssl-config section
      // into the new web-site.xml
      FileUtil.copyAttributeFromXml(instPathWSXML, orgPathWSXML,
          "web-site", "secure");
      FileUtil.copyNodeFromXml(instPathWSXML, orgPathWSXML,
          "web-site", "ssl-config");
    }

    // Always true. Copy failures above are only logged.
    return status;
  }
}
