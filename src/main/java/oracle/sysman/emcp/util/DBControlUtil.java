/*
 * Starts, stops and secures the dbconsole for one database instance or for a list of cluster
 * nodes, each paired with a SID, and checks where it is configured. Start and stop use the Windows
 * service on Windows and emctl elsewhere. The list variants first filter node/SID pairs down to
 * those whose state and OC4J directories exist locally, through getConfiguredDBCNodeSidList and
 * isDBConsoleConfigured. Stopping also stops the nmc-collector, using a database port read from
 * targets.xml. Securing runs emctl config emkey and then secure dbconsole, with the argument lists
 * built by the prepare methods and the password passed as a separate argument array; on a cluster,
 * files are pulled from each node first and pushed back afterwards.
 */
package oracle.sysman.emcp.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.emSDK.conf.Platform;
import oracle.sysman.emSDK.emd.dtd.TargetInstance;
import oracle.sysman.emcp.IEMCAConstants;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.target.TargetManager;

/**
 * All members are static and share one logger and one platform flag, which is computed once when
 * the class loads.
 */
public class DBControlUtil
{
  /**
   * Used by every method: INFO for messages from the resource bundle and CONFIG for detail lines.
   */
  private static Logger    m_logger             = EMCALogManager.getLogger();
  // 912 is the platform id of Windows
  private static boolean   onWindows            = (Platform.getCurPlatform() == 912);

  /**
   * Stops the dbconsole of one SID and then always tries to stop the nmc-collector, even when the
   * stop command failed. The value returned is only that of the stop command; the collector result
   * is ignored.
   */
  public static boolean stopOMS(String node, String sid, String oracleHome)
  {
    boolean statusOn = false;

    m_logger.log(Level.INFO, ResourceBundleManager.getString("STOP_OMS"));
    if(onWindows)
    {
      // 1 stops the service
      statusOn = PlatformInterface.serviceCommand(1, node,
                                                     sid, oracleHome);
    }
    else
    {
      String cmdArgs[] = { "stop", "dbconsole"};

      statusOn = PlatformInterface.executeEMCTL(cmdArgs, sid, oracleHome);

    }

    // stop the nmccollector process
    stopNmccollector(oracleHome, sid, node);

    return statusOn;
  }

  /**
   * Node i is paired with sids[i], so sids must have at least as many entries as nodes. If no node
   * qualifies, empty arrays go to the stop command and to stopNmccollector, which logs illegal
   * arguments and returns false; that result is ignored here.
   */
  public static boolean stopOMS(String nodes[], String sids[], String oracleHome)
  {
    boolean statusOn = false;
    ArrayList nodeList = new ArrayList();
    ArrayList sidList = new ArrayList();

    // Fills both lists in step, so index k of newNodes and newSids always names the same instance.
    getConfiguredDBCNodeSidList(nodes, sids, oracleHome,
                                               nodeList,
                                               sidList);
    String[] newNodes = new String[nodeList.size()];
    String[] newSids = new String[sidList.size()];
    nodeList.toArray(newNodes);
    sidList.toArray(newSids);

    m_logger.log(Level.INFO, ResourceBundleManager.getString("STOP_OMS"));
    if(onWindows)
    {
      statusOn = PlatformInterface.serviceCommand(1, newNodes, newSids, oracleHome);
    }
    else
    {
      String cmdArgs[] = { "stop", "dbconsole"};

      statusOn = PlatformInterface.executeEMCTL(cmdArgs, newNodes, newSids, oracleHome);
    }

    // stop the nmccollector process
    stopNmccollector(oracleHome, newNodes, newSids);
    return statusOn;
  }

  /**
   * Unlike stopOMS, starting touches no nmc-collector process; the result is the service or emctl
   * outcome alone.
   */
  public static boolean startOMS(String node, String sid, String oracleHome)
  {   
    boolean retCode = false;

    m_logger.log(Level.INFO, ResourceBundleManager.getString("START_OMS"));
    if(onWindows)
    {
      // 0 starts the service
      retCode = PlatformInterface.serviceCommand(0, node,
                                                    sid, oracleHome);
    }
    else
    {
      String cmdArgs[] = { "start", "dbconsole"};
      
      retCode = PlatformInterface.executeEMCTL(cmdArgs, sid, oracleHome);

    }

    return retCode;
  }

