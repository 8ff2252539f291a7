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
 * Validation and preparation stage run before EM configuration. It reads and writes its state only
 * through ParamsManager flags and params, so later steps depend on the flags set here.
 */
public class EMDBPreConfig
{

    private static Logger m_logger = EMCALogManager.getLogger();
    private static boolean onWindows;

    /**
     * Evaluated once when the class loads; every Windows-only service command below reads it.
     */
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

    public int getWeight()
    {
        return 0;
    }

    public void abort()
    {
    }

    public boolean invoke()
        throws Exception
    {
        return invoke(null, 0, 0, null);
    }

    public boolean invoke(String s, int i, int j, String s1)
        throws Exception
    {
        EMCALogManager.logMetrics("EM DB Pre Config START");
        // Set before any check runs: EM_HOME "/u01/em" gives "/u01/em/oui" where the separator is
        // "/".
        System.setProperty("oracle.installer.oui_loc", (new StringBuffer()).append(ParamsManager.getParam("EM_HOME")).append(File.separator).append("oui").toString());
        validateFlags();
        checkParameters();
        ParamsManager.checkValidHostname();
        ParamsManager.checkValidOracleHome(ParamsManager.getParam("ORACLE_HOME"));
        // CHECK_CONFIG is set inside checkParameters, so this test must come after it. The
        // repository check runs for a dbcontrol configuration check or for -repos.
        if((ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("CHECK_CONFIG") || ParamsManager.getFlag("-repos")) && (ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("CHECK_CONFIG") || ParamsManager.getFlag("-repos")))
        {
            checkRepositoryConfiguration();
            m_logger.log(Level.CONFIG, "Passed repository configuration check");
        }
        if(ParamsManager.getFlag("db"))
            try
            {
                checkDBUniqueName();
                checkGlobalDbUniqueName();
            }
            catch(Exception exception)
            {
                // In these modes a unique-name failure is only logged so they can still proceed.
                // Every other mode stops here.
                if(ParamsManager.getFlag("-deconfig") || ParamsManager.getFlag("-updateProps") || ParamsManager.getFlag("-stopDBControl") || ParamsManager.getFlag("-startDBControl"))
                    m_logger.log(Level.WARNING, exception.getLocalizedMessage());
                else
                    throw exception;
            }
        backupSharedFiles();
        // The stop runs before, and apart from, the single operation chosen below.
        if(ParamsManager.getFlag("-stopDBControl"))
            performStopDBControl();
        // Only the first matching flag in this chain runs.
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
        // Always true; every failure leaves by exception.
        return true;
    }

