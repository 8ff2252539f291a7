/*
 * Prepares a run before configuration proper. It validates the flags and parameters in
 * ParamsManager, probes the database and the existing console and agent setup, and then does what
 * the chosen operation needs first, such as stopping consoles, building node and SID lists and
 * filling in port params. invoke fixes the order: parameter checks that may set flags such as db,
 * -cluster, CHECK_CONFIG or -deconfig, then host, home, repository and unique-name checks, a
 * backup of shared property files, and one operation picked by flag precedence. Existing ports are
 * read into SID-suffixed params, which then serve as defaults when free ports are sought.
 */
package oracle.sysman.emcp;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.assistants.util.sqlEngine.SQLFatalErrorException;
import oracle.sysman.emSDK.conf.Platform;
import oracle.sysman.emcp.exception.DatabaseUnavailableException;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.exception.PortManagerException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.CentralAgentUtil;
import oracle.sysman.emcp.util.ClusterUtil;
import oracle.sysman.emcp.util.DBControlUtil;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.FileUtil;
import oracle.sysman.emcp.util.GeneralUtil;
import oracle.sysman.emcp.util.OUIInventoryUtil;
import oracle.sysman.emcp.util.PlatformInterface;
import oracle.sysman.emcp.util.PortManager;

/**
 * Carries no instance state: the constructors ignore their argument, and every result reaches
 * later steps through ParamsManager params and flags, so any instance behaves the same as any
 * other.
 */
public class EMDBPreConfig
{

    /**
     * Shared by all instances; the node-list and port choices below are logged at CONFIG level so
     * the picks of a run can be traced afterwards.
     */
    private static Logger m_logger = EMCALogManager.getLogger();
    /**
     * Computed once when the class loads and never changed. It decides whether a console stop is
     * followed by PlatformInterface.serviceCommand for the same nodes or hosts and SIDs, and
     * whether the CENTRAL_RAC_WINDOWS_NOT_SUPPORTED message is logged.
     */
    private static boolean onWindows;

    static 
    {
        onWindows = Platform.getCurPlatform() == 912;
    }

    public EMDBPreConfig()
    {
        this(null);
    }

    public EMDBPreConfig(Object o)
    {
    }

    /**
     * Returns the constant 0 whatever operation is selected.
     */
    public int getWeight()
    {
        return 0;
    }

    /**
     * Does nothing, so a started invoke cannot be interrupted through this object and runs until
     * it returns or throws.
     */
    public void abort()
    {
    }

    /**
     * Passes null and zeros; the four-argument form ignores all of its arguments and reads
     * everything from ParamsManager, so both entry points behave the same.
     */
    public boolean invoke()
        throws Exception
    {
        return invoke(null, 0, 0, null);
    }

    /**
     * Returns true whenever it reaches the end; every failure reaches the caller as an exception.
     * A run whose flags match no operation still returns true after the checks and the backup.
     */
    public boolean invoke(String s, int i, int j, String s1)
        throws Exception
    {
        EMCALogManager.logMetrics("EM DB Pre Config START");
        // Set before any check so it is in place for the rest of the run; with EM_HOME=/u01/em and
        // '/' as separator the property becomes /u01/em/oui, and an unset EM_HOME appends the text
        // null.
        System.setProperty("oracle.installer.oui_loc", (new StringBuffer()).append(ParamsManager.getParam("EM_HOME")).append(File.separator).append("oui").toString());
        // Flags are validated before parameters, and checkParameters must run before the test
        // below because it is where CHECK_CONFIG, db, -cluster and -deconfig can be set;
        // checkConfigParams, for example, sets CHECK_CONFIG unless -view is given.
        validateFlags();
        checkParameters();
        ParamsManager.checkValidHostname();
        ParamsManager.checkValidOracleHome(ParamsManager.getParam("ORACLE_HOME"));
        // Reads as (dbcontrol and CHECK_CONFIG) or -repos, since && binds tighter than ||: a
        // -repos run is always checked, a console run only when the parameter checks asked for it.
        if(ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("CHECK_CONFIG") || ParamsManager.getFlag("-repos"))
        {
            checkRepositoryConfiguration();
            m_logger.log(Level.CONFIG, "Passed repository configuration check");
        }
        // The unique-name checks query the database, so any failure stops every operation except
        // the four named in the catch, which log the message at WARNING and go on. -deconfig may
        // have been set by checkRestoreParams, which makes a restore without a state directory
        // tolerant here as well.
        if(ParamsManager.getFlag("db"))
            try
            {
                checkDBUniqueName();
                checkGlobalDbUniqueName();
            }
            catch(Exception e)
            {
                if(ParamsManager.getFlag("-deconfig") || ParamsManager.getFlag("-updateProps") || ParamsManager.getFlag("-stopDBControl") || ParamsManager.getFlag("-startDBControl"))
                    m_logger.log(Level.WARNING, e.getLocalizedMessage());
                else
                    throw e;
            }
        // Runs after all checks but before any perform method, so the copies reflect the files as
        // they were before this class changed anything; it only acts for -config, -addInst and
        // -upgrade.
        backupSharedFiles();
        // Not part of the chain below, so it also runs alongside another operation: with
        // -stopDBControl and -config both set, consoles are stopped and then performConfiguration
        // runs; with -stopDBControl and -startDBControl, the stop runs twice.
        if(ParamsManager.getFlag("-stopDBControl"))
            performStopDBControl();
        // Only the first matching flag in this chain runs, so its order is the precedence:
        // -deconfig set by checkRestoreParams wins over -restore, and with -config and -upgrade
        // both set performConfiguration runs although checkParameters chose checkUpgradeParams.
        // -repos has no branch; the repository check above serves it.
        if(ParamsManager.getFlag("-startDBControl"))
            performStartDBControl();
        else
        if(ParamsManager.getFlag("-addInst"))
            performAddInstConfiguration();
        else
        if(ParamsManager.getFlag("-deleteInst"))
            performDeleteInstConfiguration();
        else
        if(ParamsManager.getFlag("-deconfig"))
            performDeconfiguration();
        else
        if(ParamsManager.getFlag("-config"))
            performConfiguration();
        else
        if(ParamsManager.getFlag("-reconfig"))
            performReconfiguration();
        else
        if(ParamsManager.getFlag("-updateProps"))
            performUpdateProps();
        else
        if(ParamsManager.getFlag("-updateTargets"))
            performUpdateTargets();
        else
        if(ParamsManager.getFlag("-upgrade"))
            performUpgrade();
        else
        if(ParamsManager.getFlag("-restore"))
            performRestore();
        else
        if(ParamsManager.getFlag("-displayConfig"))
            performDisplayConfig();
        EMCALogManager.logMetrics("EM DB Pre Config END");
        return true;
    }