  /**
   * Uses the same node filtering as the multi-node stopOMS. Null or empty input leaves both lists
   * empty, so the start command receives zero-length arrays.
   */
  public static boolean startOMS(String nodes[], String sids[], String oracleHome)
  {
    boolean retCode = false;
    ArrayList nodeList = new ArrayList();
    ArrayList sidList = new ArrayList();

    getConfiguredDBCNodeSidList(nodes, sids, oracleHome,
                                               nodeList,
                                               sidList);
    String[] newNodes = new String[nodeList.size()];
    String[] newSids = new String[sidList.size()];
    nodeList.toArray(newNodes);
    sidList.toArray(newSids);

    m_logger.log(Level.INFO, ResourceBundleManager.getString("START_OMS"));
    if(onWindows)
    {
      retCode = PlatformInterface.serviceCommand(0, newNodes, newSids, oracleHome);
    }
    else
    {
      String cmdArgs[] = { "start", "dbconsole"};

      retCode = PlatformInterface.executeEMCTL(cmdArgs, newNodes, newSids, oracleHome);
    }

    return retCode;
  }

  /**
   * Runs emctl with the fixed arguments config emkey -repos for sid. cmdArgs is handed to
   * executeEMCTL separately; secureDBConsole passes a one-element array holding the password
   * there. Returns true only when executeEMCTL reports success.
   */
  public static boolean configEmkey(String sid, String oracleHome, String[] cmdArgs)
  {
    boolean retCode = false;

    ArrayList cmdArgsList = new ArrayList();
    cmdArgsList.add("config");
    cmdArgsList.add("emkey");
    cmdArgsList.add("-repos");

    String[] newArgs = new String[cmdArgsList.size()];
    cmdArgsList.toArray(newArgs);

    m_logger.log(Level.CONFIG, "Configuring emkey");
    if(!PlatformInterface.executeEMCTL(newArgs, true, sid, null, oracleHome, cmdArgs))
    {
      m_logger.log(Level.CONFIG, "Failed to configure emKey for sid: " + sid);
      retCode = false;
    }
    else
    {
      m_logger.log(Level.CONFIG, "Successfully configured emKey for sid: " + sid);
      retCode = true;
    }

    return retCode;
  }

  /**
   * Passes a null host, so the -host/-sid pair is never appended and sid has no effect on the
   * result.
   */
  public static ArrayList prepareEmkeyCmdList(String sid, String cmdArgs)
  {
    return prepareEmkeyCmdList(null, sid, cmdArgs);
  }

  /**
   * Host and sid must both be non-null to add them. For example, ("n1", "orcl", "-repos") gives
   * [config, emkey, -repos, -host, n1, -sid, orcl], while a null host gives only the first three
   * entries.
   */
  public static ArrayList prepareEmkeyCmdList(String host, String sid, String cmdArgs)
  {
    ArrayList cmdArgsList = new ArrayList();
    cmdArgsList.add("config");
    cmdArgsList.add("emkey");
    cmdArgsList.add(cmdArgs);

    if((host != null) && (sid != null))
    {
     cmdArgsList.add("-host");
     cmdArgsList.add(host);
     cmdArgsList.add("-sid");
     cmdArgsList.add(sid);
    }

    return cmdArgsList;
  }

  /**
   * No null checks, so every call yields six entries: ("n1", "orcl") gives [secure, dbconsole,
   * -host, n1, -sid, orcl].
   */
  public static ArrayList prepareSecureCmdList(String host, String sid)
  {
    ArrayList cmdArgsList = new ArrayList();
    cmdArgsList.add("secure");
    cmdArgsList.add("dbconsole");
    cmdArgsList.add("-host");
    cmdArgsList.add(host);
    cmdArgsList.add("-sid");
    cmdArgsList.add(sid);

    return cmdArgsList;
  }