    /**
     * Records whether any console is configured here, then stops it. In a cluster the DB Control
     * lists are refreshed first, so every node running a console is stopped.
     */
    void performStopDBControl()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        boolean flag = ParamsManager.getFlag("-cluster");
        boolean flag1 = DBControlUtil.isAnyDBConsoleConfigured(ParamsManager.getLocalSids(), ParamsManager.getLocalHost(), ClusterUtil.getLocalNode(flag), s);
        boolean flag2 = false;
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", flag1);
        if(flag1)
        {
            if(flag)
            {
                assignCurrentDBCNodeSidList(s);
                flag2 = DBControlUtil.stopOMS(ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), s);
            } else
            {
                flag2 = DBControlUtil.stopOMS(ParamsManager.getLocalHost(), ParamsManager.getLocalSID(false), s);
            }
            // A failed stop is fatal unless -startDBControl is also set; then it is only logged.
            if(!flag2)
            {
                String s1 = ResourceBundleManager.getString("ERROR_STOP_OMS");
                if(!ParamsManager.getFlag("-startDBControl"))
                    throw new EMConfigException(s1);
                m_logger.log(Level.CONFIG, s1);
            }
        }
    }

    void performStartDBControl()
        throws EMConfigException
    {
        performStopDBControl();
    }

    /**
     * Prepares adding instance MODIFY_SID on MODIFY_NODE. performAddDeleteInstanceChecks must run
     * first because it sets the flags read just below.
     */
    void performAddInstConfiguration()
        throws EMConfigException
    {
        ParamsManager.checkListenerStatusForDBControl();
        String s = ParamsManager.getParam("ORACLE_HOME");
        String s1 = ParamsManager.getParam("MODIFY_NODE");
        String s2 = ParamsManager.getParam("MODIFY_SID");
        String s3 = ClusterUtil.getLocalNode();
        String s4 = ParamsManager.getLocalSID(true, s2);
        performAddDeleteInstanceChecks();
        boolean flag = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
        boolean flag1 = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
        boolean flag2 = ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES");
        if(flag)
        {
            ParamsManager.setParam("CONFIG_NODE", s3);
            ParamsManager.setParam("CONFIG_SID", s4);
            ParamsManager.checkParams(new String[] {
                "CONFIG_NODE", "CONFIG_SID"
            });
        }
        if(flag1)
        {
            assignCurrentDBCNodeSidList(s);
            // Looks for a console SID on the local node other than MODIFY_SID; null if there is
            // none.
            String s5 = getDBCSid(s, s3, s2);
            ParamsManager.setParam("CONFIG_NODE", s3);
            ParamsManager.setParam("CONFIG_SID", s5);
            // With several RAC instances the existing console is left as it is. Dbcontrol handling
            // is switched off and only target mode is flagged, so the OMS stop at the end is
            // skipped as well.
            if(flag2)
            {
                ParamsManager.setFlag("dbcontrol", false);
                ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", false);
                flag1 = false;
                ParamsManager.setFlag("ADD_RAC_INST_TARGET_MODE", true);
            } else
            {
                ParamsManager.setParam("EM_NODE", s3);
                ParamsManager.setParam("EM_SID", s5);
                ParamsManager.checkParams(new String[] {
                    "CONFIG_NODE", "CONFIG_SID"
                });
                String as4[] = ParamsManager.getDBCNodeList();
                String as6[] = ParamsManager.getDBCSIDList();
                List list2 = (ArrayList)GeneralUtil.convertArrayToList(as4);
                List list3 = GeneralUtil.convertArrayToList(as6);
                // The new pair is appended only when MODIFY_SID is not yet listed. This keeps the
                // node and SID lists parallel and free of duplicates: [n1]/[orcl1] plus n2/orcl2
                // becomes [n1, n2]/[orcl1, orcl2].
                if(GeneralUtil.indexOfList(s2, as6) == -1)
                {
                    list2.add(s1);
                    list3.add(s2);
                    String as8[] = new String[list2.size()];
                    String as10[] = new String[list3.size()];
                    list2.toArray(as8);
                    list3.toArray(as10);
                    ParamsManager.setDBCNodeList(as8, as10);
                }
                // Existing ports must be loaded first, because assignPorts copies the console
                // SID's values to the new SID.
                if(!getConfiguredPorts())
                {
                    String s7 = ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_PORTS");
                    throw new EMConfigException(s7);
                }
                assignPorts(s5, s2);
            }
        } else
        {
            ParamsManager.setParam("EM_NODE", s3);
            ParamsManager.setParam("EM_SID", s4);
        }
        // Only the console of the added node is stopped.
        if(flag1)
        {
            String as2[] = {
                s1
            };
            String as7[] = {
                s2
            };
            DBControlUtil.stopOMS(as2, as7, s);
            if(onWindows)
                PlatformInterface.serviceCommand(2, as2, as7, s);
        }
    }

    /**
     * Prepares removal of instance MODIFY_SID from MODIFY_NODE. Console work happens only when
     * that instance has a console.
     */
    void performDeleteInstConfiguration()
        throws EMConfigException
    {
        performAddDeleteInstanceChecks();
        boolean flag = ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED");
        boolean flag1 = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
        boolean flag2 = ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES");
        String s = ParamsManager.getParam("ORACLE_HOME");
        String s1 = ParamsManager.getParam("MODIFY_NODE");
        String s2 = ClusterUtil.getHostName(s1);
        String s3 = ParamsManager.getParam("MODIFY_SID");
        String s4 = ClusterUtil.getLocalNode();
        String s5 = ParamsManager.getLocalSID(true, s3);
        boolean flag3 = DBControlUtil.isDBConsoleConfigured(s3, s2, s1, s);
        if(flag)
        {
            ParamsManager.setParam("CONFIG_NODE", s4);
            ParamsManager.setParam("CONFIG_SID", s5);
            ParamsManager.checkParams(new String[] {
                "CONFIG_NODE", "CONFIG_SID"
            });
        }
        if(flag3)
        {
            String as[] = {
                s1
            };
            String as5[] = {
                s3
            };
            DBControlUtil.stopOMS(as, as5, s);
            if(onWindows)
                PlatformInterface.serviceCommand(2, as, as5, s);
            ArrayList arraylist = new ArrayList();
            ArrayList arraylist1 = new ArrayList();
            boolean flag4 = isDBCUpOnNode(s, s1, s3);
            String s6 = null;
            String s7 = null;
            String s8 = getDBCSid(s, s1, s3);
            // True when no other console SID exists on the node being removed.
            boolean flag5 = s8 == null || s8.length() == 0;
            assignCurrentDBCNodeSidList(s);
            // The node keeps other instances but no other console, so a remaining instance takes
            // over. -deleteInstMode and CONFIG_* point getConfiguredPorts at the removed instance,
            // whose ports are then copied to the replacement SID.
            if(flag2 && flag5)
            {
                s7 = s1;
                // Takes the first SID returned, so at least one must exist.
                s6 = ParamsManager.getSids(s7, s3)[0];
                ParamsManager.setFlag("-deleteInstMode", true);
                ParamsManager.setParam("DEL_ADD_INST_NODE", s1);
                ParamsManager.setParam("DEL_ADD_INST_SID", s6);
                ParamsManager.setParam("EM_NODE", s1);
                ParamsManager.setParam("EM_SID", s3);
                ParamsManager.setParam("CONFIG_NODE", s1);
                ParamsManager.setParam("CONFIG_SID", s3);
                ParamsManager.checkParams(new String[] {
                    "CONFIG_NODE", "CONFIG_SID", "DEL_ADD_INST_NODE", "DEL_ADD_INST_SID"
                });
                if(!getConfiguredPorts())
                {
                    String s10 = ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_PORTS");
                    throw new EMConfigException(s10);
                }
                assignPorts(s3, s6);
            }
            if(flag4)
            {
                // Gathers SIDs (arraylist) and nodes (arraylist1) of agents sharing this console's
                // repository URL. The removed instance is then dropped from both at the same
                // index.
                getAgentSidsForNode(s1, s3, arraylist, arraylist1);
                int i = GeneralUtil.indexOfList(s3, GeneralUtil.convertListToArray(arraylist));
                if(i != -1)
                {
                    arraylist.remove(i);
                    arraylist1.remove(i);
                }
                if(flag2 && flag5)
                {
                    if(GeneralUtil.indexOfList(s6, GeneralUtil.convertListToArray(arraylist)) == -1)
                    {
                        arraylist1.add(s1);
                        arraylist.add(s6);
                    }
                    ParamsManager.setParam("EM_NODE", s7);
                    ParamsManager.setParam("EM_SID", s6);
                } else
                {
                    // Otherwise the console moves to a running console elsewhere. If none is
                    // running, a console SID on the local node is used.
                    getConfiguredPorts();
                    s8 = getConfiguredDBCSid(s3);
                    String s9 = null;
                    if(s8 != null && s8.length() != 0)
                        s9 = ParamsManager.getNode(s8);
                    else
                    {
                        s9 = s4;
                        s8 = getDBCSid(s, s4, s3);
                    }
                    ParamsManager.setParam("EM_NODE", s9);
                    ParamsManager.setParam("EM_SID", s8);
                    ParamsManager.setParam("CONFIG_NODE", s9);
                    ParamsManager.setParam("CONFIG_SID", s8);
                    ParamsManager.checkParams(new String[] {
                        "EM_NODE", "EM_SID", "CONFIG_NODE", "CONFIG_SID"
                    });
                }
                // Both arrays are sized from the SID list; the lists stay equal in length because
                // every add and remove is paired.
                String as1[] = new String[arraylist.size()];
                String as3[] = new String[arraylist.size()];
                arraylist1.toArray(as1);
                arraylist.toArray(as3);
                ParamsManager.setAgentNodeList(as1, as3);
                DBControlUtil.stopOMS(as1, as3, s);
            }
        } else
        {
            // The removed instance has no console, so only target handling is left. If consoles
            // exist elsewhere and there are several instances, CONFIG_* names the node and its
            // other console SID.
            ParamsManager.setFlag("dbcontrol", false);
            ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", false);
            if(flag1 && flag2)
            {
                assignCurrentDBCNodeSidList(s);
                String s11 = getDBCSid(s, s1, s3);
                ParamsManager.setParam("CONFIG_NODE", s1);
                ParamsManager.setParam("CONFIG_SID", s11);
                ParamsManager.setFlag("DEL_RAC_INST_TARGET_MODE", true);
            }
        }
    }

    /**
     * Records what is configured. If nothing is, it returns with a warning and stops nothing.
     */
    void performDeconfiguration()
        throws EMConfigException
    {
        if(ParamsManager.getFlag("drop"))
            ParamsManager.checkListenerStatusForDBControl();
        ParamsManager.checkPwdFile();
        String s = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"));
        String as[] = ParamsManager.getLocalSids();
        String s1 = ParamsManager.getLocalHost();
        String s2 = ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster"));
        String s3 = ParamsManager.getParam("ORACLE_HOME");
        boolean flag = CentralAgentUtil.isAnyCentralAgentConfigured(as, s1, s2, s3);
        boolean flag1 = DBControlUtil.isAnyDBConsoleConfigured(as, s1, s2, s3);
        ParamsManager.setFlag("IS_CENTRAL_AGENT_CONFIGURED", flag);
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", flag1);
        OUIInventoryUtil.initOUISession();
        if(ParamsManager.getFlag("dbcontrol") || flag1)
            assignCurrentDBCNodeSidList(ParamsManager.getParam("ORACLE_HOME"));
        if(!flag && !flag1)
        {
            m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_EM_NOT_CONFIGURED"));
            return;
        }
        // A central agent on a Windows cluster is only logged as SEVERE; the run goes on.
        if(flag && onWindows && ParamsManager.getFlag("-cluster"))
        {
            String s4 = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, s4);
        }
        // Consoles are stopped only when dbcontrol is requested and a console is configured.
        // Cluster mode uses the lists refreshed above.
        if(ParamsManager.getFlag("dbcontrol") && ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"))
            if(ParamsManager.getFlag("-cluster"))
            {
                DBControlUtil.stopOMS(ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), s3);
                if(onWindows)
                    PlatformInterface.serviceCommand(2, ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), s3);
            } else
            {
                DBControlUtil.stopOMS(s1, s, s3);
                if(onWindows)
                    PlatformInterface.serviceCommand(2, s1, s, s3);
            }
    }

    /**
     * -view skips the password file check. checkIsCentralModeReconfig must run before checkPorts
     * and assignDBCNodeSidList, which read the flags it and the next lines set.
     */
    void performConfiguration()
        throws EMConfigException
    {
        ParamsManager.checkListenerStatusForDBControl();
        if(!ParamsManager.getFlag("-view"))
            ParamsManager.checkPwdFile();
        checkIsCentralModeReconfig();
        boolean flag = ParamsManager.getFlag("-cluster");
        String as[] = ParamsManager.getLocalSids();
        String s = ParamsManager.getLocalSID(flag);
        String s1 = ParamsManager.getLocalHost();
        String s2 = ClusterUtil.getLocalNode(flag);
        String s3 = ParamsManager.getParam("ORACLE_HOME");
        boolean flag1 = CentralAgentUtil.isAnyCentralAgentConfigured(as, s1, s2, s3);
        boolean flag2 = DBControlUtil.isAnyDBConsoleConfigured(as, s1, s2, s3);
        ParamsManager.setFlag("IS_CENTRAL_AGENT_CONFIGURED", flag1);
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", flag2);
        if(ParamsManager.getFlag("db"))
        {
            assignDBCNodeSidList();
            checkPorts();
        }
        if(ParamsManager.getFlag("-cluster") && ParamsManager.getFlag("centralAgent") && onWindows)
        {
            String s4 = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, s4);
        }
        // Without a local SID nothing is stopped; this is only logged.
        if(s != null && s.length() != 0)
        {
            if(ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && (ParamsManager.getFlag("dbcontrol") || ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG")))
            {
                // The secure state is read from the current properties before the console is
                // stopped, except when create is set.
                if(!ParamsManager.getFlag("create"))
                    ParamsManager.setFlag("IS_DBCONSOLE_SECURED", isDBControlSecure(s3));
                // In a cluster every node and SID of the full lists is stopped, not just the DB
                // Control lists.
                if(ParamsManager.getFlag("-cluster"))
                {
                    DBControlUtil.stopOMS(ParamsManager.getNodeList(), ParamsManager.getSIDList(), s3);
                    if(onWindows)
                        PlatformInterface.serviceCommand(2, ParamsManager.getNodeList(), ParamsManager.getSIDList(), s3);
                } else
                {
                    DBControlUtil.stopOMS(s1, s, s3);
                    if(onWindows)
                        PlatformInterface.serviceCommand(2, s1, s, s3);
                }
            }
        } else
        {
            m_logger.log(Level.CONFIG, "Couldn't find SID for local node");
        }
    }

    /**
     * Adding or deleting the local node is refused unless it hosts several RAC instances. If both
     * flags are set, the delete message is used.
     */
    void performAddDeleteInstanceChecks()
        throws EMConfigException
    {
        String s = ClusterUtil.getLocalNode();
        if(s != null && s.equalsIgnoreCase(ParamsManager.getParam("MODIFY_NODE")) && !ParamsManager.getFlag("MULTIPLE_RAC_INSTANCES"))
        {
            String s1 = "";
            if(ParamsManager.getFlag("-addInst"))
                s1 = ResourceBundleManager.getString("CANNOT_ADD_NODE_FROM_SAME_NODE");
            if(ParamsManager.getFlag("-deleteInst"))
                s1 = ResourceBundleManager.getString("CANNOT_DELETE_NODE_FROM_SAME_NODE");
            m_logger.log(Level.SEVERE, s1);
            throw new EMConfigException(s1);
        }
        String as[] = ParamsManager.getLocalSids();
        String s2 = ParamsManager.getLocalHost();
        String s3 = ParamsManager.getParam("ORACLE_HOME");
        boolean flag = CentralAgentUtil.isAnyCentralAgentConfigured(as, s2, s, s3);
        boolean flag1 = DBControlUtil.isAnyDBConsoleConfigured(as, s2, s, s3);
        ParamsManager.setFlag("IS_CENTRAL_AGENT_CONFIGURED", flag);
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", flag1);
        // Replaces the requested centralAgent and dbcontrol flags with what is actually
        // configured.
        ParamsManager.setFlag("centralAgent", flag);
        ParamsManager.setFlag("dbcontrol", flag1);
        if(flag1)
            ParamsManager.setFlag("IS_DBCONSOLE_SECURED", isDBControlSecure(s3));
        if(ParamsManager.getFlag("-addInst"))
            ParamsManager.setFlag("IS_CENTRAL_AGENT_RECONFIG", flag);
        // At least one of central agent or console must be configured.
        if(!flag && !flag1)
        {
            String s4 = ResourceBundleManager.getString("ERROR_EM_NOT_CONFIGURED_RAC");
            m_logger.log(Level.SEVERE, s4);
            throw new EMConfigException(s4);
        }
        if(flag && onWindows)
        {
            String s5 = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, s5);
        }
    }

    void performUpdateTargets()
        throws EMConfigException
    {
    }

    /**
     * For db or asm, each node's UPDATE_FILE in its state dir is fetched from that node, edited,
     * and pushed to every listed node. Any failed step throws with the file path.
     */
    void performUpdateProps()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        // With MIN_VERSION nothing is written unless the inventory lists this home's agent at
        // that version or later.
        String s4 = ParamsManager.getParam("MIN_VERSION");
        List list = s4 == null ? null : OUIInventoryUtil.getAllAgentHomeLoc(s, s4);
        if(s4 != null && (list == null || !list.contains((new File(s)).toPath().normalize().toString())))
        {
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("The agent of ").append(s).append(" is older than ").append(s4).append("; no properties updated").toString());
            return;
        }
        assignCurrentDBCNodeSidList(s);
        String s1 = ParamsManager.getParam("UPDATE_FILE");
        Object obj = null;
        Object obj1 = null;
        if(ParamsManager.getFlag("db") || ParamsManager.getFlag("asm"))
        {
            boolean flag = ParamsManager.getFlag("-cluster");
            // The result is discarded.
            ParamsManager.getLocalSID(flag);
            String s2 = ParamsManager.getLocalHost();
            String as2[] = null;
            String as5[] = null;
            if(flag)
            {
                as2 = ParamsManager.getDBCNodeList();
                as5 = ParamsManager.getDBCSIDList();
            } else
            {
                as2 = (new String[] {
                    s2
                });
                as5 = (new String[] {
                    ParamsManager.getLocalSID(false)
                });
            }
            for(int i = 0; i < as2.length; i++)
            {
                Object obj2 = null;
                Object obj3 = null;
                String s6;
                String s8;
                if(ParamsManager.getFlag("-cluster"))
                {
                    s6 = ClusterUtil.getHostName(as2[i]);
                    s8 = as2[i];
                } else
                {
                    s6 = as2[i];
                    // Outside a cluster the list holds the host name, so the node comes from
                    // ClusterUtil.
                    s8 = ClusterUtil.getLocalNode(false);
                }
                String s9 = FileUtil.getStateDir(s, s6, s8, as5[i]);
                String s11 = (new StringBuffer()).append(s9).append(File.separator).append(s1).toString();
                if(flag && !ClusterUtil.copyFileFromNode(as2[i], s11, s11))
                    throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                        s11
                    }));
                if(!FileUtil.setProperties(s11, ParamsManager.getPropsToUpdate(), true, "#"))
                    throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                        s11
                    }));
                if(flag && !ClusterUtil.copyFileToCluster(s11, as2, s11))
                    throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                        s11
                    }));
            }

        } else
        {
            // Otherwise the file sits directly under ORACLE_HOME, and in a cluster it is pushed to
            // every node of that home.
            String s3 = (new StringBuffer()).append(s).append(File.separator).append(s1).toString();
            if(!FileUtil.setProperties(s3, ParamsManager.getPropsToUpdate(), true, "#"))
                throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                    s3
                }));
            if(ParamsManager.getFlag("-cluster") && !ClusterUtil.copyFileToCluster(s3, ParamsManager.getOHNodeList(), s3))
                throw new EMConfigException(ResourceBundleManager.getString("ERROR_UPDATE", new String[] {
                    s3
                }));
        }
    }

    void backupSharedFiles()
    {
        if(ParamsManager.getFlag("-config") || ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-upgrade"))
        {
            String s = ParamsManager.getParam("EM_HOME");
            Object obj = null;
            String s1 = (new StringBuffer()).append(s).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
            if(!(new File(s1)).exists())
                FileUtil.backupFile((new StringBuffer()).append(s1).append(".emca").toString(), s1);
            else
                FileUtil.backupFile(s1, (new StringBuffer()).append(s1).append(".emca.tmp").toString());
            String s2 = (new StringBuffer()).append(s).append(File.separator).append(IEMCAConstants.EMOMS_PROPS).toString();
            if(!(new File(s2)).exists())
                FileUtil.backupFile((new StringBuffer()).append(s2).append(".emca").toString(), s2);
            else
                FileUtil.backupFile(s2, (new StringBuffer()).append(s2).append(".emca.tmp").toString());
            String s3 = (new StringBuffer()).append(s).append(File.separator).append(IEMCAConstants.TARGETS_XML).toString();
            FileUtil.backupFile(s3, (new StringBuffer()).append(s3).append(".emca.tmp").toString());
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
        Object obj = null;
        Object obj1 = null;
        ParamsManager.checkParam("ORACLE_HOME", 6, true);
        ParamsManager.checkParam("EM_HOME", 6, true);
        if(ParamsManager.getFlag("-deconfig"))
        {
            checkDeconfigurationParams();
            return;
        }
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
        // With -config, the db checks take precedence over asm.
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
     * In restore mode a non-empty SRC_OH replaces ORACLE_HOME for the connection. The SID is the
     * local one matching MODIFY_SID. An unavailable database becomes an EMConfigException; the
     * checks below follow the same pattern.
     */
    void checkIsASM()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        String s1;
        if(ParamsManager.getFlag("-restore"))
        {
            s1 = ParamsManager.getParam("SRC_OH");
            if(s1 != null && s1.length() > 0)
                s = s1;
        }
        s1 = ParamsManager.getParam("MODIFY_SID");
        String s2 = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), s1);
        DatabaseChecks databasechecks = new DatabaseChecks(s, s2, ParamsManager.getParam("SYS_PWD"));
        try
        {
            databasechecks.isASMDb();
        }
        catch(DatabaseUnavailableException databaseunavailableexception)
        {
            String s3 = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(s3);
        }
    }

    void checkDBUniqueName()
        throws EMConfigException
    {
        String s = null;
        String s1 = ParamsManager.getParam("ORACLE_HOME");
        String s3;
        if(ParamsManager.getFlag("-restore"))
        {
            s3 = ParamsManager.getParam("SRC_OH");
            if(s3 != null && s3.length() > 0)
                s1 = s3;
        }
        s3 = ParamsManager.getParam("MODIFY_SID");
        String s2 = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), s3);
        DatabaseChecks databasechecks = new DatabaseChecks(s1, s2, ParamsManager.getParam("SYS_PWD"));
        s = databasechecks.getDbUniqueName();
        // A null or empty unique name is fatal.
        if(s == null || s.length() == 0)
        {
            String s4 = ResourceBundleManager.getString("NO_UNIQUE_DB_NAME");
            throw new EMConfigException(s4);
        } else
        {
            return;
        }
    }

    void checkGlobalDbUniqueName()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        String s1 = ParamsManager.getParam("MODIFY_SID");
        String s3;
        if(ParamsManager.getFlag("-restore"))
        {
            s3 = ParamsManager.getParam("SRC_OH");
            if(s3 != null && s3.length() > 0)
                s = s3;
        }
        s3 = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), s1);
        DatabaseChecks databasechecks = new DatabaseChecks(s, s3, ParamsManager.getParam("SYS_PWD"));
        try
        {
            databasechecks.getGlobalDbUniqueName();
        }
        catch(DatabaseUnavailableException databaseunavailableexception)
        {
            String s2 = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(s2);
        }
    }

    void checkIsCluster()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        String s1 = ParamsManager.getParam("MODIFY_SID");
        String s3;
        if(ParamsManager.getFlag("-restore"))
        {
            s3 = ParamsManager.getParam("SRC_OH");
            if(s3 != null && s3.length() > 0)
                s = s3;
        }
        s3 = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), s1);
        DatabaseChecks databasechecks = new DatabaseChecks(s, s3, ParamsManager.getParam("SYS_PWD"));
        try
        {
            databasechecks.isClusterDb();
        }
        catch(DatabaseUnavailableException databaseunavailableexception)
        {
            String s2 = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(s2);
        }
    }

    void checkServiceName()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("-restore"))
        {
            String s2 = ParamsManager.getParam("SRC_OH");
            if(s2 != null && s2.length() > 0)
                s = s2;
        }
        String s1 = ParamsManager.getParam("MODIFY_SID");
        String s3 = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), s1);
        DatabaseChecks databasechecks = new DatabaseChecks(s, s3, ParamsManager.getParam("SYS_PWD"));
        try
        {
            databasechecks.getDbServiceName();
        }
        catch(DatabaseUnavailableException databaseunavailableexception)
        {
            String s4 = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(s4);
        }
    }

    void checkDbid()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("-restore"))
        {
            String s2 = ParamsManager.getParam("SRC_OH");
            if(s2 != null && s2.length() > 0)
                s = s2;
        }
        String s1 = ParamsManager.getParam("MODIFY_SID");
        String s3 = ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster"), s1);
        DatabaseChecks databasechecks = new DatabaseChecks(s, s3, ParamsManager.getParam("SYS_PWD"));
        try
        {
            databasechecks.getDbid();
            // DBID must be present after the lookup, except in -view mode.
            if(!ParamsManager.getFlag("-view"))
                ParamsManager.checkParams(new String[] {
                    "DBID"
                });
        }
        catch(DatabaseUnavailableException databaseunavailableexception)
        {
            String s4 = ResourceBundleManager.getString("DATABASE_UNAVAILABLE");
            throw new EMConfigException(s4);
        }
    }

    /**
     * -view leaves CHECK_CONFIG unset, so invoke skips the repository check.
     */
    void checkConfigParams()
        throws EMConfigException
    {
        Object obj = null;
        if(!ParamsManager.getFlag("-view"))
        {
            ParamsManager.setFlag("CHECK_CONFIG", true);
        }
        boolean flag = ParamsManager.getFlag("-cluster");
        validatePassword("SYS_PWD", ParamsManager.getParam("SYS_PWD"), flag);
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
        // These lookups run after the SID or node list checks above.
        checkIsASM();
        checkServiceName();
        checkDbid();
        // In a cluster, SERVICE_NAME is required only after checkServiceName has run.
        if(ParamsManager.getFlag("-cluster"))
            ParamsManager.checkParams(new String[] {
                "SERVICE_NAME"
            });
        if(ParamsManager.getFlag("asm_db"))
        {
            String s = ParamsManager.getParam("SYS_PWD");
            // An ASM database without a SYS password needs the ASM user password instead.
            if(s == null || s.length() == 0)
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
            // HOST is required for backups and for single-instance setups.
            if(ParamsManager.getFlag("-backup") || !ParamsManager.getFlag("-cluster"))
                ParamsManager.checkParams(new String[] {
                    "HOST"
                });
            if(ParamsManager.getFlag("-backup"))
            {
                ParamsManager.checkParams(new String[] {
                    "HOST_USER", "HOST_USER_PWD"
                });
                String s1 = ParamsManager.getParam("BACKUP_SCHEDULE");
                if(s1 != null)
                {
                    ParamsManager.checkParam("BACKUP_SCHEDULE", 8, true);
                    // The schedule splits at the first colon: "02:30" gives BACKUP_HOUR "02" and
                    // BACKUP_MINUTE "30". Without a colon, both must already be set, since they
                    // are checked next.
                    int i = s1.indexOf(":");
                    if(i != -1)
                    {
                        String s2 = s1.substring(0, i);
                        String s3 = s1.substring(i + 1, s1.length());
                        if(s2 != null)
                            ParamsManager.setParam("BACKUP_HOUR", s2);
                        if(s3 != null)
                            ParamsManager.setParam("BACKUP_MINUTE", s3);
                    }
                }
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
        if(ParamsManager.getFlag("create"))
            checkReposParams();
        if(ParamsManager.getFlag("UPDATE_EMAIL"))
        {
            // Email settings are checked only when given.
            String s4 = ParamsManager.getParam("EMAIL_ADDRESS");
            if(s4 != null && s4.length() != 0)
                ParamsManager.checkParam("EMAIL_ADDRESS", 3, false);
            s4 = ParamsManager.getParam("MAIL_SERVER_NAME");
            if(s4 != null && s4.length() != 0)
                ParamsManager.checkParam("MAIL_SERVER_NAME", 4, false);
        }
    }

    /**
     * Defaults are filled in before validation: ASM_OH from ORACLE_HOME, role SYSDBA, user SYS,
     * and ASM_SID "+ASM" outside a cluster.
     */
    void checkASMConfigParams()
        throws EMConfigException
    {
        boolean flag = ParamsManager.getFlag("-cluster");
        String s = ParamsManager.getParam("ASM_OH");
        if(s == null || s.length() == 0)
        {
            s = ParamsManager.getParam("ORACLE_HOME");
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("No ASM_OH passed. Using ORACLE_HOME: ").append(s).toString());
            ParamsManager.setParam("ASM_OH", s);
        }
        s = ParamsManager.getParam("ASM_USER_ROLE");
        if(s == null || s.length() == 0)
            ParamsManager.setParam("ASM_USER_ROLE", "SYSDBA");
        s = ParamsManager.getParam("ASM_USER_NAME");
        if(s == null || s.length() == 0)
            ParamsManager.setParam("ASM_USER_NAME", "SYS");
        s = ParamsManager.getParam("ASM_SID");
        if(!ParamsManager.getFlag("-cluster") && (s == null || s.length() == 0))
            ParamsManager.setParam("ASM_SID", "+ASM");
        ParamsManager.checkParams(new String[] {
            "ASM_USER_PWD"
        });
        validatePassword("ASM_USER_PWD", ParamsManager.getParam("ASM_USER_PWD"), flag);
        ParamsManager.checkParam("ASM_PORT", 7, true);
        if(ParamsManager.getFlag("centralAgent"))
        {
            ParamsManager.checkParam("CENTRAL_AGT_HOME", 6, true);
            checkIsCentralModeReconfig();
        }
    }

    /**
     * Only db mode probes; otherwise the configured flags stay as they are. The home passed in
     * decides where configuration is looked up.
     */
    void setCurrentEMConfiguration(String s)
    {
        boolean flag = false;
        if(ParamsManager.getFlag("db"))
        {
            flag = ParamsManager.getFlag("-cluster");
            String as[] = ParamsManager.getLocalSids();
            String s1 = ParamsManager.getLocalHost();
            String s2 = ClusterUtil.getLocalNode(flag);
            boolean flag1 = DBControlUtil.isAnyDBConsoleConfigured(as, s1, s2, s);
            boolean flag2 = CentralAgentUtil.isAnyCentralAgentConfigured(as, s1, s2, s);
            ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", flag1);
            ParamsManager.setFlag("IS_CENTRAL_AGENT_CONFIGURED", flag2);
        }
    }

    void checkRestoreParams()
        throws EMConfigException
    {
        boolean flag = ParamsManager.getFlag("-cluster");
        if(ParamsManager.getFlag("db"));
        ParamsManager.checkParam("SRC_OH", 6, true);
        // In-place restore is rejected.
        if(ParamsManager.isInPlaceRestore())
            throw new EMConfigException(ResourceBundleManager.getString("ERROR_INPLACE_RESTORE_NOT_SUPPORTED"));
        Object obj = null;
        if(ParamsManager.getFlag("db"))
        {
            if(flag)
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
        if(ParamsManager.getFlag("asm"))
        {
            if(!flag)
            {
                String s1 = ParamsManager.getParam("ASM_SID");
                if(s1 == null || s1.length() == 0)
                    ParamsManager.setParam("ASM_SID", "+ASM");
            } else
            {
                checkASMNodeSidLists();
            }
            String s = ParamsManager.getParam("ASM_OH");
            String s2 = ParamsManager.getParam("SRC_OH");
            if(s == null || s.length() == 0)
                ParamsManager.setParam("ASM_OH", s2);
        }
        if(ParamsManager.getFlag("db"))
        {
            String s3 = FileUtil.getStateDir(ParamsManager.getParam("SRC_OH"), ParamsManager.getLocalHost(), ClusterUtil.getLocalNode(flag), ParamsManager.getLocalSID(flag));
            if(!(new File(s3)).isDirectory())
            {
                // With no state dir for this instance under the source home, restore becomes
                // deconfiguration. -deconfig is set while checkParameters runs, and invoke tests
                // -deconfig before -restore, so performDeconfiguration runs instead of
                // performRestore.
                ParamsManager.setFlag("-deconfig", true);
                checkDeconfigurationParams();
                ParamsManager.setFlag("dbcontrol", true);
                ParamsManager.setFlag("centralAgent", true);
                return;
            }
            // Detection uses ORACLE_HOME here, and finding nothing configured only warns.
            setCurrentEMConfiguration(ParamsManager.getParam("ORACLE_HOME"));
            ParamsManager.setFlag("dbcontrol", ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"));
            ParamsManager.setFlag("centralAgent", ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"));
            if(!ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && !ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"))
            {
                String s4 = ResourceBundleManager.getString("ERROR_EM_NOT_CONFIGURED");
                m_logger.log(Level.WARNING, s4);
            }
            if(ParamsManager.getFlag("dbcontrol"));
        }
    }

    void checkUpgradeParams()
        throws EMConfigException
    {
        boolean flag = ParamsManager.getFlag("-cluster");
        // Upgrade with -config also runs the full configuration checks. CHECK_CONFIG then lets
        // invoke run the repository check.
        if(ParamsManager.getFlag("-config"))
            checkConfigParams();
        if(ParamsManager.getFlag("db"))
            ParamsManager.setFlag("CHECK_CONFIG", true);
        ParamsManager.checkParam("SRC_OH", 6, true);
        Object obj = null;
        if(ParamsManager.getFlag("db"))
        {
            if(flag)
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
        if(ParamsManager.getFlag("asm"))
        {
            if(!ParamsManager.getFlag("-cluster"))
            {
                String s = ParamsManager.getParam("ASM_SID");
                if(s == null || s.length() == 0)
                    ParamsManager.setParam("ASM_SID", "+ASM");
            } else
            {
                checkASMNodeSidLists();
            }
            String s1 = ParamsManager.getParam("ASM_OH");
            String s2 = ParamsManager.getParam("ORACLE_HOME");
            if(s1 == null || s1.length() == 0)
                ParamsManager.setParam("ASM_OH", s2);
        }
        if(!ParamsManager.getFlag("-config") && ParamsManager.getFlag("db"))
        {
            // Upgrade detects configuration under SRC_OH and fails if nothing is configured there.
            // It then reads DBID and the service name.
            setCurrentEMConfiguration(ParamsManager.getParam("SRC_OH"));
            ParamsManager.setFlag("dbcontrol", ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"));
            ParamsManager.setFlag("centralAgent", ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"));
            if(!ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && !ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED"))
            {
                String s3 = ResourceBundleManager.getString("ERROR_EM_NOT_CONFIGURED");
                throw new EMConfigException(s3);
            }
            if(ParamsManager.getFlag("dbcontrol"));
            checkDbid();
            checkServiceName();
        }
    }

    void checkDisplayConfigParams()
        throws EMConfigException
    {
        ParamsManager.setFlag("db", true);
        ParamsManager.checkParams(new String[] {
            "DB_UNIQUE_NAME"
        });
        checkNodeSidLists();
    }

    void checkStartStopDBControlParams()
        throws EMConfigException
    {
        boolean flag = ParamsManager.getFlag("-cluster");
        Object obj = null;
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
     * ASM_SID defaults to "+ASM" only outside a cluster and without db. drop also requires the
     * repository params.
     */
    void checkDeconfigurationParams()
        throws EMConfigException
    {
        Object obj = null;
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
            String s = ParamsManager.getParam("ASM_SID");
            if(s == null || s.length() == 0)
                ParamsManager.setParam("ASM_SID", "+ASM");
        }
        if(ParamsManager.getFlag("drop"))
            checkReposParams();
    }

    /**
     * Requires MODIFY_NODE and MODIFY_SID. The node must be in the node list, the SID in the SID
     * list, and the SID must belong to that node. MULTIPLE_RAC_INSTANCES is stored for
     * performAddDeleteInstanceChecks.
     */
    void checkAddDelInstParams()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("MODIFY_NODE");
        if(s == null || s.length() == 0)
        {
            String s6 = ResourceBundleManager.getString("INVALID_NODE", new String[] {
                s
            });
            m_logger.log(Level.SEVERE, s6);
            throw new EMConfigException(s6);
        }
        String s1 = ParamsManager.getParam("MODIFY_SID");
        if(s1 == null || s1.length() == 0)
        {
            String s7 = ResourceBundleManager.getString("INVALID_SID", new String[] {
                s1
            });
            m_logger.log(Level.SEVERE, s7);
            throw new EMConfigException(s7);
        }
        if(ParamsManager.getFlag("db"))
        {
            String s2 = ParamsManager.getParam("DB_UNIQUE_NAME");
            if(s2 == null || s2.length() == 0)
            {
                String s8 = ResourceBundleManager.getString("INVALID_DB", new String[] {
                    s2
                });
                m_logger.log(Level.SEVERE, s8);
                throw new EMConfigException(s8);
            }
            ParamsManager.setParam("DB_UNIQUE_NAME", s2);
        }
        // Forced on before the list checks, which adding and deleting instances always need.
        ParamsManager.setFlag("-cluster", true);
        checkNodeSidLists();
        String as[] = ParamsManager.getNodeList();
        String as1[] = ParamsManager.getSIDList();
        String as2[] = ParamsManager.getSids(s);
        if(!GeneralUtil.isElemInList(s, as, true))
        {
            String s9 = ResourceBundleManager.getString("INVALID_NODE", new String[] {
                s
            });
            m_logger.log(Level.SEVERE, s9);
            throw new EMConfigException(s9);
        }
        if(!GeneralUtil.isElemInList(s1, as1))
        {
            String s10 = ResourceBundleManager.getString("INVALID_SID", new String[] {
                s1
            });
            m_logger.log(Level.SEVERE, s10);
            throw new EMConfigException(s10);
        }
        if(!GeneralUtil.isElemInList(s1, as2))
        {
            String s3 = ResourceBundleManager.getString("INVALID_NODE", new String[] {
                s
            });
            String s4 = ResourceBundleManager.getString("INVALID_SID", new String[] {
                s1
            });
            s3 = (new StringBuffer()).append(s3).append(" ").append(s4).toString();
            m_logger.log(Level.SEVERE, s3);
            throw new EMConfigException(s3);
        }
        boolean flag = ClusterUtil.checkIfMultipleRACInstances(ParamsManager.getNodeList(), ParamsManager.getSIDList(), s, s1);
        ParamsManager.setFlag("MULTIPLE_RAC_INSTANCES", flag);
    }

    void checkASMNodeSidLists()
        throws EMConfigException
    {
        String as[] = ParamsManager.getASMNodeList();
        String as1[] = ParamsManager.getASMSIDList();
        if(as == null || as.length == 0)
        {
            String s = ResourceBundleManager.getString("NO_NODE_LIST_FOUND");
            m_logger.log(Level.SEVERE, s);
            throw new EMConfigException(s);
        }
        if(as1 == null || as1.length == 0)
        {
            String s1 = ResourceBundleManager.getString("NO_SID_FOUND");
            m_logger.log(Level.SEVERE, s1);
            throw new EMConfigException(s1);
        }
    }

    void checkNodeSidLists()
        throws EMConfigException
    {
        String as[] = ParamsManager.getNodeList();
        String as1[] = ParamsManager.getSIDList();
        if(as == null || as.length == 0)
        {
            String s = ResourceBundleManager.getString("NO_NODE_LIST_FOUND");
            m_logger.log(Level.SEVERE, s);
            throw new EMConfigException(s);
        }
        if(as1 == null || as1.length == 0)
        {
            String s1 = ResourceBundleManager.getString("NO_SID_FOUND");
            m_logger.log(Level.SEVERE, s1);
            throw new EMConfigException(s1);
        }
    }

    void checkOHNodeLists()
        throws EMConfigException
    {
        String as[] = ParamsManager.getOHNodeList();
        if(as == null || as.length == 0)
        {
            String s = ResourceBundleManager.getString("NO_NODE_LIST_FOUND");
            m_logger.log(Level.SEVERE, s);
            throw new EMConfigException(s);
        }
    }

    /**
     * Forces db mode. dbcontrol without -cluster is rejected as incorrect usage.
     */
    void checkReconfigParams()
        throws EMConfigException
    {
        Object obj = null;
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
            String s = ResourceBundleManager.getString("INCORRECT_USAGE");
            throw new EMConfigException(s);
        }
        performPortValidation();
    }

    void checkUpdateTargetsParams()
        throws EMConfigException
    {
        Object obj = null;
        if(ParamsManager.getFlag("lsnr"))
        {
            ParamsManager.checkParams(new String[] {
                "SRC_OH", "LISTENER"
            });
            // TNS_ADMIN defaults to ORACLE_HOME plus LISTENER_DIR. In a cluster, the home's node
            // list is required only when there is no listener node list.
            String s = ParamsManager.getParam("TNS_ADMIN");
            if(s == null || s.length() == 0)
                ParamsManager.setParam("TNS_ADMIN", (new StringBuffer()).append(ParamsManager.getParam("ORACLE_HOME")).append(File.separator).append(IEMCAConstants.LISTENER_DIR).toString());
            if(ParamsManager.getFlag("-cluster"))
            {
                String as[] = ParamsManager.getLsnrNodeList();
                if(as == null || as.length == 0)
                    checkOHNodeLists();
            }
        }
    }

    void checkUpdatePropsParams()
        throws EMConfigException
    {
        Object obj = null;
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
        if(ParamsManager.getPropsToUpdate() == null)
        {
            ResourceBundleManager.getString("UPDATE_PROPS_NOT_SET");
            throw new EMConfigException(ResourceBundleManager.getString("UPDATE_PROPS_NOT_SET"));
        }
        String s = ParamsManager.getParam("ORACLE_HOME");
        String s1 = ParamsManager.getParam("UPDATE_FILE");
        String s3;
        if(ParamsManager.getFlag("db") || ParamsManager.getFlag("asm"))
        {
            String s2 = ParamsManager.getLocalHost();
            String s4 = ClusterUtil.getLocalNode(ParamsManager.getFlag("-cluster"));
            String as[] = ParamsManager.getLocalSids();
            String s5 = null;
            // Uses the first local SID whose state dir exists. If none exists, the last path
            // probed is kept and the file check below fails with it. A null SID list leaves the
            // path starting with "null".
            if(as != null)
            {
                for(int i = 0; i < as.length; i++)
                {
                    s5 = FileUtil.getStateDir(s, s2, s4, as[i]);
                    if((new File(s5)).isDirectory())
                        break;
                }

            }
            s3 = (new StringBuffer()).append(s5).append(File.separator).append(s1).toString();
        } else
        {
            s3 = (new StringBuffer()).append(s).append(File.separator).append(s1).toString();
        }
        if(!(new File(s3)).isFile())
            throw new EMConfigException(ResourceBundleManager.getString("FILE_NOT_EXIST", new String[] {
                s3
            }));
        else
            return;
    }

    /**
     * Only ports given explicitly are validated; absent or empty ones are skipped.
     */
    void performPortValidation()
        throws EMConfigException
    {
        PortManager portmanager = new PortManager();
        String as[] = {
            "DBCONTROL_HTTP_PORT", "AGENT_PORT", "RMI_PORT", "JMS_PORT"
        };
        for(int i = 0; i < as.length; i++)
        {
            String s = ParamsManager.getParam(as[i]);
            if(s != null && s.length() > 0 && !portmanager.isPortValid(s))
            {
                String s2 = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                    s, as[i]
                });
                throw new EMConfigException(s2);
            }
        }

    }

    /**
     * Forces db mode. SYS_PWD is required only for drop.
     */
    void checkReposParams()
        throws EMConfigException
    {
        Object obj = null;
        ParamsManager.checkParam("PORT", 7, true);
        ParamsManager.setFlag("db", true);
        boolean flag = ParamsManager.getFlag("-cluster");
        if(flag)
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
            validatePassword("SYS_PWD", ParamsManager.getParam("SYS_PWD"), flag);
        }
    }

    /**
     * Reset to false unless centralAgent is requested and a central agent is already configured
     * under CENTRAL_AGT_HOME.
     */
    void checkIsCentralModeReconfig()
    {
        boolean flag = false;
        boolean flag1 = ParamsManager.getFlag("-cluster");
        String as[] = ParamsManager.getLocalSids();
        String s = ParamsManager.getLocalHost();
        String s1 = ClusterUtil.getLocalNode(flag1);
        String s2 = ParamsManager.getParam("ORACLE_HOME");
        if(ParamsManager.getFlag("centralAgent"))
        {
            String s3 = ParamsManager.getParam("CENTRAL_AGT_HOME");
            flag = CentralAgentUtil.isAnyCentralAgentConfigured(as, s, s1, s2, s3);
        }
        ParamsManager.setFlag("IS_CENTRAL_AGENT_RECONFIG", flag);
    }

    void checkPorts()
        throws EMConfigException
    {
        performPortValidation();
        boolean flag = ParamsManager.getFlag("-cluster");
        String as[] = ParamsManager.getLocalSids();
        String s = ParamsManager.getLocalHost();
        String s1 = ClusterUtil.getLocalNode(flag);
        String s2 = ParamsManager.getParam("ORACLE_HOME");
        boolean flag1 = DBControlUtil.isAnyDBConsoleConfigured(as, s, s1, s2);
        boolean flag2 = ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG");
        // A failure to read existing ports is only logged, so configuration goes on with free-port
        // allocation.
        if(flag1 && (ParamsManager.getFlag("dbcontrol") || flag2) && !getConfiguredPorts())
            m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_PORTS"));
        // Free ports are allocated only for dbcontrol.
        if(ParamsManager.getFlag("dbcontrol"))
            try
            {
                getFreePorts();
            }
            catch(PortManagerException portmanagerexception)
            {
                String s3 = portmanagerexception.getLocalizedMessage();
                throw new EMConfigException(s3);
            }
    }

    void getFreePorts()
        throws PortManagerException
    {
        PortManager portmanager = new PortManager();
        Object obj = null;
        Object obj1 = null;
        String as[] = null;
        String as1[] = null;
        ParamsManager.getParam("ORACLE_HOME");
        // The targets are chosen here. Cluster add-instance covers only the node being added.
        // Other cluster runs use the DB Control lists, or the full node and SID lists when those
        // are empty. Outside a cluster it is the local host and SID. Entry 0 drives the first
        // allocation.
        if(ParamsManager.getFlag("-cluster"))
        {
            if(ParamsManager.getFlag("-addInst"))
            {
                as = (new String[] {
                    ParamsManager.getParam("MODIFY_NODE")
                });
                as1 = (new String[] {
                    ParamsManager.getParam("MODIFY_SID")
                });
            } else
            {
                as = ParamsManager.getDBCNodeList();
                as1 = ParamsManager.getDBCSIDList();
                if(as == null || as.length == 0)
                {
                    as = ParamsManager.getNodeList();
                    as1 = ParamsManager.getSIDList();
                }
            }
        } else
        {
            as = (new String[] {
                ParamsManager.getLocalHost()
            });
            as1 = (new String[] {
                ParamsManager.getLocalSID(false)
            });
        }
        String s4 = ParamsManager.getParam("ORACLE_HOME");
        String s5 = ParamsManager.getParam("PORTS_FILE");
        Object obj2 = null;
        Object obj3 = null;
        String s6;
        String s7;
        if(ParamsManager.getFlag("-cluster"))
        {
            s6 = ClusterUtil.getHostName(as[0]);
            s7 = as[0];
        } else
        {
            s6 = as[0];
            s7 = ClusterUtil.getLocalNode(false);
        }
        // For the first SID, missing SID-specific defaults fall back to the global port params and
        // to the ports file. The node list is passed only in cluster mode.
        Map map = createDefaultPortMap(as1[0], true);
        String as3[] = null;
        if(ParamsManager.getFlag("-cluster"))
            as3 = as;
        Map map1 = portmanager.getFreePorts(s4, s6, s7, as1[0], map, s5, as3);
        assignPortsFromMap(as1[0], map1);
        m_logger.log(Level.CONFIG, (new StringBuffer()).append("Ports assigned for SID: ").append(as1[0]).append(" : ").append(map1).toString());
        if(as.length > 1)
        {
            // each entry pairs the nodes sharing a SID's ports with that SID
            List list = new ArrayList();
            List list1 = new ArrayList();
            list1.add(as[0]);
            Object aobj[] = {
                list1, as1[0]
            };
            list.add(aobj);
            Object obj4 = null;
            // Each further node joins the first group that does not yet hold it, and its SID
            // copies that group's ports. Only when every group already holds the node is a new
            // group made, with freshly allocated ports. Example: nodes [n1, n2, n1] with SIDs [a,
            // b, c] give group {n1, n2} for a and b, sharing ports, and a new group {n1} for c
            // with its own ports, so two SIDs on one node never share ports.
            for(int i = 1; i < as.length; i++)
            {
                String s8 = as[i];
                int j;
                for(j = 0; j < list.size(); j++)
                {
                    Object aobj1[] = (Object[])list.get(j);
                    List list2 = (List)aobj1[0];
                    String s1 = (String)aobj1[1];
                    if(GeneralUtil.isElemInList(s8, GeneralUtil.convertListToArray(list2), true))
                        continue;
                    list2.add(s8);
                    assignPorts(s1, as1[i]);
                    break;
                }

                if(j != list.size())
                    continue;
                List list3 = new ArrayList();
                String s2 = as1[i];
                list3.add(s8);
                Object aobj2[] = {
                    list3, s2
                };
                String s9;
                String s10;
                if(ParamsManager.getFlag("-cluster"))
                {
                    s9 = ClusterUtil.getHostName(s8);
                    s10 = s8;
                } else
                {
                    s9 = as[0];
                    s10 = ClusterUtil.getLocalNode(false);
                }
                // Later groups get no ports file and no fallback to the global port params, so
                // only their SID-specific values seed the search.
                Map map2 = portmanager.getFreePorts(s4, s9, s10, s2, createDefaultPortMap(s2, false), null, as3);
                assignPortsFromMap(s2, map2);
                m_logger.log(Level.CONFIG, (new StringBuffer()).append("Ports assigned for SID: ").append(s2).append(" : ").append(map2).toString());
                list.add(aobj2);
            }

        }
    }

    /**
     * Writes per-SID keys of the form <PORT>_<SID>, e.g. AGENT_PORT_orcl1. Missing or empty map
     * entries are skipped.
     */
    void assignPortsFromMap(String s, Map map)
    {
        String s1 = (String)map.get("AGENT_PORT");
        assignPortIfReqd((new StringBuffer()).append("AGENT_PORT_").append(s).toString(), s1);
        String s2 = (String)map.get("DBCONTROL_HTTP_PORT");
        assignPortIfReqd((new StringBuffer()).append("DBCONTROL_HTTP_PORT_").append(s).toString(), s2);
        String s3 = (String)map.get("JMS_PORT");
        assignPortIfReqd((new StringBuffer()).append("JMS_PORT_").append(s).toString(), s3);
        String s4 = (String)map.get("RMI_PORT");
        assignPortIfReqd((new StringBuffer()).append("RMI_PORT_").append(s).toString(), s4);
    }

    /**
     * Copies the four port params of SID s to SID s1, e.g. AGENT_PORT_orcl1 to AGENT_PORT_orcl2.
     * Values s1 already has are not overwritten.
     */
    void assignPorts(String s, String s1)
    {
        String s2 = (new StringBuffer()).append("Ports assigned for SID: ").append(s1).toString();
        String s3 = ParamsManager.getParam((new StringBuffer()).append("AGENT_PORT_").append(s).toString());
        String s4 = (new StringBuffer()).append(s2).append(" agent: ").append(s3).toString();
        assignPortIfReqd((new StringBuffer()).append("AGENT_PORT_").append(s1).toString(), s3);
        String s5 = ParamsManager.getParam((new StringBuffer()).append("DBCONTROL_HTTP_PORT_").append(s).toString());
        String s6 = (new StringBuffer()).append(s4).append(" http: ").append(s5).toString();
        assignPortIfReqd((new StringBuffer()).append("DBCONTROL_HTTP_PORT_").append(s1).toString(), s5);
        String s7 = ParamsManager.getParam((new StringBuffer()).append("JMS_PORT_").append(s).toString());
        String s8 = (new StringBuffer()).append(s6).append(" jms: ").append(s7).toString();
        assignPortIfReqd((new StringBuffer()).append("JMS_PORT_").append(s1).toString(), s7);
        String s9 = ParamsManager.getParam((new StringBuffer()).append("RMI_PORT_").append(s).toString());
        String s10 = (new StringBuffer()).append(s8).append(" rmi: ").append(s9).toString();
        assignPortIfReqd((new StringBuffer()).append("RMI_PORT_").append(s1).toString(), s9);
        m_logger.log(Level.CONFIG, s10);
    }

    /**
     * First writer wins. A value is stored only when it is non-empty and the key has none yet, so
     * the order of the port-loading calls decides which source a SID's ports come from.
     */
    void assignPortIfReqd(String s, String s1)
    {
        if(s1 == null || s1.length() == 0)
            return;
        String s2 = ParamsManager.getParam(s);
        if(s2 == null || s2.length() == 0)
            ParamsManager.setParam(s, s1);
    }

    Map createDefaultPortMap(String s, boolean flag)
    {
        java.util.HashMap hashmap = new HashMap();
        putPortInMapIfReqd("JMS_PORT", s, flag, hashmap);
        putPortInMapIfReqd("RMI_PORT", s, flag, hashmap);
        putPortInMapIfReqd("DBCONTROL_HTTP_PORT", s, flag, hashmap);
        putPortInMapIfReqd("AGENT_PORT", s, flag, hashmap);
        return hashmap;
    }

    /**
     * A valid SID-specific value wins. With flag set, an invalid or absent one falls back to the
     * global param of the same name. When neither is valid the port is left out of the map.
     */
    void putPortInMapIfReqd(String s, String s1, boolean flag, Map map)
    {
        PortManager portmanager = new PortManager();
        if(map == null)
            return;
        String s2 = ParamsManager.getParam((new StringBuffer()).append(s).append("_").append(s1).toString());
        if(portmanager.isPortValid(s2))
            map.put(s, s2);
        else
        if(flag)
        {
            String s3 = ParamsManager.getParam(s);
            if(portmanager.isPortValid(s3))
                map.put(s, s3);
        }
    }

    boolean getConfiguredPorts()
    {
        return getConfiguredPorts(null);
    }

    boolean getConfiguredPorts(String s)
    {
        PortManager portmanager = new PortManager();
        Object obj = null;
        Object obj1 = null;
        String as[] = null;
        String as1[] = null;
        if(s == null || s.length() <= 0)
            s = ParamsManager.getParam("ORACLE_HOME");
        // Add-instance and delete-instance mode read one CONFIG_NODE/CONFIG_SID pair. Missing
        // values default to the local node and to the local SID matching MODIFY_SID.
        // performDeleteInstConfiguration sets -deleteInstMode and these params before calling here
        // for that reason.
        if(ParamsManager.getFlag("-cluster"))
            if(ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-deleteInstMode"))
            {
                String s3 = ParamsManager.getParam("CONFIG_NODE");
                if(s3 == null || s3.length() == 0)
                    s3 = ClusterUtil.getLocalNode();
                String s6 = ParamsManager.getParam("CONFIG_SID");
                if(s6 == null || s6.length() == 0)
                    s6 = ParamsManager.getLocalSID(true, ParamsManager.getParam("MODIFY_SID"));
                as = (new String[] {
                    s3
                });
                as1 = (new String[] {
                    s6
                });
            } else
            {
                as = ParamsManager.getDBCNodeList();
                as1 = ParamsManager.getDBCSIDList();
                if(as == null || as.length == 0)
                {
                    as = ParamsManager.getNodeList();
                    as1 = ParamsManager.getSIDList();
                }
            }
        else
        {
            as = (new String[] {
                ParamsManager.getLocalHost()
            });
            as1 = (new String[] {
                ParamsManager.getLocalSID(false)
            });
        }
        String s1 = ParamsManager.getParam("PORTS_FILE");
        Object obj2 = null;
        Object obj3 = null;
        String s4;
        String s5;
        if(ParamsManager.getFlag("-cluster"))
        {
            s4 = ClusterUtil.getHostName(as[0]);
            s5 = as[0];
        } else
        {
            s4 = as[0];
            s5 = ClusterUtil.getLocalNode(false);
        }
        // With a null SID each lookup key ends in "_null", e.g. JMS_PORT_null, so the global
        // params give the defaults.
        Map map = createDefaultPortMap(null, true);
        Object obj4 = null;
        try
        {
            // Any PortManagerException makes the whole call return false. Ports already assigned
            // to earlier SIDs stay in place.
            Map map1 = portmanager.getConfiguredPorts(s, s4, s5, as1[0], map, s1);
            assignPortsFromMap(as1[0], map1);
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("Configured ports for SID: ").append(as1[0]).append(" : ").append(map1).toString());
        }
        catch(PortManagerException portmanagerexception)
        {
            m_logger.log(Level.CONFIG, portmanagerexception.getLocalizedMessage());
            return false;
        }
        if(as.length > 1)
        {
            List list = new ArrayList();
            List list1 = new ArrayList();
            list1.add(as[0]);
            Object aobj[] = {
                list1, as1[0]
            };
            list.add(aobj);
            Object obj5 = null;
            // This uses the same grouping as getFreePorts, but ports are read, not allocated. A
            // node missing from a group takes the ports configured for that group's SID, read on
            // the SID's own node. A node already in every group has its own instance read, with no
            // defaults and no ports file.
            for(int i = 1; i < as.length; i++)
            {
                String s9 = as[i];
                String s7;
                if(ParamsManager.getFlag("-cluster"))
                    s7 = ClusterUtil.getHostName(s9);
                else
                    s7 = as[0];
                int j = 0;
                while(j < list.size()) 
                {
                    Object aobj1[] = (Object[])list.get(j);
                    List list2 = (List)aobj1[0];
                    String s2 = (String)aobj1[1];
                    if(GeneralUtil.isElemInList(s9, GeneralUtil.convertListToArray(list2), true))
                    {
                        j++;
                        continue;
                    }
                    String s8 = ClusterUtil.getHostName(ParamsManager.getNode(s2));
                    list2.add(s9);
                    try
                    {
                        Map map2 = portmanager.getConfiguredPorts(s, s8, ParamsManager.getNode(s2), s2, map, s1);
                        assignPortsFromMap(as1[i], map2);
                        m_logger.log(Level.CONFIG, (new StringBuffer()).append("Configured ports for SID: ").append(as1[i]).append(" : ").append(map2).toString());
                    }
                    catch(PortManagerException portmanagerexception2)
                    {
                        m_logger.log(Level.CONFIG, portmanagerexception2.getLocalizedMessage());
                        return false;
                    }
                    break;
                }
                if(j != list.size())
                    continue;
                List list3 = new ArrayList();
                String s10 = as1[i];
                list3.add(s9);
                Object aobj2[] = {
                    list3, s10
                };
                try
                {
                    m_logger.log(Level.CONFIG, (new StringBuffer()).append("Multiple RAC Instance for sid: ").append(s10).append(" node: ").append(s9).toString());
                    Map map3 = portmanager.getConfiguredPorts(s, s7, s9, s10, null, null);
                    assignPortsFromMap(s10, map3);
                    m_logger.log(Level.CONFIG, (new StringBuffer()).append("Configured ports for SID: ").append(s10).append(" : ").append(map3).toString());
                }
                catch(PortManagerException portmanagerexception1)
                {
                    m_logger.log(Level.CONFIG, portmanagerexception1.getLocalizedMessage());
                    return false;
                }
                list.add(aobj2);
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
     * Database availability is always checked. Repository checks run only for dbcontrol or -repos.
     * An upgrade with dbcontrol needs the repository already upgraded to 10.2.
     */
    void checkRepositoryConfiguration()
        throws EMConfigException
    {
        DatabaseChecks databasechecks = new DatabaseChecks(ParamsManager.getParam("ORACLE_HOME"), ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster")), ParamsManager.getParam("SYS_PWD"));
        try
        {
            databasechecks.checkDbAvailability();
        }
        catch(DatabaseUnavailableException databaseunavailableexception)
        {
            m_logger.log(Level.SEVERE, databaseunavailableexception.getLocalizedMessage());
            throw new EMConfigException(databaseunavailableexception.getLocalizedMessage());
        }
        if(!ParamsManager.getFlag("dbcontrol") && !ParamsManager.getFlag("-repos"))
            return;
        if(ParamsManager.getFlag("-upgrade") && ParamsManager.getFlag("dbcontrol") && !databasechecks.checkIfRepositoryUpgraded("10.2"))
        {
            String s = ResourceBundleManager.getString("ERROR_REPOSITORY_NOT_UPGRADED", new String[] {
                "10.2"
            });
            throw new EMConfigException(s);
        } else
        {
            databasechecks.performReposChecks();
            return;
        }
    }

    /**
     * Fails when no console is configured. dbcontrol forces cluster mode and hands over to
     * performDbcReconfiguration, skipping the port and mapping steps here.
     */
    void performReconfiguration()
        throws EMConfigException
    {
        ParamsManager.checkListenerStatusForDBControl();
        boolean flag = ParamsManager.getFlag("-cluster");
        String as[] = ParamsManager.getLocalSids();
        String s = ParamsManager.getLocalSID(flag);
        String s1 = ParamsManager.getParam("ORACLE_HOME");
        String s2 = ParamsManager.getLocalHost();
        OUIInventoryUtil.initOUISession();
        if(!DBControlUtil.isAnyDBConsoleConfigured(as, s2, ClusterUtil.getLocalNode(flag), s1))
        {
            String s3 = ResourceBundleManager.getString("ERROR_DB_CONTROL_NOT_CONFIGURED");
            throw new EMConfigException(s3);
        }
        ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", true);
        ParamsManager.setFlag("IS_DBCONSOLE_SECURED", isDBControlSecure(s1));
        if(ParamsManager.getFlag("dbcontrol"))
        {
            ParamsManager.setFlag("-cluster", true);
            performDbcReconfiguration();
            return;
        }
        assignCurrentDBCNodeSidList(s1);
        if(ParamsManager.getFlag("-cluster"))
            DBControlUtil.stopOMS(ParamsManager.getDBCNodeList(), ParamsManager.getDBCSIDList(), s1);
        else
            DBControlUtil.stopOMS(s2, s, s1);
        if(ParamsManager.getFlag("ports"))
        {
            Map map = createDefaultPortMap(null, true);
            Map map1 = (new PortManager()).loadPortsFileInMapIfReqd(ParamsManager.getParam("PORTS_FILE"), map);
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("Ports: ").append(map1).toString());
            // When the ports file gives entries, configured ports are loaded first, so
            // getFreePorts only fills SIDs still lacking a value.
            if(map1 != null && map1.size() != 0)
            {
                getConfiguredPorts();
                try
                {
                    getFreePorts();
                }
                catch(PortManagerException portmanagerexception)
                {
                    throw new EMConfigException(portmanagerexception.getLocalizedMessage());
                }
            } else
            {
                try
                {
                    getFreePorts();
                }
                catch(PortManagerException portmanagerexception2)
                {
                    throw new EMConfigException(portmanagerexception2.getLocalizedMessage());
                }
            }
        }
        // The agent mapping is rebuilt after ports are settled.
        if(ParamsManager.getFlag("-cluster"))
            setDBCAgentMapping();
    }

    /**
     * EM_NODE defaults to the local node and must be in the node list. Each SID in EM_SID_LIST
     * must map to a node with a configured console. Without that list, all configured console SIDs
     * are used.
     */
    void performDbcReconfiguration()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        assignCurrentDBCNodeSidList(s);
        getConfiguredPorts();
        String s4 = ParamsManager.getParam("EM_NODE");
        if(s4 == null || s4.length() == 0)
        {
            s4 = ClusterUtil.getLocalNode();
            ParamsManager.setParam("EM_NODE", s4);
        } else
        if(!GeneralUtil.isElemInList(s4, ParamsManager.getNodeList(), true))
        {
            String s6 = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                s4, "EM_NODE"
            });
            m_logger.log(Level.SEVERE, s6);
            throw new EMConfigException(s6);
        }
        String s1 = ParamsManager.getParam("EM_SID_LIST");
        String as[] = GeneralUtil.convertStringToArray(s1);
        ArrayList arraylist = new ArrayList();
        if(s1 != null && s1.length() != 0)
        {
            for(int i = 0; i < as.length; i++)
            {
                String s8 = ParamsManager.getNode(as[i]);
                if(s8 == null || s8.length() == 0)
                {
                    String s11 = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                        s1, "EM_SID_LIST"
                    });
                    m_logger.log(Level.SEVERE, s11);
                    throw new EMConfigException(s11);
                }
                String s3 = ClusterUtil.getHostName(s8);
                if(!DBControlUtil.isDBConsoleConfigured(as[i], s3, s8, s))
                {
                    String s12 = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                        s1, "EM_SID_LIST"
                    });
                    m_logger.log(Level.SEVERE, s12);
                    throw new EMConfigException(s12);
                }
                arraylist.add(as[i]);
            }

        } else
        {
            ArrayList arraylist1 = new ArrayList();
            DBControlUtil.getConfiguredDBCNodeSidList(ParamsManager.getNodeList(), ParamsManager.getSIDList(), s, arraylist1, arraylist);
        }
        ArrayList arraylist2 = new ArrayList();
        ArrayList arraylist3 = new ArrayList();
        // Console SIDs on EM_NODE go into arraylist2 and their nodes into arraylist3 at the same
        // index. EM_SID is the running console and must exist.
        ParamsManager.setParam("EM_SID", getDbcSid(s4, arraylist2, arraylist3));
        ParamsManager.checkParams(new String[] {
            "EM_SID"
        });
        getAgentSidListFinal(arraylist, arraylist2, arraylist3);
        String as2[] = new String[arraylist3.size()];
        arraylist3.toArray(as2);
        String as4[] = new String[arraylist2.size()];
        arraylist2.toArray(as4);
        ParamsManager.setAgentNodeList(as2, as4);
        DBControlUtil.stopOMS(as2, as4, s);
    }

    /**
     * Consoles are stopped and ports read using SRC_OH; failing to load ports is fatal. CONFIG_SID
     * is always the local SID; CONFIG_NODE is set only in a cluster.
     */
    void performUpgrade()
        throws EMConfigException
    {
        if(ParamsManager.getFlag("db"))
        {
            ParamsManager.checkListenerStatusForDBControl();
            ParamsManager.checkPwdFile();
        }
        String s = ParamsManager.getParam("SRC_OH");
        boolean flag = ParamsManager.getFlag("-cluster");
        String s1 = ParamsManager.getLocalSID(flag);
        String s2 = ParamsManager.getLocalHost();
        if(flag)
            assignCurrentDBCNodeSidList(s);
        if(ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") && ParamsManager.getFlag("centralAgent") && onWindows && flag)
        {
            String s3 = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, s3);
        }
        if(ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && ParamsManager.getFlag("dbcontrol"))
        {
            ParamsManager.setFlag("IS_DBCONSOLE_SECURED", isDBControlSecure(s));
            if(flag)
            {
                DBControlUtil.stopOMS(ParamsManager.getNodeList(), ParamsManager.getSIDList(), s);
                if(onWindows)
                    PlatformInterface.serviceCommand(2, ParamsManager.getNodeList(), ParamsManager.getSIDList(), s);
            } else
            {
                DBControlUtil.stopOMS(s2, s1, s);
                if(onWindows)
                    PlatformInterface.serviceCommand(2, s2, s1, s);
            }
            if(!getConfiguredPorts(s))
                throw new EMConfigException(ResourceBundleManager.getString("ERROR_RETRIEVE_EXISTING_PORTS"));
        }
        if(flag)
        {
            ParamsManager.setParam("CONFIG_NODE", ClusterUtil.getLocalNode());
            ParamsManager.checkParams(new String[] {
                "CONFIG_NODE"
            });
        }
        ParamsManager.setParam("CONFIG_SID", s1);
        ParamsManager.checkParams(new String[] {
            "CONFIG_SID"
        });
    }

    /**
     * In a cluster, consoles on all nodes are stopped and the full node and SID lists become the
     * DB Control lists.
     */
    void performRestore()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        boolean flag = ParamsManager.getFlag("-cluster");
        String s1 = ParamsManager.getLocalSID(flag);
        String s2 = ParamsManager.getLocalHost();
        if(ParamsManager.getFlag("IS_CENTRAL_AGENT_CONFIGURED") && ParamsManager.getFlag("centralAgent") && onWindows && flag)
        {
            String s3 = ResourceBundleManager.getString("CENTRAL_RAC_WINDOWS_NOT_SUPPORTED");
            m_logger.log(Level.SEVERE, s3);
        }
        if(ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED") && ParamsManager.getFlag("dbcontrol"))
        {
            if(flag)
            {
                DBControlUtil.stopOMS(ParamsManager.getNodeList(), ParamsManager.getSIDList(), s);
                ParamsManager.setDBCNodeList(ParamsManager.getNodeList(), ParamsManager.getSIDList());
            } else
            {
                DBControlUtil.stopOMS(s2, s1, s);
            }
        }
    }

    void performDisplayConfig()
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        boolean flag = ParamsManager.getFlag("-cluster");
        if(!DBControlUtil.isAnyDBConsoleConfigured(ParamsManager.getLocalSids(), ParamsManager.getLocalHost(), ClusterUtil.getLocalNode(flag), s))
        {
            String s1 = ResourceBundleManager.getString("ERROR_DB_CONTROL_NOT_CONFIGURED");
            throw new EMConfigException(s1);
        } else
        {
            return;
        }
    }

    /**
     * False when the web-site XML is missing. Both files are copied from the node before they are
     * read.
     */
    boolean isDBCUpOnNode(String s, String s1, String s2)
    {
        String s3 = ClusterUtil.getHostName(s1);
        String s4 = (new StringBuffer()).append(FileUtil.getStateDir(s, s3, s1, s2)).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
        String s5 = (new StringBuffer()).append(FileUtil.getOC4JDir(s, s3, s1, s2)).append(File.separator).append(IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH).toString();
        if(!(new File(s5)).isFile())
            return false;
        String as[] = {
            s4, s5
        };
        ClusterUtil.copyFilesFromNode(as, s1);
        String s6 = DBControlUtil.getRepositoryURL(FileUtil.getProperties(s4));
        PortManager portmanager = new PortManager();
        String s7 = portmanager.findUsedPortsFromXML(s5, "web-site", "port");
        // DB Control runs on this node if the repository URL points at its own host and web-site port
        return s6.indexOf((new StringBuffer()).append(s3).append(":").append(s7).toString()) != -1;
    }

    /**
     * Fails when the node has no SIDs. Every console SID on the node is added with its node at the
     * same index. The first running console is returned, else the first configured console SID on
     * the node, which may be null.
     */
    String getDbcSid(String s, List list, List list1)
        throws EMConfigException
    {
        String s2 = ParamsManager.getParam("ORACLE_HOME");
        String as[] = ParamsManager.getSids(s);
        String s1 = ClusterUtil.getHostName(s);
        if(as == null || as.length == 0)
        {
            String s3 = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                s, "EM_NODE"
            });
            m_logger.log(Level.SEVERE, s3);
            throw new EMConfigException(s3);
        }
        String s4 = null;
        for(int i = 0; i < as.length; i++)
        {
            if(!DBControlUtil.isDBConsoleConfigured(as[i], s1, s, s2))
                continue;
            list.add(as[i]);
            list1.add(s);
            if(isDBCUpOnNode(s2, s, as[i]) && (s4 == null || s4.length() == 0))
                s4 = as[i];
        }

        if(s4 == null || s4.length() == 0)
            s4 = getDBCSid(s2, s, null);
        return s4;
    }

    /**
     * For each requested SID not yet collected, its node must be known. A running console also
     * brings in the agents sharing its repository.
     */
    void getAgentSidListFinal(List list, List list1, List list2)
        throws EMConfigException
    {
        String s = ParamsManager.getParam("ORACLE_HOME");
        for(int i = 0; i < list.size(); i++)
        {
            String s1 = (String)list.get(i);
            if(GeneralUtil.isElemInList(s1, GeneralUtil.convertListToArray(list1)))
                continue;
            String s3 = ParamsManager.getNode(s1);
            if(s3 == null || s3.length() == 0)
            {
                String s2 = ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[] {
                    list.toString(), "EM_SID_LIST"
                });
                m_logger.log(Level.SEVERE, s2);
                throw new EMConfigException(s2);
            }
            list1.add(s1);
            list2.add(s3);
            if(isDBCUpOnNode(s, s3, s1))
                getAgentSidsForNode(s3, s1, list1, list2);
        }

    }

    /**
     * The reference repository URL comes from instance s1 on node s. Instances already collected,
     * or without an OC4J dir, are skipped. Matches add their SID to list and their node to list1.
     */
    void getAgentSidsForNode(String s, String s1, List list, List list1)
    {
        String s2 = ParamsManager.getParam("ORACLE_HOME");
        String s3 = ClusterUtil.getHostName(s);
        String s4 = (new StringBuffer()).append(FileUtil.getStateDir(s2, s3, s, s1)).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
        Properties properties = FileUtil.getProperties(s4);
        String s5 = properties.getProperty("REPOSITORY_URL");
        Object obj = null;
        String as[] = ParamsManager.getNodeList();
        String as1[] = ParamsManager.getSIDList();
        for(int i = 0; i < as.length; i++)
        {
            Object aobj[] = GeneralUtil.convertListToArray(list);
            if(GeneralUtil.isElemInList(as1[i], aobj, true))
                continue;
            String s6 = ClusterUtil.getHostName(as[i]);
            String s7 = (new StringBuffer()).append(FileUtil.getStateDir(s2, s6, as[i], as1[i])).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
            String s8 = FileUtil.getOC4JDir(s2, s6, as[i], as1[i]);
            if(!(new File(s8)).isDirectory())
                continue;
            ClusterUtil.copyFileFromNode(as[i], s7, s7);
            String s9 = FileUtil.getProperties(s7).getProperty("REPOSITORY_URL");
            if(s9.equals(s5))
            {
                list.add(as1[i]);
                list1.add(as[i]);
            }
        }

    }

    /**
     * Returns the first SID on the node whose console is configured, skipping s2 when it is given;
     * null when there is none.
     */
    String getDBCSid(String s, String s1, String s2)
    {
        String s4 = ClusterUtil.getHostName(s1);
        String as[] = ParamsManager.getSids(s1, s2);
        if(s == null || s.length() == 0)
            s = ParamsManager.getParam("ORACLE_HOME");
        if(as == null || as.length == 0)
            return null;
        for(int i = 0; i < as.length; i++)
            if((s2 == null || !GeneralUtil.sidCompare(s2, as[i])) && DBControlUtil.isDBConsoleConfigured(as[i], s4, s1, s))
                return as[i];

        return null;
    }

    /**
     * Does nothing outside a cluster. It rebuilds the DB Control lists from the consoles actually
     * configured.
     */
    void assignCurrentDBCNodeSidList(String s)
    {
        if(!ParamsManager.getFlag("-cluster"))
            return;
        ArrayList arraylist;
        ArrayList arraylist1;
        String as[];
        String as1[];
        if(s == null || s.length() == 0)
            s = ParamsManager.getParam("ORACLE_HOME");
        as = ParamsManager.getNodeList();
        as1 = ParamsManager.getSIDList();
        arraylist = new ArrayList();
        arraylist1 = new ArrayList();
        DBControlUtil.getConfiguredDBCNodeSidList(as, as1, s, arraylist, arraylist1);
        String as2[] = new String[arraylist.size()];
        String as3[] = new String[arraylist1.size()];
        arraylist.toArray(as2);
        arraylist1.toArray(as3);
        ParamsManager.setDBCNodeList(as2, as3);
    }

    /**
     * Does nothing outside a cluster. Each node appears once, keeping its first entry, with its
     * console SID or else its listed SID: nodes [n1, n1, n2] with SIDs [a, b, c] and no consoles
     * give [n1, n2]/[a, c]. If neither condition holds, the lists are set empty.
     */
    void assignDBCNodeSidList()
    {
        if(!ParamsManager.getFlag("-cluster"))
            return;
        String s = ParamsManager.getParam("ORACLE_HOME");
        String as[] = ParamsManager.getNodeList();
        String as1[] = ParamsManager.getSIDList();
        boolean flag = ParamsManager.getFlag("dbcontrol");
        boolean flag1 = ParamsManager.getFlag("centralAgent");
        boolean flag2 = ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED");
        boolean flag3 = ParamsManager.getFlag("IS_CENTRAL_AGENT_RECONFIG");
        String s1 = ClusterUtil.getLocalNode(true);
        ArrayList arraylist = new ArrayList();
        ArrayList arraylist1 = new ArrayList();
        if(flag || (flag2 && flag1))
        {
            for(int j = 0; j < as.length; j++)
            {
                String s5 = ClusterUtil.getHostName(as[j]);
                boolean flag4 = true;
                String s4 = getDBCSid(s, as[j], null);
                if(s4 == null || s4.length() == 0)
                    s4 = as1[j];
                Object aobj[] = GeneralUtil.convertListToArray(arraylist);
                if(!GeneralUtil.isElemInList(as[j], aobj, true))
                {
                    arraylist.add(as[j]);
                    arraylist1.add(s4);
                }
            }

        }
        // When the local node is listed, it becomes EM_NODE with its SID.
        int i = GeneralUtil.indexOfList(s1, GeneralUtil.convertListToArray(arraylist), true);
        if(i != -1)
        {
            ParamsManager.setParam("EM_NODE", s1);
            ParamsManager.setParam("EM_SID", (String)arraylist1.get(i));
        }
        String as2[] = new String[arraylist.size()];
        String as3[] = new String[arraylist1.size()];
        m_logger.log(Level.CONFIG, (new StringBuffer()).append("DBControl NodeList: ").append(arraylist.toString()).append(" SidList: ").append(arraylist1.toString()).toString());
        arraylist.toArray(as2);
        arraylist1.toArray(as3);
        ParamsManager.setDBCNodeList(as2, as3);
    }

    String getConfiguredDBCSid(String s)
    {
        return getConfiguredDBCSid(ParamsManager.getParam("ORACLE_HOME"), ParamsManager.getNodeList(), ParamsManager.getSIDList(), s);
    }

    /**
     * Null on an empty home or empty lists. Otherwise it returns the first SID other than s1 whose
     * console is running on its node.
     */
    String getConfiguredDBCSid(String s, String as[], String as1[], String s1)
    {
        if(s == null || s.length() == 0 || as == null || as.length == 0 || as1 == null || as1.length == 0)
            return null;
        for(int i = 0; i < as.length; i++)
            if((s1 == null || !GeneralUtil.sidCompare(s1, as1[i])) && isDBCUpOnNode(s, as[i], as1[i]))
                return as1[i];

        return null;
    }

    /**
     * Maps each agent SID to a console SID. Each console SID is visited once, only while running,
     * and the first console to claim an agent keeps it.
     */
    void setDBCAgentMapping()
    {
        if(!ParamsManager.getFlag("-cluster"))
            return;
        java.util.HashMap hashmap = new HashMap();
        String as[] = ParamsManager.getDBCNodeList();
        String as1[] = ParamsManager.getDBCSIDList();
        String s = ParamsManager.getParam("ORACLE_HOME");
        for(int i = 0; i < as.length; i++)
        {
            if(hashmap.containsKey(as1[i]) || !isDBCUpOnNode(s, as[i], as1[i]))
                continue;
            ArrayList arraylist = new ArrayList();
            ArrayList arraylist1 = new ArrayList();
            getAgentSidsForNode(as[i], as1[i], arraylist1, arraylist);
            for(Iterator iterator = arraylist1.iterator(); iterator.hasNext();)
            {
                String s1 = (String)iterator.next();
                if(!hashmap.containsKey(s1))
                    hashmap.put(s1, as1[i]);
            }

        }

        m_logger.log(Level.CONFIG, (new StringBuffer()).append("DBControl-Agent Mapping: ").append(hashmap.toString()).toString());
        ParamsManager.setDBCAgentMapping(hashmap);
    }

    /**
     * False when no console is configured or its properties file is missing; true only for an
     * https repository URL.
     */
    boolean isDBControlSecure(String s)
    {
        boolean flag1 = false;
        boolean flag2 = ParamsManager.getFlag("-cluster");
        if(!ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"))
        {
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("DBControl not configured, hence isDbcSecure: ").append(flag1).toString());
            return flag1;
        }
        String s1 = ClusterUtil.getLocalNode();
        String s2 = null;
        String s3 = null;
        if(flag2)
        {
            s2 = ClusterUtil.getHostName(s1);
            s3 = getDBCSid(s, s1, null);
        } else
        {
            s2 = ParamsManager.getLocalHost();
            s3 = ParamsManager.getLocalSID(false);
        }
        String s4 = (new StringBuffer()).append(FileUtil.getStateDir(s, s2, s1, s3)).append(File.separator).append(IEMCAConstants.EMD_PROPS).toString();
        if(!(new File(s4)).isFile())
        {
            m_logger.log(Level.CONFIG, (new StringBuffer()).append("File: ").append(s4).append(" doesn't exists. isDbcSecure: ").append(flag1).toString());
            return flag1;
        }
        Properties properties = FileUtil.getProperties(s4);
        String s5 = DBControlUtil.getRepositoryURL(properties);
        m_logger.log(Level.CONFIG, (new StringBuffer()).append("emdProps: ").append(s4).append(" url: ").append(s5).toString());
        if(s5 != null && s5.startsWith("https"))
            flag1 = true;
        m_logger.log(Level.CONFIG, (new StringBuffer()).append(" isDbcSecure: ").append(flag1).toString());
        return flag1;
    }

    /**
     * A SQL failure becomes INVALID_PASSWORD with the cause's message, line breaks removed, added
     * in brackets; the original is kept as the cause.
     */
    private void validatePassword(String s, String s1, boolean flag)
        throws EMConfigException
    {
        String s2 = ResourceBundleManager.getString("INVALID_PASSWORD");
        try
        {
            if(!ParamsManager.validatePassword(s, s1, flag))
                throw new EMConfigException(s2);
        }
        catch(SQLFatalErrorException sqlfatalerrorexception)
        {
            String s3 = System.getProperty("line.separator");
            String s4 = sqlfatalerrorexception.getMessage().replaceAll(s3, "");
            EMConfigException emconfigexception = new EMConfigException((new StringBuffer()).append(s2).append(" [").append(s4).append("]").toString());
            emconfigexception.initCause(sqlfatalerrorexception);
            throw emconfigexception;
        }
    }

}