    /**
     * Sets IS_DBCONTROL_CONFIGURED from what is found on disk for the local SIDs and returns
     * without stopping anything when nothing is configured. In a cluster the DBC lists are rebuilt
     * before the stop, so it covers every instance that currently has a console rather than an
     * earlier list.
     */
    void performStopDBControl()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        boolean cluster = ParamsManager.getFlag("-cluster");
        boolean dbControlConfigured = DBControlUtil.isAnyDBConsoleConfigured(ParamsManager.getLocalSids(), ParamsManager.getLocalHost(), ClusterUtil.getLocalNode(cluster), oracleHome);
        boolean stopped = false;
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", dbControlConfigured);
        if(dbControlConfigured)
        {
            if(cluster)
            {
                assignCurrentDBCNodeSidList(oracleHome);
                stopped = DBControlUtil.stopOMS(ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), oracleHome);
            } else
            {
                stopped = DBControlUtil.stopOMS(ParamsManager.getLocalHost(), ParamsManager.getLocalSID(false), oracleHome);
            }
            // A failed stop is fatal for -stopDBControl alone, but when -startDBControl is also
            // set it is only logged at CONFIG, so a start request is not refused because the stop
            // failed.
            if(!stopped)
            {
                String msg = ResourceBundleManager.getString("ERROR_STOP_OMS");
                if(!ParamsManager.getFlag("-startDBControl"))
                    throw new EMConfigException(msg);
                m_logger.log(Level.CONFIG, msg);
            }
        }
    }

    /**
     * Only calls performStopDBControl; since -startDBControl is set for this path, a failed stop
     * is logged there rather than thrown.
     */
    void performStartDBControl()
        throws EMConfigException
    {
        performStopDBControl();
    }

    /**
     * Prepares adding MODIFY_SID on MODIFY_NODE. The configuration flags are read only after
     * performAddDeleteInstanceChecks, because that call re-detects them on disk and overwrites
     * IS_CENTRAL_AGENT_CONFIGURED, IS_DBCONTROL_CONFIGURED, centralAgent and dbcontrol; reading
     * them earlier could see stale values.
     */
    void performAddInstConfiguration()
        throws EMConfigException
    {
        ParamsManager.checkListenerStatusForDBControl();
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String modifyNode = ParamsManager.getParam("MODIFY_NODE");
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        String localNode = ClusterUtil.getLocalNode();
        String localSid = ParamsManager.getLocalSID(true, modifySid);
        performAddDeleteInstanceChecks();
        boolean centralAgentConfigured = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
        boolean dbControlConfigured = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
        boolean multipleRacInstances = ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES");
        // With a central agent, configuration is driven from this node: CONFIG_NODE and CONFIG_SID
        // become the local node and SID, and checkParams validates both before anything else is
        // set.
        if(centralAgentConfigured)
        {
            ParamsManager.setParam("CONFIG_NODE", localNode);
            ParamsManager.setParam("CONFIG_SID", localSid);
            ParamsManager.checkParams(new String[] {
                "CONFIG_NODE", "CONFIG_SID"
            });
        }
        // After the DBC lists are rebuilt from disk, the console-configured SID on this node other
        // than MODIFY_SID is chosen as the configuration source.
        if(dbControlConfigured)
        {
            assignCurrentDBCNodeSidList(oracleHome);
            String dbcSid = getDBCSid(oracleHome, localNode, modifySid);
            ParamsManager.setParam("CONFIG_NODE", localNode);
            ParamsManager.setParam("CONFIG_SID", dbcSid);
            // MULTIPLE_RAC_INSTANCES comes from checkAddDelInstParams. In that case the console is
            // not extended: both dbcontrol flags and the local variable are cleared and
            // ADD_RAC_INST_TARGET_MODE is set, which also skips the stop of the added instance's
            // console further down.
            if(multipleRacInstances)
            {
                ParamsManager.setFlag("dbcontrol", false);
                ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", false);
                dbControlConfigured = false;
                ParamsManager.setFlag("ADD_RAC_INST_TARGET_MODE", true);
            } else
            {
                // Otherwise this node's console becomes EM_NODE/EM_SID and, below, the source of
                // the new instance's ports.
                ParamsManager.setParam("EM_NODE", localNode);
                ParamsManager.setParam("EM_SID", dbcSid);
                ParamsManager.checkParams(new String[] {
                    "CONFIG_NODE", "CONFIG_SID"
                });
                String dbcNodeList[] = ParamsManager.getDBCNodeList();
                String dbcSidList[] = ParamsManager.getDBCSIDList();
                List dbcNodes = GeneralUtil.convertArrayToList(dbcNodeList);
                List dbcSids = GeneralUtil.convertArrayToList(dbcSidList);
                // The new pair is appended only when MODIFY_SID is not yet in the DBC SID list,
                // keeping both arrays the same length: nodes [n1] and SIDs [orcl1] plus n2/orcl2
                // become [n1, n2] and [orcl1, orcl2].
                if(GeneralUtil.indexOfList(modifySid, dbcSidList) == -1)
                {
                    dbcNodes.add(modifyNode);
                    dbcSids.add(modifySid);
                    String newDbcNodeList[] = new String[dbcNodes.size()];
                    String newDbcSidList[] = new String[dbcSids.size()];
                    dbcNodes.toArray(newDbcNodeList);
                    dbcSids.toArray(newDbcSidList);
                    ParamsManager.setDBCNodeList(newDbcNodeList, newDbcSidList);
                }
                // Because -addInst is set, getConfiguredPorts reads the ports of
                // CONFIG_NODE/CONFIG_SID, the existing console, into params such as
                // AGENT_PORT_<dbcSid>; assignPorts then copies them to MODIFY_SID so the new
                // instance reuses them. A failed read stops the operation.
                if(!getConfiguredPorts())
                {
                    String msg = ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_PORTS");
                    throw new EMConfigException(msg);
                }
                assignPorts(dbcSid, modifySid);
            }
        } else
        {
            // With only a central agent found, EM_NODE and EM_SID name this node and its local
            // SID.
            ParamsManager.setParam("EM_NODE", localNode);
            ParamsManager.setParam("EM_SID", localSid);
        }
        // Tests the local variable, so the multiple-instance path, which cleared it, leaves the
        // added instance's console alone; otherwise that console is stopped and, when onWindows is
        // set, PlatformInterface.serviceCommand follows for the same node and SID.
        if(dbControlConfigured)
        {
            String modifyNodes[] = {
                modifyNode
            };
            String modifySids[] = {
                modifySid
            };
            DBControlUtil.stopOMS(modifyNodes, modifySids, oracleHome);
            if(onWindows)
                PlatformInterface.serviceCommand(2, modifyNodes, modifySids, oracleHome);
        }
    }

    /**
     * Prepares removing MODIFY_SID on MODIFY_NODE; flags are read after
     * performAddDeleteInstanceChecks for the same reason as in the add path. The course depends on
     * whether the removed instance itself has a console: if so, its console role and agent lists
     * are handed on; if not, at most target mode is set.
     */
    void performDeleteInstConfiguration()
        throws EMConfigException
    {
        performAddDeleteInstanceChecks();
        boolean centralAgentConfigured = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
        boolean dbControlConfigured = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
        boolean multipleRacInstances = ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES");
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String modifyNode = ParamsManager.getParam("MODIFY_NODE");
        String modifyHost = ClusterUtil.getHostName(modifyNode);
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        String localNode = ClusterUtil.getLocalNode();
        String localSid = ParamsManager.getLocalSID(true, modifySid);
        // Checked on disk for the removed instance alone, using the host name resolved from
        // MODIFY_NODE.
        boolean modifyDbcConfigured = DBControlUtil.isDBConsoleConfigured(modifySid, modifyHost, modifyNode, oracleHome);
        if(centralAgentConfigured)
        {
            ParamsManager.setParam("CONFIG_NODE", localNode);
            ParamsManager.setParam("CONFIG_SID", localSid);
            ParamsManager.checkParams(new String[] {
                "CONFIG_NODE", "CONFIG_SID"
            });
        }
        if(modifyDbcConfigured)
        {
            String modifyNodes[] = {
                modifyNode
            };
            String modifySids[] = {
                modifySid
            };
            // The removed instance's console is stopped before any replacement is chosen, followed
            // by PlatformInterface.serviceCommand when onWindows is set.
            DBControlUtil.stopOMS(modifyNodes, modifySids, oracleHome);
            if(onWindows)
                PlatformInterface.serviceCommand(2, modifyNodes, modifySids, oracleHome);
            ArrayList agentSids = new ArrayList();
            ArrayList agentNodes = new ArrayList();
            // Computed before any list changes: true when the instance's repository URL names its
            // own host and web-site port, which is the case where the agents sharing that URL are
            // gathered below.
            boolean dbcUpOnNode = isDBCUpOnNode(oracleHome, modifyNode, modifySid);
            String replacementSid = null;
            String replacementNode = null;
            String dbcSid = getDBCSid(oracleHome, modifyNode, modifySid);
            // True when no other SID on MODIFY_NODE has a configured console.
            boolean noOtherDbcSid = dbcSid == null || dbcSid.length() == 0;
            assignCurrentDBCNodeSidList(oracleHome);
            // With several instances on the node and no other console there, the first SID that
            // getSids returns for the node (called with MODIFY_SID) takes over. -deleteInstMode
            // makes getConfiguredPorts read the ports of CONFIG_NODE/CONFIG_SID, here the removed
            // instance, and assignPorts copies them to the replacement.
            if(multipleRacInstances && noOtherDbcSid)
            {
                replacementNode = modifyNode;
                replacementSid = ParamsManager.getSids(replacementNode, modifySid)[0];
                ParamsManager.setFlag("-deleteInstMode", true);
                ParamsManager.setParam("DEL_ADD_INST_NODE", modifyNode);
                ParamsManager.setParam("DEL_ADD_INST_SID", replacementSid);
                ParamsManager.setParam("EM_NODE", modifyNode);
                ParamsManager.setParam("EM_SID", modifySid);
                ParamsManager.setParam("CONFIG_NODE", modifyNode);
                ParamsManager.setParam("CONFIG_SID", modifySid);
                ParamsManager.checkParams(new String[] {
                    "CONFIG_NODE", "CONFIG_SID", "DEL_ADD_INST_NODE", "DEL_ADD_INST_SID"
                });
                if(!getConfiguredPorts())
                {
                    String msg = ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_PORTS");
                    throw new EMConfigException(msg);
                }
                assignPorts(modifySid, replacementSid);
            }
            if(dbcUpOnNode)
            {
                // Gathers SIDs (agentSids) and nodes (agentNodes) of agents sharing this console's
                // repository URL. The removed instance is then dropped from both at the same
                // index.
                getAgentSidsForNode(modifyNode, modifySid, agentSids, agentNodes);
                // Removing by index keeps agentSids and agentNodes aligned; when MODIFY_SID was
                // not collected both lists stay as they were.
                int i = GeneralUtil.indexOfList(modifySid, GeneralUtil.convertListToArray(agentSids));
                if(i != -1)
                {
                    agentSids.remove(i);
                    agentNodes.remove(i);
                }
                // The replacement joins the agent lists unless it is already there, and
                // EM_NODE/EM_SID move to it.
                if(multipleRacInstances && noOtherDbcSid)
                {
                    if(GeneralUtil.indexOfList(replacementSid, GeneralUtil.convertListToArray(agentSids)) == -1)
                    {
                        agentNodes.add(modifyNode);
                        agentSids.add(replacementSid);
                    }
                    ParamsManager.setParam("EM_NODE", replacementNode);
                    ParamsManager.setParam("EM_SID", replacementSid);
                } else
                {
                    // Otherwise the ports are reloaded with the result ignored, and the console
                    // role goes to the first other SID in the cluster lists whose console is
                    // running, its node taken from ParamsManager.getNode. When none is running,
                    // the first other console-configured SID on the local node is used, which can
                    // be null and must then pass the checkParams below.
                    getConfiguredPorts();
                    dbcSid = getConfiguredDBCSid(modifySid);
                    String dbcNode = null;
                    if(dbcSid != null && dbcSid.length() != 0)
                        dbcNode = ParamsManager.getNode(dbcSid);
                    else
                    {
                        dbcNode = localNode;
                        dbcSid = getDBCSid(oracleHome, localNode, modifySid);
                    }
                    ParamsManager.setParam("EM_NODE", dbcNode);
                    ParamsManager.setParam("EM_SID", dbcSid);
                    ParamsManager.setParam("CONFIG_NODE", dbcNode);
                    ParamsManager.setParam("CONFIG_SID", dbcSid);
                    ParamsManager.checkParams(new String[] {
                        "EM_NODE", "EM_SID", "CONFIG_NODE", "CONFIG_SID"
                    });
                }
                // Both arrays are sized from agentSids, which holds because every add and remove
                // above touches both lists together; the gathered agents are then stopped.
                String agentNodeList[] = new String[agentSids.size()];
                String agentSidList[] = new String[agentSids.size()];
                agentNodes.toArray(agentNodeList);
                agentSids.toArray(agentSidList);
                ParamsManager.setAgentNodeList(agentNodeList, agentSidList);
                DBControlUtil.stopOMS(agentNodeList, agentSidList, oracleHome);
            }
        } else
        {
            // With no console on the removed instance, console handling is switched off for this
            // run. If a console exists elsewhere and the node has several instances,
            // DEL_RAC_INST_TARGET_MODE is set with CONFIG_NODE as MODIFY_NODE and CONFIG_SID as
            // another console SID there, which can be null.
            ParamsManager.setFlag("dbcontrol", false);
            ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", false);
            if(dbControlConfigured && multipleRacInstances)
            {
                assignCurrentDBCNodeSidList(oracleHome);
                String dbcSid = getDBCSid(oracleHome, modifyNode, modifySid);
                ParamsManager.setParam("CONFIG_NODE", modifyNode);
                ParamsManager.setParam("CONFIG_SID", dbcSid);
                ParamsManager.setFlag("DEL_RAC_INST_TARGET_MODE", true);
            }
        }
    }

    /**
     * Apart from the listener and password-file checks it only detects the setup, rebuilds the DBC
     * lists and stops consoles. When neither a central agent nor a console is found it logs a
     * warning and returns instead of failing, so deconfiguring an unconfigured home is not an
     * error at this stage.
     */
    void performDeconfiguration()
        throws EMConfigException
    {
        if(ParamsManager.getFlag("drop"))
            ParamsManager.checkListenerStatusForDBControl();
        ParamsManager.checkPwdFile();
        String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"));
        String localSids[] = ParamsManager.getLocalSids();
        String localHost = ParamsManager.getLocalHost();
        String localNode = ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster"));
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        boolean centralAgentConfigured = CentralAgentUtil.isAnyCentralAgentConfigured(localSids, localHost, localNode, oracleHome);
        boolean dbControlConfigured = DBControlUtil.isAnyDBConsoleConfigured(localSids, localHost, localNode, oracleHome);
        ParamsManager.setFlag("IS_CENTRAL_AGENT_CONFIGURED", centralAgentConfigured);
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", dbControlConfigured);
        OUIInventoryUtil.initOUISession();
        // The DBC lists are rebuilt whenever a console is requested or found, because the cluster
        // stop below uses them.
        if(ParamsManager.getFlag("dbcontrol") || dbControlConfigured)
            assignCurrentDBCNodeSidList(ParamsManager.getParam("ORACLE_HOME"));
        if(!centralAgentConfigured && !dbControlConfigured)
        {
            m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_EM_NOT_CONFIGURED"));
            return;
        }
        // Logged as SEVERE but not thrown, so the run goes on.
        if(centralAgentConfigured && onWindows && ParamsManager.getFlag("-cluster"))
        {
            String msg = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, msg);
        }
        // Stops only when a console was both requested and found: every DBC-list instance in a
        // cluster, the local host and SID otherwise.
        if(ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"))
            if(ParamsManager.getFlag("-cluster"))
            {
                DBControlUtil.stopOMS(ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), oracleHome);
                if(onWindows)
                    PlatformInterface.serviceCommand(2, ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), oracleHome);
            } else
            {
                DBControlUtil.stopOMS(localHost, localSid, oracleHome);
                if(onWindows)
                    PlatformInterface.serviceCommand(2, localHost, localSid, oracleHome);
            }
    }

    /**
     * checkIsCentralModeReconfig must run first, since IS_CENTRAL_AGENT_RECONFIG feeds both the
     * port lookup in checkPorts and the stop decision below.
     */
    void performConfiguration()
        throws EMConfigException
    {
        ParamsManager.checkListenerStatusForDBControl();
        // -view skips the password-file check, matching checkConfigParams, which leaves
        // CHECK_CONFIG unset under -view.
        if(!ParamsManager.getFlag("-view"))
            ParamsManager.checkPwdFile();
        checkIsCentralModeReconfig();
        boolean cluster = ParamsManager.getFlag("-cluster");
        String localSids[] = ParamsManager.getLocalSids();
        String localSid = ParamsManager.getLocalSID(cluster);
        String localHost = ParamsManager.getLocalHost();
        String localNode = ClusterUtil.getLocalNode(cluster);
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        boolean centralAgentConfigured = CentralAgentUtil.isAnyCentralAgentConfigured(localSids, localHost, localNode, oracleHome);
        boolean dbControlConfigured = DBControlUtil.isAnyDBConsoleConfigured(localSids, localHost, localNode, oracleHome);
        ParamsManager.setFlag("IS_CENTRAL_AGENT_CONFIGURED", centralAgentConfigured);
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", dbControlConfigured);
        // For a database the DBC lists are built before checkPorts, because getFreePorts takes its
        // nodes and SIDs from them in a cluster.
        if(ParamsManager.getFlag("db"))
        {
            assignDBCNodeSidList();
            checkPorts();
        }
        if(ParamsManager.getFlag("-cluster") && ParamsManager.getFlag("centralAgent") && onWindows)
        {
            String msg = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, msg);
        }
        // A run with no resolvable local SID only logs; nothing is stopped and no error is raised.
        if(localSid != null && localSid.length() != 0)
        {
            // An existing console is stopped when it is requested again or a central agent is
            // being reconfigured. IS_DBCONSOLE_SECURED is refreshed through isDBControlSecure
            // unless create is set. The cluster stop covers the full node and SID lists, not only
            // the DBC lists.
            if(ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && (ParamsManager.getFlag("dbcontrol") || ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG")))
            {
                if(!ParamsManager.getFlag("create"))
                    ParamsManager.setFlag("IS_DBCONSOLE_SECURED", isDBControlSecure(oracleHome));
                if(ParamsManager.getFlag("-cluster"))
                {
                    DBControlUtil.stopOMS(ParamsManager.getNodeList(), ParamsManager.getSIDList(), oracleHome);
                    if(onWindows)
                        PlatformInterface.serviceCommand(2, ParamsManager.getNodeList(), ParamsManager.getSIDList(), oracleHome);
                } else
                {
                    DBControlUtil.stopOMS(localHost, localSid, oracleHome);
                    if(onWindows)
                        PlatformInterface.serviceCommand(2, localHost, localSid, oracleHome);
                }
            }
        } else
        {
            m_logger.log(Level.CONFIG, "Couldn't find SID for local node");
        }
    }

    /**
     * Shared guard for add and delete. It refuses to run on MODIFY_NODE itself (compared ignoring
     * case) unless the node has several RAC instances, then replaces the centralAgent and
     * dbcontrol requests with what is actually configured for the local SIDs, so the later steps
     * act on the existing setup.
     */
    void performAddDeleteInstanceChecks()
        throws EMConfigException
    {
        String localNode = ClusterUtil.getLocalNode();
        if(localNode != null && localNode.equalsIgnoreCase(ParamsManager.getParam("MODIFY_NODE")) && !ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES"))
        {
            // With neither -addInst nor -deleteInst set the message stays empty, but the refusal
            // still happens.
            String msg = "";
            if(ParamsManager.getFlag("-addInst"))
                msg = ResourceBundleManager.getString("CANNOT_ADD_NODE_FROM_SAME_NODE");
            if(ParamsManager.getFlag("-deleteInst"))
                msg = ResourceBundleManager.getString("CANNOT_DELETE_NODE_FROM_SAME_NODE");
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        String localSids[] = ParamsManager.getLocalSids();
        String localHost = ParamsManager.getLocalHost();
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        boolean centralAgentConfigured = CentralAgentUtil.isAnyCentralAgentConfigured(localSids, localHost, localNode, oracleHome);
        boolean dbControlConfigured = DBControlUtil.isAnyDBConsoleConfigured(localSids, localHost, localNode, oracleHome);
        ParamsManager.setFlag("IS_CENTRAL_AGENT_CONFIGURED", centralAgentConfigured);
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", dbControlConfigured);
        ParamsManager.setFlag("centralAgent", centralAgentConfigured);
        ParamsManager.setFlag("dbcontrol", dbControlConfigured);
        if(dbControlConfigured)
            ParamsManager.setFlag("IS_DBCONSOLE_SECURED", isDBControlSecure(oracleHome));
        // For -addInst, a configured central agent counts as a reconfiguration of it.
        if(ParamsManager.getFlag("-addInst"))
            ParamsManager.setFlag("IS_CENTRAL_AGENT_RECONFIG", centralAgentConfigured);
        // Unlike deconfiguration, finding neither a central agent nor a console is fatal here.
        if(!centralAgentConfigured && !dbControlConfigured)
        {
            String msg = ResourceBundleManager.getString("ERROR_EM_NOT_CONFIGURED_RAC");
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        // Logged as SEVERE without stopping the run.
        if(centralAgentConfigured && onWindows)
        {
            String msg = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, msg);
        }
    }

    void performUpdateTargets()
        throws EMConfigException
    {
    }

    /**
     * Writes the changes from ParamsManager.getPropsToUpdate into UPDATE_FILE. Database and ASM
     * targets keep that file in each instance's state directory, other targets under ORACLE_HOME;
     * in a cluster each file is fetched, edited and then copied out to the nodes.
     */
    void performUpdateProps()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        // With MIN_VERSION nothing is written unless the inventory lists this home's agent at
        // that version or later.
        String minVersion = ParamsManager.getParam("MIN_VERSION");
        // Normalizing lets differently written forms of one home match its inventory entry:
        // /u01/app/../app/oh compares as /u01/app/oh. Without MIN_VERSION the list stays null and
        // the gate is skipped.
        List agentHomes = minVersion == null ? null : OUIInventoryUtil.getAllAgentHomeLoc(oracleHome, minVersion);
        if(minVersion != null && (agentHomes == null || !agentHomes.contains((new File(oracleHome)).toPath().normalize().toString())))
        {
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("The agent of ").append(oracleHome).append(" is older than ").append(minVersion).append("; no properties updated").toString());
            return;
        }
        // Rebuilds the DBC lists in a cluster, which the loop below walks; outside a cluster the
        // call returns at once.
        assignCurrentDBCNodeSidList(oracleHome);
        String updateFile = ParamsManager.getParam("UPDATE_FILE");
        if(ParamsManager.getFlag("db") || ParamsManager.getFlag("asm"))
        {
            boolean cluster = ParamsManager.getFlag("-cluster");
            ParamsManager.getLocalSID(cluster);
            String localHost = ParamsManager.getLocalHost();
            String nodeList[] = null;
            String sidList[] = null;
            // In a cluster only instances with a configured console are updated; a single instance
            // uses the local host and SID.
            if(cluster)
            {
                nodeList = ParamsManager.getDBCNodeList();
                sidList = ParamsManager.getDBCSIDList();
            } else
            {
                nodeList = (new String[] {
                    localHost
                });
                sidList = (new String[] {
                    ParamsManager.getLocalSID(false)
                });
            }
            // nodeList[i] and sidList[i] describe one instance, so the two arrays must stay
            // parallel.
            for(int i = 0; i < nodeList.length; i++)
            {
                String hostName;
                String nodeName;
                if(ParamsManager.getFlag("-cluster"))
                {
                    hostName = ClusterUtil.getHostName(nodeList[i]);
                    nodeName = nodeList[i];
                } else
                {
                    hostName = nodeList[i];
                    nodeName = ClusterUtil.getLocalNode(false);
                }
                String stateDir = FileUtil.getStateDir(oracleHome, hostName, nodeName, sidList[i]);
                String updateFilePath = (new StringBuffer()).append(stateDir).append(File.separator).append(updateFile).toString();
                // In a cluster each instance's file is first copied from its node to the same path
                // here, edited, then copied to every node in the list. Any failed step throws
                // ERROR_UPDATE with the path, and instances handled earlier in the loop stay
                // updated.
                if(cluster && !ClusterUtil.copyFileFromNode(nodeList[i], updateFilePath, updateFilePath))
                    throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                        updateFilePath
                    }));
                if(!FileUtil.setProperties(updateFilePath, ParamsManager.getPropsToUpdate(), true, "#"))
                    throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                        updateFilePath
                    }));
                if(cluster && !ClusterUtil.copyFileToCluster(updateFilePath, nodeList, updateFilePath))
                    throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                        updateFilePath
                    }));
            }

        } else
        {
            // Other targets use ORACLE_HOME joined with UPDATE_FILE and, in a cluster, copy the
            // edited file to every node in the ORACLE_HOME node list.
            String updateFilePath = (new StringBuffer()).append(oracleHome).append(File.separator).append(updateFile).toString();
            if(!FileUtil.setProperties(updateFilePath, ParamsManager.getPropsToUpdate(), true, "#"))
                throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                    updateFilePath
                }));
            if(ParamsManager.getFlag("-cluster") && !ClusterUtil.copyFileToCluster(updateFilePath, ParamsManager.getOHNodeList(), updateFilePath))
                throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                    updateFilePath
                }));
        }
    }

    /**
     * For each of the two property files, an existing file is passed with its .emca.tmp path,
     * while a missing one is passed as the second argument with its .emca path as the first.
     * targets.xml is passed with its .emca.tmp path without any existence check.
     */
    void backupSharedFiles()
    {
        if(ParamsManager.getFlag("-config") || ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-upgrade"))
        {
            String emHome = ParamsManager.getParam("EM_HOME");
            String emdPropsPath = (new StringBuffer()).append(emHome).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
            if(!(new File(emdPropsPath)).exists())
                FileUtil.backupFile((new StringBuffer()).append(emdPropsPath).append(".emca").toString(), emdPropsPath);
            else
                FileUtil.backupFile(emdPropsPath, (new StringBuffer()).append(emdPropsPath).append(".emca.tmp").toString());
            String emomsPropsPath = (new StringBuffer()).append(emHome).append(File.separator).append(IEMCAConstants.EMOMS_PROPS).toString();
            if(!(new File(emomsPropsPath)).exists())
                FileUtil.backupFile((new StringBuffer()).append(emomsPropsPath).append(".emca").toString(), emomsPropsPath);
            else
                FileUtil.backupFile(emomsPropsPath, (new StringBuffer()).append(emomsPropsPath).append(".emca.tmp").toString());
            String targetsXmlPath = (new StringBuffer()).append(emHome).append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
            FileUtil.backupFile(targetsXmlPath, (new StringBuffer()).append(targetsXmlPath).append(".emca.tmp").toString());
        }
    }

    /**
     * ORACLE_HOME and EM_HOME are always validated. Then the first matching operation runs its
     * checks and returns. The -stopDBControl and -startDBControl check does not return and falls
     * through to the rest.
     */
    void checkParameters()
        throws EMConfigException
    {
        // The same check code 6 is used below for SRC_OH and CENTRAL_AGT_HOME.
        ParamsManager.checkParam("ORACLE_HOME", 6, true);
        ParamsManager.checkParam("EM_HOME", 6, true);
        if(ParamsManager.getFlag("-deconfig"))
        {
            checkDeconfigurationParams();
            return;
        }
        // Example of the fall-through: -startDBControl with -config checks the SID or cluster
        // lists first and then still reaches checkConfigParams.
        if(ParamsManager.getFlag("-stopDBControl") || ParamsManager.getFlag("-startDBControl"))
            checkStartStopDBControlParams();
        if(ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-deleteInst"))
        {
            checkAddDelInstParams();
            return;
        }
        if(ParamsManager.getFlag("-reconfig"))
        {
            checkReconfigParams();
            return;
        }
        if(ParamsManager.getFlag("-repos"))
        {
            checkReposParams();
            return;
        }
        if(ParamsManager.getFlag("-updateProps"))
        {
            checkUpdatePropsParams();
            return;
        }
        if(ParamsManager.getFlag("-updateTargets"))
        {
            checkUpdateTargetsParams();
            return;
        }
        if(ParamsManager.getFlag("-upgrade"))
        {
            checkUpgradeParams();
            return;
        }
        if(ParamsManager.getFlag("-restore"))
        {
            checkRestoreParams();
            return;
        }
        if(ParamsManager.getFlag("-displayConfig"))
        {
            checkDisplayConfigParams();
            return;
        }
        // -config is tested last, so with -config and -upgrade both set only checkUpgradeParams
        // runs, which calls checkConfigParams itself. Within -config, db wins over asm, and with
        // neither set nothing more is checked.
        if(ParamsManager.getFlag("-config"))
        {
            if(ParamsManager.getFlag("db"))
            {
                checkConfigParams();
                return;
            }
            if(ParamsManager.getFlag("asm"))
                checkASMConfigParams();
        }
    }

    /**
     * Same pattern as the probes below: under -restore the database is reached through SRC_OH when
     * it is non-empty, the SID comes from getLocalSID with MODIFY_SID, and
     * DatabaseUnavailableException becomes DATABASE_UNAVAILABLE without the original exception as
     * cause. The result of isASMDb is not used here.
     */
    void checkIsASM()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("-restore"))
        {
            String srcHome = ParamsManager.getParam("SRC_OH");
            if(srcHome != null && srcHome.length() > 0)
                oracleHome = srcHome;
        }
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), modifySid);
        DatabaseChecks dbChecks = new DatabaseChecks(oracleHome, localSid, ParamsManager.getParam("SYS_PWD"));
        try
        {
            dbChecks.isASMDb();
        }
        catch(DatabaseUnavailableException e)
        {
            String msg = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(msg);
        }
    }

    /**
     * No catch here, so any exception from getDbUniqueName passes unchanged, and a null or empty
     * name becomes NO_UNIQUE_DB_NAME; invoke turns either into a warning for its tolerant
     * operations.
     */
    void checkDBUniqueName()
        throws EMConfigException
    {
        String dbUniqueName = null;
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("-restore"))
        {
            String srcHome = ParamsManager.getParam("SRC_OH");
            if(srcHome != null && srcHome.length() > 0)
                oracleHome = srcHome;
        }
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), modifySid);
        DatabaseChecks dbChecks = new DatabaseChecks(oracleHome, localSid, ParamsManager.getParam("SYS_PWD"));
        dbUniqueName = dbChecks.getDbUniqueName();
        if(dbUniqueName == null || dbUniqueName.length() == 0)
        {
            String msg = ResourceBundleManager.getString("NO_UNIQUE_DB_NAME");
            throw new EMConfigException(msg);
        } else
        {
            return;
        }
    }

    /**
     * Same pattern as checkIsASM; only unavailability is translated, and the returned value is not
     * used.
     */
    void checkGlobalDbUniqueName()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        if(ParamsManager.getFlag("-restore"))
        {
            String srcHome = ParamsManager.getParam("SRC_OH");
            if(srcHome != null && srcHome.length() > 0)
                oracleHome = srcHome;
        }
        String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), modifySid);
        DatabaseChecks dbChecks = new DatabaseChecks(oracleHome, localSid, ParamsManager.getParam("SYS_PWD"));
        try
        {
            dbChecks.getGlobalDbUniqueName();
        }
        catch(DatabaseUnavailableException e)
        {
            String msg = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(msg);
        }
    }

    /**
     * Same pattern as checkIsASM, with isClusterDb as the probe.
     */
    void checkIsCluster()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        if(ParamsManager.getFlag("-restore"))
        {
            String srcHome = ParamsManager.getParam("SRC_OH");
            if(srcHome != null && srcHome.length() > 0)
                oracleHome = srcHome;
        }
        String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), modifySid);
        DatabaseChecks dbChecks = new DatabaseChecks(oracleHome, localSid, ParamsManager.getParam("SYS_PWD"));
        try
        {
            dbChecks.isClusterDb();
        }
        catch(DatabaseUnavailableException e)
        {
            String msg = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(msg);
        }
    }

    /**
     * Same pattern as checkIsASM; checkConfigParams and checkReposParams call it before requiring
     * SERVICE_NAME in a cluster.
     */
    void checkServiceName()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("-restore"))
        {
            String srcHome = ParamsManager.getParam("SRC_OH");
            if(srcHome != null && srcHome.length() > 0)
                oracleHome = srcHome;
        }
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), modifySid);
        DatabaseChecks dbChecks = new DatabaseChecks(oracleHome, localSid, ParamsManager.getParam("SYS_PWD"));
        try
        {
            dbChecks.getDbServiceName();
        }
        catch(DatabaseUnavailableException e)
        {
            String msg = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(msg);
        }
    }

    /**
     * After the query, DBID must pass checkParams unless -view is set, so a missing DBID fails
     * during the checks rather than during the operation.
     */
    void checkDbid()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("-restore"))
        {
            String srcHome = ParamsManager.getParam("SRC_OH");
            if(srcHome != null && srcHome.length() > 0)
                oracleHome = srcHome;
        }
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        String localSid = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), modifySid);
        DatabaseChecks dbChecks = new DatabaseChecks(oracleHome, localSid, ParamsManager.getParam("SYS_PWD"));
        try
        {
            dbChecks.getDbid();
            if(!ParamsManager.getFlag("-view"))
                ParamsManager.checkParams(new String[] {
                    "DBID"
                });
        }
        catch(DatabaseUnavailableException e)
        {
            String msg = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(msg);
        }
    }

    /**
     * Checks a database -config run in a fixed order: SYS_PWD is validated, DBSNMP_PWD must be
     * present and valid, PORT is checked, then the scope params (cluster name, unique name and
     * lists, or SID), and only then the database probes.
     */
    void checkConfigParams()
        throws EMConfigException
    {
        if(!ParamsManager.getFlag("-view"))
        {
            // CHECK_CONFIG makes invoke run the repository check when dbcontrol is set; -view
            // leaves it unset.
            ParamsManager.setFlag("CHECK_CONFIG", true);
        }
        boolean cluster = ParamsManager.getFlag("-cluster");
        validatePassword("SYS_PWD", ParamsManager.getParam("SYS_PWD"), cluster);
        ParamsManager.checkParams(new String[] {
            "DBSNMP_PWD"
        });
        validatePassword("DBSNMP_PWD", ParamsManager.getParam("DBSNMP_PWD"), ParamsManager.getFlag("-cluster"));
        ParamsManager.checkParam("PORT", 7, true);
        if(ParamsManager.getFlag("-cluster"))
        {
            ParamsManager.checkParams(new String[] {
                "CLUSTER_NAME", "DB_UNIQUE_NAME"
            });
            checkNodeSidLists();
        } else
        {
            ParamsManager.checkParams(new String[] {
                "SID"
            });
        }
        // SERVICE_NAME is required only in a cluster, and only after checkServiceName has queried
        // it.
        checkIsASM();
        checkServiceName();
        checkDbid();
        if(ParamsManager.getFlag("-cluster"))
            ParamsManager.checkParams(new String[] {
                "SERVICE_NAME"
            });
        // For an ASM database without a SYS password, the ASM user password is required and
        // validated instead.
        if(ParamsManager.getFlag("asm_db"))
        {
            String sysPwd = ParamsManager.getParam("SYS_PWD");
            if(sysPwd == null || sysPwd.length() == 0)
            {
                ParamsManager.checkParams(new String[] {
                    "ASM_USER_PWD"
                });
                validatePassword("ASM_USER_PWD", ParamsManager.getParam("ASM_USER_PWD"), ParamsManager.getFlag("-cluster"));
            }
        }
        if(ParamsManager.getFlag("dbcontrol"))
        {
            ParamsManager.checkParams(new String[] {
                "SYSMAN_PWD"
            });
            validatePassword("SYSMAN_PWD", ParamsManager.getParam("SYSMAN_PWD"), ParamsManager.getFlag("-cluster"));
            // HOST is required for every run outside a cluster and for every -backup run.
            if(ParamsManager.getFlag("-backup") || !ParamsManager.getFlag("-cluster"))
                ParamsManager.checkParams(new String[] {
                    "HOST"
                });
            if(ParamsManager.getFlag("-backup"))
            {
                ParamsManager.checkParams(new String[] {
                    "HOST_USER", "HOST_USER_PWD"
                });
                // Splits at the first colon: "02:30" gives BACKUP_HOUR "02" and BACKUP_MINUTE
                // "30", while "12:30:45" gives minute "30:45", which then meets the BACKUP_MINUTE
                // check. Without a colon neither param is set from the schedule.
                String backupSchedule = ParamsManager.getParam("BACKUP_SCHEDULE");
                if(backupSchedule != null)
                {
                    ParamsManager.checkParam("BACKUP_SCHEDULE", 8, true);
                    int i = backupSchedule.indexOf(":");
                    if(i != -1)
                    {
                        String backupHour = backupSchedule.substring(0, i);
                        String backupMinute = backupSchedule.substring(i + 1, backupSchedule.length());
                        if(backupHour != null)
                            ParamsManager.setParam("BACKUP_HOUR", backupHour);
                        if(backupMinute != null)
                            ParamsManager.setParam("BACKUP_MINUTE", backupMinute);
                    }
                }
                // Checked whether or not a schedule was given, so values split from
                // BACKUP_SCHEDULE and values passed directly as BACKUP_HOUR and BACKUP_MINUTE face
                // the same checks.
                ParamsManager.checkParam("BACKUP_HOUR", 2, true);
                ParamsManager.checkParam("BACKUP_MINUTE", 2, true);
            }
        }
        if(ParamsManager.getFlag("centralAgent"))
        {
            ParamsManager.checkParam("CENTRAL_AGT_HOME", 6, true);
            if(!ParamsManager.getFlag("-cluster"))
                ParamsManager.checkParams(new String[] {
                    "HOST"
                });
        }
        // checkReposParams also forces the db flag on and requires SYSMAN_PWD.
        if(ParamsManager.getFlag("create"))
            checkReposParams();
        // The e-mail settings are optional: each is checked only when non-empty.
        if(ParamsManager.getFlag("UPDATE_EMAIL"))
        {
            String emailParam = ParamsManager.getParam("EMAIL_ADDRESS");
            if(emailParam != null && emailParam.length() != 0)
                ParamsManager.checkParam("EMAIL_ADDRESS", 3, false);
            emailParam = ParamsManager.getParam("MAIL_SERVER_NAME");
            if(emailParam != null && emailParam.length() != 0)
                ParamsManager.checkParam("MAIL_SERVER_NAME", 4, false);
        }
    }

    /**
     * Fills ASM defaults before checking: ASM_OH from ORACLE_HOME, role SYSDBA, user SYS, and
     * ASM_SID +ASM outside a cluster only, since in a cluster it is left as given. The ASM
     * password is required and validated on every path. With a central agent, its home is checked
     * and IS_CENTRAL_AGENT_RECONFIG refreshed.
     */
    void checkASMConfigParams()
        throws EMConfigException
    {
        boolean cluster = ParamsManager.getFlag("-cluster");
        String asmParam = ParamsManager.getParam("ASM_OH");
        if(asmParam == null || asmParam.length() == 0)
        {
            asmParam = ParamsManager.getParam("ORACLE_HOME");
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("No ASM_OH passed. Using ORACLE_HOME: ").append(asmParam).toString());
            ParamsManager.setParam("ASM_OH", asmParam);
        }
        asmParam = ParamsManager.getParam("ASM_USER_ROLE");
        if(asmParam == null || asmParam.length() == 0)
            ParamsManager.setParam("ASM_USER_ROLE", "SYSDBA");
        asmParam = ParamsManager.getParam("ASM_USER_NAME");
        if(asmParam == null || asmParam.length() == 0)
            ParamsManager.setParam("ASM_USER_NAME", "SYS");
        asmParam = ParamsManager.getParam("ASM_SID");
        if(!ParamsManager.getFlag("-cluster") && (asmParam == null || asmParam.length() == 0))
            ParamsManager.setParam("ASM_SID", "+ASM");
        ParamsManager.checkParams(new String[] {
            "ASM_USER_PWD"
        });
        validatePassword("ASM_USER_PWD", ParamsManager.getParam("ASM_USER_PWD"), cluster);
        ParamsManager.checkParam("ASM_PORT", 7, true);
        if(ParamsManager.getFlag("centralAgent"))
        {
            ParamsManager.checkParam("CENTRAL_AGT_HOME", 6, true);
            checkIsCentralModeReconfig();
        }
    }

    /**
     * Records what is configured in the given home for the local SIDs; for a non-database run the
     * IS_ flags keep their values. Restore and upgrade then copy these flags into dbcontrol and
     * centralAgent.
     */
    void setCurrentEMConfiguration(String oracleHome)
    {
        boolean cluster = false;
        if(ParamsManager.getFlag("db"))
        {
            cluster = ParamsManager.getFlag("-cluster");
            String localSids[] = ParamsManager.getLocalSids();
            String localHost = ParamsManager.getLocalHost();
            String localNode = ClusterUtil.getLocalNode(cluster);
            boolean dbControlConfigured = DBControlUtil.isAnyDBConsoleConfigured(localSids, localHost, localNode, oracleHome);
            boolean centralAgentConfigured = CentralAgentUtil.isAnyCentralAgentConfigured(localSids, localHost, localNode, oracleHome);
            ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", dbControlConfigured);
            ParamsManager.setFlag("IS_CENTRAL_AGENT_CONFIGURED", centralAgentConfigured);
        }
    }

    void checkRestoreParams()
        throws EMConfigException
    {
        boolean cluster = ParamsManager.getFlag("-cluster");
        if(ParamsManager.getFlag("db"));
        // SRC_OH must pass the home check, and a restore onto the same home is refused.
        ParamsManager.checkParam("SRC_OH", 6, true);
        if(ParamsManager.isInPlaceRestore())
            throw new EMConfigException(ResourceBundleManager.getString("ERROR_INPLACE_RESTORE_NOT_SUPPORTED"));
        // Because -restore is set, checkIsASM probes through SRC_OH when it is non-empty.
        if(ParamsManager.getFlag("db"))
        {
            if(cluster)
            {
                ParamsManager.checkParams(new String[] {
                    "DB_UNIQUE_NAME"
                });
                checkNodeSidLists();
            } else
            {
                ParamsManager.checkParams(new String[] {
                    "SID"
                });
            }
            checkIsASM();
        }
        // The ASM defaults mirror checkASMConfigParams, except that ASM_OH falls back to SRC_OH
        // instead of ORACLE_HOME.
        if(ParamsManager.getFlag("asm"))
        {
            if(!cluster)
            {
                String asmSid = ParamsManager.getParam("ASM_SID");
                if(asmSid == null || asmSid.length() == 0)
                    ParamsManager.setParam("ASM_SID", "+ASM");
            } else
            {
                checkASMNodeSidLists();
            }
            String asmOh = ParamsManager.getParam("ASM_OH");
            String srcHome = ParamsManager.getParam("SRC_OH");
            if(asmOh == null || asmOh.length() == 0)
                ParamsManager.setParam("ASM_OH", srcHome);
        }
        if(ParamsManager.getFlag("db"))
        {
            // The local instance's state directory under SRC_OH decides the mode. Without it the
            // run becomes a deconfiguration: -deconfig is set, its params checked and both
            // dbcontrol and centralAgent requested; since invoke dispatches -deconfig ahead of
            // -restore, performDeconfiguration runs instead of performRestore.
            String stateDir = FileUtil.getStateDir(ParamsManager.getParam("SRC_OH"), ParamsManager.getLocalHost(), ClusterUtil.getLocalNode(cluster), ParamsManager.getLocalSID(cluster));
            if(!(new File(stateDir)).isDirectory())
            {
                ParamsManager.setFlag("-deconfig", true);
                checkDeconfigurationParams();
                ParamsManager.setFlag("dbcontrol", true);
                ParamsManager.setFlag("centralAgent", true);
                return;
            }
            // Otherwise the requested flags follow what ORACLE_HOME already has; finding neither
            // only logs a warning here, whereas checkUpgradeParams throws in the same case.
            setCurrentEMConfiguration(ParamsManager.getParam("ORACLE_HOME"));
            ParamsManager.setFlag("dbcontrol", ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"));
            ParamsManager.setFlag("centralAgent", ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"));
            if(!ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && !ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"))
            {
                String msg = ResourceBundleManager.getString("ERROR_EM_NOT_CONFIGURED");
                m_logger.log(Level.WARNING, msg);
            }
            if(ParamsManager.getFlag("dbcontrol"));
        }
    }

    /**
     * Checks an upgrade from SRC_OH. With -config the full configuration checks run first. For a
     * database CHECK_CONFIG is set even under -view, so invoke's repository check runs whenever
     * dbcontrol is set.
     */
    void checkUpgradeParams()
        throws EMConfigException
    {
        boolean cluster = ParamsManager.getFlag("-cluster");
        if(ParamsManager.getFlag("-config"))
            checkConfigParams();
        if(ParamsManager.getFlag("db"))
            ParamsManager.setFlag("CHECK_CONFIG", true);
        ParamsManager.checkParam("SRC_OH", 6, true);
        if(ParamsManager.getFlag("db"))
        {
            if(cluster)
            {
                ParamsManager.checkParams(new String[] {
                    "DB_UNIQUE_NAME"
                });
                checkNodeSidLists();
            } else
            {
                ParamsManager.checkParams(new String[] {
                    "SID"
                });
            }
            // -restore is not set on this path, so the probe uses ORACLE_HOME, not SRC_OH.
            checkIsASM();
        }
        if(ParamsManager.getFlag("asm"))
        {
            if(!ParamsManager.getFlag("-cluster"))
            {
                String asmSid = ParamsManager.getParam("ASM_SID");
                if(asmSid == null || asmSid.length() == 0)
                    ParamsManager.setParam("ASM_SID", "+ASM");
            } else
            {
                checkASMNodeSidLists();
            }
            // ASM_OH defaults to ORACLE_HOME, unlike a restore, which takes SRC_OH.
            String asmOh = ParamsManager.getParam("ASM_OH");
            String oracleHome = ParamsManager.getParam("ORACLE_HOME");
            if(asmOh == null || asmOh.length() == 0)
                ParamsManager.setParam("ASM_OH", oracleHome);
        }
        // Without -config the requested flags follow what SRC_OH has configured, and finding
        // neither is fatal; DBID and the service name are then queried.
        if(!ParamsManager.getFlag("-config") && ParamsManager.getFlag("db"))
        {
            setCurrentEMConfiguration(ParamsManager.getParam("SRC_OH"));
            ParamsManager.setFlag("dbcontrol", ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"));
            ParamsManager.setFlag("centralAgent", ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"));
            if(!ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && !ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"))
            {
                String msg = ResourceBundleManager.getString("ERROR_EM_NOT_CONFIGURED");
                throw new EMConfigException(msg);
            }
            if(ParamsManager.getFlag("dbcontrol"));
            checkDbid();
            checkServiceName();
        }
    }

    /**
     * Forces db on and always requires DB_UNIQUE_NAME and the cluster lists, even without
     * -cluster.
     */
    void checkDisplayConfigParams()
        throws EMConfigException
    {
        ParamsManager.setFlag("db", true);
        ParamsManager.checkParams(new String[] {
            "DB_UNIQUE_NAME"
        });
        checkNodeSidLists();
    }

    /**
     * A cluster run needs the unique name and both lists; a single-instance run needs only SID.
     */
    void checkStartStopDBControlParams()
        throws EMConfigException
    {
        if(ParamsManager.getFlag("-cluster"))
        {
            ParamsManager.checkParams(new String[] {
                "DB_UNIQUE_NAME"
            });
            checkNodeSidLists();
        } else
        {
            ParamsManager.checkParams(new String[] {
                "SID"
            });
        }
    }

    /**
     * In a cluster the node and SID lists are required for any target and DB_UNIQUE_NAME only for
     * a database. A single non-database run gets ASM_SID +ASM when it is empty. drop also runs
     * checkReposParams, which forces db on.
     */
    void checkDeconfigurationParams()
        throws EMConfigException
    {
        if(ParamsManager.getFlag("-cluster"))
        {
            if(ParamsManager.getFlag("db"))
                ParamsManager.checkParams(new String[] {
                    "DB_UNIQUE_NAME"
                });
            checkNodeSidLists();
        } else
        if(ParamsManager.getFlag("db"))
        {
            ParamsManager.checkParams(new String[] {
                "SID"
            });
        } else
        {
            String asmSid = ParamsManager.getParam("ASM_SID");
            if(asmSid == null || asmSid.length() == 0)
                ParamsManager.setParam("ASM_SID", "+ASM");
        }
        if(ParamsManager.getFlag("drop"))
            checkReposParams();
    }

    /**
     * Checks add and delete requests: MODIFY_NODE and MODIFY_SID must be non-empty, DB_UNIQUE_NAME
     * too for a database, and the pair must fit the cluster lists, with the node in the node list,
     * the SID in the SID list and the SID among getSids for that node.
     */
    void checkAddDelInstParams()
        throws EMConfigException
    {
        String modifyNode = ParamsManager.getParam("MODIFY_NODE");
        if(modifyNode == null || modifyNode.length() == 0)
        {
            // The message is built from the null or empty value itself.
            String msg = ResourceBundleManager.getString("INVALID_NODE", new String[] {
                modifyNode
            });
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        String modifySid = ParamsManager.getParam("MODIFY_SID");
        if(modifySid == null || modifySid.length() == 0)
        {
            String msg = ResourceBundleManager.getString("INVALID_SID", new String[] {
                modifySid
            });
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        if(ParamsManager.getFlag("db"))
        {
            String dbUniqueName = ParamsManager.getParam("DB_UNIQUE_NAME");
            if(dbUniqueName == null || dbUniqueName.length() == 0)
            {
                String msg = ResourceBundleManager.getString("INVALID_DB", new String[] {
                    dbUniqueName
                });
                m_logger.log(Level.SEVERE, msg);
                throw new EMConfigException(msg);
            }
            ParamsManager.setParam("DB_UNIQUE_NAME", dbUniqueName);
        }
        // Add and delete are treated as cluster operations, so every later step takes its cluster
        // branch even when -cluster was not given.
        ParamsManager.setFlag("-cluster", true);
        checkNodeSidLists();
        String nodeList[] = ParamsManager.getNodeList();
        String sidList[] = ParamsManager.getSIDList();
        String modifyNodeSids[] = ParamsManager.getSids(modifyNode);
        if(!GeneralUtil.isElemInList(modifyNode, nodeList, true))
        {
            String msg = ResourceBundleManager.getString("INVALID_NODE", new String[] {
                modifyNode
            });
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        if(!GeneralUtil.isElemInList(modifySid, sidList))
        {
            String msg = ResourceBundleManager.getString("INVALID_SID", new String[] {
                modifySid
            });
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        // Catches a pair whose parts exist separately but not together: nodes [n1, n2], SIDs
        // [orcl1, orcl2], MODIFY_NODE n2 and MODIFY_SID orcl1 pass both list checks but fail here
        // when getSids(n2) lacks orcl1; the message joins the node and SID texts.
        if(!GeneralUtil.isElemInList(modifySid, modifyNodeSids))
        {
            String msg = ResourceBundleManager.getString("INVALID_NODE", new String[] {
                modifyNode
            });
            String sidMsg = ResourceBundleManager.getString("INVALID_SID", new String[] {
                modifySid
            });
            msg = (new StringBuffer()).append(msg).append(" ").append(sidMsg).toString();
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        // Recorded last, for the add and delete perform methods and performAddDeleteInstanceChecks
        // to read.
        boolean multipleRacInstances = ClusterUtil.checkIfMultipleRACInstances(ParamsManager.getNodeList(), ParamsManager.getSIDList(), modifyNode, modifySid);
        ParamsManager.setFlag("MULTIPLE_RAC_INSTANCES", multipleRacInstances);
    }

    /**
     * Only null or empty lists are refused, each with its own message.
     */
    void checkASMNodeSidLists()
        throws EMConfigException
    {
        String asmNodeList[] = ParamsManager.getASMNodeList();
        String asmSidList[] = ParamsManager.getASMSIDList();
        if(asmNodeList == null || asmNodeList.length == 0)
        {
            String msg = ResourceBundleManager.getString("NO_NODE_LIST_FOUND");
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        if(asmSidList == null || asmSidList.length == 0)
        {
            String msg = ResourceBundleManager.getString("NO_SID_FOUND");
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
    }

    /**
     * Same rule for the database node and SID lists: null or empty stops the run with
     * NO_NODE_LIST_FOUND or NO_SID_FOUND.
     */
    void checkNodeSidLists()
        throws EMConfigException
    {
        String nodeList[] = ParamsManager.getNodeList();
        String sidList[] = ParamsManager.getSIDList();
        if(nodeList == null || nodeList.length == 0)
        {
            String msg = ResourceBundleManager.getString("NO_NODE_LIST_FOUND");
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        if(sidList == null || sidList.length == 0)
        {
            String msg = ResourceBundleManager.getString("NO_SID_FOUND");
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
    }

    /**
     * Checks the ORACLE_HOME node list, which performUpdateProps copies non-database files to in a
     * cluster.
     */
    void checkOHNodeLists()
        throws EMConfigException
    {
        String ohNodeList[] = ParamsManager.getOHNodeList();
        if(ohNodeList == null || ohNodeList.length == 0)
        {
            String msg = ResourceBundleManager.getString("NO_NODE_LIST_FOUND");
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
    }

    /**
     * Forces db on, requires the instance scope, and refuses dbcontrol outside a cluster with
     * INCORRECT_USAGE; any global ports given must pass performPortValidation.
     */
    void checkReconfigParams()
        throws EMConfigException
    {
        ParamsManager.setFlag("db", true);
        if(ParamsManager.getFlag("-cluster"))
        {
            ParamsManager.checkParams(new String[] {
                "DB_UNIQUE_NAME"
            });
            checkNodeSidLists();
        } else
        {
            ParamsManager.checkParams(new String[] {
                "SID"
            });
        }
        if(ParamsManager.getFlag("dbcontrol") && !ParamsManager.getFlag("-cluster"))
        {
            String msg = ResourceBundleManager.getString("INCORRECT_USAGE");
            throw new EMConfigException(msg);
        }
        performPortValidation();
    }

    /**
     * Only listener targets are checked: SRC_OH and LISTENER must be present, TNS_ADMIN defaults
     * to ORACLE_HOME joined with LISTENER_DIR, and a cluster run without a listener node list
     * needs the ORACLE_HOME node list instead.
     */
    void checkUpdateTargetsParams()
        throws EMConfigException
    {
        if(ParamsManager.getFlag("lsnr"))
        {
            ParamsManager.checkParams(new String[] {
                "SRC_OH", "LISTENER"
            });
            String tnsAdmin = ParamsManager.getParam("TNS_ADMIN");
            if(tnsAdmin == null || tnsAdmin.length() == 0)
                ParamsManager.setParam("TNS_ADMIN", (new StringBuffer()).append(ParamsManager.getParam("ORACLE_HOME")).append(File.separator).append(IEMCAConstants.LISTENER_DIR).toString());
            if(ParamsManager.getFlag("-cluster"))
            {
                String lsnrNodeList[] = ParamsManager.getLsnrNodeList();
                if(lsnrNodeList == null || lsnrNodeList.length == 0)
                    checkOHNodeLists();
            }
        }
    }

    /**
     * Checks the scope for UPDATE_FILE, requires a set of properties to write, and then confirms
     * that the file exists on this machine.
     */
    void checkUpdatePropsParams()
        throws EMConfigException
    {
        ParamsManager.checkParams(new String[] {
            "UPDATE_FILE"
        });
        if(ParamsManager.getFlag("-cluster"))
        {
            if(ParamsManager.getFlag("db") || ParamsManager.getFlag("asm"))
            {
                ParamsManager.checkParams(new String[] {
                    "DB_UNIQUE_NAME"
                });
                checkNodeSidLists();
            } else
            {
                checkOHNodeLists();
            }
        } else
        if(ParamsManager.getFlag("db"))
            ParamsManager.checkParams(new String[] {
                "SID"
            });
        else
        if(ParamsManager.getFlag("asm"))
            ParamsManager.checkParams(new String[] {
                "ASM_SID"
            });
        // Only a null result is refused here.
        if(ParamsManager.getPropsToUpdate() == null)
        {
            ResourceBundleManager.getString("UPDATE_PROPS_NOT_SET");
            throw new EMConfigException(ResourceBundleManager.getString("UPDATE_PROPS_NOT_SET"));
        }
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String updateFile = ParamsManager.getParam("UPDATE_FILE");
        String updateFilePath;
        if(ParamsManager.getFlag("db") || ParamsManager.getFlag("asm"))
        {
            String localHost = ParamsManager.getLocalHost();
            String localNode = ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster"));
            String localSids[] = ParamsManager.getLocalSids();
            String stateDir = null;
            // Takes the first local SID whose state directory exists: with SIDs [orcl1, orcl2] and
            // only orcl2's directory present, orcl2's path is used. If none exists the last tried
            // path stays and the file check below fails with FILE_NOT_EXIST; with no local SIDs
            // the path begins with the text null.
            if(localSids != null)
            {
                for(int i = 0; i < localSids.length; i++)
                {
                    stateDir = FileUtil.getStateDir(oracleHome, localHost, localNode, localSids[i]);
                    if((new File(stateDir)).isDirectory())
                        break;
                }

            }
            updateFilePath = (new StringBuffer()).append(stateDir).append(File.separator).append(updateFile).toString();
        } else
        {
            updateFilePath = (new StringBuffer()).append(oracleHome).append(File.separator).append(updateFile).toString();
        }
        if(!(new File(updateFilePath)).isFile())
            throw new EMConfigException(ResourceBundleManager.getString("FILE_NOT_EXIST", new String[] {
                updateFilePath
            }));
        else
            return;
    }

    /**
     * Checks only the four global port params, not the SID-suffixed ones; null or empty values are
     * skipped, and the first invalid one is reported with its value and name.
     */
    void performPortValidation()
        throws EMConfigException
    {
        PortManager portManager = new PortManager();
        String portParams[] = {
            "DBCONTROL_HTTP_PORT", "AGENT_PORT", "RMI_PORT", "JMS_PORT"
        };
        for(int i = 0; i < portParams.length; i++)
        {
            String port = ParamsManager.getParam(portParams[i]);
            if(port != null && port.length() > 0 && !portManager.isPortValid(port))
            {
                String msg = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                    port, portParams[i]
                });
                throw new EMConfigException(msg);
            }
        }

    }

    /**
     * PORT is checked and db forced on. The service name is queried in both scopes, but
     * SERVICE_NAME is required only in a cluster. SYSMAN_PWD must be present but is not validated
     * here; SYS_PWD is required and validated only with drop.
     */
    void checkReposParams()
        throws EMConfigException
    {
        ParamsManager.checkParam("PORT", 7, true);
        ParamsManager.setFlag("db", true);
        boolean cluster = ParamsManager.getFlag("-cluster");
        if(cluster)
        {
            ParamsManager.checkParams(new String[] {
                "DB_UNIQUE_NAME"
            });
            checkNodeSidLists();
            checkServiceName();
            ParamsManager.checkParams(new String[] {
                "SERVICE_NAME"
            });
        } else
        {
            ParamsManager.checkParams(new String[] {
                "SID"
            });
            checkServiceName();
        }
        ParamsManager.checkParams(new String[] {
            "SYSMAN_PWD"
        });
        if(ParamsManager.getFlag("drop"))
        {
            ParamsManager.checkParams(new String[] {
                "SYS_PWD"
            });
            validatePassword("SYS_PWD", ParamsManager.getParam("SYS_PWD"), cluster);
        }
    }

    /**
     * Always writes IS_CENTRAL_AGENT_RECONFIG, so an earlier true is cleared: it is true only when
     * centralAgent is requested and a central agent already exists for the local SIDs against
     * CENTRAL_AGT_HOME.
     */
    void checkIsCentralModeReconfig()
    {
        boolean reconfigCentralAgent = false;
        boolean cluster = ParamsManager.getFlag("-cluster");
        String localSids[] = ParamsManager.getLocalSids();
        String localHost = ParamsManager.getLocalHost();
        String localNode = ClusterUtil.getLocalNode(cluster);
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("centralAgent"))
        {
            String centralAgtHome = ParamsManager.getParam("CENTRAL_AGT_HOME");
            reconfigCentralAgent = CentralAgentUtil.isAnyCentralAgentConfigured(localSids, localHost, localNode, oracleHome, centralAgtHome);
        }
        ParamsManager.setFlag("IS_CENTRAL_AGENT_RECONFIG", reconfigCentralAgent);
    }

    /**
     * Validates the global ports, then loads existing ports before looking for free ones. The
     * order matters: getConfiguredPorts writes SID-suffixed params such as AGENT_PORT_orcl1, and
     * createDefaultPortMap inside getFreePorts prefers those, so existing ports are offered as
     * defaults. A failed load only logs at CONFIG here, while the add, delete and upgrade paths
     * throw.
     */
    void checkPorts()
        throws EMConfigException
    {
        performPortValidation();
        boolean cluster = ParamsManager.getFlag("-cluster");
        String localSids[] = ParamsManager.getLocalSids();
        String localHost = ParamsManager.getLocalHost();
        String localNode = ClusterUtil.getLocalNode(cluster);
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        boolean dbControlConfigured = DBControlUtil.isAnyDBConsoleConfigured(localSids, localHost, localNode, oracleHome);
        boolean reconfigCentralAgent = ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG");
        if(dbControlConfigured && (ParamsManager.getFlag("dbcontrol") || reconfigCentralAgent) && !getConfiguredPorts())
            m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_PORTS"));
        if(ParamsManager.getFlag("dbcontrol"))
            try
            {
                getFreePorts();
            }
            catch(PortManagerException e)
            {
                String msg = e.getLocalizedMessage();
                throw new EMConfigException(msg);
            }
    }

    /**
     * Finds free ports for the instances that will host a console and stores them as SID-suffixed
     * params without overwriting set values. The instances are MODIFY_NODE/MODIFY_SID for a
     * cluster add, the DBC lists (or the full lists when those are empty) in other cluster runs,
     * and the local host and SID outside a cluster.
     */
    void getFreePorts()
        throws PortManagerException
    {
        PortManager portManager = new PortManager();
        String nodeList[] = null;
        String sidList[] = null;
        ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("-cluster"))
        {
            if(ParamsManager.getFlag("-addInst"))
            {
                nodeList = (new String[] {
                    ParamsManager.getParam("MODIFY_NODE")
                });
                sidList = (new String[] {
                    ParamsManager.getParam("MODIFY_SID")
                });
            } else
            {
                nodeList = ParamsManager.getDBCNodeList();
                sidList = ParamsManager.getDBCSIDList();
                if(nodeList == null || nodeList.length == 0)
                {
                    nodeList = ParamsManager.getNodeList();
                    sidList = ParamsManager.getSIDList();
                }
            }
        } else
        {
            nodeList = (new String[] {
                ParamsManager.getLocalHost()
            });
            sidList = (new String[] {
                ParamsManager.getLocalSID(false)
            });
        }
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String portsFile = ParamsManager.getParam("PORTS_FILE");
        String firstHost;
        String firstNode;
        if(ParamsManager.getFlag("-cluster"))
        {
            firstHost = ClusterUtil.getHostName(nodeList[0]);
            firstNode = nodeList[0];
        } else
        {
            firstHost = nodeList[0];
            firstNode = ClusterUtil.getLocalNode(false);
        }
        // The first instance's defaults fall back to the global params, and this lookup passes
        // PORTS_FILE; lookups for later new groups pass no ports file and use no global fallback.
        Map defaultPorts = createDefaultPortMap(sidList[0], true);
        String clusterNodes[] = null;
        if(ParamsManager.getFlag("-cluster"))
            clusterNodes = nodeList;
        Map ports = portManager.getFreePorts(oracleHome, firstHost, firstNode, sidList[0], defaultPorts, portsFile, clusterNodes);
        assignPortsFromMap(sidList[0], ports);
        m_logger.log(Level.CONFIG, (new StringBuffer()).append("Ports assigned for SID: ").append(sidList[0]).append(" : ").append(ports).toString());
        if(nodeList.length > 1)
        {
            // each entry pairs the nodes sharing a SID's ports with that SID
            List groups = new ArrayList();
            List firstGroupNodes = new ArrayList();
            firstGroupNodes.add(nodeList[0]);
            Object firstGroup[] = {
                firstGroupNodes, sidList[0]
            };
            groups.add(firstGroup);
            // Instances on distinct nodes share one SID's ports, while an instance on a node
            // already in every group opens a new group with ports of its own. Trace: nodes [n1,
            // n2, n1], SIDs [a, b, c]: n2 is not in group a, so it joins and b copies a's ports;
            // n1 is already in group a, so c opens a new group and gets its own free ports.
            for(int i = 1; i < nodeList.length; i++)
            {
                String node = nodeList[i];
                int j;
                for(j = 0; j < groups.size(); j++)
                {
                    Object group[] = (Object[])groups.get(j);
                    List groupNodes = (List)group[0];
                    String groupSid = (String)group[1];
                    if(GeneralUtil.isElemInList(node, GeneralUtil.convertListToArray(groupNodes), true))
                        continue;
                    groupNodes.add(node);
                    assignPorts(groupSid, sidList[i]);
                    break;
                }

                // j equals the group count only when the node already sits in every group.
                if(j != groups.size())
                    continue;
                List newGroupNodes = new ArrayList();
                String sid = sidList[i];
                newGroupNodes.add(node);
                Object newGroup[] = {
                    newGroupNodes, sid
                };
                String newHost;
                String newNode;
                if(ParamsManager.getFlag("-cluster"))
                {
                    newHost = ClusterUtil.getHostName(node);
                    newNode = node;
                } else
                {
                    newHost = nodeList[0];
                    newNode = ClusterUtil.getLocalNode(false);
                }
                // The new group's defaults come only from its SID's own params, with no global
                // fallback and no ports file.
                Map newPorts = portManager.getFreePorts(oracleHome, newHost, newNode, sid, createDefaultPortMap(sid, false), null, clusterNodes);
                assignPortsFromMap(sid, newPorts);
                m_logger.log(Level.CONFIG, (new StringBuffer()).append("Ports assigned for SID: ").append(sid).append(" : ").append(newPorts).toString());
                groups.add(newGroup);
            }

        }
    }

    /**
     * Stores the four ports from the map under their names with the SID appended, e.g. AGENT_PORT
     * 5520 for orcl1 becomes AGENT_PORT_orcl1=5520; missing entries and params that already hold a
     * value are left as they are.
     */
    void assignPortsFromMap(String sid, Map ports)
    {
        String agentPort = (String)ports.get("AGENT_PORT");
        assignPortIfReqd((new StringBuffer()).append("AGENT_PORT_").append(sid).toString(), agentPort);
        String httpPort = (String)ports.get("DBCONTROL_HTTP_PORT");
        assignPortIfReqd((new StringBuffer()).append("DBCONTROL_HTTP_PORT_").append(sid).toString(), httpPort);
        String jmsPort = (String)ports.get("JMS_PORT");
        assignPortIfReqd((new StringBuffer()).append("JMS_PORT_").append(sid).toString(), jmsPort);
        String rmiPort = (String)ports.get("RMI_PORT");
        assignPortIfReqd((new StringBuffer()).append("RMI_PORT_").append(sid).toString(), rmiPort);
    }

    /**
     * Copies the four port params of SID srcSid to SID destSid, e.g. AGENT_PORT_orcl1 to AGENT_PORT_orcl2.
     * Values destSid already has are not overwritten.
     */
    void assignPorts(String srcSid, String destSid)
    {
        // The log message grows with each port read from srcSid, so it shows the source values
        // even where destSid kept its own.
        String msgPrefix = (new StringBuffer()).append("Ports assigned for SID: ").append(destSid).toString();
        String agentPort = ParamsManager.getParam((new StringBuffer()).append("AGENT_PORT_").append(srcSid).toString());
        String msgWithAgent = (new StringBuffer()).append(msgPrefix).append(" agent: ").append(agentPort).toString();
        assignPortIfReqd((new StringBuffer()).append("AGENT_PORT_").append(destSid).toString(), agentPort);
        String httpPort = ParamsManager.getParam((new StringBuffer()).append("DBCONTROL_HTTP_PORT_").append(srcSid).toString());
        String msgWithHttp = (new StringBuffer()).append(msgWithAgent).append(" http: ").append(httpPort).toString();
        assignPortIfReqd((new StringBuffer()).append("DBCONTROL_HTTP_PORT_").append(destSid).toString(), httpPort);
        String jmsPort = ParamsManager.getParam((new StringBuffer()).append("JMS_PORT_").append(srcSid).toString());
        String msgWithJms = (new StringBuffer()).append(msgWithHttp).append(" jms: ").append(jmsPort).toString();
        assignPortIfReqd((new StringBuffer()).append("JMS_PORT_").append(destSid).toString(), jmsPort);
        String rmiPort = ParamsManager.getParam((new StringBuffer()).append("RMI_PORT_").append(srcSid).toString());
        String msg = (new StringBuffer()).append(msgWithJms).append(" rmi: ").append(rmiPort).toString();
        assignPortIfReqd((new StringBuffer()).append("RMI_PORT_").append(destSid).toString(), rmiPort);
        m_logger.log(Level.CONFIG, msg);
    }

    /**
     * Null or empty ports are ignored and a non-empty existing value is kept, so the first
     * assignment wins and a later call with a different port leaves the first value in place.
     */
    void assignPortIfReqd(String paramName, String port)
    {
        if(port == null || port.length() == 0)
            return;
        String existingPort = ParamsManager.getParam(paramName);
        if(existingPort == null || existingPort.length() == 0)
            ParamsManager.setParam(paramName, port);
    }

    /**
     * Holds at most the four port names as keys, each only when a valid value was found. With sid
     * null the SID-specific names become e.g. JMS_PORT_null, so unless such params exist and are
     * valid, the global params decide when fallbackToGlobal is set.
     */
    Map createDefaultPortMap(String sid, boolean fallbackToGlobal)
    {
        java.util.HashMap defaultPorts = new HashMap();
        putPortInMapIfReqd("JMS_PORT", sid, fallbackToGlobal, defaultPorts);
        putPortInMapIfReqd("RMI_PORT", sid, fallbackToGlobal, defaultPorts);
        putPortInMapIfReqd("DBCONTROL_HTTP_PORT", sid, fallbackToGlobal, defaultPorts);
        putPortInMapIfReqd("AGENT_PORT", sid, fallbackToGlobal, defaultPorts);
        return defaultPorts;
    }

    /**
     * A valid SID-specific value wins. With fallbackToGlobal set, an invalid or absent one falls back to the
     * global param of the same name. When neither is valid the port is left out of the map.
     */
    void putPortInMapIfReqd(String portParam, String sid, boolean fallbackToGlobal, Map ports)
    {
        // A null map makes the call do nothing. Trace: with JMS_PORT_orcl1 "abc" and JMS_PORT
        // "5540", if isPortValid rejects the first and accepts the second, fallback true puts 5540
        // under JMS_PORT and fallback false leaves the key out.
        PortManager portManager = new PortManager();
        if(ports == null)
            return;
        String sidPort = ParamsManager.getParam((new StringBuffer()).append(portParam).append("_").append(sid).toString());
        if(portManager.isPortValid(sidPort))
            ports.put(portParam, sidPort);
        else
        if(fallbackToGlobal)
        {
            String globalPort = ParamsManager.getParam(portParam);
            if(portManager.isPortValid(globalPort))
                ports.put(portParam, globalPort);
        }
    }

    /**
     * Reads from ORACLE_HOME, which the other form falls back to for a null or empty home anyway.
     */
    boolean getConfiguredPorts()
    {
        return getConfiguredPorts(null);
    }

    /**
     * Loads the ports already in use into SID-suffixed params and reports whether every lookup
     * succeeded; a failure logs at CONFIG and returns false, keeping the ports stored before it.
     * The instance list follows getFreePorts, except that add and -deleteInstMode use
     * CONFIG_NODE/CONFIG_SID, defaulting to the local node and local SID.
     */
    boolean getConfiguredPorts(String oracleHome)
    {
        PortManager portManager = new PortManager();
        String nodeList[] = null;
        String sidList[] = null;
        if(oracleHome == null || oracleHome.length() <= 0)
            oracleHome = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("-cluster"))
            if(ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-deleteInstMode"))
            {
                String configNode = ParamsManager.getParam("CONFIG_NODE");
                if(configNode == null || configNode.length() == 0)
                    configNode = ClusterUtil.getLocalNode();
                String configSid = ParamsManager.getParam("CONFIG_SID");
                if(configSid == null || configSid.length() == 0)
                    configSid = ParamsManager.getLocalSID(true, ParamsManager.getParam("MODIFY_SID"));
                nodeList = (new String[] {
                    configNode
                });
                sidList = (new String[] {
                    configSid
                });
            } else
            {
                nodeList = ParamsManager.getDBCNodeList();
                sidList = ParamsManager.getDBCSIDList();
                if(nodeList == null || nodeList.length == 0)
                {
                    nodeList = ParamsManager.getNodeList();
                    sidList = ParamsManager.getSIDList();
                }
            }
        else
        {
            nodeList = (new String[] {
                ParamsManager.getLocalHost()
            });
            sidList = (new String[] {
                ParamsManager.getLocalSID(false)
            });
        }
        String portsFile = ParamsManager.getParam("PORTS_FILE");
        String firstHost;
        String firstNode;
        if(ParamsManager.getFlag("-cluster"))
        {
            firstHost = ClusterUtil.getHostName(nodeList[0]);
            firstNode = nodeList[0];
        } else
        {
            firstHost = nodeList[0];
            firstNode = ClusterUtil.getLocalNode(false);
        }
        // The defaults come from the global port params, since no SID is given.
        Map defaultPorts = createDefaultPortMap(null, true);
        try
        {
            Map ports = portManager.getConfiguredPorts(oracleHome, firstHost, firstNode, sidList[0], defaultPorts, portsFile);
            assignPortsFromMap(sidList[0], ports);
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("Configured ports for SID: ").append(sidList[0]).append(" : ").append(ports).toString());
        }
        catch(PortManagerException e)
        {
            m_logger.log(Level.CONFIG, e.getLocalizedMessage());
            return false;
        }
        // Grouping works as in getFreePorts, but a node joining a group gets the ports read from
        // the group's own instance rather than from its own files. A node already in every group
        // opens a new group and has its own configured ports read, with no defaults and no ports
        // file.
        if(nodeList.length > 1)
        {
            List groups = new ArrayList();
            List firstGroupNodes = new ArrayList();
            firstGroupNodes.add(nodeList[0]);
            Object firstGroup[] = {
                firstGroupNodes, sidList[0]
            };
            groups.add(firstGroup);
            for(int i = 1; i < nodeList.length; i++)
            {
                String node = nodeList[i];
                String host;
                if(ParamsManager.getFlag("-cluster"))
                    host = ClusterUtil.getHostName(node);
                else
                    host = nodeList[0];
                int j = 0;
                while(j < groups.size()) 
                {
                    Object group[] = (Object[])groups.get(j);
                    List groupNodes = (List)group[0];
                    String groupSid = (String)group[1];
                    if(GeneralUtil.isElemInList(node, GeneralUtil.convertListToArray(groupNodes), true))
                    {
                        j++;
                        continue;
                    }
                    // The group's host comes from the node that ParamsManager.getNode gives for
                    // the group SID.
                    String groupHost = ClusterUtil.getHostName(ParamsManager.getNode(groupSid));
                    groupNodes.add(node);
                    try
                    {
                        Map groupPorts = portManager.getConfiguredPorts(oracleHome, groupHost, ParamsManager.getNode(groupSid), groupSid, defaultPorts, portsFile);
                        assignPortsFromMap(sidList[i], groupPorts);
                        m_logger.log(Level.CONFIG, (new StringBuffer()).append("Configured ports for SID: ").append(sidList[i]).append(" : ").append(groupPorts).toString());
                    }
                    catch(PortManagerException e)
                    {
                        m_logger.log(Level.CONFIG, e.getLocalizedMessage());
                        return false;
                    }
                    break;
                }
                if(j != groups.size())
                    continue;
                List newGroupNodes = new ArrayList();
                String sid = sidList[i];
                newGroupNodes.add(node);
                Object newGroup[] = {
                    newGroupNodes, sid
                };
                try
                {
                    m_logger.log(Level.CONFIG, (new StringBuffer()).append("Multiple RAC Instance for sid: ").append(sid).append(" node: ").append(node).toString());
                    Map newPorts = portManager.getConfiguredPorts(oracleHome, host, node, sid, null, null);
                    assignPortsFromMap(sid, newPorts);
                    m_logger.log(Level.CONFIG, (new StringBuffer()).append("Configured ports for SID: ").append(sid).append(" : ").append(newPorts).toString());
                }
                catch(PortManagerException e)
                {
                    m_logger.log(Level.CONFIG, e.getLocalizedMessage());
                    return false;
                }
                groups.add(newGroup);
            }

        }
        return true;
    }

    private void validateFlags()
        throws EMConfigException
    {
        ParamsManager.validateFlags();
    }

    /**
     * Confirms the database is reachable through ORACLE_HOME, the local SID and SYS_PWD, logging
     * and rethrowing the message if not. Only console or -repos runs go further: an upgrade with
     * dbcontrol fails when the repository is not upgraded to the version passed, and every other
     * case, including an upgraded repository, runs performReposChecks.
     */
    void checkRepositoryConfiguration()
        throws EMConfigException
    {
        DatabaseChecks dbChecks = new DatabaseChecks(ParamsManager.getParam("ORACLE_HOME"), ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster")), ParamsManager.getParam("SYS_PWD"));
        try
        {
            dbChecks.checkDbAvailability();
        }
        catch(DatabaseUnavailableException e)
        {
            m_logger.log(Level.SEVERE, e.getLocalizedMessage());
            throw new EMConfigException(e.getLocalizedMessage());
        }
        if(!ParamsManager.getFlag("dbcontrol") && !ParamsManager.getFlag("-repos"))
            return;
        if(ParamsManager.getFlag("-upgrade") && ParamsManager.getFlag("dbcontrol") && !dbChecks.checkIfRepositoryUpgraded("10.2"))
        {
            String msg = ResourceBundleManager.getString("ERROR_REPOSITORY_NOT_UPGRADED", new String[] {
                "10.2"
            });
            throw new EMConfigException(msg);
        } else
        {
            dbChecks.performReposChecks();
            return;
        }
    }

    /**
     * Reconfigures an existing console and throws ERROR_DB_CONTROL_NOT_CONFIGURED when none is
     * configured. A dbcontrol request hands off to performDbcReconfiguration and returns, skipping
     * the stops, port and mapping steps below.
     */
    void performReconfiguration()
        throws EMConfigException
    {
        ParamsManager.checkListenerStatusForDBControl();
        boolean cluster = ParamsManager.getFlag("-cluster");
        String localSids[] = ParamsManager.getLocalSids();
        String localSid = ParamsManager.getLocalSID(cluster);
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String localHost = ParamsManager.getLocalHost();
        OUIInventoryUtil.initOUISession();
        if(!DBControlUtil.isAnyDBConsoleConfigured(localSids, localHost, ClusterUtil.getLocalNode(cluster), oracleHome))
        {
            String msg = ResourceBundleManager.getString("ERROR_DB_CONTROL_NOT_CONFIGURED");
            throw new EMConfigException(msg);
        }
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", true);
        ParamsManager.setFlag("IS_DBCONSOLE_SECURED", isDBControlSecure(oracleHome));
        if(ParamsManager.getFlag("dbcontrol"))
        {
            // Forced on so assignCurrentDBCNodeSidList and the node-list steps in
            // performDbcReconfiguration take their cluster paths.
            ParamsManager.setFlag("-cluster", true);
            performDbcReconfiguration();
            return;
        }
        // The DBC lists are rebuilt before the cluster stop, which uses them.
        assignCurrentDBCNodeSidList(oracleHome);
        if(ParamsManager.getFlag("-cluster"))
            DBControlUtil.stopOMS(ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), oracleHome);
        else
            DBControlUtil.stopOMS(localHost, localSid, oracleHome);
        // With ports requested, a non-empty PORTS_FILE map makes the existing ports load first, so
        // they become the SID defaults inside getFreePorts; otherwise free ports are sought
        // directly. PortManagerException becomes EMConfigException with its message.
        if(ParamsManager.getFlag("ports"))
        {
            Map defaultPorts = createDefaultPortMap(null, true);
            Map ports = (new PortManager()).loadPortsFileInMapIfReqd(ParamsManager.getParam("PORTS_FILE"), defaultPorts);
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("Ports: ").append(ports).toString());
            if(ports != null && ports.size() != 0)
            {
                getConfiguredPorts();
                try
                {
                    getFreePorts();
                }
                catch(PortManagerException e)
                {
                    throw new EMConfigException(e.getLocalizedMessage());
                }
            } else
            {
                try
                {
                    getFreePorts();
                }
                catch(PortManagerException e)
                {
                    throw new EMConfigException(e.getLocalizedMessage());
                }
            }
        }
        // In a cluster each agent SID is then mapped to the running console that shares its
        // repository URL.
        if(ParamsManager.getFlag("-cluster"))
            setDBCAgentMapping();
    }

    /**
     * Decides which instance runs the console (EM_NODE/EM_SID) and which instances' agents use it,
     * then stops those agents. EM_NODE defaults to the local node and otherwise must be in the
     * node list.
     */
    void performDbcReconfiguration()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        assignCurrentDBCNodeSidList(oracleHome);
        getConfiguredPorts();
        String emNode = ParamsManager.getParam("EM_NODE");
        if(emNode == null || emNode.length() == 0)
        {
            emNode = ClusterUtil.getLocalNode();
            ParamsManager.setParam("EM_NODE", emNode);
        } else
        if(!GeneralUtil.isElemInList(emNode, ParamsManager.getNodeList(), true))
        {
            String msg = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                emNode, "EM_NODE"
            });
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        // Every SID in EM_SID_LIST must resolve to a node and have a configured console there, or
        // the whole list is rejected; without a list, every console-configured SID in the cluster
        // is taken.
        String emSidList = ParamsManager.getParam("EM_SID_LIST");
        String requestedSids[] = GeneralUtil.convertStringToArray(emSidList);
        ArrayList dbcSids = new ArrayList();
        if(emSidList != null && emSidList.length() != 0)
        {
            for(int i = 0; i < requestedSids.length; i++)
            {
                String node = ParamsManager.getNode(requestedSids[i]);
                if(node == null || node.length() == 0)
                {
                    String msg = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                        emSidList, "EM_SID_LIST"
                    });
                    m_logger.log(Level.SEVERE, msg);
                    throw new EMConfigException(msg);
                }
                String host = ClusterUtil.getHostName(node);
                if(!DBControlUtil.isDBConsoleConfigured(requestedSids[i], host, node, oracleHome))
                {
                    String msg = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                        emSidList, "EM_SID_LIST"
                    });
                    m_logger.log(Level.SEVERE, msg);
                    throw new EMConfigException(msg);
                }
                dbcSids.add(requestedSids[i]);
            }

        } else
        {
            ArrayList dbcNodes = new ArrayList();
            DBControlUtil.getConfiguredDBCNodeSidList(ParamsManager.getNodeList(), ParamsManager.getSIDList(), oracleHome, dbcNodes, dbcSids);
        }
        ArrayList agentSids = new ArrayList();
        ArrayList agentNodes = new ArrayList();
        // Console SIDs on EM_NODE go into agentSids and their nodes into agentNodes at the same
        // index. EM_SID is the running console and must exist.
        ParamsManager.setParam("EM_SID", getDbcSid(emNode, agentSids, agentNodes));
        ParamsManager.checkParams(new String[] {
            "EM_SID"
        });
        // Extends the agent lists gathered on EM_NODE with the chosen SIDs and the instances
        // sharing their repository URL; both arrays come from lists kept the same length.
        getAgentSidListFinal(dbcSids, agentSids, agentNodes);
        String agentNodeList[] = new String[agentNodes.size()];
        agentNodes.toArray(agentNodeList);
        String agentSidList[] = new String[agentSids.size()];
        agentSids.toArray(agentSidList);
        ParamsManager.setAgentNodeList(agentNodeList, agentSidList);
        DBControlUtil.stopOMS(agentNodeList, agentSidList, oracleHome);
    }

    /**
     * Prepares an upgrade from SRC_OH: the DBC lists, the security check, the stops and the port
     * reads all use the source home. The IS_ flags tested here are the ones checkUpgradeParams
     * read from SRC_OH.
     */
    void performUpgrade()
        throws EMConfigException
    {
        if(ParamsManager.getFlag("db"))
        {
            ParamsManager.checkListenerStatusForDBControl();
            ParamsManager.checkPwdFile();
        }
        String srcHome = ParamsManager.getParam("SRC_OH");
        boolean cluster = ParamsManager.getFlag("-cluster");
        String localSid = ParamsManager.getLocalSID(cluster);
        String localHost = ParamsManager.getLocalHost();
        if(cluster)
            assignCurrentDBCNodeSidList(srcHome);
        if(ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") && ParamsManager.getFlag("centralAgent") && onWindows && cluster)
        {
            String msg = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, msg);
        }
        if(ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && ParamsManager.getFlag("dbcontrol"))
        {
            ParamsManager.setFlag("IS_DBCONSOLE_SECURED", isDBControlSecure(srcHome));
            if(cluster)
            {
                DBControlUtil.stopOMS(ParamsManager.getNodeList(), ParamsManager.getSIDList(), srcHome);
                if(onWindows)
                    PlatformInterface.serviceCommand(2, ParamsManager.getNodeList(), ParamsManager.getSIDList(), srcHome);
            } else
            {
                DBControlUtil.stopOMS(localHost, localSid, srcHome);
                if(onWindows)
                    PlatformInterface.serviceCommand(2, localHost, localSid, srcHome);
            }
            // Existing ports must be readable from SRC_OH, or the upgrade stops with
            // ERROR_RETRIEVE_EXISTING_PORTS.
            if(!getConfiguredPorts(srcHome))
                throw new EMConfigException(ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_PORTS"));
        }
        // CONFIG_NODE is the local node in a cluster, CONFIG_SID the local SID in every case, and
        // each must pass checkParams.
        if(cluster)
        {
            ParamsManager.setParam("CONFIG_NODE", ClusterUtil.getLocalNode());
            ParamsManager.checkParams(new String[] {
                "CONFIG_NODE"
            });
        }
        ParamsManager.setParam("CONFIG_SID", localSid);
        ParamsManager.checkParams(new String[] {
            "CONFIG_SID"
        });
    }

    /**
     * From invoke it is reached only when checkRestoreParams found the state directory, since
     * otherwise -deconfig takes over; the IS_ flags were set there from ORACLE_HOME. Consoles are
     * stopped and, in a cluster, the DBC lists become the full node and SID lists.
     */
    void performRestore()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        boolean cluster = ParamsManager.getFlag("-cluster");
        String localSid = ParamsManager.getLocalSID(cluster);
        String localHost = ParamsManager.getLocalHost();
        if(ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") && ParamsManager.getFlag("centralAgent") && onWindows && cluster)
        {
            String msg = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, msg);
        }
        if(ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && ParamsManager.getFlag("dbcontrol"))
        {
            if(cluster)
            {
                DBControlUtil.stopOMS(ParamsManager.getNodeList(), ParamsManager.getSIDList(), oracleHome);
                ParamsManager.setDBCNodeList(ParamsManager.getNodeList(), ParamsManager.getSIDList());
            } else
            {
                DBControlUtil.stopOMS(localHost, localSid, oracleHome);
            }
        }
    }

    /**
     * Only confirms that a console is configured for the local SIDs; without one it throws
     * ERROR_DB_CONTROL_NOT_CONFIGURED.
     */
    void performDisplayConfig()
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        boolean cluster = ParamsManager.getFlag("-cluster");
        if(!DBControlUtil.isAnyDBConsoleConfigured(ParamsManager.getLocalSids(), ParamsManager.getLocalHost(), ClusterUtil.getLocalNode(cluster), oracleHome))
        {
            String msg = ResourceBundleManager.getString("ERROR_DB_CONTROL_NOT_CONFIGURED");
            throw new EMConfigException(msg);
        } else
        {
            return;
        }
    }

    /**
     * Returns false at once when the web-site XML is absent on this machine. Otherwise the emd
     * properties file and the XML are copied from the node to the same paths, so the reads below
     * see the node's versions. Example: host h2 with web-site port 5500 counts as up when the
     * repository URL contains h2:5500.
     */
    boolean isDBCUpOnNode(String oracleHome, String node, String sid)
    {
        String host = ClusterUtil.getHostName(node);
        String emdPropsPath = (new StringBuffer()).append(FileUtil.getStateDir(oracleHome, host, node, sid)).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
        String webSiteXml = (new StringBuffer()).append(FileUtil.getOC4JDir(oracleHome, host, node, sid)).append(File.separator).append(IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH).toString();
        if(!(new File(webSiteXml)).isFile())
            return false;
        String files[] = {
            emdPropsPath, webSiteXml
        };
        ClusterUtil.copyFilesFromNode(files, node);
        String reposUrl = DBControlUtil.getRepositoryURL(FileUtil.getProperties(emdPropsPath));
        PortManager portManager = new PortManager();
        String webSitePort = portManager.findUsedPortsFromXML(webSiteXml, "web-site", "port");
        // DB Control runs on this node if the repository URL points at its own host and web-site port
        return reposUrl.indexOf((new StringBuffer()).append(host).append(":").append(webSitePort).toString()) != -1;
    }

    /**
     * Adds every console-configured SID on the node to the agent lists and returns the first whose
     * console is running, else the first configured one, else null. Example: SIDs [a, b, c] with
     * consoles on b and c and only c running give agents [b, c] and return c. A node without SIDs
     * is refused as an invalid EM_NODE.
     */
    String getDbcSid(String node, List agentSids, List agentNodes)
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String sids[] = ParamsManager.getSids(node);
        String host = ClusterUtil.getHostName(node);
        if(sids == null || sids.length == 0)
        {
            String msg = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                node, "EM_NODE"
            });
            m_logger.log(Level.SEVERE, msg);
            throw new EMConfigException(msg);
        }
        String dbcSid = null;
        for(int i = 0; i < sids.length; i++)
        {
            if(!DBControlUtil.isDBConsoleConfigured(sids[i], host, node, oracleHome))
                continue;
            agentSids.add(sids[i]);
            agentNodes.add(node);
            if(isDBCUpOnNode(oracleHome, node, sids[i]) && (dbcSid == null || dbcSid.length() == 0))
                dbcSid = sids[i];
        }

        if(dbcSid == null || dbcSid.length() == 0)
            dbcSid = getDBCSid(oracleHome, node, null);
        return dbcSid;
    }

    /**
     * Walks the chosen console SIDs, skipping those already collected: each new one needs a node,
     * joins both lists, and when its console is running pulls in the instances sharing its
     * repository URL. The lists grow during the loop, so SIDs added that way are skipped when
     * reached later.
     */
    void getAgentSidListFinal(List dbcSids, List agentSids, List agentNodes)
        throws EMConfigException
    {
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        for(int i = 0; i < dbcSids.size(); i++)
        {
            String sid = (String)dbcSids.get(i);
            if(GeneralUtil.isElemInList(sid, GeneralUtil.convertListToArray(agentSids)))
                continue;
            String node = ParamsManager.getNode(sid);
            if(node == null || node.length() == 0)
            {
                String msg = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                    dbcSids.toString(), "EM_SID_LIST"
                });
                m_logger.log(Level.SEVERE, msg);
                throw new EMConfigException(msg);
            }
            agentSids.add(sid);
            agentNodes.add(node);
            if(isDBCUpOnNode(oracleHome, node, sid))
                getAgentSidsForNode(node, sid, agentSids, agentNodes);
        }

    }

    /**
     * The reference repository URL comes from instance sid on node node. Instances already collected,
     * or without an OC4J dir, are skipped. Matches add their SID to agentSids and their node to agentNodes.
     */
    void getAgentSidsForNode(String node, String sid, List agentSids, List agentNodes)
    {
        // The callers in this class call isDBCUpOnNode for the same node and SID first and only
        // come here when it returns true, so this properties file was just copied from that node.
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String host = ClusterUtil.getHostName(node);
        String emdPropsPath = (new StringBuffer()).append(FileUtil.getStateDir(oracleHome, host, node, sid)).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
        Properties emdProps = FileUtil.getProperties(emdPropsPath);
        String reposUrl = emdProps.getProperty("REPOSITORY_URL");
        String nodeList[] = ParamsManager.getNodeList();
        String sidList[] = ParamsManager.getSIDList();
        // The collected list is reread on each pass, so instances added during this loop count as
        // collected for later positions. Each candidate's properties file is copied from its node
        // before its URL is compared with equals.
        for(int i = 0; i < nodeList.length; i++)
        {
            Object agentSidArray[] = GeneralUtil.convertListToArray(agentSids);
            if(GeneralUtil.isElemInList(sidList[i], agentSidArray, true))
                continue;
            String nodeHost = ClusterUtil.getHostName(nodeList[i]);
            String nodeEmdPropsPath = (new StringBuffer()).append(FileUtil.getStateDir(oracleHome, nodeHost, nodeList[i], sidList[i])).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
            String nodeOc4jDir = FileUtil.getOC4JDir(oracleHome, nodeHost, nodeList[i], sidList[i]);
            if(!(new File(nodeOc4jDir)).isDirectory())
                continue;
            ClusterUtil.copyFileFromNode(nodeList[i], nodeEmdPropsPath, nodeEmdPropsPath);
            String nodeReposUrl = FileUtil.getProperties(nodeEmdPropsPath).getProperty("REPOSITORY_URL");
            if(nodeReposUrl.equals(reposUrl))
            {
                agentSids.add(sidList[i]);
                agentNodes.add(nodeList[i]);
            }
        }

    }

    /**
     * Returns the first SID on the node whose console is configured, skipping excludeSid when it is given;
     * null when there is none.
     */
    String getDBCSid(String oracleHome, String node, String excludeSid)
    {
        // The excluded SID is filtered again with sidCompare after getSids, and an empty home
        // falls back to ORACLE_HOME.
        String host = ClusterUtil.getHostName(node);
        String sids[] = ParamsManager.getSids(node, excludeSid);
        if(oracleHome == null || oracleHome.length() == 0)
            oracleHome = ParamsManager.getParam("ORACLE_HOME");
        if(sids == null || sids.length == 0)
            return null;
        for(int i = 0; i < sids.length; i++)
            if((excludeSid == null || !GeneralUtil.sidCompare(excludeSid, sids[i])) && DBControlUtil.isDBConsoleConfigured(sids[i], host, node, oracleHome))
                return sids[i];

        return null;
    }

    /**
     * Cluster only. Replaces the DBC lists with the instances that actually have a console
     * configured in the given home, ORACLE_HOME when empty, discarding any earlier lists,
     * including pairs appended by the add path.
     */
    void assignCurrentDBCNodeSidList(String oracleHome)
    {
        if(!ParamsManager.getFlag("-cluster"))
            return;
        ArrayList dbcNodes;
        ArrayList dbcSids;
        String nodeList[];
        String sidList[];
        if(oracleHome == null || oracleHome.length() == 0)
            oracleHome = ParamsManager.getParam("ORACLE_HOME");
        nodeList = ParamsManager.getNodeList();
        sidList = ParamsManager.getSIDList();
        dbcNodes = new ArrayList();
        dbcSids = new ArrayList();
        DBControlUtil.getConfiguredDBCNodeSidList(nodeList, sidList, oracleHome, dbcNodes, dbcSids);
        String dbcNodeList[] = new String[dbcNodes.size()];
        String dbcSidList[] = new String[dbcSids.size()];
        dbcNodes.toArray(dbcNodeList);
        dbcSids.toArray(dbcSidList);
        ParamsManager.setDBCNodeList(dbcNodeList, dbcSidList);
    }

    /**
     * Cluster only. When dbcontrol is requested, or a console exists and centralAgent is
     * requested, each distinct node gets one entry with its first console-configured SID, else the
     * SID at the same position: nodes [n1, n1, n2], SIDs [a, b, c] and no consoles give [n1, n2]
     * and [a, c]. If the local node is listed, EM_NODE/EM_SID point at it; when neither condition
     * holds the lists are set empty.
     */
    void assignDBCNodeSidList()
    {
        if(!ParamsManager.getFlag("-cluster"))
            return;
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        String nodeList[] = ParamsManager.getNodeList();
        String sidList[] = ParamsManager.getSIDList();
        boolean dbControl = ParamsManager.getFlag("dbcontrol");
        boolean centralAgent = ParamsManager.getFlag("centralAgent");
        boolean dbControlConfigured = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
        String localNode = ClusterUtil.getLocalNode(true);
        ArrayList dbcNodes = new ArrayList();
        ArrayList dbcSids = new ArrayList();
        if(dbControl || (dbControlConfigured && centralAgent))
        {
            for(int j = 0; j < nodeList.length; j++)
            {
                String host = ClusterUtil.getHostName(nodeList[j]);
                String dbcSid = getDBCSid(oracleHome, nodeList[j], null);
                if(dbcSid == null || dbcSid.length() == 0)
                    dbcSid = sidList[j];
                Object dbcNodeArray[] = GeneralUtil.convertListToArray(dbcNodes);
                if(!GeneralUtil.isElemInList(nodeList[j], dbcNodeArray, true))
                {
                    dbcNodes.add(nodeList[j]);
                    dbcSids.add(dbcSid);
                }
            }

        }
        int i = GeneralUtil.indexOfList(localNode, GeneralUtil.convertListToArray(dbcNodes), true);
        if(i != -1)
        {
            ParamsManager.setParam("EM_NODE", localNode);
            ParamsManager.setParam("EM_SID", (String)dbcSids.get(i));
        }
        String dbcNodeList[] = new String[dbcNodes.size()];
        String dbcSidList[] = new String[dbcSids.size()];
        m_logger.log(Level.CONFIG, (new StringBuffer()).append("DBControl NodeList: ").append(dbcNodes.toString()).append(" SidList: ").append(dbcSids.toString()).toString());
        dbcNodes.toArray(dbcNodeList);
        dbcSids.toArray(dbcSidList);
        ParamsManager.setDBCNodeList(dbcNodeList, dbcSidList);
    }

    /**
     * Searches the full cluster node and SID lists in ORACLE_HOME.
     */
    String getConfiguredDBCSid(String excludeSid)
    {
        return getConfiguredDBCSid(ParamsManager.getParam("ORACLE_HOME"), ParamsManager.getNodeList(), ParamsManager.getSIDList(), excludeSid);
    }

    /**
     * Null on an empty home or empty lists. Otherwise it returns the first SID other than excludeSid whose
     * console is running on its node.
     */
    String getConfiguredDBCSid(String oracleHome, String nodeList[], String sidList[], String excludeSid)
    {
        if(oracleHome == null || oracleHome.length() == 0 || nodeList == null || nodeList.length == 0 || sidList == null || sidList.length == 0)
            return null;
        // The first matching position wins, and each isDBCUpOnNode check may copy files from that
        // node.
        for(int i = 0; i < nodeList.length; i++)
            if((excludeSid == null || !GeneralUtil.sidCompare(excludeSid, sidList[i])) && isDBCUpOnNode(oracleHome, nodeList[i], sidList[i]))
                return sidList[i];

        return null;
    }

    /**
     * Cluster only. Walks the DBC lists in order; for each console that is running and not yet
     * mapped, it gathers the instances sharing its repository URL and maps every unmapped one to
     * that console's SID, so the earliest console in list order wins. A later console already
     * mapped as an agent is skipped.
     */
    void setDBCAgentMapping()
    {
        if(!ParamsManager.getFlag("-cluster"))
            return;
        java.util.HashMap agentMapping = new HashMap();
        String dbcNodeList[] = ParamsManager.getDBCNodeList();
        String dbcSidList[] = ParamsManager.getDBCSIDList();
        String oracleHome = ParamsManager.getParam("ORACLE_HOME");
        for(int i = 0; i < dbcNodeList.length; i++)
        {
            if(agentMapping.containsKey(dbcSidList[i]) || !isDBCUpOnNode(oracleHome, dbcNodeList[i], dbcSidList[i]))
                continue;
            ArrayList agentNodes = new ArrayList();
            ArrayList agentSids = new ArrayList();
            getAgentSidsForNode(dbcNodeList[i], dbcSidList[i], agentSids, agentNodes);
            for(Iterator iter = agentSids.iterator(); iter.hasNext();)
            {
                String agentSid = (String)iter.next();
                if(!agentMapping.containsKey(agentSid))
                    agentMapping.put(agentSid, dbcSidList[i]);
            }

        }

        m_logger.log(Level.CONFIG, (new StringBuffer()).append("DBControl-Agent Mapping: ").append(agentMapping.toString()).toString());
        ParamsManager.setDBCAgentMapping(agentMapping);
    }

    /**
     * False when no console is configured or the emd properties file is missing; otherwise true
     * only when the repository URL starts with https. In a cluster the file belongs to the local
     * node's first console-configured SID, outside one to the local host and SID.
     */
    boolean isDBControlSecure(String oracleHome)
    {
        boolean secure = false;
        boolean cluster = ParamsManager.getFlag("-cluster");
        if(!ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"))
        {
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("DBControl not configured, hence isDbcSecure: ").append(secure).toString());
            return secure;
        }
        String localNode = ClusterUtil.getLocalNode();
        String host = null;
        String dbcSid = null;
        if(cluster)
        {
            host = ClusterUtil.getHostName(localNode);
            dbcSid = getDBCSid(oracleHome, localNode, null);
        } else
        {
            host = ParamsManager.getLocalHost();
            dbcSid = ParamsManager.getLocalSID(false);
        }
        String emdPropsPath = (new StringBuffer()).append(FileUtil.getStateDir(oracleHome, host, localNode, dbcSid)).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
        if(!(new File(emdPropsPath)).isFile())
        {
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("File: ").append(emdPropsPath).append(" doesn't exists. isDbcSecure: ").append(secure).toString());
            return secure;
        }
        Properties emdProps = FileUtil.getProperties(emdPropsPath);
        String reposUrl = DBControlUtil.getRepositoryURL(emdProps);
        m_logger.log(Level.CONFIG, (new StringBuffer()).append("emdProps: ").append(emdPropsPath).append(" url: ").append(reposUrl).toString());
        if(reposUrl != null && reposUrl.startsWith("https"))
            secure = true;
        m_logger.log(Level.CONFIG, (new StringBuffer()).append(" isDbcSecure: ").append(secure).toString());
        return secure;
    }

    /**
     * An invalid password becomes INVALID_PASSWORD. A SQLFatalErrorException adds its message in
     * brackets with line separators removed, so "line1" + separator + "line2" becomes
     * "[line1line2]", and is kept as the cause.
     */
    private void validatePassword(String paramName, String password, boolean cluster)
        throws EMConfigException
    {
        String msg = ResourceBundleManager.getString("INVALID_PASSWORD");
        try
        {
            if(!ParamsManager.validatePassword(paramName, password, cluster))
                throw new EMConfigException(msg);
        }
        catch(SQLFatalErrorException e)
        {
            String lineSeparator = System.getProperty("line.separator");
            String causeMsg = e.getMessage().replaceAll(lineSeparator, "");
            EMConfigException configException = new EMConfigException((new StringBuffer()).append(msg).append(" [").append(causeMsg).append("]").toString());
            configException.initCause(e);
            throw configException;
        }
    }

}