  /**
   * Emkey configuration must succeed first; otherwise this returns false without running secure
   * dbconsole. After a successful secure, the OC4J http_web_site.xml is written to the log.
   */
  public static boolean secureDBConsole(String host, String sid, String oracleHome,
                                               String password)
  {
    boolean retCode = true;

    String localNode = ClusterUtil.getLocalNode();
    String dirHost = host;
    // should not use host to construct the dirs under crs env, 
    // should use local node instead
    if(ClusterUtil.isCRSHomeInstantaited(oracleHome) && 
		    (localNode != null && localNode.length() != 0))
    {
      // Only taken when the local node is known; with a null or empty local node, host is kept
      // even in a CRS home.
      dirHost = localNode;
    }

    m_logger.log(Level.INFO, ResourceBundleManager.getString("SECURE_DBC_START"));

    // The password travels as the extra argument array for both emctl calls, not as part of the
    // command list built below.
    String[] cmdArgs = {password};

    // prepare the cmd list
    // and execute
    ArrayList cmdList = prepareSecureCmdList(dirHost, sid);
    String[] newCmdArgs = new String[cmdList.size()];
    cmdList.toArray(newCmdArgs);

    if(!configEmkey(sid, oracleHome, cmdArgs))
    {
      m_logger.log(Level.WARNING, ResourceBundleManager.getString("CONFIG_EMKEY_SI_FAIL"));
      return false;
    }
    if(!PlatformInterface.executeEMCTL(newCmdArgs, true, sid, null, oracleHome, cmdArgs))
    {
      // failed to secure DBConsole, just log
      m_logger.log(Level.CONFIG, "Failed to secure dbconsole for host: " + host + " sid: " + sid);
      retCode = false;
    }
    else
    {
      // The OC4J directory is resolved with dirHost, so under a CRS home it points at the local
      // node's directory.
      String oc4JDir = FileUtil.getOC4JDir(oracleHome, dirHost, localNode, sid);

      FileUtil.printFileToLog(oc4JDir + File.separator +
                                     IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH, "After Secure DBConsole");
      retCode = true;
      m_logger.log(Level.INFO, ResourceBundleManager.getString("SUCC_SECURE_DBC"));
    }

    return retCode;
  }


