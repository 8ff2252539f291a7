/*
 * Drives the EM agent configuration for a database home. invoke reads mode flags from
 * ParamsManager and runs one perform* routine: delete-instance, add-instance, deconfig, config,
 * reconfig, upgrade, restore or update-targets. Most routines follow the same path. They collect
 * parallel node and SID lists from ParamsManager and turn each pair into a state directory with
 * FileUtil.getStateDir. They rewrite emd.properties and targets.xml there, copy the result across
 * the cluster, and register or unregister the instance with central agents.
 * TargetManager.setEMHomeProp selects which state directory TargetInstaller edits, and every such
 * selection is paired with restoreEMHomeProp in a finally block. getExistingConfiguration writes
 * values back into ParamsManager that later steps read. Agent reloads that cannot run on a cluster
 * node are collected in warnProps and reported at the end of invoke as a warning
 * EMConfigException.
 */
package oracle.sysman.emcp;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emSDK.conf.Platform;
import oracle.sysman.emSDK.conf.TargetInstaller;
import oracle.sysman.emSDK.emd.dtd.TargetInstance;
import oracle.sysman.emSDK.emd.dtd.TargetProperties;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.exception.FileUtilException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.target.ListenerTargetDiscovery;
import oracle.sysman.emcp.target.TargetDiscovery;
import oracle.sysman.emcp.target.TargetManager;
import oracle.sysman.emcp.util.CentralAgentUtil;
import oracle.sysman.emcp.util.ClusterUtil;
import oracle.sysman.emcp.util.DBControlUtil;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.FileUtil;
import oracle.sysman.emcp.util.GeneralUtil;
import oracle.sysman.emcp.util.MergeUtil;
import oracle.sysman.emcp.util.OUIInventoryUtil;
import oracle.sysman.emcp.util.PlatformInterface;
import oracle.sysman.emcp.util.PortManager;

/**
 * Instance fields hold state that one invoke run builds up. Nothing in this class clears
 * raiseWarnExcep or warnProps once they are set, so reusing an instance carries earlier warnings
 * forward. use102tgt is also kept between calls unless getExistingConfiguration or updateTargets
 * assigns it again.
 */
public class EMAgentConfig {
	
	/**
	 * One shared logger for the whole class. Most progress and failure detail goes to CONFIG
	 * level, and only hard failures use SEVERE or WARNING.
	 */
	private static Logger m_logger = EMCALogManager.getLogger();	
	
	/**
	 * Computed once at class load by comparing the current platform code. It decides whether a
	 * failed central-agent registration in cluster mode is fatal. It also decides whether a
	 * cluster reload or target deletion can be sent to a remote node, and whether oraInst.loc is
	 * copied into a state dir.
	 */
	private static boolean onWindows = 
			(Platform.getCurPlatform() == 912)?true:false;
	
	/**
	 * Line separator used only to build the multi-line warning text in reloadAgentWarnMsg.
	 */
	private static String ls = System.getProperty("line.separator");	
	
	//set when a warning exception has to be raised at the end of invoke
	private boolean raiseWarnExcep = false;
	
	//this accumulates host and warn msgs that are passed down to
	//framework while throwing exceptions
	private Properties warnProps = new Properties();
	
	// set if the rac_database target is created with an associated target
	// instance of type 'rac_instance' (10.2 targets format) instead of
	// carrying the monitoring properties itself
	private boolean use102tgt = false;
	
	/**
	 * The constructor stores nothing. Every routine reads its inputs from the static
	 * ParamsManager, so that store must be filled before invoke is called.
	 */
	public EMAgentConfig() {
		this(null);
	}
	
	public EMAgentConfig(Object parameters) {

}
	
	/**
	 * Returns the expected weight of this task.
	 * 
	 * @return int - expected completion time
	 */
	
	public int getWeight() {
		return 0;// dummy value
	}
	
	
	
	/**
	 * Prepares this class for a possible task abort.
	 */
	public void abort() {}
	
	
	/**
	 * Invokes the EM agent configuration tasks.
	 * 
	 * @return boolean - true if EM CA is succesful
	 */
	
	public boolean invoke() throws Exception {
		// Delegates to the four-argument overload. The mode comes from ParamsManager flags, not
		// from these arguments.
		return invoke(null,0,0,null);
	}
	
	
	/**
	 * Performs the agent configuration selected by the mode flags.
	 * Raises an EMConfigException carrying the collected warnings if
	 * agents could not be reloaded.
	 * 
	 * @return boolean - true if all the tasks executed successfully
	 */
	public boolean invoke(String userName, int passwd, int permFlag, String dbfile)
			throws Exception {
		//log the metrics msgs
		EMCALogManager.logMetrics("EM Agent Configuration START");
		// The flags are tested in a fixed priority order and only the first one that is set runs.
		// For example, if both -deleteInst and -config are set, only the delete-instance path
		// runs. Some routines call others themselves: delete-instance may run add-instance, and
		// config, deconfig, upgrade and restore may run performUpdateTargets.
		if (ParamsManager.getFlag("-deleteInst")) {
			performDeleteInstConfiguration();
		}
		else if (ParamsManager.getFlag("-addInst")) {
			performAddInstConfiguration();
		}
		else if (ParamsManager.getFlag("-deconfig")) {
			performDeconfiguration();
		}
		else if (ParamsManager.getFlag("-config")) {
			performConfiguration();
		}
		else if (ParamsManager.getFlag("-reconfig")) {
			performReconfiguration();
		}
		else if (ParamsManager.getFlag("-upgrade")) {
			performUpgrade();
		}
		else if (ParamsManager.getFlag("-restore")) {
			performRestore();
		}
		else if (ParamsManager.getFlag("-updateTargets")) {
			performUpdateTargets();
		}
				
		//log the metrics msgs
		EMCALogManager.logMetrics("EM Agent Configuration END");
		//if raiseWarnExcep flag is set, then raise the exceptions
		if (raiseWarnExcep) {
			// Reached only after the selected routine has finished. All file changes stay in
			// place, and the exception only reports agents that still need a manual reload. Its
			// text comes from reloadAgentWarnMsg, and the flag is passed as true, so the caller
			// gets an exception instead of the true return value.
			throw new EMConfigException(reloadAgentWarnMsg(), raiseWarnExcep);
		}
		// Every failure inside the perform* routines is raised as an EMConfigException or logged
		// and swallowed, so this method never returns false.
		return true;
	}
	
	
	/**
	 * Adds EM configuration for one cluster instance. It reloads the existing values from
	 * targets.xml, copies the existing state dirs to the new node, and unregisters the instance
	 * from central agents. It then rewrites the config files, registers again, and can add a rac
	 * instance target and reload the agent that now holds it.
	 */
	void performAddInstConfiguration() throws EMConfigException {
		boolean dbControl = ParamsManager.getFlag("dbcontrol");
		boolean centralAgent = ParamsManager.getFlag("centralAgent");	
		boolean addRacInstTargetMode = ParamsManager.getFlag("ADD_RAC_INST_TARGET_MODE");
		//check if configuration required
		if (!(dbControl ||centralAgent || addRacInstTargetMode)) {
			m_logger.log(Level.CONFIG, "No Configuration specified.");
			return;
		}
		
		
		
		//get oracle home
		String oracleHome = null;
			
		String agentHost = ParamsManager.getLocalHost();
			
		oracleHome = ParamsManager.getParam("EM_HOME");
						
		String node = ParamsManager.getParam("MODIFY_NODE");
		String sid = ParamsManager.getParam("MODIFY_SID");
		// In delete-instance mode the instance to add comes from the DEL_ADD_INST_* params instead
		// of MODIFY_*. instantiateEMConfigFiles makes the same switch when it picks the single
		// node to deploy.
		if (ParamsManager.getFlag("-deleteInstMode")) {
			//get the node name from DEL_ADD_INST_NODE
			node = ParamsManager.getParam("DEL_ADD_INST_NODE");
			sid = ParamsManager.getParam("DEL_ADD_INST_SID");
		}
		// Resolves the instance name in cluster mode for the chosen SID. It is used only as the
		// key for looking up central agent homes.
		String instNSid = ParamsManager.getLocalSID(true, sid);
		String nodeName = ClusterUtil.getHostName(node);
			
		// Must run before any file is touched. It fills ParamsManager with PORT, DBSNMP_PWD,
		// CLUSTER_NAME, SERVICE_NAME and GLOBAL_DB_UNIQUE_NAME, which updateTargets and
		// addRacInstTarget read later. A failure aborts with a node-update error.
		if (!getExistingConfiguration(oracleHome)) {
			m_logger.log(Level.SEVERE, ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_VALUES"));
			String errMsg = ResourceBundleManager.getString("ERROR_UPDATE_NODE", new String[] {node});
			throw new EMConfigException(errMsg);
		}

		String[] newNodeList = ParamsManager.getNodeList();// new node list
		String[] newSidList = ParamsManager.getSIDList();
		
		// When several RAC instances share the node, the per-node copy of existing state dirs is
		// skipped.
		if (!ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES")) {
		//Copy dirs from existing nodes to new node
		m_logger.log(Level.CONFIG, "Copying existing state dirs to new node");
		// newNodeList and newSidList are read as parallel arrays, so index i pairs a node with its
		// SID and both lists must have the same length.
		for (int i =0; i < newNodeList.length; i++) {
			String emStateDir = FileUtil.getStateDir(oracleHome, ClusterUtil.getHostName(newNodeList[i]), newNodeList[i], newSidList[i]);
			File file = new File(emStateDir);
			// Only state dirs that exist on this machine are copied to the target node; missing
			// ones are logged and skipped.
			if (!file.exists()) {
				m_logger.log(Level.CONFIG, emStateDir + " does not exist.");
				continue;
			}
			//copy all the dirs to new node
			ClusterUtil.copyDirs(emStateDir, node, newNodeList);
			
		}
		}
		String[] unregisteredHomes = null;
		if (centralAgent) {
			//get central agent homes
			String instName = instNSid;
			String masterNode = ClusterUtil.getLocalNode();
			String masterHost = agentHost;
			String[] centralAgtHomes = CentralAgentUtil.getCentralAgtHomes(instName, masterHost, masterNode, oracleHome);
			// Only the node/SID pair being added is unregistered, because its configuration is
			// about to be rewritten. The homes returned here are the ones registered again after
			// the update.
			unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, new String[] {node}, new String[] {sid}, oracleHome );
			if (unregisteredHomes != null && unregisteredHomes.length != 0) {
				m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_UNREGISTER_CENTRAL_AGENT"));
				
			}
			else {
				m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_UNREGISTER_CENTRAL_AGENT"));
				// When unregistration reports nothing, every central home found is used for the
				// later registration, so that step still runs against all of them.
				unregisteredHomes = centralAgtHomes;
			}
		} 
		
		
		
			
		//update configuration
		try {
			// Running only in add-rac-inst-target mode skips the config file rewrite and goes
			// straight to the target edit below.
			if (dbControl || centralAgent) {
				//update config files to EM_HOME
				updateAgentConfigFiles();
			}
			
		} catch (EMConfigException e) {
			// The original message is only logged. The caller receives a generic node-update error
			// that names MODIFY_NODE.
			m_logger.log(Level.SEVERE, e.getLocalizedMessage());
			String errMsg = ResourceBundleManager.getString("ERROR_UPDATE_NODE", new String[] {ParamsManager.getParam("MODIFY_NODE")});
			throw new EMConfigException(errMsg);
		}
		
		//register with unregistered homes
		
		if (centralAgent) {
			// In this mode a failed or impossible re-registration is only a warning, unlike
			// performConfiguration, which can throw.
			if (unregisteredHomes != null && unregisteredHomes.length != 0) {
			if (!CentralAgentUtil.registerWithCentralAgents(unregisteredHomes, new String[] {node}, new String[] {sid}, oracleHome)) {
				
				m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REGISTER_CENTRAL_AGENT"));
			}
			else {
				m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_REGISTER_CENTRAL_AGENT"));
			}
			}
			else {
				m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REGISTER_CENTRAL_AGENT"));
			}
		}
		//add rac inst target 
		if (addRacInstTargetMode) {
			
			// addRacInstTarget returns the SID whose state dir received the target. It returns
			// null when no dbcontrol SID is configured on the node or when the target edit threw.
			String existingSid = addRacInstTarget(oracleHome, node, sid);
			if (existingSid == null) {
					String errMsg = ResourceBundleManager.getString("ERROR_UPDATE_NODE", new String[] {ParamsManager.getParam("MODIFY_NODE")});
					throw new EMConfigException(errMsg);
			}
			
			// The agent of the state dir that now holds the target is reloaded on that node. In
			// cluster mode on Windows a remote node cannot be reloaded; it is queued as a warning
			// and invoke ends with the warning exception.
			reloadAgent(oracleHome, FileUtil.getStateDir(oracleHome, nodeName, node, existingSid), node);
			m_logger.log(Level.CONFIG, "Successfully added tgt for inst: " + sid + " node: " + node);
		}
		
	}
	
	
	
	/**
	 * Repoints the targets of every agent home listed in the inventory for ORACLE_HOME. In cluster
	 * mode it walks a node list and uses the node-aware upgradeTargetInOracleHome. Otherwise it
	 * uses the local overload. Homes that are missing or fail are logged and skipped, and the
	 * method never throws.
	 */
	void performUpdateTargets() {
		String emHome = ParamsManager.getParam("ORACLE_HOME");
		if (ParamsManager.getFlag("-cluster")) {
			String[] nodeList = null;
			// The node list depends on which component is being handled, with db taking priority
			// over asm, asm over lsnr, and the home's node list as the default.
			if (ParamsManager.getFlag("db")) {
				String[] dbNodeList = ParamsManager.getDBNodeList();
				// The de-duplicated list is used. If removeDuplicates returns null, the original
				// DB node list is kept so the loop still has nodes.
				nodeList = GeneralUtil.removeDuplicates(dbNodeList);
				if (nodeList == null) {
					nodeList = dbNodeList;
				}
			}
			else if (ParamsManager.getFlag("asm")) {
				nodeList = ParamsManager.getASMNodeList();
			}
			else if (ParamsManager.getFlag("lsnr")) {
				nodeList = ParamsManager.getLsnrNodeList();
				// A listener run with no listener node list falls back to the node list of the
				// Oracle home.
				if (nodeList == null || nodeList.length == 0) {
					m_logger.log(Level.CONFIG, "Listener nodelist not set. Using the nodeList associated with the oracleHome");
					nodeList = ParamsManager.getOHNodeList();
				}
			}
			else {
				nodeList = ParamsManager.getOHNodeList();
			}
			
			/*
			 *get the list of all agent homes to be updated 
			 *and call upgradeTargetInOracleHome for each agent home
			 */
    		for (int i = 0; i < nodeList.length; i++) {
				// Agent homes are looked up in the inventory for each node. A null or empty result
				// only skips that node.
				List agtHomes = OUIInventoryUtil.getAllAgentHomeLocCluster(emHome, nodeList[i], "10.1.0.2.0");
				
				if (agtHomes == null || agtHomes.size() == 0) {
					m_logger.log( Level.CONFIG, new StringBuffer().append("Unable to get agentHomes on node: ").append(nodeList [i]).toString());
					continue;
				}
				for (Iterator iter = agtHomes.iterator(); iter.hasNext();) {
					String agtHome = (String)iter.next();
					
					// A home that is not a directory on the node is skipped. Only real directories
					// go on to the node-aware target update.
					if (ClusterUtil.isDir(nodeList[i], agtHome)) {
						ClusterUtil.isShared(agtHome,nodeList,true);
						upgradeTargetInOracleHome(agtHome,nodeList[i]);
					}
					else {
						m_logger.log(Level.CONFIG, new StringBuffer().append("Agent Home: ").append(agtHome).append(" is not a valid oracleHome.").toString());
						continue;
					}
				}
    		}
			
		}
		else {
			// In non-cluster mode an empty inventory result ends the method with nothing changed.
			List agtHomeList  = OUIInventoryUtil.getAllAgentHomeLoc(emHome, "10.1.0.2.0");
			if (agtHomeList == null || agtHomeList.size() == 0) {
				return;
			}
			for (Iterator iter = agtHomeList.iterator(); iter.hasNext();) {
				String agtHome = (String)iter.next();
				// An invalid home is skipped, and a failed update is only logged so the remaining
				// homes are still processed.
				boolean validHome = ParamsManager.checkValidOracleHome(agtHome);
				if (!validHome) {
					m_logger.log(Level.CONFIG, new StringBuffer().append("Agent Home: ").append(agtHome).append(" is not a valid oracleHome.").toString());
					continue;
				}
				else {
				if (!upgradeTargetInOracleHome(agtHome)) {
					m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_UPGRADE_EM_CONFIG"));
				}
				}
			}
		}
	}
	
	
	/**
	 * Reverses an upgrade. It repoints targets first, then registers the instance with central
	 * agents again under SRC_OH and unregisters it from EM_HOME, and last deletes the state dirs
	 * that the upgrade created in EM_HOME.
	 */
	void performRestore() throws EMConfigException {

		// Runs before the state dirs are removed. In restore mode updateTargetInHome passes SRC_OH
		// as DB_OH, so targets point back at the source home.
		performUpdateTargets();
		
		
		String oracleHome = null;
		String instName = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"));
		String masterHost = ParamsManager.getLocalHost();
		String[] centralAgtHomes = null;
		oracleHome = ParamsManager.getParam("ORACLE_HOME"); 
		// The lookup is guarded by the same three flags as the registration block below, so the
		// homes are always fetched before that block uses them.
		if (ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") &&
				ParamsManager.getFlag("centralAgent") && 
				ParamsManager.getFlag("db")) {
			centralAgtHomes = CentralAgentUtil.getCentralAgtHomes(instName, masterHost, ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster")), oracleHome);
		}
		
		
		//register with the old central agents
		if (ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") && ParamsManager.getFlag("centralAgent")
		 && ParamsManager.getFlag("db")) {
			// Registration uses SRC_OH so the central agents monitor the source home again.
			String tmpEmHome = ParamsManager.getParam("SRC_OH");
			
			if (ParamsManager.getFlag("-cluster")) {
				if (!CentralAgentUtil.registerWithCentralAgents(centralAgtHomes, ParamsManager.getNodeList(), ParamsManager.getSIDList(), tmpEmHome)) {
					String errMsg = ResourceBundleManager.getString("ERROR_CENTRAL_SETUP");
					
					m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REGISTER_CENTRAL_AGENT"));
					// fail only when not on windows
					if (!onWindows) {
					throw new EMConfigException(errMsg);
					}
				}
				else {
					m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_REGISTER_CENTRAL_AGENT"));
				}
			}
			else {
				if (!CentralAgentUtil.registerWithCentralAgents(centralAgtHomes, instName,tmpEmHome )) {
					String errMsg = ResourceBundleManager.getString("ERROR_CENTRAL_SETUP");
					m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REGISTER_CENTRAL_AGENT"));
					throw new EMConfigException(errMsg);
				}
			}
			// Unregistering EM_HOME is done after registering SRC_OH, and a failure here is only a
			// warning.
			String[] unregisteredHomes = null;
			
			//unregister from the new oracle home
			if (ParamsManager.getFlag("-cluster")) {
				unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, ParamsManager.getNodeList(), ParamsManager.getSIDList(), ParamsManager.getParam("EM_HOME"));
			}
			else {
				unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, instName, ParamsManager.getParam("EM_HOME"));
			}
			if (unregisteredHomes != null && unregisteredHomes.length != 0) {
				m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_UNREGISTER_CENTRAL_AGENT"));
			}
			else {
				m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_UNREGISTER_CENTRAL_AGENT"));
			}
		}	
		