  /**
   *
   * This method runs secure dbconsole on all configured nodes on RAC and cluster
   * @param password  Password to be used
   */
  public static boolean[] secureDBConsole(String nodes[],
                                               String sids[],
                                               String oracleHome,
                                               String password, String sid)
  {
    // Holds one result per node, and every entry starts false. nodes must be non-null and sids at
    // least as long, since sids[i] is read for each i. A node fails at the first step that fails:
    // pulling files, emkey, secure, or pushing files back.
    boolean[] retCode = new boolean[nodes.length];

    m_logger.log(Level.INFO, ResourceBundleManager.getString("SECURE_DBC_START"));

    String[] cmdArgs = {password};

    String theSid = sids[0];   
    String theHost = ClusterUtil.getHostName(nodes[0]);

    // local node name 
    String localNode = ClusterUtil.getLocalNode();
    
    for(int i=0 ; i < nodes.length; i++)
    {
      // do for each node
      String node = nodes[i];
      String sidOnNode = sids[i];
      m_logger.log(Level.CONFIG, "node: " + node + " sid: " + sidOnNode);
      String  nodeHost = ClusterUtil.getHostName(node);
      // State and OC4J paths are derived per node from its host name, the node name and that
      // node's own SID.
      String stateDir = FileUtil.getStateDir(oracleHome, nodeHost, 
                                             nodes[i], sids[i]);
      String oc4JDir = FileUtil.getOC4JDir(oracleHome, nodeHost, node,
                                                        sidOnNode);

      // copy certain files over from the node
      // stateDir/*.props

      //emd.properties;emoms.properties;http_web_site.xml
      String emomsPropsFile = null;
      String emdPropsFile = null;
      String webSiteXmlFile = null;
      String srcFiles [] = null;

      emomsPropsFile = stateDir + File.separator + IEMCAConstants.EMOMS_PROPS;
      emdPropsFile = stateDir + File.separator + IEMCAConstants.EMD_PROPS;
      webSiteXmlFile = oc4JDir + File.separator +
        IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH;

      ArrayList srcLst = new ArrayList();
      srcLst.add(emdPropsFile);
      srcLst.add(emomsPropsFile);
      srcLst.add(webSiteXmlFile);

      srcFiles =  new String[srcLst.size()];
      srcLst.toArray(srcFiles);

      // Pulls the node's emd.properties, emoms.properties and http_web_site.xml before any emctl
      // call. If this fails, the node is skipped and stays false.
      if(!ClusterUtil.copyFilesFromNode(srcFiles, node))
      {
        // copy failed
        m_logger.log(Level.CONFIG, "Failed to copy files " + srcLst + " from node " + node);
        retCode[i] = false;
        continue;
      }

      // try configuring emkey
      ArrayList cmdList = prepareEmkeyCmdList(node, sidOnNode, "-repos");
      String[] newCmdArgs = new String[cmdList.size()];
      cmdList.toArray(newCmdArgs);

      if(!PlatformInterface.executeEMCTL(newCmdArgs, true, sid, null, 
                                                oracleHome, cmdArgs))
      {
        m_logger.log(Level.WARNING, ResourceBundleManager.getString("CONFIG_EMKEY_RAC_FAIL", new String[]{node}));
        retCode[i] = false;
      }
      else
      {
        // prepare the cmd list
        // and execute
        cmdList = prepareSecureCmdList(node, sidOnNode);
        newCmdArgs = new String[cmdList.size()];
        cmdList.toArray(newCmdArgs);
        
        if(!PlatformInterface.executeEMCTL(newCmdArgs, true, sid, null, 
                                                  oracleHome, cmdArgs))
        {
          m_logger.log(Level.WARNING, ResourceBundleManager.getString("EM_SECURE_DBC_RAC_FAIL", new String[]{node}));
          retCode[i] = false;
        }
        else
        {
            FileUtil.printFileToLog(webSiteXmlFile, "After Secure DBConsole");

            // need to copy all the files outlined in the dependency
            // to the node

            String sysManServerDir = stateDir + 
              File.separator + IEMCAConstants.SYSMAN_SERVER_DIR;
            String oc4jServerDir = oc4JDir + File.separator + IEMCAConstants.OC4J_SERVER_DIR_RELATIVE_PATH;

            String b64Cert = stateDir + File.separator + IEMCAConstants.B64_LOCAL_CERTIFICATE;
            String b64InternetCert = stateDir + File.separator +
              IEMCAConstants.B64_INTERNET_CERTIFICATE;
            String wallet = stateDir + File.separator + IEMCAConstants.EWALLET;
            String repoConn = stateDir + File.separator + IEMCAConstants.REPO_CONN;
            String keyStore = oc4JDir + File.separator + IEMCAConstants.KEYSTORE_RELATIVE_PATH;
            String emkeyOraFile = stateDir + File.separator + IEMCAConstants.EMKEY_ORA;

            // Pushes back the three pulled files plus six further paths under the node's state and
            // OC4J directories, nine paths in all.
            ArrayList filesLst = new ArrayList();
            filesLst.add(emdPropsFile);
            filesLst.add(emomsPropsFile);
            filesLst.add(webSiteXmlFile);

            filesLst.add(b64Cert);
            filesLst.add(b64InternetCert);
            filesLst.add(wallet);
            filesLst.add(repoConn);
            filesLst.add(keyStore);
            filesLst.add(emkeyOraFile);

            String[] filesToCopy = new String[filesLst.size()];
            filesLst.toArray(filesToCopy);

            // A failure to create either target directory is only logged; the copy below still
            // runs and decides the node's result.
            if(!ClusterUtil.createDirOnNode(oc4jServerDir, node))
            {
              m_logger.log(Level.CONFIG, "Failed to create directory " + oc4jServerDir +
                               " on node " + node);
            }

            if(!ClusterUtil.createDirOnNode(sysManServerDir, node))
            {
              m_logger.log(Level.CONFIG, "Failed to create directory " + sysManServerDir +
                               " on node " + node);
            }

            m_logger.log(Level.CONFIG, "Copying files: " + filesLst + " to node: " + node);
            if(!ClusterUtil.copyFilesToCluster(filesToCopy,
                                                   new String[]{node}))
            {
              m_logger.log(Level.CONFIG, "Failed to copy files " + filesLst + " to node " + node);
              retCode[i] = false;
            }
            else
            {
              m_logger.log(Level.CONFIG, "Successfully secured dbconsole for node: " +
                               node + " sid: " + sidOnNode);
              // The only place where a node's entry becomes true.
              retCode[i] = true;
            }

        }
      }
    }

    // check if all nodes pass
    int j = 0;
    for (j=0; j<retCode.length; j++)
    {
      if(retCode[j] == false)
      {
        // present the results to the calling client
        return retCode;
      }
    }

    return retCode;
  }