		// remove state dirs
		if (ParamsManager.getFlag("db")) {
			if (!deleteEMConfigFiles()) {
				String errMsg = null;
				errMsg = ResourceBundleManager.getString("ERROR_RESTORE_EM_CONFIG");
				m_logger.log(Level.SEVERE, errMsg);
				throw new EMConfigException(errMsg);
			}
			m_logger.log(Level.CONFIG, "Deletion of state directories successful");
		}
	}
	
	
	/**
	 * Moves agent configuration from SRC_OH to EM_HOME. It reads the central agent homes and
	 * existing dbcontrol values from the source. On an in-place upgrade it renames each source
	 * state dir to a .upgrade backup. It then deploys, migrates, merges and fixes the time zone,
	 * moves the central-agent registration to the new home, and finally repoints targets.
	 */
	void performUpgrade() throws EMConfigException {
		String instName = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"));
		
		String masterHost = ParamsManager.getLocalHost();
		String tmpEmHome = ParamsManager.getParam("SRC_OH");


		String[] centralAgtHomes = null;
		if (ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") &&
				ParamsManager.getFlag("centralAgent") && 
				ParamsManager.getFlag("db")) {
			// The central homes are read from the source home before anything changes, because
			// later the registration moves from SRC_OH to EM_HOME.
			centralAgtHomes = CentralAgentUtil.getCentralAgtHomes(instName, masterHost, ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster")), tmpEmHome);
		}
		
		
		if (ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED")) {
			//get existing configuration for dbconsole
			if (!getExistingConfiguration(tmpEmHome)) {
				m_logger.log(Level.SEVERE, ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_VALUES"));
				String errMsg = ResourceBundleManager.getString("ERROR_UPGRADE_EM_CONFIG");
				throw new EMConfigException(errMsg);
			}
		}
		
		if (ParamsManager.getFlag("db")) {
			String errMsg = null;
			//check for in-place upgrade
			if (ParamsManager.isInPlaceUpgrade()) {
				// rename existing state dirs
		String[] nodeList = null;
		String[] sidList = null;
		boolean renameError = false;
		// In non-cluster mode one-element lists hold the local host and SID, so the same loop
		// serves both cases.
		if (ParamsManager.getFlag("-cluster")) {
			nodeList = ParamsManager.getNodeList();
			sidList = ParamsManager.getSIDList();
		}
		else {
			nodeList = new String[1];
			nodeList[0] = masterHost;
			sidList = new String[1];
			sidList[0] = instName;
		}
		
			for (int i = 0 ; i < nodeList.length; i++) {
				String hostNameFromNodeName = null;
				String tempNodeName = null;
				// In cluster mode the list holds node names and the host is derived from each. In
				// non-cluster mode the list holds the host and the node comes from
				// getLocalNode(false).
				if (ParamsManager.getFlag("-cluster")) {
					hostNameFromNodeName = ClusterUtil.getHostName(nodeList[i]);
					tempNodeName = nodeList[i];
				}
				else {
					hostNameFromNodeName = nodeList[i];
					tempNodeName = ClusterUtil.getLocalNode(false);
				}
				String stateDir = FileUtil.getStateDir(tmpEmHome, hostNameFromNodeName, tempNodeName, sidList[i]);
				String stateDirUpgrade = new StringBuffer().append(stateDir).append(".upgrade").toString();
				if (ParamsManager.getFlag("-cluster")) {
					//cluster
					
					//check if shared
					if (ClusterUtil.isShared(stateDir, nodeList, true)) {
						if (!FileUtil.rename(stateDir, stateDirUpgrade)) {
							renameError = true;
						}
					}
					else {
						// Failing to remove a stale backup is only logged. Only a failed move sets
						// renameError.
						if (!ClusterUtil.removeDirsFromCluster(stateDirUpgrade, nodeList)) {
							m_logger.log(Level.CONFIG, new StringBuffer().append(" Unable to delete directory ").append(stateDirUpgrade).append(" from the cluster").toString());
						}
						if (!ClusterUtil.moveFileOnNodes(nodeList, stateDir, stateDirUpgrade)) {
							renameError = true;
						}
					}
				}
				else {
					//non cluster
					if (!FileUtil.rename(stateDir, stateDirUpgrade)) {
						renameError = true;
					}
					else {
						m_logger.log(Level.CONFIG, new StringBuffer().append(" Successfully moved directory ").append(stateDir).append(" to ").append(stateDirUpgrade).toString());
					}
				}
				
				// renameError is never reset and is checked after every node, so the first failure
				// aborts with that node's state dir named in BACKUP_ERROR.
				if (renameError) {
					errMsg = ResourceBundleManager.getString("BACKUP_ERROR", new String[] {stateDir});
					throw new EMConfigException(errMsg);
				}
				
			}
			}
			
			// The order matters. upgradeAgentConfigFiles creates and migrates the new state dirs,
			// mergePropsFiles then merges the source properties into those files, and
			// updatePropsFile adjusts the time zone and copies the dirs to the cluster. Merging
			// first would write into files that do not exist yet.
			if (!upgradeAgentConfigFiles()) {
				errMsg = ResourceBundleManager.getString("ERROR_UPGRADE_EM_CONFIG");
				throw new EMConfigException(errMsg);
			}
			
			m_logger.log(Level.CONFIG, "Successfully upgraded agent config files");
			
			//merge the emd.properties and emoms.properties
			if (!mergePropsFiles()) {
				String errMsg1 = ResourceBundleManager.getString("ERROR_MERGING_FILES");
				throw new EMConfigException(errMsg1);
			}
			m_logger.log(Level.CONFIG, "Successfully merged the config files.");
			
			//update emd props file
			if (!updatePropsFile()) {
				String eMsg = ResourceBundleManager.getString("ERROR_UPDATE_AGENT_CONFIG_FILES");
				throw new EMConfigException(eMsg);
			}
			
		}
		
		// register with central agents listed
		if (ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") && ParamsManager.getFlag("centralAgent") && ParamsManager.getFlag("db")) {
			// Registers the instance with the saved central homes, this time under EM_HOME.
			String emHome = ParamsManager.getParam("EM_HOME");
			
			
			if (ParamsManager.getFlag("-cluster")) {
				if (!CentralAgentUtil.registerWithCentralAgents(centralAgtHomes, ParamsManager.getNodeList(), ParamsManager.getSIDList(), emHome)) {
					String errMsg = ResourceBundleManager.getString("ERROR_CENTRAL_SETUP");
					
					m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REGISTER_CENTRAL_AGENT"));
					// fail only when not on windows
					if (!onWindows) {
					throw new EMConfigException(errMsg);
					}
				}
				else {
					m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_REGISTER_CENTRAL_AGENT"));
				}
			}
			else {
				if (!CentralAgentUtil.registerWithCentralAgents(centralAgtHomes, instName,emHome )) {
					String errMsg = ResourceBundleManager.getString("ERROR_CENTRAL_SETUP");
					m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REGISTER_CENTRAL_AGENT"));
					throw new EMConfigException(errMsg);
				}
			}
			
			String[] unregisteredHomes = null;
			
			//unregister the source oracle home
			tmpEmHome = ParamsManager.getParam("SRC_OH");
			if (ParamsManager.getFlag("-cluster")) {
				unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, ParamsManager.getNodeList(), ParamsManager.getSIDList(), tmpEmHome);
			}
			else {
				unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, instName, tmpEmHome);
			}
			if (unregisteredHomes != null && unregisteredHomes.length != 0) {
				m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_UNREGISTER_CENTRAL_AGENT"));
				
			}
			else {
				m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_UNREGISTER_CENTRAL_AGENT"));
			}
		}
		
		// Runs last so the targets of other agent homes follow the upgraded home.
		performUpdateTargets();
	}

	/**
	 * Updates targets in an agent home on a possibly remote node. The local ORACLE_HOME copies of
	 * targets.xml and emd.properties are backed up and then used as scratch: each candidate home's
	 * files are copied in, updateTargetInHome edits the local copy, and targets.xml is copied
	 * back. The agent is reloaded when needed, and the local files are restored at the end. It
	 * always returns true.
	 */
	boolean upgradeTargetInOracleHome(String agtHome, String nodeName) {
		String node = nodeName;
		String hostName = ClusterUtil.getHostName(node);
		
		ArrayList agtHomeList = new ArrayList();
		agtHomeList.add(agtHome);
		
		//add the state dirs of this node found under the agent home
		String[] dirs = ClusterUtil.listDir(nodeName, agtHome); 
		if (dirs != null && dirs.length != 0) {
			for (int j = 0; j < dirs.length; j++) {
				if (dirs[j].startsWith(hostName) || dirs[j].startsWith(node)) {
					String tempAgtHome = null;
					// Avoids a doubled separator when the agent home already ends with one.
					if (agtHome.endsWith(File.separator)) {
						tempAgtHome = new StringBuffer().append(agtHome).append(dirs[j]).toString();
					}
					else {
					tempAgtHome = new StringBuffer().append(agtHome).append(File.separator).append(dirs[j]).toString();
					}
					agtHomeList.add(tempAgtHome);
				}
			}
		}
		
		String oracleHome = ParamsManager.getParam("ORACLE_HOME");
		
		//do this step outside the loop so that it doesn't occur every time the loop is executed
		String localTargetsXML = new StringBuffer()
		.append(oracleHome)
		.append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
		String tmpFileName = new StringBuffer().append(localTargetsXML)
		.append(".upgrade")
		.append(".emca.tmp").toString();

		//backup the targets.xml for local node
		FileUtil.backupFile(localTargetsXML, tmpFileName);

		String localEmdProps = new StringBuffer()
		.append(oracleHome)
		.append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
		String tmpEmdPropsFileName = new StringBuffer().append(localEmdProps)
		.append(".upgrade")
		.append(".emca.tmp").toString();

		//backup the emd props
		FileUtil.backupFile(localEmdProps, tmpEmdPropsFileName);
		
		
		for (Iterator iter = agtHomeList.iterator(); iter.hasNext();) {
        	String tmpEmHome = (String) iter.next();
        	String remoteTargetsXML = new StringBuffer()
			.append(tmpEmHome)
			.append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
        	
        	String remoteEmdProps = new StringBuffer()
        	.append(tmpEmHome)
			.append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
			
        	//run check to see if file exists
        	if (!ClusterUtil.isFile(nodeName, remoteTargetsXML)) {
        		m_logger.log(Level.CONFIG, new StringBuffer().append("File: ").append(remoteTargetsXML).append(" does not exists on node: ").append(nodeName).toString());
        		m_logger.log(Level.CONFIG, new StringBuffer().append("Skipping emHome: ").append(tmpEmHome).append(" on node: ").append(nodeName).toString());
        		continue;
        	}
        			
        	
        	
        	//get the local copy of the remote emd props
        	if (ClusterUtil.isFile(nodeName, remoteEmdProps)) {
        			ClusterUtil.copyFileFromNode(nodeName, remoteEmdProps, localEmdProps);
        	}
        	else {
        			m_logger.log(Level.CONFIG, new StringBuffer().append("File: ").append(remoteEmdProps).append(" on node: + ").append(nodeName).append(" does not exists.").toString());
        	}
        	
			
        	//get the local copy of the remote targets.xml

        	boolean copySuccess = ClusterUtil.copyFileFromNode(nodeName,
        			remoteTargetsXML, localTargetsXML);
        	if (copySuccess) {
        		//update this local copy
        		boolean updateSuccess = updateTargetInHome(oracleHome, oracleHome, nodeName);
        		if (updateSuccess) {
        				//copy back only if updateTarget succeeds
        				copySuccess = ClusterUtil.copyFileToNode(localTargetsXML, nodeName, remoteTargetsXML);
						if (!copySuccess) {
        		    		m_logger.log(Level.CONFIG, new StringBuffer().append("Unable to copy file: ").append(remoteTargetsXML).append(" to node: ").append(nodeName).toString());
        				}
						else {
		    				//check if emctl reload is required
							boolean reloadRequired = isReloadRequired(agtHome, tmpEmHome, nodeName);
							
							if (reloadRequired) {
		    					reloadAgent(agtHome, tmpEmHome, nodeName);
							}
        				}
        		}
        				
        	}
        	else {
        		m_logger.log(Level.CONFIG, new StringBuffer().append("Unable to copy file: ").append(remoteTargetsXML).append(" from node: ").append(nodeName).toString());
        		m_logger.log(Level.CONFIG, new StringBuffer().append("Skipping emHome: ").append(tmpEmHome).append(" on node: ").append(nodeName).toString());
        		continue;
        	}
        			
        }

		//restore the local targets.xml from the back up
		FileUtil.backupFile(tmpFileName, localTargetsXML);

		
		//delete the backup of file
		File file = new File(tmpFileName);
		// The result of the delete is not checked.
		file.delete();
		
		
		//restore the local emdProps from the back up
		FileUtil.backupFile(tmpEmdPropsFileName, localEmdProps);

		
		//delete the backup of file
		file = new File(tmpEmdPropsFileName);
		file.delete();
		
		return true;
	}
	
	
	/**
	 * Local form of the target upgrade. It edits each candidate home in place. It keeps going
	 * after a failure but returns false if any home failed.
	 */
	boolean upgradeTargetInOracleHome(String agtHome) {
		File file = new File(agtHome);
		String localHostName = ParamsManager.getLocalHost();
		String localNodeName = ClusterUtil.getLocalNode(false);
		
		ArrayList agtHomeList = new ArrayList();
		agtHomeList.add(agtHome); 
		
		
		//add the state dirs of the local host found under the agent home
	    String[] nonLocalAgtHomes = file.list(); 
		if (nonLocalAgtHomes != null && nonLocalAgtHomes.length != 0) {
			for (int j = 0; j < nonLocalAgtHomes.length; j++) {
				// The node name is compared only when it is non-empty. startsWith("") is true for
				// every entry, so an empty node name would add every subdirectory.
				if (nonLocalAgtHomes[j].startsWith(localHostName) || (localNodeName != null && localNodeName.length() != 0 && nonLocalAgtHomes[j].startsWith(localNodeName))) {
					String tempAgtHome = null;
					if (agtHome.endsWith(File.separator)) {
						tempAgtHome = new StringBuffer().append(agtHome).append(nonLocalAgtHomes[j]).toString();
					}
					else {
					tempAgtHome = new StringBuffer().append(agtHome).append(File.separator).append(nonLocalAgtHomes[j]).toString();
					}
					agtHomeList.add(tempAgtHome);
				}
			}
		}
		
        boolean updateSuccess = true;
        for (Iterator iter = agtHomeList.iterator(); iter.hasNext();) {
        	String tmpEmHome = (String) iter.next();
        	// A null node name tells updateTargetInHome that this is not a per-node cluster
        	// update.
        	if (!updateTargetInHome(tmpEmHome, agtHome, null)) {
        		updateSuccess = false;
        		continue;
        	}
			//check if reload is reqd
        	boolean reloadRequired = isReloadRequired(agtHome, tmpEmHome, null);
        	if (reloadRequired) {
    			// The two-argument reloadAgent acts only in non-cluster mode.
    			reloadAgent(agtHome, tmpEmHome);
        	}
        }
        
        return updateSuccess;
	}

	
	/**
	 * Runs oracle.sysman.emcp.target.TargetManager -updateTargets in a child JVM that uses the
	 * same java.home and classpath as this one. The component keywords come first, then every
	 * setting as a "-NAME value" pair. The result is the command's success flag.
	 */
	boolean updateTargetInHome(String emHome, String agtHome, String nodeName) {
		
		String asmSid = null;
		String[] sidList = null;
		
		boolean db = ParamsManager.getFlag("db");
		boolean asm = ParamsManager.getFlag("asm");
		boolean lsnr = ParamsManager.getFlag("lsnr");
		
		//get asm sid
		if (ParamsManager.getFlag("-cluster")) {
			// A missing node name in cluster mode is only logged. The SID lookups below are then
			// made with a null node.
			if (nodeName == null || nodeName.length() == 0) {
				m_logger.log(Level.CONFIG, "For updation of tgts in a cluster, nodeName should be passed");
			}
			
			if (asm) {
				// Takes the first ASM SID that getSids returns for this node.
				asmSid = (ParamsManager.getSids(nodeName, ParamsManager.getASMNodeList(), ParamsManager.getASMSIDList()))[0];
			}
			
			//get node list and sid list
			if (db) {
				String[] nodeList = ParamsManager.getDBNodeList();
				String[] sidListTemp = ParamsManager.getDBSIDList();
			
				sidList = ParamsManager.getSids(nodeName, nodeList, sidListTemp);
			}
		}
		else {
			asmSid = ParamsManager.getParam("ASM_SID");
			String tmpSid = ParamsManager.getParam("SID");
			// In non-cluster mode the single SID param becomes a one-element list. When it is
			// empty, sidList stays null.
			if (tmpSid != null && tmpSid.length() != 0) {
				sidList = new String[1];
				sidList[0] = tmpSid;
			}
		}
		
		//get java command
		String javaCommand  = new StringBuffer().append(System.getProperty("java.home"))
		                     .append(File.separator)
		                     .append(IEMCAConstants.JAVA_EXEC)
		                     .toString();
		
		//use the class path of the current vm
		String classPath = System.getProperty("java.class.path");
		
		ArrayList list = new ArrayList();
		list.add(javaCommand);
		list.add(new StringBuffer().append("-DORACLE_HOME=").append(ParamsManager.getParam("ORACLE_HOME")).toString());
		list.add("-classpath");
		list.add(classPath);
		list.add("oracle.sysman.emcp.target.TargetManager");
		list.add("-updateTargets");
		
		// The component keywords asm, db and lsnr follow -updateTargets directly, before any
		// option pairs.
		if (asm) {
			list.add("asm");
		}
		if (db) {
			list.add("db");
		}
		
		if (lsnr) {
		    
			list.add("lsnr");
			addToList(list, "SRC_OH", ParamsManager.getParam("SRC_OH"));
			//get the right listener names for the node under consideration
			String[] lsnrNames = GeneralUtil.convertStringToArray(ParamsManager.getParam("LISTENER"));
			if (ParamsManager.getFlag("-cluster")) {
				// In cluster mode each listener name gets the node appended. For example, LISTENER
				// on node n1 becomes LISTENER_n1.
				for (int i = 0; i < lsnrNames.length; i++)
					lsnrNames[i] = new StringBuffer().append(lsnrNames[i]).append("_").append(nodeName).toString();
			}
			addToList(list, "LISTENER", GeneralUtil.convertArrayToString(lsnrNames));
	
	    }
		
		// addToList leaves out empty values, so the child sees no option at all for them rather
		// than an empty value.
		addToList(list, "EM_HOME", emHome);
	    addToList(list, "ORACLE_HOME", ParamsManager.getParam("ORACLE_HOME"));
		addToList(list, "UPDATE_HOME", agtHome);
		addToList(list, "ASM_SID", asmSid);
		addToList(list, "ASM_PORT", ParamsManager.getParam("ASM_PORT"));
		addToList(list, "ASM_OH", ParamsManager.getParam("ASM_OH"));
		// In restore mode DB_OH points back at the source home, so database targets move back
		// there.
		if (ParamsManager.getFlag("-restore")) {
			addToList(list, "DB_OH", ParamsManager.getParam("SRC_OH"));
		}
		else {
			addToList(list, "DB_OH", ParamsManager.getParam("ORACLE_HOME"));
		}
		addToList(list, "SID_LIST", GeneralUtil.convertArrayToString(sidList));
		addToList(list, "PORT", ParamsManager.getParam("PORT"));
		addToList(list, "SERVICE_NAME", ParamsManager.getParam("SERVICE_NAME"));
		addToList(list, "TNS_ADMIN", ParamsManager.getParam("TNS_ADMIN"));
	    
		String[] listArr = new String[list.size()];
		list.toArray(listArr);
		return PlatformInterface.executeCommand(listArr, null, null , true, false);
	}
	
	/**
	 * Appends "-param" followed by the value. A null or empty value adds nothing. For example,
	 * ("PORT", "5000") adds "-PORT" and "5000", while ("PORT", "") adds neither.
	 */
	void addToList(ArrayList list, String param, String value) {
		if (value == null || value.length() == 0) {
			return;
		}
		list.add(new StringBuffer().append("-").append(param).toString());
		list.add(value);
	}
	
	/**
	 * Configures dbcontrol and/or central-agent monitoring in EM_HOME. When existing registrations
	 * will be replaced, it unregisters from the current central agents first. It then builds the
	 * set of central homes, rewrites the config, registers again, adds rac instance targets on
	 * nodes that host several instances, and repoints targets when -upgrade is set.
	 */
	void performConfiguration() throws EMConfigException {
		String oracleHome = null;
		String instName = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"));
		String masterHost = ParamsManager.getLocalHost();
		String[] centralAgtHomes = null;
		oracleHome = ParamsManager.getParam("EM_HOME");
		// Existing central registrations are dropped first when the central agent is being
		// reconfigured, or when dbcontrol is being reconfigured while central agents are also set
		// up. Both cases rewrite the state dirs.
		if (ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG") || (ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"))) {
			String tmpEmHome = oracleHome;
			centralAgtHomes = CentralAgentUtil.getCentralAgtHomes(instName, masterHost,ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster")), tmpEmHome);
			
			
			//unregister with the same oracle home
			String[] unregisteredHomes = null;
			if (ParamsManager.getFlag("-cluster")) {
				unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, ParamsManager.getNodeList(), ParamsManager.getSIDList(), tmpEmHome);
			}
			else {
				unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, instName, tmpEmHome);
			}
			if (unregisteredHomes != null && unregisteredHomes.length != 0) {
				m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_UNREGISTER_CENTRAL_AGENT"));
				
			}
			else {
				m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_UNREGISTER_CENTRAL_AGENT"));
			}
		}
					
		//update configuration
		if (ParamsManager.getFlag("centralAgent")) {
			String tmpCentAgtHome = ParamsManager.getParam("CENTRAL_AGT_HOME");
			
			// CENTRAL_AGT_HOME joins the homes found earlier. With none found it is the only home.
			// Otherwise it is added only if absent: {A,B} plus C gives {A,B,C}, and {A,B} plus A
			// stays {A,B}.
			if (centralAgtHomes == null || centralAgtHomes.length == 0) {
				centralAgtHomes = new String[1];
				centralAgtHomes[0] = tmpCentAgtHome;
			}
			else {
				List list = GeneralUtil.convertArrayToList(centralAgtHomes);
				if (!list.contains(tmpCentAgtHome)) {
					list.add(tmpCentAgtHome);
					centralAgtHomes = new String[list.size()];
					list.toArray(centralAgtHomes);
				}
			}
		}
		// updateAgentConfigFiles throws on most failures itself. A false return here becomes a
		// generic update error.
		if (updateAgentConfigFiles()) {
			m_logger.log(Level.CONFIG, "Successfully updated agent config files");
			// Registration happens when a central agent was requested, or when central agents that
			// existed before the dbcontrol reconfiguration must be registered again.
			if (ParamsManager.getFlag("centralAgent") || (ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") && ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"))) {
				String tmpEmHome = oracleHome;
				
				if (ParamsManager.getFlag("-cluster")) {
					if (!CentralAgentUtil.registerWithCentralAgents(centralAgtHomes, ParamsManager.getNodeList(), ParamsManager.getSIDList(), tmpEmHome)) {
						String errMsg = ResourceBundleManager.getString("ERROR_CENTRAL_SETUP");
						
						m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REGISTER_CENTRAL_AGENT"));
						// fail only when not on windows
						if (!onWindows) {
						throw new EMConfigException(errMsg);
						}
					}
					else {
						m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_REGISTER_CENTRAL_AGENT"));
					}
				}
				else {
					// In non-cluster mode a failed registration always aborts, whatever the
					// platform.
					if (!CentralAgentUtil.registerWithCentralAgents(centralAgtHomes, instName,tmpEmHome )) {
						String errMsg = ResourceBundleManager.getString("ERROR_CENTRAL_SETUP");
						m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_REGISTER_CENTRAL_AGENT"));
						throw new EMConfigException(errMsg);
					}
				}
			}
			//if installtype is -cluster and dbControl then we need to add rac instance target to the db control target
			if (ParamsManager.getFlag("-cluster") && ParamsManager.getFlag("dbcontrol")) {
				
				
				//add rac inst target
				//check what is the no. of instances in node
				String[] nodeList = ParamsManager.getDBCNodeList();
				String[] sidList = ParamsManager.getDBCSIDList();
				// The DBC node and SID lists are paired by index. A null or empty getSids result
				// is logged as a node with a single instance and skipped. Otherwise each returned
				// SID gets an oracle_database target.
				for (int i =0; i < nodeList.length; i++) {
					String[] sidArray = ParamsManager.getSids(nodeList[i], sidList[i]);
					if (sidArray == null || sidArray.length <= 0) {
						m_logger.log(Level.CONFIG, new StringBuffer().append("Node: ").append(nodeList[i]).append(" has only one inst: ").append(sidList[i]).toString());
						continue;
					}
					else {
						for (int j = 0; j < sidArray.length; j++) {
							// Passing sidList[i] as the only candidate puts each extra instance's
							// target into that instance's state dir. A failure is only logged.
							String addedSid = addRacInstTarget(oracleHome, nodeList[i], sidArray[j], new String[] {sidList[i]});
							if  (addedSid != null) {
								m_logger.log(Level.CONFIG, new StringBuffer().append("Successfully added target for inst: ").append(sidArray[j]).append(" in inst: ").append(sidList[i]).append(" on node: ").append(nodeList[i]).toString());
							}
							else {
								m_logger.log(Level.CONFIG, new StringBuffer().append("Failed to add target for inst: ").append(sidArray[j]).append(" in inst: ").append(sidList[i]).append(" on node: ").append(nodeList[i]).toString());
							}
						}
					}
					
				}
			}
			
			//if upgrade flag is set, then we need to update the association between targets and oracle home
			if (ParamsManager.getFlag("-upgrade")) {
				performUpdateTargets();
			}
		}
		else {
			String eMsg = ResourceBundleManager.getString("ERROR_UPDATE_AGENT_CONFIG_FILES");
			throw new EMConfigException(eMsg);
		}
				
	}
	
	/**
	 * Removes the EM configuration of one cluster instance (MODIFY_NODE/MODIFY_SID). It
	 * unregisters the instance from central agents and cleans up or moves its targets in the
	 * repository. It then refreshes the remaining agents' upload URL, deletes its state dir, and
	 * when the node is leaving, removes the node's other state dirs.
	 */
	void performDeleteInstConfiguration() throws EMConfigException {
		boolean dbControl = ParamsManager.getFlag("dbcontrol");
		boolean centralAgent = ParamsManager.getFlag("centralAgent");	
		boolean MULTIPLE_RAC_INSTANCES = ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES");
		boolean delRacInstTargetMode = ParamsManager.getFlag("DEL_RAC_INST_TARGET_MODE");
		//check if configuration required
		if (!(dbControl || centralAgent || delRacInstTargetMode)) {
			m_logger.log(Level.CONFIG, "No Configuration specified.");
			return;
		}
		
		//check if it is an add instance mode
		if (ParamsManager.getFlag("-deleteInstMode")) {
			//this is a add inst operation
			String addNode = ParamsManager.getParam("DEL_ADD_INST_NODE");
			String addSid = ParamsManager.getParam("DEL_ADD_INST_SID");
			m_logger.log(Level.CONFIG, new StringBuffer().append("Performing del add inst operation for Node: ").append(addNode).append(" Sid: ").append(addSid).toString());
			performAddInstConfiguration();
		}
		
		String node = ParamsManager.getParam("MODIFY_NODE");
		String sid = ParamsManager.getParam("MODIFY_SID");
		String nodeName = ClusterUtil.getHostName(node);
		
		String instName = ParamsManager.getLocalSID(true, sid);
		String masterHost = ParamsManager.getLocalHost();
		String masterNode = ClusterUtil.getLocalNode();
		String emHome = ParamsManager.getParam("EM_HOME");
		
		// Only the removed instance is unregistered, and a failure is only a warning.
		if (ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED")) {
			//get central agent homes
			
			String[] centralAgtHomes = CentralAgentUtil.getCentralAgtHomes(instName, masterHost, masterNode, emHome);
			String[] unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, new String[] {node}, new String[] {sid}, emHome);
			if (unregisteredHomes != null && unregisteredHomes.length != 0) {
				m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_UNREGISTER_CENTRAL_AGENT"));
			}
			else {
				m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_UNREGISTER_CENTRAL_AGENT"));
			}
		}
		
		//remove state dirs
		m_logger.log(Level.CONFIG, "Removing state directories");
		// The full lists are captured now and used after the deletion to find the other state dirs
		// on the removed node.
		String[] nodeList = null;
		String[] sidList = null;
		nodeList = ParamsManager.getNodeList();
		sidList = ParamsManager.getSIDList();
		
		// In delete-instance mode the add-instance step has already run getExistingConfiguration.
		// It is run again here only when not in that mode, or when a rac instance target must be
		// deleted.
		if ((ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && !ParamsManager.getFlag("-deleteInstMode")) 
				|| delRacInstTargetMode) {
			if (!getExistingConfiguration(emHome)) {
				m_logger.log(Level.SEVERE, ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_VALUES"));
				String errMsg = ResourceBundleManager.getString("ERROR_UPDATE_NODE", new String[] {ParamsManager.getParam("MODIFY_NODE")});
				throw new EMConfigException(errMsg);
			}
		}
		
		//cleanup the agent
		if (dbControl) {
			// With one instance on the node, the instance's agent is removed from the repository.
			// With several, only the instance's database target is deleted, and the other
			// instances that its agent monitored get targets in the DEL_ADD_INST_SID agent.
			if (!MULTIPLE_RAC_INSTANCES) {
				cleanupAgent(emHome, new String[] {node}, new String[] {sid}, instName);
			}
			else {
				// The repository target name is GLOBAL_DB_UNIQUE_NAME_sid. For example, orcl and
				// orcl2 give orcl_orcl2.
				String globDbUniqueName = ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME");
				//delete this instance
   			    TargetManager.deleteTargetFromRepos(new StringBuffer()
                  .append(globDbUniqueName)
                  .append("_")
                  .append(sid)
                  .toString(), 
                  "oracle_database", 
                  emHome,
                  instName, ParamsManager.getParam("SYS_PWD"));
				// Lists the SIDs of the other oracle_database targets held in the removed
				// instance's state dir. Null means the agent monitored no other instance.
				String[] oldSidList = getMonitoredSids(emHome, node, sid);
				if (oldSidList == null) {
					m_logger.log(Level.CONFIG, new StringBuffer().append("DBC Agent for inst: ").append(sid).append("is not monitoring any other instance").toString());
				}
				else {
					//add target for each of the sid;
					String newInst = ParamsManager.getParam("DEL_ADD_INST_SID");
					// Without DEL_ADD_INST_SID no targets are moved.
					if (newInst != null ) {
					for (int i = 0; i < oldSidList.length; i++) {
						// The replacement instance itself is skipped, because its own agent
						// already monitors it.
						if (GeneralUtil.sidCompare(oldSidList[i], newInst)) {
							m_logger.log(Level.CONFIG, new StringBuffer().append("Skipping inst: ").append(oldSidList[i]).toString());
						}
						else if (addRacInstTarget(emHome, node, oldSidList[i], new String[] {newInst}) != null) {
							m_logger.log(Level.CONFIG, new StringBuffer().append("Successfully added target for inst: ").append(oldSidList[i]).toString());
						}
						else {
							m_logger.log(Level.CONFIG, new StringBuffer().append("Failed to add target for inst: ").append(oldSidList[i]).toString());
						}
					}
					}
				}
				
			}
			
		}
		else if (delRacInstTargetMode) {
			
			//delete target rac_inst for this new inst
			
			String[] oldSidList =  delRacInstTarget(emHome, node, sid);
			if (oldSidList != null) {
				//reload all the agents
				for (int i = 0; i < oldSidList.length; i++) {
					reloadAgent(emHome, FileUtil.getStateDir(emHome, nodeName, node, oldSidList[i]), node);
					m_logger.log(Level.CONFIG, "Successfully deleted tgt for inst: " + sid + " node: " + node);
				}
			}
			else {
				m_logger.log(Level.CONFIG, "Unable to delete tgt for inst: " + sid + " node: " + node);
			}
			
			//cleanup the target from the repository
			
			String globDbUniqueName = ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME");
   			// The repository entry is removed whether or not the local target deletion succeeded.
   			TargetManager.deleteTargetFromRepos(new StringBuffer()
                   .append(globDbUniqueName)
                   .append("_")
                   .append(sid)
                   .toString(), 
                   "oracle_database", 
                   emHome,
                   instName, ParamsManager.getParam("SYS_PWD"));
		}
		
		// When agent lists are present, the remaining agents get their REPOSITORY_URL rebuilt and
		// the files are copied to the remaining nodes.
		if (ParamsManager.getAgentNodeList() != null && ParamsManager.getAgentNodeList().length > 0) {
		m_logger.log(Level.CONFIG, "Performing dbcReconfiguration.");
		performDbcReconfiguration();
		}
		
		// With -deleteInst set, deleteEMConfigFiles removes only the MODIFY_NODE/MODIFY_SID state
		// dir.
		if (deleteEMConfigFiles()) {
			m_logger.log(Level.CONFIG, "Deletion of state directories successful");
			if (!MULTIPLE_RAC_INSTANCES) {
				//remove all state dirs from the deleted node
				m_logger.log(Level.CONFIG, "Removing other state directories on the deleted node");
				// Unless several instances share the node, the state dirs of the other instances
				// are also removed from the deleted node when they are not on shared storage. The
				// removed SID is skipped because its dir is already gone.
				for (int i = 0; i < nodeList.length; i++) {
					if (GeneralUtil.sidCompare(sidList[i], ParamsManager.getParam("MODIFY_SID"))) {
						continue;
					}
					String tempStateDir = FileUtil.getStateDir(emHome, ClusterUtil.getHostName(nodeList[i]), nodeList[i], sidList[i]);
					File tempFile = new File(tempStateDir);
					if (!tempFile.exists()) {
						m_logger.log(Level.CONFIG, tempStateDir + " does not exist.");
					}
					else {
						ClusterUtil.removeDirsFromNodeIfNotCFS(tempStateDir, node, nodeList);
					}
			}
			}
		}
		else {
			String errMsg = ResourceBundleManager.getString("ERROR_UPDATE_NODE", new String[] {ParamsManager.getParam("MODIFY_NODE")});
			m_logger.log(Level.SEVERE, errMsg);
			throw new EMConfigException(errMsg);
		}
	}
	
	/**
	 * Removes the agent configuration for the database. It unregisters from central agents when
	 * one was configured and requested, and removes agents from the repository unless in restore
	 * or drop mode. It then deletes the state dirs and, in restore mode, repoints targets.
	 */
	void performDeconfiguration() throws EMConfigException {
		boolean cluster = ParamsManager.getFlag("-cluster");
		String[] unregisteredHomes = null;
		//get central agent homes
		String emHome = ParamsManager.getParam("EM_HOME");
		String instName = ParamsManager.getLocalSID(cluster);
		String masterHost = ParamsManager.getLocalHost();
		String masterNode = ClusterUtil.getLocalNode(cluster);
		if (ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") && ParamsManager.getFlag("centralAgent")) {
			
			String[] centralAgtHomes = CentralAgentUtil.getCentralAgtHomes(instName, masterHost, masterNode, emHome);
			if (ParamsManager.getFlag("-cluster")) {
				unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, ParamsManager.getNodeList(), ParamsManager.getSIDList(), emHome);
			}
			else {
				// In non-cluster mode the local SID is unregistered directly.
				unregisteredHomes = CentralAgentUtil.unregisterFromCentralAgents(centralAgtHomes, ParamsManager.getLocalSID(false), emHome);
			}
			if (unregisteredHomes != null && unregisteredHomes.length != 0) {
				m_logger.log(Level.CONFIG, ResourceBundleManager.getString("SUCCESS_UNREGISTER_CENTRAL_AGENT"));
				
			}
			else {
				m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_UNREGISTER_CENTRAL_AGENT"));
			}
		}
		
		//delete state directories
		m_logger.log(Level.CONFIG, "Deleting state directories");
		
		
		// Repository cleanup is skipped in restore or drop mode. Otherwise it runs only when
		// dbcontrol is both configured and requested.
		if (!ParamsManager.getFlag("-restore") && !ParamsManager.getFlag("drop")){
			if (ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED")) {
				//cleanup the agent
				if (!cluster) {
					// The non-cluster overload takes the node and then the host, and fills any
					// empty value from local defaults. The cluster overload takes the DBC node and
					// SID lists.
					cleanupAgent(emHome, masterNode, masterHost, instName);
				}
				else {
					cleanupAgent(emHome, ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), instName);
				}
			}
		}
		
		
		String errMsg = null;
		if (deleteEMConfigFiles()) {
			m_logger.log(Level.CONFIG, "Deletion of state directories successful");
			
			//if restore mode, then update the association between targets and oracle home
			if (ParamsManager.getFlag("-restore")) {
				performUpdateTargets();
			}
		}
		else {
			// The error names DB_UNIQUE_NAME in cluster mode and the local SID otherwise.
			if (ParamsManager.getFlag("-cluster")) {
				errMsg = ResourceBundleManager.getString("ERROR_DECONFIGURE_DB", new String[] {ParamsManager.getParam("DB_UNIQUE_NAME")});
				
			}
			else {
				errMsg = ResourceBundleManager.getString("ERROR_DECONFIGURE_DB", new String[] {ParamsManager.getLocalSID(false)});
			}
			m_logger.log(Level.SEVERE, errMsg);
			throw new EMConfigException(errMsg);
		}
	}

	/**
	 * With dbcontrol set, only the agent upload URLs are rebuilt. Otherwise each state dir's
	 * emd.properties is edited only for the ports whose new value differs from the old one, and in
	 * cluster mode the changed file is copied to every node.
	 */
	void performReconfiguration() throws EMConfigException {
		if (ParamsManager.getFlag("dbcontrol")) {
			performDbcReconfiguration();
			return;
		}
		PortManager portManager = new PortManager();
		String emHome = ParamsManager.getParam("ORACLE_HOME");
		boolean cluster = ParamsManager.getFlag("-cluster");
		String[] nodeList = null;
		String[] sidList = null;
		// Maps each SID to the agent whose DBCONTROL_HTTP_PORT_* params apply to it in cluster
		// mode.
		HashMap dbcMapping = ParamsManager.getDBCAgentMapping();
		if (cluster) {
			nodeList = ParamsManager.getDBCNodeList();
			sidList = ParamsManager.getDBCSIDList();
		}
		else {
			nodeList = new String[1];
			nodeList[0] = ParamsManager.getLocalHost();
			sidList = new String[1];
			sidList[0] = ParamsManager.getLocalSID(false);
		}
		for (int i = 0; i < nodeList.length; i++) {
			String tempHostName = null;
			String tempNodeName = null;
			if (cluster) {
				tempHostName = ClusterUtil.getHostName(nodeList[i]);
				tempNodeName = nodeList[i];
			}
			else {
				tempHostName = nodeList[i];
				tempNodeName = ClusterUtil.getLocalNode(false);
			}
			String stateDir = FileUtil.getStateDir(emHome,tempHostName , tempNodeName, sidList[i]);
			String emdPropsPath = new StringBuffer().append(stateDir).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
			
			//retrieve the props in which the ports are present
			Properties props = FileUtil.getProperties(emdPropsPath);
			List changedFileList = new ArrayList();
			Properties props1 = new Properties();
			//the dbc http port params are keyed by the agent mapped to this inst
			String tempAgent = sidList[i];
			if (cluster) {
				tempAgent = (String)dbcMapping.get(sidList[i]);
			}
			String oldHttpPort = ParamsManager.getParam(new StringBuffer().append("DBCONTROL_HTTP_PORT_").append(tempAgent).append("_OLD").toString());
			String newHttpPort = ParamsManager.getParam(new StringBuffer().append("DBCONTROL_HTTP_PORT_").append(tempAgent).toString());
			// Both ports must be set and differ. For example, old 1158 and new 5500 give the map
			// {1158 -> 5500}, and REPOSITORY_URL and emdWalletSrcUrl are passed through
			// replaceMarkers with it. An empty result is not written.
			if (newHttpPort != null && newHttpPort.length() != 0 && oldHttpPort != null && oldHttpPort.length() != 0
					&& !newHttpPort.equals(oldHttpPort)) {
				//replace the http port in the repository and wallet urls
				HashMap portMap = new HashMap();
				portMap.put(oldHttpPort, newHttpPort);
				String reposUrl = GeneralUtil.replaceMarkers(props.getProperty("REPOSITORY_URL"), portMap, oldHttpPort);
				if (reposUrl != null && reposUrl.length() != 0) {
					props1.setProperty("REPOSITORY_URL", reposUrl);
				}
				String walletUrl = GeneralUtil.replaceMarkers(props.getProperty("emdWalletSrcUrl"), portMap, oldHttpPort);
				if (walletUrl != null && walletUrl.length() != 0) {
					props1.setProperty("emdWalletSrcUrl", walletUrl);
				}
			}
			// The current agent port is read from emd.properties by PortManager and compared with
			// AGENT_PORT_<sid>. EMD_URL is rewritten the same way when they differ.
			String emdPort = portManager.getAgentPort(emdPropsPath);
			String newPort = ParamsManager.getParam(new StringBuffer().append("AGENT_PORT_").append(sidList[i]).toString());
			if (newPort != null && newPort.length() != 0 && emdPort != null && emdPort.length() != 0
					&& !newPort.equals(emdPort)) {
				//replace the agent port in the emd url
				HashMap portMap = new HashMap();
				portMap.put(emdPort, newPort);
				String emdUrl = GeneralUtil.replaceMarkers(props.getProperty("EMD_URL"), portMap, emdPort);
				if (emdUrl != null && emdUrl.length() != 0) {
					props1.setProperty("EMD_URL", emdUrl);
				}
			}
			// Only the changed keys are written. A state dir with no port change keeps its file
			// untouched and is not copied.
			if (props1.size() > 0) {
				boolean bResult = FileUtil.setProperties(emdPropsPath, props1);
				if (!bResult) {
					String errMsg = ResourceBundleManager.getString("ERROR_UPDATE",  new String[] {
					emdPropsPath});
					m_logger.log(Level.SEVERE, errMsg);
					throw new EMConfigException(errMsg);
				}
				changedFileList.add(emdPropsPath);
			}
			
			// The copy runs once per state dir and sends the changed file to every node in
			// nodeList. A failed copy aborts the whole reconfiguration.
			if (cluster) {
				// propagate the changes across the cluster
				if (changedFileList.size() > 0) {
					String[] fileListArr = new String[changedFileList.size()];
					changedFileList.toArray(fileListArr);
					m_logger.log(Level.INFO, ResourceBundleManager.getString("PROPAGATE_FILES", new String[] {GeneralUtil.convertArrayToString(fileListArr)}));
					boolean result = ClusterUtil.copyFilesToCluster(fileListArr, nodeList);
					if (!result) {
						String errMsg = ResourceBundleManager.getString("ERROR_UPDATE", new String[] {GeneralUtil.convertArrayToString(fileListArr)});
						m_logger.log(Level.SEVERE, errMsg);
						throw new EMConfigException(errMsg);
					}
				}
			}
		}
	}
	
	/**
	 * Points every agent in the agent node/SID lists at the dbconsole of EM_NODE/EM_SID. It builds
	 * a new REPOSITORY_URL from the port in that console's web-site XML, switches it to https when
	 * secured, and writes it into each agent's emd.properties. omsRecvDir is commented out for
	 * every agent but the console's own, and the files are copied across the cluster.
	 */
	void performDbcReconfiguration() throws EMConfigException {
		String emNode = ParamsManager.getParam("EM_NODE");
		String emSid = ParamsManager.getParam("EM_SID");
		String[] agentNodeList = ParamsManager.getAgentNodeList();
		String[] agentSidList = ParamsManager.getAgentSIDList();
		String masterHost = ClusterUtil.getHostName(emNode);
		String[] nodeList = ParamsManager.getDBCNodeList();
		
		// When the whole node is being deleted, it is dropped from the list of nodes that receive
		// the copies. A null result keeps the full list.
		if (ParamsManager.getFlag("-deleteInst") && !ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES")) {
			//use the remaining nodes of the cluster
			String[] tempNodeList =  GeneralUtil.removeNodeFromList(nodeList, ParamsManager.getParam("MODIFY_NODE"));
			if (tempNodeList != null) {
				nodeList = tempNodeList;
			}
			}
		String oracleHome = ParamsManager.getParam("ORACLE_HOME");
		// The console's HTTP port is read from the http web-site XML under its OC4J dir and turned
		// into the repository URL.
		String webSite = new StringBuffer().append(FileUtil.getOC4JDir(oracleHome, masterHost, emNode, emSid)).
		                                       append(File.separator).
		                                       append(IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH).toString();
		PortManager portManager = new PortManager();
		
		
		String em_repos_url = DBControlUtil.createReposUrl(oracleHome, masterHost,
				portManager.findUsedPortsFromXML(webSite, "web-site", "port"));
		Properties props = new Properties();
		
		String emdPropsName = new StringBuffer().append(FileUtil.getStateDir(oracleHome, masterHost, emNode, emSid)).
        append(File.separator).
        append(IEMCAConstants.EMD_PROPS).toString();
		
		Properties emdProps  = FileUtil.getProperties(emdPropsName);
		if (emdProps != null) {
			String url = emdProps.getProperty("EMD_URL");
			boolean consoleSecured = ParamsManager.getFlag("IS_DBCONSOLE_SECURED");
			if (url != null && (url.startsWith("https") || consoleSecured)) {
				em_repos_url = em_repos_url.replaceAll("http:", "https:");
			}
		}
			

		props.setProperty("REPOSITORY_URL", em_repos_url);
		// fileList is sized from the agent SID list but filled by the node-list index, so the two
		// lists must have the same length.
		String[] fileList = new String[agentSidList.length];
		for (int i = 0; i < agentNodeList.length; i++) {
			String stateDir = null;
			String tempHostName = ClusterUtil.getHostName(agentNodeList[i]);
			stateDir = FileUtil.getStateDir(oracleHome, tempHostName, agentNodeList[i], agentSidList[i]);
			String emdPropsPath = new StringBuffer().append(stateDir).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
			
			boolean bResult = FileUtil.setProperties(emdPropsPath, props);
			if (!bResult) {
				String errorMsg=  ResourceBundleManager.getString("ERROR_UPDATE", new String[] {emdPropsPath});
				throw new EMConfigException(errorMsg);
			}
			// The second argument is true, which comments omsRecvDir out, for every agent whose
			// SID differs from EM_SID. Only the console's own agent keeps it active.
			bResult = updateOmsRecvDir(stateDir, ! GeneralUtil.sidCompare(emSid, agentSidList[i]));
			if (!bResult) {
				String errorMsg = ResourceBundleManager.getString("ERROR_UPDATE", new String[] {emdPropsPath});
				throw new EMConfigException(errorMsg);
			}
			fileList[i] = emdPropsPath;
		}
		m_logger.log(Level.INFO, ResourceBundleManager.getString("PROPAGATE_FILES", new String[] {GeneralUtil.convertArrayToString(fileList)}));
		boolean result = ClusterUtil.copyFilesToCluster(fileList, nodeList);
		if (!result) {
			String errMsg = ResourceBundleManager.getString("ERROR_UPDATE", new String[] {GeneralUtil.convertArrayToString(fileList)});
			throw new EMConfigException(errMsg);
		}
	}
	
		
	
	/**
	 * Runs the upgrade file steps in a fixed order: template emd.properties, state dir deployment,
	 * security files from the source, agent migration, then target edits. Any failure throws, so
	 * the true return only means all five succeeded.
	 */
	boolean upgradeAgentConfigFiles() throws EMConfigException {
		String oracleHome = ParamsManager.getParam("EM_HOME");
		String errMsg = null;
			String fileName = new StringBuffer()
			.append(oracleHome)
			.append(File.separator)
			.append(IEMCAConstants.EMD_PROPS)
			.toString();
			// The emd.properties template must be instantiated before the state dirs are deployed
			// from it.
			if (!updateEmdProps()) {
				errMsg = ResourceBundleManager.getString("ERROR_UPDATE", new String[] {fileName});
				throw new EMConfigException(errMsg);
			}
			else {
				m_logger.log(Level.CONFIG, ResourceBundleManager.getString("UPDATE_FILE", new String[] {fileName}));
			}
		
		if (!instantiateEMConfigFiles()) {
			errMsg = ResourceBundleManager.getString("ERROR_INSTANTIATING_EM_CONFIG");
			throw new EMConfigException(errMsg);
		}
		
		//copy the security files from srcOH
		
		if (!updatePropsFileSec()) {
			errMsg = ResourceBundleManager.getString("ERROR_UPDATE_AGENT_CONFIG_FILES");
			throw new EMConfigException(errMsg);
		}
		
		//migrate agents to the emca versions
		if (!migrateAgent()) {
			errMsg = ResourceBundleManager.getString("ERROR_UPGRADE_EM_CONFIG");
			throw new EMConfigException(errMsg);
		}
		
		// upgrade targets
		fileName = new StringBuffer()
		.append(ParamsManager.getParam("EM_HOME"))
		.append(File.separator)
		.append(IEMCAConstants.TARGETS_XML)
		.toString();

		// Targets are edited last, after migration has filled the new state dirs.
		if (!upgradeTargets())  {
			errMsg = ResourceBundleManager.getString("ERROR_UPDATE", new String[] {fileName});
			throw new EMConfigException(errMsg);

		}
		else {
			m_logger.log(Level.CONFIG, ResourceBundleManager.getString("UPDATE_FILE", new String[] {fileName}));
		}
		return true;
		
		
	}
	
	/**
	 * Finishes an upgrade. It reads agentTZRegion from the local state dir and asks emdctl whether
	 * that zone is valid. If it is not, it runs emctl resettz in every state dir and writes the
	 * new zone to the repository. In cluster mode it then copies each state dir to all nodes. It
	 * returns false only when a cluster copy fails.
	 */
	boolean updatePropsFile() {
		String desOH = ParamsManager.getParam("ORACLE_HOME");
		boolean cluster = ParamsManager.getFlag("-cluster");
		String[] nodeList = null; 
		String[] sidList = null;
		
		//get the local sid and local node
		String localSid = ParamsManager.getLocalSID(cluster);
		String localNode = ClusterUtil.getLocalNode();
		String localEmdProps = null;
		if (cluster) {
			nodeList = ParamsManager.getNodeList();
			sidList = ParamsManager.getSIDList();
			localEmdProps = new StringBuffer()
			.append(FileUtil.getStateDir(desOH, ClusterUtil.getHostName(localNode), localNode, localSid))
			.append(File.separator)
			.append(IEMCAConstants.EMD_PROPS).toString();
			
		}
		else {
			nodeList = new String[1];
			nodeList[0] = ClusterUtil.getLocalNode(false);	
			sidList = new String[1];
			sidList[0] = ParamsManager.getLocalSID(false);
			localEmdProps = new StringBuffer()
			.append(FileUtil.getStateDir(desOH, ParamsManager.getLocalHost(), nodeList[0], sidList[0]))
			.append(File.separator)
			.append(IEMCAConstants.EMD_PROPS).toString();
		}
		
		Properties tempProps = FileUtil.getProperties(localEmdProps);
		String agentTimeZone= tempProps.getProperty("agentTZRegion");
		String defaultTimeZone = TimeZone.getDefault().getID();	

		boolean changeTimeZone = false;
		// The time zone is checked only when dbcontrol is both requested and configured. Otherwise
		// changeTimeZone stays false and no zone is reset.
		if (ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED")) {
			
		changeTimeZone = validateTimeZone(desOH, defaultTimeZone, agentTimeZone, localSid);
		}
		
		for (int i = 0; i < nodeList.length; i++) {
			String nodeName = null;
			if (cluster) {
				nodeName = ClusterUtil.getHostName(nodeList[i]);
			}
			else {
				nodeName = ParamsManager.getLocalHost();
			}
			String tempEmHome = FileUtil.getStateDir(desOH, nodeName, nodeList[i], sidList[i]);
			
			if (changeTimeZone) {
				// The result of updateTimeZone is not checked, so a failed reset does not stop the
				// copy.
				updateTimeZone(desOH, tempEmHome, defaultTimeZone, localSid);
				
			}
			
			if (cluster) {
				// A non-zero return code ends the method at once, and the remaining nodes' dirs
				// are not copied.
				int rc = ClusterUtil.copyDirsToCluster(tempEmHome, nodeList);
				if (rc != 0) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Copies security material from each source state dir to the matching new one. That covers the
	 * server dir, the wallets dir, and config files whose names start with b64. Nothing is copied
	 * for a node whose source server dir is missing. Copy failures are logged and the method
	 * always returns true.
	 */
	boolean updatePropsFileSec() {
		String srcOH = ParamsManager.getParam("SRC_OH");
		String desOH = ParamsManager.getParam("ORACLE_HOME");
		boolean cluster = ParamsManager.getFlag("-cluster");
		String[] nodeList = null; 
		String[] sidList = null;
		
		//get the local sid and local node
		String localSid = ParamsManager.getLocalSID(cluster);
		String localNode = ClusterUtil.getLocalNode();
		String localEmdProps = null;
		if (cluster) {
			nodeList = ParamsManager.getNodeList();
			sidList = ParamsManager.getSIDList();
			localEmdProps = new StringBuffer()
			.append(FileUtil.getStateDir(desOH, ClusterUtil.getHostName(localNode), localNode, localSid))
			.append(File.separator)
			.append(IEMCAConstants.EMD_PROPS).toString();
			
		}
		else {
			nodeList = new String[1];
			nodeList[0] = ClusterUtil.getLocalNode(false);	
			sidList = new String[1];
			sidList[0] = ParamsManager.getLocalSID(false);
			localEmdProps = new StringBuffer()
			.append(FileUtil.getStateDir(desOH, ParamsManager.getLocalHost(), nodeList[0], sidList[0]))
			.append(File.separator)
			.append(IEMCAConstants.EMD_PROPS).toString();
		}
		
		for (int i = 0; i < nodeList.length; i++) {
			String nodeName = null;
			if (cluster) {
				nodeName = ClusterUtil.getHostName(nodeList[i]);
			}
			else {
				nodeName = ParamsManager.getLocalHost();
			}
			String tempEmHome = FileUtil.getStateDir(desOH, nodeName, nodeList[i], sidList[i]);
			String tempSrcHome = FileUtil.getStateDir(srcOH, nodeName, nodeList[i], sidList[i]);
			
			String destServerDir = new StringBuffer().append(tempEmHome).append(File.separator).append(IEMCAConstants.SYSMAN_SERVER_DIR).toString();
			String srcServerDir = new StringBuffer().append(tempSrcHome).append(File.separator).append(IEMCAConstants.SYSMAN_SERVER_DIR).toString();
			String destWalletsDir = new StringBuffer().append(tempEmHome).append(File.separator).append(IEMCAConstants.SYSMAN_WALLETS_DIR).toString();
			String srcWalletsDir = new StringBuffer().append(tempSrcHome).append(File.separator).append(IEMCAConstants.SYSMAN_WALLETS_DIR).toString();
			String destConfigDir = new StringBuffer().append(tempEmHome).append(File.separator).append(IEMCAConstants.CONFIG_DIR).toString();
			String srcConfigDir = new StringBuffer().append(tempSrcHome).append(File.separator).append(IEMCAConstants.CONFIG_DIR).toString();
			
			//copy back the server dir, the wallets and the b64 config files
			//from the source home, only if the source server dir is present
			if (new File(srcServerDir).isDirectory()) {
				try {
					FileUtil.copyFile(srcServerDir, destServerDir, null, true);
				} catch (FileUtilException e) {
					m_logger.log(Level.CONFIG, new StringBuffer().append("Failed to copy dir: ").append(srcServerDir).append(" to : ").append(destServerDir).toString(), e);
				}
				
				if (new File(srcWalletsDir).isDirectory()) {
					try {
						FileUtil.copyFile(srcWalletsDir, destWalletsDir, null, true);
					} catch (FileUtilException e) {
						m_logger.log(Level.CONFIG, new StringBuffer().append("Failed to copy dir: ").append(srcWalletsDir).append(" to : ").append(destWalletsDir).toString(), e);
					}
				}
				
				// list() returns null when the source config dir is missing, and then no b64 files
				// are copied.
				String[] tmpFileList = new File(srcConfigDir).list();
				if (tmpFileList != null) {
				for (int j = 0; j < tmpFileList.length; j++) {
					//copy the files that start with "b64"
					if (tmpFileList[j].startsWith("b64")) {
						String srcFileName = new StringBuffer().append(srcConfigDir).append(File.separator).append(tmpFileList[j]).toString();
						String destFileName = new StringBuffer().append(destConfigDir).append(File.separator).append(tmpFileList[j]).toString();
						try {
							FileUtil.copyFile(srcFileName, destFileName, null, false);
						} 
						catch (FileUtilException e) {
							m_logger.log(Level.CONFIG, new StringBuffer().append("Failed to copy file: ").append(srcFileName).append(" to: ").append(destFileName).toString(), e);
						}
					}
				}
				}
			}
		}
		return true;
	}
	
	
	
	boolean validateTimeZone(String oracleHome, String tzId, String agentTimeZone, String sid) {
		boolean resetTimeZone = false;
		
		//use emdctl validateTZ agent <agent time zone>
		m_logger.log(Level.CONFIG, new StringBuffer().append("Executing emdctl validateTZ agent ").append(agentTimeZone).append(" to check if we have to reset tz or not.").toString());

		// The agent's zone is sent to emdctl validateTZ. A failed run is read as an invalid zone,
		// so the method returns true, meaning a reset is needed.
		resetTimeZone = !PlatformInterface.executeEMDCTL(new String[] {"validateTZ", "agent", agentTimeZone}, true, oracleHome);
		m_logger.log(Level.CONFIG, new StringBuffer().append("Result of agent timeZone validataion: ").append(resetTimeZone).toString());
		return resetTimeZone;
	}
	
	/**
	 * Resets the agent's time zone with emctl resettz in the given state dir, then reads the new
	 * agentTZRegion back from that dir's emd.properties. If that value is empty, tzId is used. The
	 * chosen zone is then stored in the repository. A failed emctl run returns false without
	 * touching the repository.
	 */
	boolean updateTimeZone(String oracleHome, String emHome, String tzId, String sid) {
		//execute emctl resettz agent
		if (!PlatformInterface.executeEMCTL(new String[] {"resettz", "agent"}, "", emHome, oracleHome)) {
			//log error
			m_logger.log(Level.CONFIG, new StringBuffer().append("emctl resetTZ for home: ").append(oracleHome).append(" emState: ").append(emHome).append(" failed").toString());
			return false;
		}
		//log success
		m_logger.log(Level.CONFIG, new StringBuffer().append("emctl resettz agent for home: ").append(oracleHome).append(" emState: ").append(emHome).append(" succeeded").toString());
		//get the new timeZone id 
		Properties tempProps = FileUtil.getProperties(new StringBuffer()
		.append(emHome)
		.append(File.separator)
		.append(IEMCAConstants.EMD_PROPS).toString());
		String agentTimeZone= tempProps.getProperty("agentTZRegion");

		if (agentTimeZone != null && agentTimeZone.length() != 0) {
			tzId = agentTimeZone;
		}
		
		//update the repos
		return updateTimeZoneInRepos(oracleHome, emHome, sid, tzId);
	}
	
	/**
	 * Connects as SYSMAN with SYSMAN_PWD and runs mgmt_target.set_agent_tzrgn with the agent
	 * target name of the state dir and the zone. It returns false when no SQL engine is available
	 * or the statement throws.
	 */
	boolean updateTimeZoneInRepos(String oracleHome,String emHome, String sid, String tzRegion) {
		String SYSMANPWD = ParamsManager.getParam("SYSMAN_PWD");
		
		String agentTgtName = TargetManager.getAgentTargetName(emHome);
		
	    SQLEngine sqlEngine = GeneralUtil.initSQLEngine(oracleHome, sid, "SYSMAN", SYSMANPWD);
	       
	    if (sqlEngine == null) {
			m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_INIT_SQLENGINE"));
			return false;
	    }
	    				
		//quotes in the values are doubled so that they stay inside the sql literals
		String sql = new StringBuffer()
		.append("execute mgmt_target.set_agent_tzrgn ( ")
		.append("'").append(agentTgtName == null ? null : agentTgtName.replace("'", "''")).append("'")
		.append(", ")
		.append("'").append(tzRegion == null ? null : tzRegion.replace("'", "''")).append("'")
		.append(" )").toString();
		m_logger.log(Level.CONFIG, new StringBuffer().append("Executing sql: ").append(sql).append(" to update timeZone").toString());
		try {
			sqlEngine.executeSql(sql);
		} 
		catch (Exception e) {
			m_logger.log(Level.CONFIG, e.getMessage(), e);
			return false;
		} 
		
		m_logger.log(Level.CONFIG, new StringBuffer().append("Successfully updated the agentTZRgn ").append(tzRegion).append(" in the repository").toString());
		return true;
		
	}
	
	/**
	 * Migrates each node's agent state from the source state dir to the matching dir under
	 * EM_HOME. On an in-place upgrade the source is the .upgrade backup. In cluster mode the
	 * source dir is first pulled from its node. The loop stops and returns false at the first
	 * failed migration.
	 */
	boolean migrateAgent() 
	{
	   String SRC_OH;
	   String EM_HOME;
	   String instName = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"));
	   String hostName = ParamsManager.getLocalHost();
	   
	   SRC_OH = ParamsManager.getParam("SRC_OH");
	   EM_HOME = ParamsManager.getParam("EM_HOME");
	   String[] nodeList = null;
	   String[] sidList = null;
	   if (ParamsManager.getFlag("-cluster")) {
		 nodeList = ParamsManager.getNodeList();
	     sidList = ParamsManager.getSIDList();
	   }
	   else {
		 nodeList = new String[1];
		 nodeList[0] = hostName;
		 sidList = new String[1];
		 sidList[0] = instName;
	   }
	   boolean rc = true;
	   for (int i = 0; i < nodeList.length; i++) {
		 String localNodeName =null;
		 String localHostName =null;
		 if (ParamsManager.getFlag("-cluster")) {
		   localNodeName = nodeList[i];
		   localHostName = ClusterUtil.getHostName(localNodeName);
		 }
		 else {
		   localNodeName = ClusterUtil.getLocalNode(false);
		   localHostName = nodeList[i];
		 }
		 String tempEmHome = FileUtil.getStateDir(SRC_OH, localHostName, localNodeName, sidList[i]);
		 // The in-place backup created by performUpgrade is the migration source, because the
		 // original path now holds the new state dir.
		 if (ParamsManager.isInPlaceUpgrade()) {
			 tempEmHome = new StringBuffer().append(tempEmHome).append(".upgrade").toString();
		 }
		 
		 
		 //copy the files from remote node to this node to use
		 //it as source of migration
		 
		 if (ParamsManager.getFlag("-cluster")) {
			// A failed copy from the node is only logged. Migration still runs against whatever
			// local copy exists.
			boolean result = ClusterUtil.copyDirFromNode(tempEmHome, nodeList[i]);
			if (result) {
				m_logger.log(Level.CONFIG, new StringBuffer().append("Successfully copied all files under dir: ").append(tempEmHome).append(" from node: ").append(nodeList[i]).toString());
			}
			else {
				m_logger.log(Level.CONFIG, new StringBuffer().append("Error copying all the files under dir: ").append(tempEmHome).append(" from node: ").append(nodeList[i]).toString());
			}
		   
		 }
		 
		 	    
	    // The arguments are the destination home, the source home, the source state dir, the
	    // destination home again, and the destination state dir.
	    boolean result =  PlatformInterface.migrateAgent(EM_HOME, SRC_OH, tempEmHome, EM_HOME, 
	    		FileUtil.getStateDir(EM_HOME, localHostName, localNodeName, sidList[i]));
	    if (! result) {
	    	rc = false;
	    	break;
	    }
	  }
	  return rc;
   }

	/**
	 * Edits each new state dir's targets.xml in place. It reads the targets with the state dir
	 * selected, then selects it again and edits cluster, database, rac database, ASM and listener
	 * targets. A listener target is added when none matches the chosen listener. Any failure
	 * returns false and skips the remaining nodes.
	 */
	boolean upgradeTargets() {
	//get the target list for the instance
		String oracleHome = ParamsManager.getParam("EM_HOME");
		String port = ParamsManager.getParam("PORT");
		ListenerTargetDiscovery.ListenerTarget[] lsnrTgts = null;
		String[] nodeList = null;
		String[] sidList = null;
		if (ParamsManager.getFlag("-cluster")) {
			nodeList = ParamsManager.getNodeList();
			sidList = ParamsManager.getSIDList();
			lsnrTgts = ParamsManager.getListenerList();
			
		}
		else {
			nodeList = new String[1];
			nodeList[0] = ParamsManager.getLocalHost();
			sidList = new String[1];
			sidList[0] = ParamsManager.getLocalSID(false);
		}
		
		//the database oracle home is changed only for an out of place upgrade
		boolean updateOracleHome = !ParamsManager.isInPlaceUpgrade();
		for (int i = 0; i < nodeList.length; i++) {
		    String tmpHostName =null;
		    String tmpNodeName =null;
		    if (ParamsManager.getFlag("-cluster")) {
			  tmpHostName = ClusterUtil.getHostName(nodeList[i]);
			  tmpNodeName = nodeList[i];
			}
			else {
			  tmpHostName = nodeList[i];
			  tmpNodeName = ClusterUtil.getLocalNode(false);
			}
			String stateDir = FileUtil.getStateDir(oracleHome, tmpHostName, tmpNodeName, sidList[i]);
			
			//open targets.xml
			TargetManager.setEMHomeProp(stateDir);
			// ORACLE_SID is set before every TargetInstaller call for the node and is not restored
			// afterwards.
			System.setProperty("ORACLE_SID", sidList[i]);
			
			TargetInstance[] tgts = null;
			try {
			  tgts  = TargetInstaller.listTargets(null, null, false);
			} catch (Exception e) {
			  m_logger.log(Level.SEVERE, e.getLocalizedMessage());
			  m_logger.log(Level.CONFIG, "Stack Trace: ", e);
			  return false;
			}
			finally {
			  // Each setEMHomeProp is paired with restoreEMHomeProp in a finally block, so the
			  // selection is undone on every exit path.
			  TargetManager.restoreEMHomeProp();
		    }
			// A state dir with no targets ends the whole upgrade with false.
			if (tgts == null || tgts.length == 0) {
			  m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_VALUES"));
			  return false;
			}
			// Selects the state dir again, because the finally block above cleared the selection.
			TargetManager.setEMHomeProp(stateDir);
		
			//modify targets
			System.setProperty("ORACLE_SID", sidList[i]);
			try {
			  //set if a listener target with the listener name is already present
			  boolean tgtPresent = false;
			  ListenerTargetDiscovery.ListenerTarget tmpLsnrTgt = null;
			  if (ParamsManager.getFlag("-cluster")) {
				tmpLsnrTgt = ClusterUtil.getClusterListener(nodeList[i], nodeList, lsnrTgts);
			  }
			  else {
				tmpLsnrTgt = ParamsManager.getLocalListener();
			  }
			  String lsnrName = tmpLsnrTgt.getListenerName();
			  for (int j = 0; j < tgts.length; j++) {
			    TargetProperties props = tgts[j].getProperties();
			    String tgtType = tgts[j].getType();
			    // A cluster target gets the CRS home only when one is found. It is rewritten
			    // either way.
			    if (tgtType.equalsIgnoreCase("cluster")) {
				  String crsHome = ClusterUtil.getCRSHome();
				  if (crsHome != null && crsHome.length() != 0) {
					props.setValue("OracleHome", crsHome);
				  }
				  
				  // modify the target
				  TargetInstaller.modifyTarget(tgts[j]);
				  continue;
				}
				else if (tgtType.equalsIgnoreCase("oracle_database")) {
				  // first modify the oracle home
				  if (updateOracleHome) {
				    props.setValue("OracleHome", oracleHome);
				  }
				  if (port != null && port.length() != 0) {
				    props.setValue("Port", port);
				  }
				  // MachineName is overwritten only in non-cluster mode and only when HOST is set.
				  if (!ParamsManager.getFlag("-cluster") && ParamsManager.getParam("HOST") != null)
					props.setValue("MachineName", ParamsManager.getParam("HOST"));
				
				  // modify the target
				  TargetInstaller.modifyTarget(tgts[j]);
				  continue;
	            }
			    else if (tgtType.equalsIgnoreCase("rac_database")) {
			     // modify oracle home
			     if (updateOracleHome) {
			       props.setValue("OracleHome", oracleHome);
			     }
			     if (port != null && port.length() != 0) {
			       props.setValue("Port", port);
			     }
				 if (!ParamsManager.getFlag("-cluster") && ParamsManager.getParam("HOST") != null)
					 props.setValue("MachineName", ParamsManager.getParam("HOST"));
				
			     // also set service_name
				 props.setValue("ServiceName", ParamsManager.getParam("SERVICE_NAME"));
			     // modify the target		
				 TargetInstaller.modifyTarget(tgts[j]);
				 continue;
			    }
				else if (tgtType.equalsIgnoreCase("osm_instance")) {
				  // first modify the oracle home
				  String asmOh = ParamsManager.getParam("ASM_OH");
				  String oh = props.getValue("OracleHome");
				  // The ASM target is changed only when ASM_OH is given and names a different
				  // path. Its port changes only in that case too. Otherwise the target is
				  // rewritten unchanged.
				  if (! (asmOh == null || asmOh.length() == 0) 
					  && !FileUtil.arePathSame(asmOh, oh) ) {
				    String asmPort = ParamsManager.getParam("ASM_PORT");
			        if (asmPort != null && asmPort.length() != 0) {
			          props.setValue("Port", asmPort);
			        }
				    props.setValue("OracleHome", asmOh);
				  }
				  // modify the target
				  TargetInstaller.modifyTarget(tgts[j]);
				  continue;
				}
				else if (tgtType.equalsIgnoreCase(TargetDiscovery.ORACLE_LSNR)) {
				  String lsnrNameTmp = props.getValue(TargetDiscovery.LSNR_NAME);
				  // With PORT empty, the first listener target seen supplies it, and the value is
				  // also stored back into ParamsManager. For example, PORT "" and a listener Port
				  // 1521 make both the local value and the param 1521. Database targets after that
				  // point, and on later nodes, then get that port. Earlier ones keep theirs.
				  if (port == null || port.length() == 0) {
					  port = props.getValue("Port");
					  ParamsManager.setParam("PORT", port);
				  }
				  // Only the listener whose name equals the chosen listener's is rewritten with
				  // the discovered machine, port, home and ora dir.
				  if (lsnrName.equals(lsnrNameTmp)) {
					tgtPresent = true;
					String lsnrDir = ParamsManager.getListenerOraDir(ParamsManager.getListenerHome());
					props.setValue("Machine", tmpLsnrTgt.getMachineName());
					props.setValue(TargetDiscovery.LSNR_NAME, tmpLsnrTgt.getListenerName());
					props.setValue(TargetDiscovery.PORT, tmpLsnrTgt.getListenerPort());
					props.setValue(TargetDiscovery.ORACLE_HOME, tmpLsnrTgt.getOracleHome());
					// set lsnrCtl dir
					props.setValue(TargetDiscovery.LSNR_ORA_DIR, lsnrDir);
					TargetInstaller.modifyTarget(tgts[j]);
				  }
				}
		   }
			  if (!tgtPresent) {
				// With no matching listener, a new one is added, named listener_host. For example,
				// LISTENER on host1 gives LISTENER_host1.
				String targetName = new StringBuffer()
					                  .append(lsnrName).
					            append("_").
				                  append(tmpHostName).toString();
				TargetInstance tgtInst = null;
				TargetProperties props = null;
				tgtInst = TargetManager.createTarget(TargetDiscovery.ORACLE_LSNR, targetName);
			    String lsnrDir = ParamsManager.getListenerOraDir(ParamsManager.getListenerHome());
			    props = new TargetProperties();
				props.setValue("Machine", tmpLsnrTgt.getMachineName());
				props.setValue(TargetDiscovery.LSNR_NAME, tmpLsnrTgt.getListenerName());
				props.setValue(TargetDiscovery.PORT, tmpLsnrTgt.getListenerPort());
				props.setValue(TargetDiscovery.ORACLE_HOME, tmpLsnrTgt.getOracleHome());
				// set lsnrCtl dir
				props.setValue(TargetDiscovery.LSNR_ORA_DIR, lsnrDir);
				tgtInst.setProperties(props);
				TargetInstaller.addTarget(tgtInst);
				 
			  }
			 
			} catch (Exception e) {
			  // Any exception while editing, including from the listener lookup, returns false for
			  // the whole upgrade.
			  m_logger.log(Level.SEVERE, ResourceBundleManager.getString("ERROR_UPDATE_TARGETS"));
			  m_logger.log(Level.CONFIG, e.getLocalizedMessage(), e);
			  return false;
			}
			finally {
			  TargetManager.restoreEMHomeProp();
		    }
		
		  }
		return true;
        }
	
	/**
	 * For each node, merges the source emd.properties and emoms.properties into the new state
	 * dir's copies. The merge rules come from the EMCA_PROPS file under EM_HOME, and the result
	 * overwrites the destination file. Failures are logged and remembered, the loop continues, and
	 * the method returns false if any merge failed.
	 */
	boolean mergePropsFiles() {
		String srcDir  = ParamsManager.getParam("SRC_OH");
		String emHome = ParamsManager.getParam("EM_HOME");
		String emcaProps = new StringBuffer().append(emHome)
		.append(File.separator).append(IEMCAConstants.EMCA_PROPS).toString();
		
		boolean inPlaceUpgrade = ParamsManager.isInPlaceUpgrade();
		String[] nodeList = null;
		String[] sidList = null;
		
		boolean rc = true;
		if (ParamsManager.getFlag("-cluster")) {
		  nodeList = ParamsManager.getNodeList();
		  sidList = ParamsManager.getSIDList();
		  }
		else {
		  nodeList = new String[1];
		  nodeList[0] = ParamsManager.getLocalHost();
		  sidList = new String[1];
		  sidList[0] = ParamsManager.getLocalSID(false);
	      }
		
		for (int i = 0; i < nodeList.length; i++) {
		  String hostNameTmp = null;
		  String nodeNameTmp = null;
		  if (ParamsManager.getFlag("-cluster")) {
			hostNameTmp = ClusterUtil.getHostName(nodeList[i]);
			nodeNameTmp = nodeList[i];
		  }
		  else {
			hostNameTmp = nodeList[i];
			nodeNameTmp = ClusterUtil.getLocalNode(false);
		   }
			
		  String emHomeSrc = FileUtil.getStateDir(srcDir, hostNameTmp, nodeNameTmp, sidList[i]);
		  String emHomeDest = FileUtil.getStateDir(emHome, hostNameTmp, nodeNameTmp, sidList[i]);
		  // On an in-place upgrade the old values are read from the .upgrade backup.
		  if (inPlaceUpgrade) {
			emHomeSrc = new StringBuffer().append(emHomeSrc).append(".upgrade").toString();
		  }  
		 
			
		  String srcEmdPropsFile = new StringBuffer()
		      .append(emHomeSrc).append(File.separator).append(IEMCAConstants.EMD_PROPS)
		      .toString();
		  String destEmdPropsFile = new StringBuffer()
		      .append(emHomeDest).append(File.separator).append(IEMCAConstants.EMD_PROPS)
		      .toString();
		
		 
		  String srcEmomsPropsFile = new StringBuffer()
		      .append(emHomeSrc).append(File.separator).append(IEMCAConstants.EMOMS_PROPS)
		      .toString();
		  String destEmomsPropsFile = new StringBuffer()
		      .append(emHomeDest).append(File.separator).append(IEMCAConstants.EMOMS_PROPS)
		      .toString();
		
		  // The destination file is passed as both the merge input and the output, so it is
		  // rewritten in place.
		  boolean tmpResult = MergeUtil.mergeFiles(srcEmdPropsFile, destEmdPropsFile, "emd.properties", emcaProps, destEmdPropsFile);
		
		  if (! tmpResult) {
			m_logger.log(Level.CONFIG, new StringBuffer().append("Failed to merge the files: ")
						 .append(srcEmdPropsFile).append(" and ").append(destEmdPropsFile).toString());
			rc = false;
		  }
		else {
			  m_logger.log(Level.CONFIG, new StringBuffer().append("Successfully merged the files: ")
						   .append(srcEmdPropsFile).append(" and ").append(destEmdPropsFile).toString());
		  }
		
		  tmpResult = MergeUtil.mergeFiles(srcEmomsPropsFile, destEmomsPropsFile, "emoms.properties", emcaProps, destEmomsPropsFile);
		  if (! tmpResult) {
			m_logger.log(Level.CONFIG, new StringBuffer().append("Failed to merge the files: ")
						 .append(srcEmomsPropsFile).append(" and ").append(destEmomsPropsFile).toString());

		    rc = false;
			
		  }
		else { 
			  m_logger.log(Level.CONFIG, new StringBuffer().append("Successfully merged the files: ")
						 .append(srcEmomsPropsFile).append(" and ").append(destEmomsPropsFile).toString());

		  }
		}
		return rc;
		}
			
	
	/**
	 * Decides from the configured and requested flags whether emd.properties and targets.xml are
	 * rebuilt, then always deploys the state dirs. Rebuild failures throw, so the method only ever
	 * returns true.
	 */
	boolean updateAgentConfigFiles() throws EMConfigException {
		boolean cluster = ParamsManager.getFlag("-cluster");
		boolean centralAgent = ParamsManager.getFlag("centralAgent");
		boolean dbControl = ParamsManager.getFlag("dbcontrol");
		boolean centralAgentConfigured = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
		boolean dbControlConfigured = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
		boolean reconfigCentralAgent = ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG");
		int centralAgentReMergeDbc = 0;
		
		// A RAC database that already has dbcontrol and is now adding a central agent forces both
		// files to be rebuilt.
		if (cluster && dbControlConfigured && centralAgent) {
			centralAgentReMergeDbc = 1;
		}
		
		String errMsg = null;
		
		// Any of these cases rebuilds emd.properties: the RAC re-merge case; a first
		// configuration; dbcontrol configured and requested; a central agent reconfiguration; or a
		// central agent configured, dbcontrol not configured but requested. That last case is the
		// only one not repeated in the targets.xml test below, so adding dbcontrol next to an
		// existing central agent rebuilds emd.properties but keeps targets.xml.
		if (centralAgentReMergeDbc == 1 ||
				(!centralAgentConfigured && !dbControlConfigured && (centralAgent || dbControl)) ||
				(dbControlConfigured && dbControl) || reconfigCentralAgent ||
				(centralAgentConfigured && !dbControlConfigured && dbControl)) {
			
			String fileName = new StringBuffer()
			.append(ParamsManager.getParam("EM_HOME"))
			.append(File.separator)
			.append(IEMCAConstants.EMD_PROPS)
			.toString();
			//change emd props first
			if (!updateEmdProps()) {
					errMsg = ResourceBundleManager.getString("ERROR_UPDATE", new String[] {fileName});
					throw new EMConfigException(errMsg);
				}
				else {
					m_logger.log(Level.CONFIG, ResourceBundleManager.getString("UPDATE_FILE", new String[] {fileName}));
				}
						
		}
		
		if (centralAgentReMergeDbc == 1 ||
				(!centralAgentConfigured && !dbControlConfigured && (centralAgent || dbControl)) ||
				(dbControlConfigured && dbControl) || reconfigCentralAgent) {
		
		//config targets.xml next		
		String fileName = new StringBuffer()
		.append(ParamsManager.getParam("EM_HOME"))
		.append(File.separator)
		.append(IEMCAConstants.TARGETS_XML)
		.toString();
		
		//if configuring the central agent, use the cluster target name of the central agent
		if (!dbControlConfigured && !centralAgentConfigured) {
			if (centralAgent) {
				if (cluster && ParamsManager.getFlag("-config")) {
					// get the cluster targetname of the central agent
					String crsTarget = getCustomClusterTargetName();
					if ( crsTarget != null && crsTarget.length() > 0) {
						ParamsManager.setParam("CLUSTER_NAME", crsTarget);
					}
				}
				
			}
		}
		if (!updateTargets()) {
			errMsg = ResourceBundleManager.getString("ERROR_UPDATE", new String[] {fileName}) ;
			throw new EMConfigException(errMsg);
		}
		else {
			m_logger.log(Level.CONFIG, ResourceBundleManager.getString("UPDATE_FILE", new String[] {fileName}));
		}
		}
		
		// Runs in every case, even when neither file above was rebuilt.
		if (!instantiateEMConfigFiles()) {
			errMsg = ResourceBundleManager.getString("ERROR_INSTANTIATING_EM_CONFIG");
			throw new EMConfigException(errMsg);
		}
		
		return true;
	}
	
	/**
	 * Replaces emd.properties under EM_HOME with the emd.properties.emca template. It then sets
	 * the email properties when UPDATE_EMAIL is set and replaces the host markers. A missing
	 * template, a failed copy or a failed marker step each return false.
	 */
	boolean updateEmdProps() {
		String oracleHome = ParamsManager.getParam("EM_HOME");
		
		String propsFileName = new StringBuffer()
		.append(oracleHome)
		.append(File.separator)
		.append(IEMCAConstants.EMD_PROPS)
		.toString();
				
		String emcaPropsFile = new StringBuffer()
		.append(propsFileName)
		.append(".emca")
		.toString();

		boolean result = true;
		//check if the emca template of the props is present
		File file = new File(emcaPropsFile);
		if (!file.exists()) {
			m_logger.log(Level.SEVERE, ResourceBundleManager.getString("FILE_NOT_EXIST", new String[] {emcaPropsFile}));
			return false;
		}
		
		Properties emcaProps = new Properties();
		// getExistingConfiguration sets UPDATE_EMAIL when dbcontrol is configured, so email
		// settings survive the template copy. Only non-empty values are written.
		if (ParamsManager.getFlag("UPDATE_EMAIL")) {
			String sender = ParamsManager.getParam("MAIL_SERVER_SENDER_NAME");
			String email = ParamsManager.getParam("EMAIL_ADDRESS");
			String server = ParamsManager.getParam("MAIL_SERVER_NAME");
			if (sender != null && sender.length() != 0) {
				emcaProps.setProperty("emd_from_email_address", sender);
			}
			if (email != null && email.length() != 0) {
				emcaProps.setProperty("emd_email_address", email);
			}
			if (server != null && server.length() != 0) {
				emcaProps.setProperty("emd_email_gateway", server);
			}
		}
		

        String em_repos_host = ParamsManager.getLocalHost();
		
		// Both markers are replaced with the local host name.
		HashMap tokenMap = new HashMap();
		tokenMap.put("%EM_REPOS_HOST%", em_repos_host);
		tokenMap.put("%HOSTNAME%", em_repos_host);
		m_logger.log(Level.CONFIG, ResourceBundleManager.getString("UPDATE_FILE", new String[] {propsFileName}));
		
		try {
  		  // The copy replaces the whole file, so any value not set again below reverts to the
  		  // template.
  		  FileUtil.copyFile(emcaPropsFile, propsFileName, null, false);
		 } catch (FileUtilException e) {
			m_logger.log(Level.SEVERE, ResourceBundleManager.getString("ERROR_UPDATE", new String[] {propsFileName}));
			return false;
			
		}
		
			
			
		result = FileUtil.setPropsReplaceMarkers(propsFileName, emcaProps, tokenMap);
		if (!result) {
			m_logger.log(Level.SEVERE, ResourceBundleManager.getString("ERROR_UPDATE", new String[] {propsFileName}));
			
			return false;
		}
		return true;
	}
	
	/**
	 * Rebuilds targets.xml under EM_HOME from scratch. All targets are removed, then host,
	 * cluster, database, rac database and listener targets are added for a db run, plus an ASM
	 * instance for an asm run. It returns false on any exception.
	 */
	boolean updateTargets() {
		String oracleHome = ParamsManager.getParam("EM_HOME");
		
		boolean cluster = ParamsManager.getFlag("-cluster");
		boolean centralAgent = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
		boolean dbControl = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
		boolean cAgent = ParamsManager.getFlag("centralAgent");
		boolean dbControl1 = ParamsManager.getFlag("dbcontrol");
		boolean config = ParamsManager.getFlag("-config");
		
	//check if use102tgt should be used
			
		if (!centralAgent && !dbControl && config && cAgent && !dbControl1 && cluster) {
			String centralAgtHome = ParamsManager.getParam("CENTRAL_AGT_HOME");
			HashMap agtHomeMap = OUIInventoryUtil.getAllCentralAgentHomeLoc(oracleHome, "10.2.0.0.0");
			if (agtHomeMap != null) {
				Iterator iter = agtHomeMap.keySet().iterator();
				while (iter.hasNext()) {
					String agtHome = (String)iter.next();
					if (FileUtil.arePathSame(agtHome, centralAgtHome)) {
						// the central agent is a 10.2 agent
						m_logger.log(Level.CONFIG, "Found 10.2 agent: " + agtHome);
						m_logger.log(Level.CONFIG, "setting use102tgt to true");
						use102tgt = true;
						break;
					}
				}
				
			}
			
			
		}
		
		m_logger.log(Level.CONFIG, new StringBuffer().append("value for use102tgt: ").append(use102tgt).toString());
			
		TargetManager.setEMHomeProp(oracleHome);
		try {
			// Every existing target is removed first. Any target not added again below is lost
			// from this file.
			TargetManager.removeAllTargets(oracleHome);
			
	if (ParamsManager.getFlag("db")) {
				String rac_db_unique_name = ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME");
					String listenerOraDir = ParamsManager.getListenerOraDir(ParamsManager.getListenerHome());
					// The cluster branch writes marker strings such as %HOSTNAME%, %EM_REPOS_SID%,
					// %VIP% and %LISTENER% instead of node-specific values.
					if (ParamsManager.getFlag("-cluster")) {
						
						//host target, member of the cluster
 						TargetInstance instTypeHostTarge = TargetManager.createTarget("host", "%HOSTNAME%"); //Name and TYPE
 						
							// The host joins the CLUSTER_NAME cluster as a cluster_member.
							instTypeHostTarge.addMembership(TargetManager.createCompositeTarget("cluster", ParamsManager.getParam("CLUSTER_NAME"), "cluster_member"));
 							
 							TargetInstaller.addTarget(instTypeHostTarge);
 						
 						
 						//cluster target
 						TargetInstance instTypeClusterTarge = TargetManager.createTarget("cluster", ParamsManager.getParam("CLUSTER_NAME")); //Name and TYPE
 						
 						TargetProperties tgtPrps = new TargetProperties();
 						String crsHome = ClusterUtil.getCRSHome();
 						// The cluster target gets properties only when a CRS home is found.
 						if (crsHome != null && crsHome.length() != 0) {
 							tgtPrps.setValue("OracleHome", crsHome);
 							instTypeClusterTarge.setProperties(tgtPrps);
 						}
 							
 							TargetInstaller.addTarget(instTypeClusterTarge);
 						
 						//database instance target, member of the rac database
 						TargetInstance instType_OraDBTarge = TargetManager.createTarget("oracle_database", new StringBuffer().append(rac_db_unique_name).append("_").append("%EM_REPOS_SID%").toString()); //Name and TYPE
						// The instance target is named GLOBAL_DB_UNIQUE_NAME_%EM_REPOS_SID%. For
						// example, orcl gives orcl_%EM_REPOS_SID%.
						tgtPrps = new TargetProperties();
						tgtPrps.setValue("MachineName", "%VIP%");
					
						tgtPrps.setValue("Port", ParamsManager.getParam("PORT"));

						tgtPrps.setValue("SID", "%EM_REPOS_SID%");

						tgtPrps.setValue("OracleHome", ParamsManager.getParam("ORACLE_HOME"));

						//encrypt dbsnmp username and password
						tgtPrps.setValue("UserName", "dbsnmp", true);

						tgtPrps.setValue("password", ParamsManager.getParam("DBSNMP_PWD"), true);

						instType_OraDBTarge.setProperties(tgtPrps);

							// The instance becomes a cluster_member of the rac_database target
							// named after the same unique name.
							instType_OraDBTarge.addMembership(TargetManager.createCompositeTarget("rac_database", rac_db_unique_name, "cluster_member"));
							TargetInstaller.addTarget(instType_OraDBTarge);
							
						//rac database target
							TargetInstance instType_RacDBTarge = TargetManager.createTarget("rac_database", rac_db_unique_name);
						
						tgtPrps = new TargetProperties();
						//check if rac_db carries its own monitoring props or refers to its instances
						if (!use102tgt) {
							m_logger.log(Level.CONFIG, "101tgt format, setting props for rac_db target");
							tgtPrps.setValue("MachineName", "%VIP%");
							tgtPrps.setValue("Port", ParamsManager.getParam("PORT"));
							tgtPrps.setValue("SID", "%EM_REPOS_SID%");
							tgtPrps.setValue("OracleHome", ParamsManager.getParam("ORACLE_HOME"));
							tgtPrps.setValue("UserName", "dbsnmp", true);
							tgtPrps.setValue("password", ParamsManager.getParam("DBSNMP_PWD"), true);
						}
 						
 						// ClusterName and ServiceName are set in both formats.
 						tgtPrps.setValue("ClusterName", ParamsManager.getParam("CLUSTER_NAME"));
 						//set service_name
 						tgtPrps.setValue("ServiceName", ParamsManager.getParam("SERVICE_NAME"));
 						instType_RacDBTarge.setProperties(tgtPrps);
 						
 				//check if assoc tgt has to be set
 				if (use102tgt) {
 					m_logger.log(Level.CONFIG, "102tgt format, setting assocTgtInst for rac_db target");
				// The associated instance name must match the oracle_database target name built
				// above, so both must change together.
				instType_RacDBTarge.addAssocTargetInstance(TargetManager.createAssocTargetInstance("rac_instance", "oracle_database", 
						new StringBuffer().append(rac_db_unique_name).append("_").append("%EM_REPOS_SID%").toString()));
				}
                        
 						TargetInstaller.addTarget(instType_RacDBTarge);
 						
 						//listener target
 						TargetProperties lProps = new TargetProperties();
 						// The cluster listener uses markers for its name, machine and listener
 						// name. The port comes from PORT, and the ora dir and home come from the
 						// listener home.
 						TargetInstance instTypeRacLar = TargetManager.createTarget(TargetDiscovery.ORACLE_LSNR, "%LISTENER_TARGET%"); //Name and TYPE
 						lProps.setValue("Machine", "%VIP%");

 						lProps.setValue(TargetDiscovery.LSNR_NAME, "%LISTENER%");

 						lProps.setValue(TargetDiscovery.PORT, ParamsManager.getParam("PORT"));

 						lProps.setValue(TargetDiscovery.LSNR_ORA_DIR, listenerOraDir);
 						lProps.setValue(TargetDiscovery.ORACLE_HOME, ParamsManager.getListenerHome());
 						instTypeRacLar.setProperties(lProps);
 						 TargetInstaller.addTarget(instTypeRacLar);
						
						 
					}
					else {
						
						//host target
 						TargetInstance tgt = TargetManager.createTarget("host", ParamsManager.getLocalHost());

 							// The non-cluster branch uses real values: the local host, a database
 							// target named by GLOBAL_DB_UNIQUE_NAME, and the local listener.
 							TargetInstaller.addTarget(tgt);
 						
 						//database target
                       TargetInstance instType_OrclDbTarge  = TargetManager.createTarget("oracle_database", rac_db_unique_name);

						TargetProperties tgtPrps = new TargetProperties();
 					tgtPrps.setValue("MachineName", ParamsManager.getParam("HOST"));

 					tgtPrps.setValue("Port", ParamsManager.getParam("PORT"));

 					tgtPrps.setValue("SID", ParamsManager.getLocalSID(false));

 					tgtPrps.setValue("OracleHome", ParamsManager.getParam("ORACLE_HOME"));

 					//encrypt dbsnmp username and password
 					tgtPrps.setValue("UserName", "dbsnmp", true);

 					tgtPrps.setValue("password", ParamsManager.getParam("DBSNMP_PWD"), true);

 					instType_OrclDbTarge.setProperties(tgtPrps);

 						TargetInstaller.addTarget(instType_OrclDbTarge);
 						
 						//listener target
 						TargetProperties lProps = new TargetProperties();
 						// The listener target's name and properties all come from the local
 						// listener that ParamsManager discovered.
 						ListenerTargetDiscovery.ListenerTarget lsnrTgt = ParamsManager.getLocalListener();
 						TargetInstance instTypeLar = TargetManager.createTarget(TargetDiscovery.ORACLE_LSNR, lsnrTgt.getTargetName());
 						lProps.setValue("Machine", lsnrTgt.getMachineName());
 						lProps.setValue(TargetDiscovery.LSNR_NAME, lsnrTgt.getListenerName());

 						lProps.setValue(TargetDiscovery.PORT, lsnrTgt.getListenerPort());

 						lProps.setValue(TargetDiscovery.ORACLE_HOME, lsnrTgt.getOracleHome());
 						lProps.setValue(TargetDiscovery.LSNR_ORA_DIR, listenerOraDir);
 						instTypeLar.setProperties(lProps);

 							TargetInstaller.addTarget(instTypeLar);
					}
	      }
			// Oracle ASM
			if (ParamsManager.getFlag("asm") || ParamsManager.getFlag("asm_db")) {
				// The ASM target is also added when asm_db is set, which getExistingConfiguration
				// does when it finds an ASM target during a db run. Defaults: user SYS, password
				// SYS_PWD, role SYSDBA, and port ASM_PORT or else PORT.
				String userName = ParamsManager.getParam("ASM_USER_NAME");
				if (userName == null || userName.length() == 0) {
					userName = "SYS";
				}
				String password = ParamsManager.getParam("ASM_USER_PWD");
				if (password == null || password.length() == 0 ) {
					password = ParamsManager.getParam("SYS_PWD");
				}
				String role = ParamsManager.getParam("ASM_USER_ROLE");
				if (role == null || role.length() == 0) {
					role = "SYSDBA";
				}

				TargetInstance tgt = null; 
				String port = ParamsManager.getParam("ASM_PORT");
				if (port == null || port.length() == 0) {
					port = ParamsManager.getParam("PORT");
				}
				 
				TargetProperties tgtProp = new TargetProperties();
				if (!ParamsManager.getFlag("-cluster")) {
					
					
					// In non-cluster mode the SID defaults to +ASM and the home to ORACLE_HOME.
					// The target is named sid_host, for example +ASM_host1.
					String sid = ParamsManager.getParam("ASM_SID");
					String asmOH = null;
					if (sid == null || sid.length() == 0) {
						sid = "+ASM";
					}
					asmOH = ParamsManager.getParam("ASM_OH");
					if (asmOH == null || asmOH.length() == 0) {
						asmOH = ParamsManager.getParam("ORACLE_HOME");
					}
					
					String hostName = ParamsManager.getLocalHost();
					String targetName = new StringBuffer().append(sid).append("_").append(hostName).toString();
					
					tgt = TargetManager.createTarget("osm_instance", targetName);

					tgtProp.setValue("SID", sid);
					tgtProp.setValue("MachineName", ParamsManager.getParam("HOST"));
					tgtProp.setValue("OracleHome", asmOH);
					
				}
				else {
					// In cluster mode the name, SID, machine and home are written as markers.
					tgt = TargetManager.createTarget("osm_instance", (new StringBuffer()
							.append("%ASM_SID%").append("_")
							.append("%HOSTNAME%").toString()));
					
					tgtProp.setValue("SID", "%ASM_SID%");
					tgtProp.setValue("MachineName", "%VIP%");
					tgtProp.setValue("OracleHome", "%ORACLEHOME%");
					
					}
				tgtProp.setValue("UserName", userName);
				//encrypt password
				tgtProp.setValue("password", password, true);
				tgtProp.setValue("Role", role);
				tgtProp.setValue("Port", port);
				tgt.setProperties(tgtProp);

				TargetInstaller.addTarget(tgt);

		}
		   return true;
		}
		catch (Exception e) {
			// Any exception is logged and turned into false, and the finally block still clears
			// the home selection.
			m_logger.log(Level.SEVERE, e.getLocalizedMessage());
			m_logger.log(Level.CONFIG, "Stack Trace: ", e);
			return false;
		}
		finally {
			TargetManager.restoreEMHomeProp();
		}
		
	}
	
	/**
	 * Picks the nodes and SIDs whose state dirs must be deployed, then calls deployStateDirs for
	 * each. The loop stops after the first failure.
	 */
	boolean instantiateEMConfigFiles() {
		String[] nodeList = null;
		String[] sidList = null;
		String[] centralAgentSidList = null;
		String hostName = ParamsManager.getLocalHost();
		m_logger.log(Level.CONFIG, new StringBuffer().append("Local host name: ").append(hostName).toString());
		if (ParamsManager.getFlag("-cluster")) {
			boolean cAgent = ParamsManager.getFlag("centralAgent");
			boolean dbControl1 = ParamsManager.getFlag("dbcontrol");
			boolean reconfigCentralAgent = ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG");
			nodeList = ParamsManager.getNodeList();
			sidList =  ParamsManager.getSIDList();
			// Holds the node list. deployStateDirs receives it as allSids and uses it as the set
			// of nodes that files are copied to and deleted from.
			centralAgentSidList = nodeList;
			
			//only the dbcontrol nodes and insts are considered while configuring dbcontrol alone
			if (dbControl1 && !reconfigCentralAgent && !cAgent) {
				
				centralAgentSidList = ParamsManager.getDBCNodeList();
				sidList = ParamsManager.getDBCSIDList();
				// for consolidated mode
				if (centralAgentSidList == null || centralAgentSidList.length == 0) {
					centralAgentSidList = ParamsManager.getNodeList();
					sidList = ParamsManager.getSIDList();
				}
				nodeList = centralAgentSidList;
			}
			//for add inst usage
			if (ParamsManager.getFlag("-addInst")) {
				nodeList = new String[1];
				sidList= new String[1];
				nodeList[0] = ParamsManager.getParam("MODIFY_NODE");
				sidList[0] = ParamsManager.getParam("MODIFY_SID");
			}
			if (ParamsManager.getFlag("-deleteInstMode")) {
				nodeList = new String[1];
				sidList= new String[1];
				nodeList[0] = ParamsManager.getParam("DEL_ADD_INST_NODE");
				sidList[0] = ParamsManager.getParam("DEL_ADD_INST_SID");
			}
			
		}
		else {
			nodeList = new String[1];
			sidList= new String[1];
			nodeList[0] = hostName;
			sidList[0] = ParamsManager.getLocalSID(false);
			
		}
		boolean rc = true;
		
		// deploy the state dirs
		
		for (int i =0; ((i < nodeList.length) && (rc == true)); i++) {
			boolean retValue = deployStateDirs(hostName, nodeList[i], sidList[i], centralAgentSidList);
			if (!retValue) {
				rc = false;
				m_logger.log(Level.CONFIG, "Failed to deploy state dirs");
				
			}
			else {
				m_logger.log(Level.CONFIG, "Successfully deployed state dirs for " + nodeList[i]);
			}
		}
		
		return rc;
	}
	
	/**
	 * Deploys one node/SID state dir under EM_HOME. It runs the agent deploy when flags call for
	 * it, then fixes the dbcontrol port, the upload URL and omsRecvDir. It deploys targets, copies
	 * oraInst.loc, creates the timestamp file, and copies the dir to the cluster. It returns false
	 * on the first hard failure.
	 */
	boolean deployStateDirs(String hostName, String node, String sid, String[] allSids) {
		
		
		String srcHostName = null;
		String oracleHome = ParamsManager.getParam("EM_HOME");
		
		String nodeName = null;
		
		if (ParamsManager.getFlag("-cluster")) {
			srcHostName = ClusterUtil.getHostName(node);
			nodeName = node;
		}
		else {
			srcHostName = hostName;
			nodeName = ClusterUtil.getLocalNode(false);
		}
		
		// A node whose host cannot be resolved fails at once.
		if (srcHostName == null) {
			return false;
		}
		
		String stateDir = FileUtil.getStateDir(oracleHome, srcHostName, nodeName, sid);
	
		boolean centralAgent = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
		boolean dbControl = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
		boolean cAgent = ParamsManager.getFlag("centralAgent");
		boolean dbControl1 = ParamsManager.getFlag("dbcontrol");
		boolean reconfigCentralAgent = ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG");
		boolean upgrade = ParamsManager.getFlag("-upgrade");
		boolean configure = ParamsManager.getFlag("-config");
		boolean cluster = ParamsManager.getFlag("-cluster");
		
		// inst not monitored by dbcontrol while adding the central agent configuration
		boolean newDbcSid = false;
		// In a RAC database with dbcontrol configured and a central agent requested, a SID outside
		// the dbcontrol SID list needs a fresh deploy.
		if (cluster && dbControl && cAgent) {
			newDbcSid = !GeneralUtil.isElemInList(sid, ParamsManager.getDBCSIDList()); 
		}
		
		// no existing configuration
		boolean deployAgentRequired = !centralAgent && !dbControl && (cAgent || dbControl1);
		
		// existing configuration is being replaced
		boolean reconfigRequired = dbControl && dbControl1 || reconfigCentralAgent;
		
		// Example: a central agent is configured, dbcontrol is not configured but is requested.
		// deployAgentRequired and reconfigRequired are both false, but the fourth term is true, so
		// a deploy is required. Any upgrade also requires one.
		boolean deployRequired = newDbcSid || deployAgentRequired || reconfigRequired ||
					(centralAgent && !dbControl && dbControl1) ||
					upgrade;
		
		
		if (deployRequired) {
			// When existing dbcontrol or central configuration is replaced outside an upgrade, the
			// whole state dir is force-deleted before the deploy.
			if (!upgrade && (dbControl && dbControl1 || reconfigCentralAgent)) {
				// delete all the files and then do a copy
				deleteEMFiles(hostName, node, sid, allSids, true);
			}
			boolean tmpBool = true;
			// The last deploy argument is true only in non-cluster mode when this is not a
			// central-agent-only run, that is, when dbcontrol is requested or a central
			// reconfiguration with dbcontrol configured is under way.
			if (ParamsManager.getFlag("-cluster") || cAgent && !dbControl1
					&& (!reconfigCentralAgent || !dbControl)) {
				tmpBool = false;
			}
			if (!PlatformInterface.executeAgentDeploy(
			    srcHostName, 
			    sid, 
			    stateDir, 
			    hostName, 
			    ParamsManager.getParam(new StringBuffer().append("AGENT_PORT_")
			    .append(sid)
			    .toString()), oracleHome, tmpBool)) {
				return false;
			}
			// reset dbcUrl
			if (dbControl1 || reconfigCentralAgent && dbControl) {
			// The upload and http port markers in emoms.properties and emd.properties are replaced
			// with this SID's DBCONTROL_HTTP_PORT value.
			if (!updateDBControlPort(stateDir, ParamsManager.getParam(new StringBuffer()
					.append("DBCONTROL_HTTP_PORT_").append(sid).toString()))) {
				return false;
			}
			if (ParamsManager.getFlag("-cluster")) {
				Properties prop = new Properties();
				String dbcUrl = null;
				
				String dbcInst = ParamsManager.getParam("EM_SID");
				String dbcVip = ClusterUtil.getHostName(ParamsManager.getParam("EM_NODE"));
				// True for an upgrade without -config. In that case the destination URL is kept
				// from the source, not built again.
				boolean upgradeDestHomeExists = upgrade && !configure;
				String srcOh = ParamsManager.getParam("SRC_OH");
				String srcPropFileName = new StringBuffer().append(srcOh).
								append(File.separator).
								append(IEMCAConstants.EMCA_PROPS).toString();
				String srcDbcUrl = null;
				boolean omsrecvdirPresent = false;
				// The source files are read only for such an upgrade and only when SRC_OH holds
				// the EMCA_PROPS file.
				boolean srcPropFilePresent = upgradeDestHomeExists && new File(srcPropFileName).isFile();
				// get the old upload url from the source home
				if (srcPropFilePresent) {
					String srcStateDir = FileUtil.getStateDir(srcOh, srcHostName, nodeName, sid);
					if (ParamsManager.isInPlaceUpgrade()) {
						srcStateDir = new StringBuffer().append(srcStateDir).append(".upgrade").toString();
					}
					// get the property value from src
					Properties srcProps = FileUtil.getProperties(new StringBuffer().append(srcStateDir).
									append(File.separator).
									append(IEMCAConstants.EMD_PROPS).toString());
					srcDbcUrl = srcProps.getProperty("REPOSITORY_URL");
					omsrecvdirPresent = srcProps.containsKey("omsRecvDir");
				}
				// For a normal configuration, the URL is built from EM_SID's port on EM_NODE's
				// host, except during an upgrade. omsRecvDir follows the source when source files
				// are present. Otherwise it is commented out unless this is an upgrade or the SID
				// is the local instance, so only the local instance keeps it active.
				if (!ParamsManager.getFlag("-addInst") && !ParamsManager.getFlag("-deleteInstMode")) {
					String currentInst = ParamsManager.getLocalSID(true);
					if (!upgradeDestHomeExists) {
						dbcUrl = DBControlUtil.createReposUrl(
						    oracleHome, dbcVip,
						    ParamsManager.getParam(
								new StringBuffer().append("DBCONTROL_HTTP_PORT_").append(dbcInst).toString()));
					}
					if (srcPropFilePresent) {
						updateOmsRecvDir(stateDir, !omsrecvdirPresent);
					}
					else {
					  updateOmsRecvDir(stateDir, !(upgradeDestHomeExists || currentInst.equals(sid)));
					}
				}
				else {
					// take the upload url of the configured inst
					String configNode = ParamsManager.getParam("CONFIG_NODE");
					String configSid = ParamsManager.getParam("CONFIG_SID");
					dbcUrl = FileUtil.getProperties(new StringBuffer()
							.append(FileUtil.getStateDir(oracleHome, dbcVip, configNode, configSid)).
							append(File.separator).
							append(IEMCAConstants.EMD_PROPS).toString()).getProperty("REPOSITORY_URL");
					// always comment the omsRecvDir
					updateOmsRecvDir(stateDir, true);
				}
				// The URL is written when source files are present, in which case the source URL
				// wins, or when this is not an upgrade. An upgrade without source files leaves
				// REPOSITORY_URL untouched. An empty URL fails the deploy.
				if (srcPropFilePresent || !upgradeDestHomeExists) {
				if (srcPropFilePresent) {
					dbcUrl = srcDbcUrl;
				}
				if (dbcUrl == null || dbcUrl.length() == 0) {
					m_logger.log(Level.SEVERE, "Unable to update the upload URL");
					return false;
				}
				prop.setProperty("REPOSITORY_URL", dbcUrl);
				FileUtil.setProperties(new StringBuffer().
						   append(stateDir).
						   append(File.separator).
						   append(IEMCAConstants.EMD_PROPS).toString(), prop);
				}
			}
			else {
				// In non-cluster mode omsRecvDir is always active.
				updateOmsRecvDir(stateDir, false);
			}
			}
		}
		// Targets are deployed for a new dbcontrol SID, or for a first configuration or
		// reconfiguration that is not a plain upgrade. For an upgrade without -config this is
		// false even when reconfigRequired is true, because upgradeTargets edits the migrated
		// targets instead.
		if (newDbcSid || (deployAgentRequired || reconfigRequired) && (configure || !upgrade)) {
			ListenerTargetDiscovery.ListenerTarget lsnrTgt = null;
			if (ParamsManager.getFlag("-cluster")) {
				// The cluster listener is chosen for this node. In non-cluster mode lsnrTgt stays
				// null.
				lsnrTgt = ClusterUtil.getClusterListener(node, ParamsManager.getNodeList(), ParamsManager.getListenerList());
			}
			if (!PlatformInterface.executeTargetDeploy(
					   srcHostName,
					   node, 
					   sid,
					   stateDir, 
					   oracleHome,
					   lsnrTgt, 
					   ParamsManager.getFlag("-cluster"),
					   ParamsManager.getFlag("asm") || ParamsManager.getFlag("asm_db"),
					   ParamsManager.getFlag("db"))) {
				return false;
			}
		}
		
		// copy oraInst.loc to stateDir
		if (deployRequired) {
			// oraInst.loc is copied only when onWindows is false, and a copy failure is only
			// logged.
			if (!onWindows) {
			try {
				FileUtil.copyFile(new StringBuffer().append(oracleHome).append(File.separator).append("oraInst.loc").toString(),
							  new StringBuffer().append(stateDir).append(File.separator).append("oraInst.loc").toString(),
							  null, false);
			} catch (Exception e) {
				m_logger.log(Level.CONFIG, "Error copying oraInst.loc", e);
			}
			}
			if (dbControl1 || dbControl && reconfigRequired) {
				//create the agntstmp.txt
				createAgentTimeStampFile(oracleHome, stateDir, srcHostName);
			}
		// The state dir is copied to every node in allSids unless this is an upgrade without
		// -config. A non-zero return code fails the deploy.
		if (ParamsManager.getFlag("-cluster")) {
			if (!upgrade || configure) {
				m_logger.log(Level.INFO, ResourceBundleManager.getString("PROPAGATE_FILES", new String[] {stateDir}));
				int rc1 = ClusterUtil.copyDirsToCluster(stateDir, allSids);
				if (rc1 != 0) {
					return false;
				}
			}
		}
		}
		//done
		return true;
	}
	
	/**
	 * Loads the current configuration into ParamsManager. Outside upgrade mode it reads the
	 * targets from the CONFIG_NODE/CONFIG_SID state dir (or the local one) and checks that the
	 * required params were found. When dbcontrol is configured, it also loads the email settings
	 * from that dir's emd.properties. It returns false when no targets are found or a required
	 * param is missing.
	 */
	boolean getExistingConfiguration(String oracleHome) {
		boolean rc = true;
		boolean cluster = ParamsManager.getFlag("-cluster");
		String tempSid = ParamsManager.getParam("CONFIG_SID");
		
		// When CONFIG_SID is not given, the local SID is resolved, using MODIFY_SID in cluster
		// mode.
		if (tempSid == null || tempSid.length() == 0) {
			tempSid = ParamsManager.getLocalSID(cluster, ParamsManager.getParam("MODIFY_SID"));
		}
		String tempNodeName = ParamsManager.getParam("CONFIG_NODE");
		String hostName = null;
		if (tempNodeName != null && tempNodeName.length() != 0) {
			
			hostName = ClusterUtil.getHostName(tempNodeName);
			
		}
		else {
			hostName = ParamsManager.getLocalHost();
			tempNodeName = ClusterUtil.getLocalNode(cluster);
		}
		// In upgrade mode the target scan and the param check are skipped, and only the email
		// settings below are read.
		if (!ParamsManager.getFlag("-upgrade")) {
		//get targets.xml
        m_logger.log(Level.CONFIG, "Examining existing configuration");
		TargetManager.setEMHomeProp(oracleHome, hostName, tempNodeName, tempSid);
				
		System.setProperty("ORACLE_SID", tempSid);
		TargetInstance[] tgts = null;
		try {
			tgts  = TargetInstaller.listTargets(null, null, false);
		} catch (Exception e) {
			m_logger.log(Level.SEVERE, e.getLocalizedMessage());
			m_logger.log(Level.CONFIG, "Stack Trace: ", e);
			return false;
		}
		finally {
			TargetManager.restoreEMHomeProp();
		}
		if (tgts == null || tgts.length == 0) {
			m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_VALUES"));
			return false;
		}
		m_logger.log(Level.CONFIG, "Retrieving values from targets.xml");
		
		// process each target
		for (int i = 0; i < tgts.length; i++) {
			String targetType = tgts[i].getType();
			String targetName = tgts[i].getName();
			
			// Cluster supplies CLUSTER_NAME. Each oracle_database target overwrites PORT and
			// DBSNMP_PWD, so the last one wins. rac_database fills GLOBAL_DB_UNIQUE_NAME and
			// SERVICE_NAME only when they are still empty. ASM and listener targets supply their
			// own params.
			if (targetType.equalsIgnoreCase("cluster")) {
				// set up cluster name
				ParamsManager.setParam("CLUSTER_NAME",
						tgts[i].getName());
				continue;
			}
			else if (targetType.equalsIgnoreCase("oracle_database")) {
				// set up port 
				ParamsManager.setParam("PORT",
						tgts[i].getProperty("Port"));
			
				// set up dbsnmp pwd
				ParamsManager.setParam("DBSNMP_PWD", 
						tgts[i].getProperty("password"));
			}
			else if (targetType.equalsIgnoreCase("rac_database")) {
			
				String tempDbName = ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME");
				if (tempDbName == null || tempDbName.length() == 0) {
					ParamsManager.setParam("GLOBAL_DB_UNIQUE_NAME",
						tgts[i].getName());
				}
				// In add-instance mode use102tgt follows whether the existing rac database has
				// associated target instances, so the new instance's target uses the same format.
				if (ParamsManager.getFlag("-addInst")) {
					// use the 10.2 format for the new inst only if the existing
					// rac db target has associated target instances
					List assocTgtList = tgts[i].getAssocTargetInstances();
					if (assocTgtList != null && assocTgtList.size() > 0) {
						use102tgt = true;
						m_logger.log(Level.CONFIG, "assoc tgt found for tgt: " + targetName);
						m_logger.log(Level.CONFIG, "setting use102tgt to true");
						
					}
					else {
						use102tgt = false;
						m_logger.log(Level.CONFIG, "no assoc tgt found for tgt: " + targetName);
						m_logger.log(Level.CONFIG, "setting use102tgt to false");
					}
				
				}
				//get service name
				tempDbName = ParamsManager.getParam("SERVICE_NAME");
				if (tempDbName == null || tempDbName.length() == 0) {
					ParamsManager.setParam("SERVICE_NAME",
						tgts[i].getProperty("ServiceName"));
					
				}
			}
			else if (targetType.equalsIgnoreCase("osm_instance")) {
				if (ParamsManager.getFlag("db")) {
					// Sets asm_db so updateTargets adds the ASM target again during a db run.
					ParamsManager.setFlag("asm_db", true);
				}
				ParamsManager.setParam("ASM_OH",
						tgts[i].getProperty("OracleHome"));
			
				// set up username
				ParamsManager.setParam("ASM_USER_NAME",
						tgts[i].getProperty("UserName"));
			
				// set up password
				ParamsManager.setParam("ASM_USER_PWD", 
						tgts[i].getProperty("password"));
		
			
				// set up role
				ParamsManager.setParam("ASM_USER_ROLE",
						tgts[i].getProperty("Role"));
			
				// set up port
				ParamsManager.setParam("ASM_PORT",
						tgts[i].getProperty("Port"));
				continue;
			}
			else if (targetType.equalsIgnoreCase(ListenerTargetDiscovery.ORACLE_LSNR)) {
       			ParamsManager.setParam("LISTENER_OH", tgts[i].getProperty(ListenerTargetDiscovery.ORACLE_HOME));
			}
			
    	}
		
		m_logger.log(Level.CONFIG, "Retrieved values from targets.xml");
         
		//check whether the required params were retrieved
		String[] propArray = new String[] {"CLUSTER_NAME", "SERVICE_NAME", "GLOBAL_DB_UNIQUE_NAME", "DBSNMP_PWD"};
		
		if (ParamsManager.getFlag("asm") && !ParamsManager.getFlag("db")) {
			propArray = new String[] {"ASM_USER_PWD", "ASM_PORT"};
		}
		try {
			ParamsManager.checkParams(propArray);	
			if (ParamsManager.getFlag("db")) {
				ParamsManager.checkParam("PORT", 7, true);
			}
		} catch (Exception  e) {
			m_logger.log(Level.CONFIG, "Failed to retrieve all the required parameters");
			return false;
		}
		
	}
		//check whether dbcontrol is configured or not
		if (ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && !ParamsManager.getFlag("-deleteInst")) {
			//get the email settings
			String emdPropsFile = new StringBuffer()
			.append(FileUtil.getStateDir(oracleHome, hostName, tempNodeName, tempSid))
			.append(File.separator)
			.append(IEMCAConstants.EMD_PROPS).toString();
			
			Properties props = FileUtil.getProperties(emdPropsFile);
			ParamsManager.setParam("EMAIL_ADDRESS", props.getProperty("emd_email_address"));
			ParamsManager.setParam("MAIL_SERVER_NAME", props.getProperty("emd_email_gateway"));
			ParamsManager.setParam("MAIL_SERVER_SENDER_NAME", props.getProperty("emd_from_email_address"));
			ParamsManager.setFlag("UPDATE_EMAIL", true);
		}
		
		m_logger.log(Level.CONFIG, "Completed retrieval of existing configuration values");
		// rc is never changed, so reaching this line always returns true.
		return rc;
		
	}

	/**
	 * Deletes the state dirs of every node/SID pair, or only MODIFY_NODE/MODIFY_SID with
	 * -deleteInst. It stops after the first failure.
	 */
	boolean deleteEMConfigFiles() {
		String[] nodeList = null;
		String[] sidList = null;
		String[] allSids = null;
		String hostName = ParamsManager.getLocalHost();
		m_logger.log(Level.CONFIG, new StringBuffer().append("Local host name: ").append(hostName).toString());
		if (ParamsManager.getFlag("-cluster")) {
			nodeList = ParamsManager.getNodeList();
			sidList =  ParamsManager.getSIDList();
			// allSids holds node names for the cluster-wide deletes. In non-cluster mode it stays
			// null and deletion is local.
			allSids = nodeList;
			if (ParamsManager.getFlag("-deleteInst")) {
				nodeList = new String[1];
				sidList= new String[1];
				nodeList[0] = ParamsManager.getParam("MODIFY_NODE");
				sidList[0] = ParamsManager.getParam("MODIFY_SID");
			}
		}
		else {
			nodeList = new String[1];
			sidList= new String[1];
			nodeList[0] = hostName;
			sidList[0] = ParamsManager.getLocalSID(false);
			
				
		}
		boolean rc = true;
		
		// remove the state dirs
		
		for (int i =0; ((i < nodeList.length) && (rc == true)); i++) {
			boolean retValue = deleteEMFiles(hostName, nodeList[i], sidList[i], allSids);
			if (!retValue) {
				rc = false;
				m_logger.log(Level.CONFIG, "Failed to remove state dirs");
				
			}
		}
		
		return rc;
	}
	
	boolean deleteEMFiles(String hostName, String node, String sid, String[] allSids) {
		return deleteEMFiles(hostName, node, sid, allSids, false);
	}
	
	/**
	 * Deletes all or part of one state dir under EM_HOME, depending on what is configured and what
	 * is requested. In cluster mode files are removed from every node in allSids, otherwise from
	 * the local disk. A missing dir counts as success.
	 */
	boolean deleteEMFiles(String hostName, String node, String sid, String[] allSids, boolean force) {
		String srcHostName = null;
		String oracleHome = ParamsManager.getParam("EM_HOME");
		
		String nodeName = null;
		
		if (ParamsManager.getFlag("-cluster")) {
			srcHostName = ClusterUtil.getHostName(node);
			nodeName = node;
		}
		else {
			srcHostName = hostName;
			nodeName = ClusterUtil.getLocalNode(false);
		}
		
		if (srcHostName == null) {
			return false;
		}
		
		String stateDir = FileUtil.getStateDir(oracleHome, srcHostName, nodeName, sid);
		
		// check whether statedir is present
		File file = new File(stateDir);
		
		List fileList = new ArrayList();
		if (file.exists()) {
		//choose either to delete all or to just delete part of the state dir
			boolean cluster = ParamsManager.getFlag("-cluster");
			boolean centralAgent = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
			boolean dbControl = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
			boolean wCentralAgent = ParamsManager.getFlag("centralAgent");
			boolean wDbControl = ParamsManager.getFlag("dbcontrol");
			boolean notDbcSid = false;
		
			// In a RAC database where only a central agent is requested, a SID outside the
			// dbcontrol list has its whole dir removed.
			if (cluster && wCentralAgent && !wDbControl) {
				notDbcSid = !GeneralUtil.isElemInList(sid, ParamsManager.getDBCSIDList());
			}
			// The whole dir goes when force is set, for a SID outside dbcontrol, when the
			// requested components cover everything configured, or when both components are
			// requested. Example: both configured and only dbcontrol requested falls through to
			// the partial branch.
			if (force || notDbcSid ||
					centralAgent && wCentralAgent && !dbControl ||
					dbControl && wDbControl && !centralAgent ||
					wDbControl && wCentralAgent ||
					centralAgent && wCentralAgent && dbControl && wDbControl) {
				fileList.add(stateDir);
			}
			else if (dbControl && wDbControl && centralAgent && !wCentralAgent) {
				//only delete recv dir, targets.xml and centralagents.lst
				fileList.add(new StringBuffer().append(stateDir)
					.append(File.separator)
					.append(IEMCAConstants.RECV_DIR).toString());
				File targetsDir = new File(new StringBuffer().append(stateDir)
					.append(File.separator)
					.append(IEMCAConstants.TARGETS_DIR).toString());
				String[] targetFiles = new String[] {new StringBuffer().append(stateDir)
					.append(File.separator)
					.append(IEMCAConstants.TARGETS_XML).toString(),
					new StringBuffer().append(stateDir)
					.append(File.separator)
					.append(IEMCAConstants.CENTRALAGENTS_LST).toString()
				};
				 if (targetsDir.isDirectory()) {
					 
		    		File[] myfiles = targetsDir.listFiles(FileUtil.filterByFilename(targetFiles));
		    		if (myfiles != null) {
		    			for (int j = 0; j < myfiles.length; j++) {
		    				fileList.add(myfiles[j].getAbsolutePath());
		    			}
		    		}
				 }
				 	   
			}
			
		}
		// The first failed delete returns false, and later entries are not tried.
		for (int j = 0; j < fileList.size(); j++) {
			//check if remote else local
			String tmpFName = (String)fileList.get(j);
			File tmpFile = new File(tmpFName);
		if (ParamsManager.getFlag("-cluster")) {
		  	if (tmpFile.isFile()) {
				if (!ClusterUtil.removeFileFromCluster(allSids, tmpFName)) {
					m_logger.log(Level.CONFIG, new StringBuffer().append("Unable to delete ").append(file.getAbsolutePath()).append(" from the cluster").toString());
					return false;
				}
			}  
			else if (tmpFile.isDirectory()) {
				if (!ClusterUtil.removeDirsFromCluster(tmpFName, allSids)) {
					m_logger.log(Level.CONFIG, new StringBuffer().append("Unable to delete ").append(tmpFName).append(" from the cluster").toString());
					return false;
				}
			}
		}
		else {
			try {
				if (tmpFile.isFile()) {
					FileUtil.deleteFile(tmpFName);
				}
				else if (tmpFile.isDirectory()) {
					FileUtil.deleteDirectory(tmpFName);
				}
			}
			catch (Exception e) {
				m_logger.log(Level.CONFIG, new StringBuffer().append("Unable to delete ").append(tmpFName).toString(), e);
				return false;
			}
		}
		}
		
		//done
		return true;
	}
	
	/**
	 * Replaces the upload and http port markers in the state dir's emoms.properties and then
	 * emd.properties. For example, port 1158 unsecured gives %EM_UPLOAD_PORT%=1158,
	 * %EM_UPLOAD_HTTPS_PORT%=-1 and %EM_HTTP_PORT%=1158. When secured, the https marker also gets
	 * 1158. An empty port gives an empty map, and replaceMarkers still runs on both files.
	 */
	boolean updateDBControlPort(String stateDir, String httpPort) {
		HashMap map = new HashMap();
		if (! (httpPort == null || httpPort.length() == 0) ) {
			// set the value for EM_UPLOAD_PORT
			
			map.put("%EM_UPLOAD_PORT%", httpPort);
			boolean isSecured = ParamsManager.getFlag("IS_DBCONSOLE_SECURED");
			String secPort  = "-1"; 
			if (isSecured) {
				secPort = httpPort;
			}
			m_logger.log(Level.CONFIG, new StringBuffer().append("Setting https port as: ").append(secPort).toString());
			map.put("%EM_UPLOAD_HTTPS_PORT%", secPort);
			map.put("%EM_HTTP_PORT%", httpPort);
		}
		String emomsPropsFile = new StringBuffer().append(stateDir)
		.append(File.separator)
		.append(IEMCAConstants.EMOMS_PROPS).toString();
		// A failure on emoms.properties returns before emd.properties is touched.
		if (!FileUtil.replaceMarkers(emomsPropsFile, map)) {
			m_logger.log(Level.SEVERE, ResourceBundleManager.getString("ERROR_UPDATE", new String[] {emomsPropsFile}));
			return false;
		}
		String emdPropsFile = new StringBuffer().append(stateDir)
		.append(File.separator)
		.append(IEMCAConstants.EMD_PROPS).toString();
		if (!FileUtil.replaceMarkers(emdPropsFile, map)) {
			m_logger.log(Level.SEVERE, ResourceBundleManager.getString("ERROR_UPDATE", new String[] {emdPropsFile}));
			return false;
		}
		return true;
	}

	/**
	 * Sets omsRecvDir in the state dir's emd.properties to that dir's receive path. The path uses
	 * forward slashes, for example C:\a\b becomes C:/a/b. When commentFlag is true the property is
	 * commented out afterwards.
	 */
	boolean updateOmsRecvDir(String stateDir, boolean commentFlag) {
		
		String emdPropsFile = new StringBuffer().append(stateDir)
		.append(File.separator)
		.append(IEMCAConstants.EMD_PROPS).toString();
		
		Properties props = new Properties();
		String value = new StringBuffer().
		append(stateDir).
		append(File.separator).
		append(IEMCAConstants.RECV_DIR).toString().replaceAll("\\\\", "/");
		
		props.setProperty("omsRecvDir", value);
		

		// With commentFlag set, the value is written first (active) and then commented out. The
		// first write's result is ignored, and only the commenting result is returned.
		if (commentFlag) {
			// set the value and comment it out
			FileUtil.setProperties(emdPropsFile, props, true, "#");
			return FileUtil.commentProperties(emdPropsFile, props);
		}
		else {
			//uncomment and set the value
			return FileUtil.setProperties(emdPropsFile, props, true, "#");
		}
	}
	
	/*	Does an emctl reload of the agent for a non cluster setup
	 */ 
	
	boolean reloadAgent(String emHome, String emState) {
		// Acts only in non-cluster mode. In cluster mode it returns false without reloading, and a
		// failed emctl run also returns false.
		if (!ParamsManager.getFlag("-cluster")) {
			if (PlatformInterface.executeEMCTL(new String[] {"reload"}, "", emState, emHome)) {
				//log success
				m_logger.log(Level.CONFIG, new StringBuffer().append("emctl reload for home: ").append(emHome).append(" emState: ").append(emState).append(" succeeded").toString());
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reloads a cluster agent with emctl. When onWindows is true, only the local node can be
	 * reloaded. A remote node or a failed local reload is recorded with addWarnMsg under the
	 * node's host and returns false. On other platforms emctl is run on the node. Non-cluster mode
	 * always returns false.
	 */
	boolean reloadAgent(String emHome, String emState, String nodeName) {
		String hostName = ClusterUtil.getHostName(nodeName);
		String localNode = ClusterUtil.getLocalNode();
		if (ParamsManager.getFlag("-cluster")) {
			if (onWindows) {
				//first check whether node is same as local node
				if (nodeName == null || localNode == null || !nodeName.equalsIgnoreCase(localNode)) {
					m_logger.log(Level.CONFIG, new StringBuffer().append("Cannot execute emctl reload for home: ").append(emHome).append(" emState: ").append(emState).append(" on node: ").append(nodeName).append(" for Windows").toString());
					addWarnMsg(hostName, emHome);
					return false;
				}
				else {
					m_logger.log(Level.CONFIG, new StringBuffer().append("reloading agent as the node: ").append(nodeName).append(" and localNode: ").append(localNode).append(" are same. ").append("home: ").append(emHome).append(" emHome: ").append(emState).toString());
					if (PlatformInterface.executeEMCTL(new String[] {"reload"}, "", emState, emHome)) {
						m_logger.log(Level.CONFIG, new StringBuffer().append("emctl reload for home: ").append(emHome).append(" emState: ").append(emState).append(" succeeded").toString());
						return true;
					}
					else {
						m_logger.log(Level.CONFIG, new StringBuffer().append("Cannot execute emctl reload for home: ").append(emHome).append(" emState: ").append(emState).append(" on node: ").append(nodeName).append(" for Windows").toString());
						addWarnMsg(hostName, emHome);
						return false;
					}
					
				}
				}
			else {
			
				boolean result = PlatformInterface.executeEMCTL(new String[] {"reload"}, new String[] {nodeName}, new String[] {""}, emState, emHome);
				if (result) {
					//log success
					m_logger.log(Level.CONFIG, new StringBuffer().append("emctl reload for home: ").append(emHome).append(" emState: ").append(emState).append(" on node: ").append(nodeName).append(" succeeded").toString());
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Non-cluster form. In cluster mode it does nothing. Empty arguments are filled from
	 * ORACLE_HOME, the local node, the local host and the local SID before the state dir is
	 * resolved.
	 */
	void cleanupAgent(String emHome, String node, String host, String sid) {
		boolean cluster = ParamsManager.getFlag("-cluster");
		if (cluster) {
			return;
		}
		else {
			if (emHome == null || emHome.length() == 0) {
				emHome = ParamsManager.getParam("ORACLE_HOME");
			}
			if (node == null || node.length() == 0) {
				node = ClusterUtil.getLocalNode(false);
			}
			if (host == null || host.length() == 0) {
				host = ParamsManager.getLocalHost();
			}
			if (sid == null || sid.length() == 0) {
				sid = ParamsManager.getLocalSID(false);
			}
			cleanupAgentImpl(emHome, FileUtil.getStateDir(emHome, host, node, sid), sid);
		}
	}
	
	/**
	 * Cluster form. For each node/SID pair whose state dir exists here, the node's targets.xml is
	 * copied in first, then the agent is cleaned from the repository. Nothing happens outside
	 * cluster mode or with empty lists.
	 */
	void cleanupAgent(String emHome, String[] nodes, String[] sids, String curSid) {
		if (!ParamsManager.getFlag("-cluster")) {
			return;
		}
		if (nodes == null || nodes.length == 0 || sids == null || sids.length == 0) {
			return;
		}
		if (emHome == null || emHome.length() == 0 ) {
			emHome = ParamsManager.getParam("ORACLE_HOME");
		}
		// construct the state dir
		String stateDir = null;
		for (int i = 0; i < nodes.length; i++) {
			stateDir = FileUtil.getStateDir(emHome, ClusterUtil.getHostName(nodes[i]), nodes[i], sids[i]);
			File file = new File(stateDir);
			if (!file.isDirectory()) {
				m_logger.log(Level.CONFIG, new StringBuffer().append(stateDir).append(" not present.").toString());
			}
			else {
				String targetsXml = new StringBuffer().append(stateDir).append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
				// The copy gives cleanupAgentImpl that node's current targets.xml to read the
				// agent target name from.
				ClusterUtil.copyFileFromNode(nodes[i], targetsXml, targetsXml); 
				cleanupAgentImpl(emHome, stateDir, curSid);
			}
		}
		return;
	}
	
	/**
	 * The agent target name is read from the state dir and its repository entry is removed using
	 * SYS_PWD. The outcome is only logged.
	 */
	void cleanupAgentImpl(String emHome, String stateDir, String sid) {
		String agentTName = TargetManager.getAgentTargetName(stateDir);
		if (TargetManager.cleanupAgent(
				agentTName, emHome, 
				sid, ParamsManager.getParam("SYS_PWD"))) {
			m_logger.log(Level.CONFIG, new StringBuffer().append("Successfully cleaned up agent: ").append(agentTName).append(" from the repository. ").toString());
		}
		else {
			m_logger.log(Level.CONFIG, new StringBuffer().append("Unable to cleanup agent: ").append(agentTName).append(" from the repository.").toString());
		}
	}
	
	/**
	 * Uses as candidate state dirs the SIDs that getSids returns for this node from the dbcontrol
	 * lists.
	 */
	String addRacInstTarget(String emHome, String node, String sid) {
		String[] tmpArray = ParamsManager.getSids(node, sid, ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList());
		return addRacInstTarget(emHome, node, sid, tmpArray);
		
	}
	
	/**
	 * Builds the oracle_database target GLOBAL_DB_UNIQUE_NAME_sid as a cluster member of the rac
	 * database. If a same-named target already sits in one of the candidate state dirs on the
	 * node, it is replaced there. Otherwise the target is added to the first candidate's dir. It
	 * returns that dir's SID, or null when there are no candidates or an exception occurs.
	 */
	String addRacInstTarget(String emHome, String node, String sid, String[] tmpArray) {
		String nodeName = ClusterUtil.getHostName(node);
		String vip = ClusterUtil.getVIP(node);
		String globDbUniqueName = ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME");
		if (tmpArray == null || tmpArray.length == 0) {
			m_logger.log(Level.CONFIG, new StringBuffer().append("DBC not configured for any instance on node: ").append(node).toString());
			return null;
		}
		// For example, orcl and SID orcl3 give orcl_orcl3.
		String instToAdd = new StringBuffer().append(
					globDbUniqueName)
		                              .append("_")
		                              .append(sid).toString();
		TargetInstance instTypeOraDbTgt = null;
		
		TargetProperties instTypeOraPrps  = null;
		try {
		instTypeOraDbTgt = TargetManager.createTarget("oracle_database", instToAdd);
		
		instTypeOraPrps = new TargetProperties();
 			// MachineName is the node's VIP and OracleHome is the given EM home.
 			instTypeOraPrps.setValue("MachineName", vip);
		
 			instTypeOraPrps.setValue("Port", ParamsManager.getParam("PORT"));
		
 			instTypeOraPrps.setValue("SID", sid);

 			instTypeOraPrps.setValue("OracleHome", emHome);

 			//encrypt dbsnmp username and password
 			instTypeOraPrps.setValue("UserName", "dbsnmp", true);

 			instTypeOraPrps.setValue("password", ParamsManager.getParam("DBSNMP_PWD"), true);
			
 			instTypeOraDbTgt.setProperties(instTypeOraPrps);	
			instTypeOraDbTgt.addMembership(TargetManager.createCompositeTarget("rac_database", globDbUniqueName, "cluster_member"));
         
 			//replace the target if it is already present in one of the state dirs of the node
 			for (int i = 0; i < tmpArray.length; i++) {
 				String stateDir = FileUtil.getStateDir(emHome, nodeName, node, tmpArray[i]);
				//copy the targets.xml from the instance
			 String targetsXml = new StringBuffer().append(stateDir).append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
				// Each candidate's targets.xml is pulled from the node before it is read. After a
				// change the file is pushed back, so the node's copy stays current.
				ClusterUtil.copyFileFromNode(node, targetsXml, targetsXml);
				TargetInstance[] tmpTgtArr = TargetManager.listTargets(stateDir, "oracle_database");
				if (tmpTgtArr != null) {
					for (int j = 0; j < tmpTgtArr.length; j++) {
						String tempTargetName = tmpTgtArr[j].getName();
						if (tempTargetName.equals(instToAdd)) {
							 m_logger.log(Level.CONFIG, new StringBuffer().append("Target: ").append(tempTargetName).append(" found in home: ").append(stateDir).toString());
							// replace the existing target with the new config
							TargetManager.setEMHomeProp(stateDir);
							TargetInstaller.deleteTarget("oracle_database", tempTargetName);
							TargetInstaller.addTarget(instTypeOraDbTgt);
							//copy back to node
							ClusterUtil.copyFileToNode(targetsXml, node,  targetsXml);
							return tmpArray[i];
						}
		  		    }
		        }
			}
 			//otherwise add it to the state dir of the first inst
 			String stateDir = FileUtil.getStateDir(emHome, nodeName, node, tmpArray[0]);
 			TargetManager.setEMHomeProp(stateDir);
			String targetsXml = new StringBuffer().append(stateDir).append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
			TargetInstaller.addTarget(instTypeOraDbTgt);
			ClusterUtil.copyFileToNode(targetsXml, node,  targetsXml);
		    return tmpArray[0];
		}
		catch (Exception e) {
			m_logger.log(Level.SEVERE, e.getLocalizedMessage());
			m_logger.log(Level.CONFIG, "Stack Trace: ", e);
			return null;
		}
		finally {
			TargetManager.restoreEMHomeProp();
		}
	}

	/**
	 * Removes the GLOBAL_DB_UNIQUE_NAME_sid target from every dbcontrol state dir on the node that
	 * holds it, both in the file and through emctl on the node. It returns the SIDs of the dirs it
	 * changed. It returns null when there are no candidates, nothing matched, or an exception
	 * occurred, even if some dirs were already changed.
	 */
	String[] delRacInstTarget(String emHome, String node, String sid) {
		String nodeName = ClusterUtil.getHostName(node);
		String globDbUniqueName = ParamsManager.getParam("GLOBAL_DB_UNIQUE_NAME");
		String[] tmpArray = ParamsManager.getSids(node, sid, ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList());
		if (tmpArray == null || tmpArray.length == 0) {
			m_logger.log(Level.CONFIG, new StringBuffer().append("DBC not configured for any instance on node: ").append(node).toString());
			return null;
		}
		ArrayList list = new ArrayList();
		String targetName = new StringBuffer().append(globDbUniqueName).append("_").append(sid).toString();
		try {
			String stateDir = null;
			for (int i = 0; i < tmpArray.length; i++) {
				stateDir = FileUtil.getStateDir(emHome, nodeName, node, tmpArray[i]);
				String targetsXml = new StringBuffer().append(stateDir).append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
				ClusterUtil.copyFileFromNode(node, targetsXml, targetsXml);
				TargetInstance[] tmpTgtArr = TargetManager.listTargets(stateDir, "oracle_database");
				if (tmpTgtArr != null) {
					for (int j = 0; j < tmpTgtArr.length; j++) {
						String tempTargetName = tmpTgtArr[j].getName();
						if (tempTargetName.equals(targetName)) {
							m_logger.log(Level.CONFIG, new StringBuffer().append("Target: ").append(tempTargetName).append(" found in home: ").append(stateDir).toString());
							TargetManager.setEMHomeProp(stateDir);
							//delete the target from this state dir and from the agent on the node
							TargetInstaller.deleteTarget("oracle_database", tempTargetName);
							// The emctl delete on the node is attempted without checking its
							// result.
							deleteTargetOnNode(emHome, stateDir, node, "oracle_database", tempTargetName);
							ClusterUtil.copyFileToNode(targetsXml, node,  targetsXml);
							list.add(tmpArray[i]);
		  			    }
		  		}
		          }
			}
		}
		catch (Exception e) {
			m_logger.log(Level.SEVERE, e.getLocalizedMessage());
			m_logger.log(Level.CONFIG, "Stack Trace: ", e);
			return null;
		}
		finally {
			TargetManager.restoreEMHomeProp();
		}
		if (list == null || list.size() == 0) {
			return null;
		}
		String[] arr = new String[list.size()];
		list.toArray(arr);
		return arr;
	}
	
	/**
	 * Reads the node's targets.xml for the given SID and returns the SID property of every
	 * oracle_database target except its own SID and null values. It returns null when nothing is
	 * found.
	 */
	String[] getMonitoredSids(String emHome, String node, String sid) {
		ArrayList list = new ArrayList();
		String nodeName = ClusterUtil.getHostName(node);
		String stateDir = FileUtil.getStateDir(emHome, nodeName, node, sid);
		String targetsXml = new StringBuffer().append(stateDir).append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
		ClusterUtil.copyFileFromNode(node, targetsXml, targetsXml);
		TargetInstance[] tmpTgtArr = TargetManager.listTargets(stateDir, "oracle_database");
		if (tmpTgtArr == null) {
			return null;
		}
		for (int i = 0; i < tmpTgtArr.length; i++) {
			String tmpSid = tmpTgtArr[i].getProperty("SID");
			if (tmpSid == null || GeneralUtil.sidCompare(tmpSid, sid)) {
				continue;
			}
			list.add(tmpSid);
		}
		if (list.size() == 0) {
			return null;
		}
		String[] arr = new String[list.size()];
		list.toArray(arr);
		return arr;
	}
	
	/**
	 * Runs emctl config agent deletetarget on the node. It acts only in cluster mode and only when
	 * onWindows is false. Otherwise it returns false.
	 */
	boolean deleteTargetOnNode(String emHome, String stateDir, String node, String targetType, String targetName) {
		//use the emctl deletetarget
		boolean cluster = ParamsManager.getFlag("-cluster");
		if (cluster) {
			if (onWindows) {
				m_logger.log(Level.CONFIG, new StringBuffer().append("Cannot execute emctl config agent delete target ").append(targetType).append(" ").append(targetName).append(" for home: ").append(emHome).append(" emState: ").append(stateDir).append(" on node: ").append(node).append(" for Windows").toString());
				return false;
			}
			else {
			if (PlatformInterface.executeEMCTL(new String[] {"config", "agent", "deletetarget",
					targetType, targetName}, new String[] {node}, new String[] {""}, stateDir, emHome)) {
				m_logger.log(Level.CONFIG, new StringBuffer().append("Command emctl config agent delete target ")
						.append(targetType).append(" ").append(targetName).append(" for home: ").append(emHome).append(" emState: ")
						.append(stateDir).append(" on node: ").append(node).append(" succeeded.").toString());
				return true;
			}
			}
		}
		return false;
	}

	/**
	 * Adds one quoted entry per call under the host key and sets raiseWarnExcep. For host n1, the
	 * home /oh gives ' "/oh"', and a later /oh2 gives ' "/oh", "/oh2"'. An empty host or message
	 * is only logged.
	 */
	void addWarnMsg(String host, String msg) {
		if (host == null || host.length() == 0 || msg == null || msg.length() == 0) {
			m_logger.log(Level.CONFIG, new StringBuffer().append("Invalid arguments. host: ").append(host).append(" msg: ").append(msg).toString());
			return;
		}
		raiseWarnExcep = true;
		String objVal = warnProps.getProperty(host);
		String fmtVals = null;
		if (objVal == null) {
			fmtVals = " ";
		}
		else {
			fmtVals = new StringBuffer().append(objVal).append(", ").toString();
		}
		String newVal = new StringBuffer().append(fmtVals)
                                .append("\"").append(msg).append("\"")
                                .toString();
		warnProps.setProperty(host, newVal);
	}

	/**
	 * Builds the final warning text: one "host: homes" block per warnProps entry, then a reload
	 * command for the user with the literal <ORACLE_HOME> placeholder. That text is wrapped in the
	 * RELOAD_AGENT_ON_NODES message. It returns an empty string when no warnings were collected.
	 */
	String reloadAgentWarnMsg() {
		String reloadCmd = new StringBuffer().append("<ORACLE_HOME>").append(File.separator)
						.append(IEMCAConstants.EMCTL_WINDOWS).append(" ")
						.append("reload").append(" ")
						.append("agent").toString();
		String warnMsg = null;
		if (warnProps == null || warnProps.size() == 0) {
			return "";
		}
		// The text starts with a line separator, and each entry is preceded by another, so every
		// entry is on its own line.
		String msg = ls;
		Enumeration enumeration = warnProps.propertyNames();
		while (enumeration.hasMoreElements()) {
			String key = (String)enumeration.nextElement();
			String value = warnProps.getProperty(key);
			msg = new StringBuffer().append(msg).append(ls)
	                      .append(key).append(": ").append(value)
	                      .append(ls).toString();
		}
		
		//append reload command
		msg = new StringBuffer().append(msg).append(ls)
		.append(reloadCmd).append(ls)
		.append(ls).toString();
		warnMsg = ResourceBundleManager.getString("RELOAD_AGENT_ON_NODES", new String[] {msg});
		m_logger.log(Level.CONFIG, new StringBuffer().append("Warning msg: ").append(warnMsg).toString());
		return warnMsg;
	}

	/**
	 * Decides whether a home updated by the target upgrade needs an emctl reload. The answer is no
	 * only during a db run with dbcontrol or a central agent configured and SRC_OH set, and only
	 * when emHome is one of the database's own state dirs in SRC_OH or ORACLE_HOME. In every other
	 * case a reload is required.
	 */
	boolean isReloadRequired(String emHomeSrc, String emHome, String node) {
		boolean relReq = true;
		boolean configDB = ParamsManager.getFlag("db");
		boolean isDBC = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
		boolean isCentral = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
		String emHomeDbc = ParamsManager.getParam("SRC_OH");
		String emCfgDirOH = ParamsManager.getParam("ORACLE_HOME");
		if (configDB && (isDBC || isCentral) &&
				(emHomeDbc != null) && emHomeDbc.length() != 0) {
			//check
			if (ParamsManager.getFlag("-cluster")) {
				String tmpSid = null;
				// A node with no SIDs needs a reload.
				String[] sidList = ParamsManager.getSids(node);
				String tmpHostName = ClusterUtil.getHostName(node);
				if (sidList == null || sidList.length == 0) {
					relReq = true;
					m_logger.log(Level.CONFIG, new StringBuffer().append("No sid for node: ").append(node).toString());
					m_logger.log(Level.CONFIG, new StringBuffer().append("Reload required for emHome: ").append(emHome).toString());
					return true;
				}
				else {
					relReq = true;
					for (int j = 0; j < sidList.length; j++) {
						tmpSid = sidList[j];
						String emCfgDirSrc = FileUtil.getStateDir(emHomeDbc, tmpHostName, node, tmpSid);
						String emCfgDir = FileUtil.getStateDir(emCfgDirOH, tmpHostName, node, tmpSid);
						boolean isDirInStateDir = (FileUtil.arePathSame(emCfgDirSrc, emHome) 
								|| FileUtil.arePathSame(emCfgDir, emHome));
						m_logger.log(Level.CONFIG, new StringBuffer().append("emCfgDirSrc: ").append(emCfgDirSrc).append(" emHome: ").append("emCfgDirOH: ").append(emCfgDir).append(" isDirInStateDir: ").
								append(isDirInStateDir).toString());
						// The first SID whose state dir matches emHome ends the search with no
						// reload needed.
						if (isDirInStateDir)
						{
							// the emHome is one of the state dirs of the db
							relReq = false;
							break;
						}
					}
					m_logger.log(Level.CONFIG, new StringBuffer().append("Reload required: ").append(relReq).append(" for emHome: ").append(emHome).toString());
					return relReq;
				}
			}
			else {
				String localNode = ClusterUtil.getLocalNode();
				String hostName = ParamsManager.getLocalHost();
				String sid = ParamsManager.getLocalSID(false);
				String emCfgDirSrc = FileUtil.getStateDir(emHomeDbc, hostName, localNode, sid);
				emCfgDirOH = FileUtil.getStateDir(emCfgDirOH, hostName, localNode, sid);
				relReq = true;
				// In non-cluster mode a match with either the source or the destination state dir
				// means no reload.
				relReq = relReq && !FileUtil.arePathSame(emCfgDirSrc, emHome);
				relReq = relReq && !FileUtil.arePathSame(emCfgDirOH, emHome);
				m_logger.log(Level.CONFIG, new StringBuffer().append("emCfgDirSrc: ").append(emCfgDirSrc).append(" emCfgDirOH: ").append(emCfgDirOH).append(" emHome: ").append(emHome).append(" reloadReqd: ").append(relReq).toString());
				return relReq;
			}
		}
		m_logger.log(Level.CONFIG, new StringBuffer().append("configDB: ").append(configDB).append(" isDBC: ").append(isDBC).append(" isCentral: ").append(isCentral).append(" srcHome: ").append(emHomeDbc).toString());
		m_logger.log(Level.CONFIG, new StringBuffer().append("Reload required for emHome: ").append(emHome).toString());
		return relReq;
	}

	/**
	 * Asks the repository, as SYSMAN, for the emd_url of this host's host target and writes the
	 * current time and that URL into AGNTSTMP_TXT in the state dir. It returns false only for
	 * empty arguments, a missing SQL engine or a failed query. An empty result still returns true
	 * without a file.
	 */
	boolean createAgentTimeStampFile(String oracleHome, String stateDir, String host) {
		m_logger.log(Level.CONFIG, new StringBuffer().append("Creating agntstmp.txt file. oh: ").append(oracleHome).append(" stateDir: ").append(stateDir).append(" host: ").append(host).toString());
		if (oracleHome == null || oracleHome.length() == 0 ||
				stateDir == null || stateDir.length() == 0 ||
					host == null || host.length() == 0) {
			m_logger.log(Level.CONFIG, "Invalid params passed. will not create the agntstmp.txt");
			return false;
		}
		
		String fileName = new StringBuffer().append(stateDir).append(File.separator).append(IEMCAConstants.AGNTSTMP_TXT).toString();
		String sid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), ParamsManager.getParam("MODIFY_SID"));
		// The SYSMAN_PWD_CLEAR param is preferred, with SYSMAN_PWD as the fallback.
		String sysPwd = ParamsManager.getParam("SYSMAN_PWD_CLEAR");
		if (sysPwd == null || sysPwd.length() == 0) {
			sysPwd = ParamsManager.getParam("SYSMAN_PWD");
		}
		 
		SQLEngine sqlEngine = GeneralUtil.initSQLEngine(oracleHome, sid, "SYSMAN", sysPwd);
    	       
		if (sqlEngine == null) {
			m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_INIT_SQLENGINE"));
			return false;
		}
		//quotes in the host name are doubled so that it stays inside the sql literal
		String sql = new StringBuffer().append("select emd_url from mgmt_targets where lower(host_name) = lower ( '").
		append(host.replace("'", "''")).append("' )").
		append(" and target_type = 'host'").toString();
		String result[];
		m_logger.log(Level.CONFIG, new StringBuffer().append("Executing sql: ").append(sql).toString());
		try {
			result = sqlEngine.executeQuery(sql);
		} catch (Exception e) {
			m_logger.log(Level.CONFIG, e.getMessage(), e);
			return false;
		} 

		if (result != null && result.length != 0) {
			// Only the first returned value is used.
			String url = result[0];
			m_logger.log(Level.CONFIG, new StringBuffer().append("result of query emd_url: ").append(url).toString());
			if (url == null || url.length() == 0) {
				m_logger.log(Level.CONFIG, new StringBuffer().append("Not creating file: ").append(fileName).toString());
				return true;
			}
			//create the file with date and url
			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
			                 format(new Date()).toString();
			m_logger.log(Level.CONFIG, new StringBuffer().append("Creating file : ").append(fileName).append(" with url: ").append(url).append(" timeStmp: ").append(date).toString());
			// The file holds the date line followed by the URL line. The next log line runs
			// whether or not the create succeeded.
			if (! FileUtil.createFile(fileName, new String[] {date, url}, false)) {
				m_logger.log(Level.CONFIG, new StringBuffer().append("Failed to create file: ").append(fileName).toString());
			}
			m_logger.log(Level.CONFIG, new StringBuffer().append("Successfully created file: ").append(fileName).toString());
			return true;
		}
		String resultInfo = result == null ? null : new StringBuffer().append("result length: ").append(result.length).toString();
		m_logger.log(Level.CONFIG, new StringBuffer().append("Result of query: ").append(resultInfo).toString());
		m_logger.log(Level.CONFIG, new StringBuffer().append("Not creating file: ").append(fileName).toString());
		return true;
		
	}
	
	/**
	 * Finds the cluster target name used by the central agent. It tries the TARGETS_XML file under
	 * CENTRAL_AGT_HOME/<localNode>, then CENTRAL_AGT_HOME/<localHost>, then directly under
	 * CENTRAL_AGT_HOME. It returns the NAME of a Target element whose TYPE is cluster, or null
	 * when no file is found.
	 */
	private String getCustomClusterTargetName() {
		String targetXml = null;
		//look for the targets.xml of the central agent
		String centralAgtHome = ParamsManager.getParam("CENTRAL_AGT_HOME");
		String localHost = ParamsManager.getLocalHost();
		String localNode = ClusterUtil.getLocalNode();
		targetXml = new StringBuffer().append(centralAgtHome)
				.append(File.separator)
				.append(localNode)
				.append(File.separator)
				.append(IEMCAConstants.TARGETS_XML)
				.toString();
		File fullTargetsXML = null;
		fullTargetsXML = new File(targetXml);
		if (!fullTargetsXML.isFile()) {
			targetXml = new StringBuffer().append(centralAgtHome)
				.append(File.separator)
				.append(localHost)
				.append(File.separator)
				.append(IEMCAConstants.TARGETS_XML)
				.toString();
			fullTargetsXML = new File(targetXml);
			if (!fullTargetsXML.isFile()) {
			m_logger.log(Level.CONFIG, new StringBuffer().append("RAC central agent state dir does not exist: ").append(targetXml).toString());
			targetXml = new StringBuffer().append(centralAgtHome)
				.append(File.separator)
				.append(IEMCAConstants.TARGETS_XML)
				.toString();
			fullTargetsXML = new File(targetXml);
			
			if (!fullTargetsXML.isFile()) {
				m_logger.log(Level.CONFIG, new StringBuffer().append("Non-RAC central agent state dir does not exist: ").append(targetXml).toString());
				return null;
			}
			}
		}
		String crsTarget = null;
		m_logger.log(Level.CONFIG, new StringBuffer().append("targetsXML exists: ").append(targetXml).toString());
			crsTarget = FileUtil.getXMLAttributeValue(
				targetXml, 
				"Target", 
				"TYPE", 
				"cluster", 
				"NAME");
		m_logger.log(Level.CONFIG, new StringBuffer().append("crsTarget: ").append(crsTarget).toString());
		
		return crsTarget;
	
	}

}