  /**
   * Determines if any of the Db consoles have been configured
   * for the passed SIDs
   */
  public static boolean isAnyDBConsoleConfigured(String[] sids, String host,
                                                        String node,
                                                        String oracleHome)
  {
    // Returns at the first configured SID; a null or empty sids array yields false.
    boolean retCode = false;

    if(sids == null)
    {
      return retCode;
    }

    for(int i=0; i<sids.length; ++i )
    {
      if(isDBConsoleConfigured(sids[i], host, node, oracleHome))
      {
        retCode = true;
        break;
      }
    }

    return retCode;
  }

  /**
   * is DBConsole provisioined for this node
   */
  public static boolean isDBConsoleConfigured
    (String sid, String host, String node, String oracleHome)
  {
    // Both the state directory and the OC4J directory must exist on the local file system; only
    // existence is checked, not contents.
    boolean retCode = false;

    File stateDir = new File(FileUtil.getStateDir(oracleHome, host, node, sid));
    File oc4JDir = new File(FileUtil.getOC4JDir(oracleHome, host, node, sid));


    retCode = (stateDir.exists() && oc4JDir.exists());
    m_logger.log(Level.CONFIG, "Sid: " + sid + " Host: " +
                     host + " Node: " + node + " OH: " + oracleHome + " isDBC: " +
                     retCode);

    return retCode;
  }


  /**
  * Strip the end of the repository URL
  * So that the repository URL could be used directly to
  * talk to
  *
  *  http://host.example:4540/em/upload -> http://host.example:4540/em
  *
  * @param reposProps Properties
  */
  public static String getRepositoryURL(Properties reposProps)
  {
    // A null Properties, or one without REPOSITORY_URL, gives "" rather than null.
    if(reposProps == null || reposProps.getProperty("REPOSITORY_URL") == null)
      return "";

    String reposUrl =
      reposProps.getProperty(
                                            "REPOSITORY_URL");

    int last = reposUrl.lastIndexOf("em");
    if(last == -1)
      return reposUrl;

    reposUrl = reposUrl.substring(0, last + "em".length());

    return reposUrl;
  }
  
  /**
   * Contruct the repository url from the passed host and port
   * @param base directory holding the emd properties template
   * @param host
   * @param port
   * @return the repository url, or null if it can't be built
   */
  public static String createReposUrl(String base, String host, String port)
  {
      // Reads REPOSITORY_URL from the EMD_PROPS file with ".emca" appended, under base. Null is
      // returned when getProperties yields null or the key is missing or empty.
      String retCode = null;
      
      Properties emdPropFile = FileUtil.getProperties(base + File.separator + IEMCAConstants.EMD_PROPS
              + ".emca"); 
      if(emdPropFile == null)
      {
          return null;
      }

      // construct the URL
      retCode = emdPropFile.getProperty("REPOSITORY_URL");
      if(retCode == null || retCode.length() == 0)
      {
          return null;
      }

      // replaceAll treats each placeholder as a regular expression and host and port as
      // replacement strings, so a '$' or '\' in them is interpreted by the regex engine. Every
      // occurrence of each placeholder is replaced.
      retCode = retCode.replaceAll("%EM_REPOS_HOST%", host);
      retCode = retCode.replaceAll("%EM_UPLOAD_PORT%", port);

      return retCode;
  }

  /**
   * returns a list of nodes for which dbconsole is cnofigured
   * Caller is responsible for allocating memory for list structures
   */
  public static void getConfiguredDBCNodeSidList(String nodes[],
                                                        String sids[],
                                                        String oracleHome,
                                                        ArrayList nodeList,
                                                        ArrayList sidList)
  {
    // check for null values
    if( (nodes == null || nodes.length == 0) || (sids == null || sids.length == 0) ||
        nodeList == null || sidList == null ||
        oracleHome == null || oracleHome.length() == 0)
    {
      // Returns without touching the lists on any missing input, so callers see empty results
      // rather than an exception. sids must have at least nodes.length entries, since sids[i] is
      // read for each node.
      return;
    }

    // call isDBConsoleConfigured if config --> add to configured Lst
    for(int i=0; i<nodes.length; ++i)
    {
      // Looks up the host name first, because isDBConsoleConfigured builds its paths from host,
      // node and SID together.
      String hostName = ClusterUtil.getHostName(nodes[i]);
      if(isDBConsoleConfigured(sids[i], hostName, nodes[i], oracleHome))
      {
        nodeList.add(nodes[i]);
        sidList.add(sids[i]);
      }
    }
  }


  /**
   * The state directory is built with node in the host position and the local node in the node
   * position. The port comes from the first oracle_database target only; with no targets it stays
   * null and is still passed to executeSgastop.
   */
  static boolean stopNmccollector(String oracleHome, String sid, String node)
  {
    boolean retCode = false;
    String state = FileUtil.getStateDir(oracleHome, node,
                                               ClusterUtil.getLocalNode(), sid);
    TargetInstance[] dbTargets =
      TargetManager.listTargets(state, "oracle_database");

    // get the port from targets.xml
  String foundPort = null;
    if((dbTargets != null) && dbTargets.length > 0 )
    {
      // assuming there is only one target
      foundPort = dbTargets[0].getProperty("Port");
    }

    // execute nmccollector_stop
    if(PlatformInterface.executeSgastop(oracleHome, node, sid, foundPort))
    {
      m_logger.log(Level.CONFIG, "Successfully stopped nmc-collector process");
      retCode = true;
    }
    else
    {
      m_logger.log(Level.CONFIG, "Failed to stop nmc-collector process");
      retCode = false;
    }

    return retCode;
  }

  /**
   * Skips each node without a targets.xml; for the others, the file is copied to the same local
   * path and read. Every oracle_database target with a non-empty SID becomes a node/SID pair, and
   * the first non-empty Port seen on any node is used for the whole stop.
   */
  static boolean stopNmccollector(String oracleHome, String nodes[], String[] sids)
  {
    boolean retCode = false;
    String foundPort = null;

    // check for null values
    if( (nodes == null || nodes.length == 0) || (sids == null || sids.length == 0))
    {
      m_logger.log(Level.CONFIG, "Illegal arguments: ");
      return false;
    }

    TargetInstance[] dbTargets = null;

    ArrayList nodeList = new ArrayList();
    ArrayList sidList = new ArrayList();

    for(int i=0; i < nodes.length; i++)
    {
      // read the targets.xml
    String state = FileUtil.getStateDir(oracleHome, 
                                                 ClusterUtil.getHostName(nodes[i]), nodes[i], sids[i]);

      String targetXmlFile = state + File.separator + IEMCAConstants.TARGETS_XML;
      if(!ClusterUtil.isFile(nodes[i], targetXmlFile))
      {
        m_logger.log(Level.CONFIG, "File: " + targetXmlFile + " not found on node: " + nodes[i]);
        // move on to the next node
        continue;
      }
      else
      {
        // Copies the node's targets.xml to the same path, under the state directory that
        // listTargets is given next.
        ClusterUtil.copyFileFromNode(nodes[i], targetXmlFile,
                                          targetXmlFile);          
      }
      dbTargets =
        TargetManager.listTargets(state, "oracle_database");

      // get the sid from targets.xml
      if((dbTargets != null) && dbTargets.length > 0 )
      {
        // A node with two database targets contributes two pairs: node n1 with SIDs a and b gives
        // nodeList [n1, n1] and sidList [a, b].
        for(int j =0; j<dbTargets.length; j++)
        {
          String dbSid = dbTargets[j].getProperty
            ("SID");

          // Once a port is found, later targets on any node never replace it.
          if(foundPort == null || foundPort.length() == 0)
          {
            foundPort = dbTargets[j].getProperty
              ("Port");
          }

          if(dbSid != null && dbSid.length() > 0)
          {
            nodeList.add(nodes[i]);
            sidList.add(dbSid);
          }
          else
          {
            m_logger.log(Level.CONFIG, "Invalid tgt: " + dbTargets[j].getName());
          }
        }
      }
    }

    // When no pair was found, the original nodes and sids are passed on unchanged rather than as
    // empty arrays.
    if(nodeList.size() > 0)
    {
      m_logger.log(Level.CONFIG, "New nodeList: " +
                 nodeList.toString() +
                 " sidList: " +
                 sidList.toString());
      nodes = new String[nodeList.size()];
      sids = new String[sidList.size()];
      nodeList.toArray(nodes);
      sidList.toArray(sids);
    }
    // execute nmccollector_stop
    if(PlatformInterface.executeSgastop(oracleHome, nodes, sids, foundPort))
    {
      m_logger.log(Level.CONFIG, "Successfully stopped nmc-collector process");
      retCode = true;
    }
    else
    {
      m_logger.log(Level.CONFIG, "Failed to stop nmc-collector process");
      retCode = false;
    }

    return retCode;
  }
}
