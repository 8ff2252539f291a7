package oracle.sysman.emcp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.emSDK.conf.TargetInstaller;
import oracle.sysman.emSDK.emd.dtd.TargetInstance;
import oracle.sysman.emcp.IEMCAConstants;
import oracle.sysman.emcp.ParamsManager;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.target.TargetManager;

/**
 * Monitoring of a database instance by central agents: the instance's targets are added to the
 * targets.xml of each central agent home, and the homes are recorded in the instance state dir's
 * CENTRALAGENTS_LST, one home a line.
 */
public class CentralAgentUtil
{
  private static Logger m_logger = EMCALogManager.getLogger();

  // Target types that belong to an agent and its host, not to the database
  private static final String[] AGENT_OWN_TYPES = {"host", "cluster", "oracle_emd"};

  /**
   * The central agent homes in EM_HOME's inventory, each mapped to the URL of the console its
   * agent uploads to (from REPOSITORY_URL of its emd.properties).
   */
  public static Properties getCentralAgentHomeAndURL()
  {
    Properties result = new Properties();
    HashMap homes = OUIInventoryUtil.getAllCentralAgentHomeLoc(ParamsManager.getParam("EM_HOME"), null);
    if (homes == null)
      return result;
    for (Iterator it = homes.keySet().iterator(); it.hasNext();)
    {
      String home = (String) it.next();
      String dir = findAgentStateDir(home, ClusterUtil.getLocalNode(), ParamsManager.getLocalHost(), IEMCAConstants.EMD_PROPS, null);
      Properties props = dir == null ? null : FileUtil.getProperties(dir + File.separator + IEMCAConstants.EMD_PROPS, false);
      if (props != null && props.getProperty("REPOSITORY_URL") != null)
        result.setProperty(home, DBControlUtil.getRepositoryURL(props));
    }
    return result;
  }

  /**
   * The central agent homes recorded for the instance inst; null when there are none.
   */
  public static String[] getCentralAgtHomes(String inst, String host, String node, String oh)
  {
    String[] homes = readList(FileUtil.getStateDir(oh, host, node, inst) + File.separator + IEMCAConstants.CENTRALAGENTS_LST);
    return homes.length == 0 ? null : homes;
  }

  /**
   * True if a central agent monitors any of the instances sids.
   */
  public static boolean isAnyCentralAgentConfigured(String[] sids, String host, String node, String oh)
  {
    for (int i = 0; sids != null && i < sids.length; i++)
      if (getCentralAgtHomes(sids[i], host, node, oh) != null)
        return true;
    return false;
  }

  /**
   * True if the central agent of agentHome monitors any of the instances sids.
   */
  public static boolean isAnyCentralAgentConfigured(String[] sids, String host, String node, String oh, String agentHome)
  {
    for (int i = 0; sids != null && i < sids.length; i++)
    {
      String[] homes = getCentralAgtHomes(sids[i], host, node, oh);
      for (int j = 0; homes != null && j < homes.length; j++)
        if (FileUtil.arePathSame(homes[j], agentHome))
          return true;
    }
    return false;
  }

  /**
   * Has the central agents of homes monitor the local instance sid of oh. True iff all succeed.
   */
  public static boolean registerWithCentralAgents(String[] homes, String sid, String oh)
  {
    String[] done = update(homes, new String[] {ClusterUtil.getLocalNode(false)}, new String[] {ParamsManager.getLocalHost()}, new String[] {sid}, oh, true);
    return done == null || done.length == homes.length;
  }

  /**
   * Has the central agents of homes, on each node, monitor the instance sids[i] on nodes[i]. True
   * iff all succeed.
   */
  public static boolean registerWithCentralAgents(String[] homes, String[] nodes, String[] sids, String oh)
  {
    String[] done = update(homes, nodes, hostsOf(nodes), sids, oh, true);
    return done == null || done.length == homes.length;
  }

  /**
   * Stops the central agents of homes monitoring the local instance sid of oh. Returns the homes
   * that succeeded; null when homes is null.
   */
  public static String[] unregisterFromCentralAgents(String[] homes, String sid, String oh)
  {
    return update(homes, new String[] {ClusterUtil.getLocalNode(false)}, new String[] {ParamsManager.getLocalHost()}, new String[] {sid}, oh, false);
  }

  /**
   * Stops the central agents of homes, on each node, monitoring the instance sids[i] on nodes[i].
   * Returns the homes that succeeded for every instance; null when homes is null.
   */
  public static String[] unregisterFromCentralAgents(String[] homes, String[] nodes, String[] sids, String oh)
  {
    return update(homes, nodes, hostsOf(nodes), sids, oh, false);
  }

  private static String[] hostsOf(String[] nodes)
  {
    String[] hosts = new String[nodes == null ? 0 : nodes.length];
    for (int i = 0; i < hosts.length; i++)
      hosts[i] = ClusterUtil.getHostName(nodes[i]);
    return hosts;
  }

  /**
   * Adds (or removes) the targets of each instance to (from) each home's agent and returns the
   * homes that succeeded for every instance.
   */
  private static String[] update(String[] homes, String[] nodes, String[] hosts, String[] sids, String oh, boolean add)
  {
    if (homes == null)
      return null;
    if (homes.length > 0)
      m_logger.log(Level.INFO, ResourceBundleManager.getString(add ? "REGISTER_CENTRAL_AGENT" : "UNREGISTER_CENTRAL_AGENT"));
    List done = new ArrayList();
    for (int h = 0; h < homes.length; h++)
    {
      boolean ok = true;
      for (int i = 0; sids != null && i < sids.length; i++)
        ok &= updateOne(homes[h], nodes[i], hosts[i], sids[i], oh, add);
      if (ok)
        done.add(homes[h]);
    }
    return GeneralUtil.convertListToArray(done);
  }

  /**
   * Adds (or removes) the targets of instance sid on node to (from) the agent of home, records
   * (or drops) home in the instance's CENTRALAGENTS_LST and reloads the agent. The files of
   * another node are edited in a scratch copy and copied back.
   */
  private static boolean updateOne(String home, String node, String host, String sid, String oh, boolean add)
  {
    boolean remote = node != null && node.length() != 0 && !node.equalsIgnoreCase(ClusterUtil.getLocalNode());
    String remoteNode = remote ? node : null;
    String instDir = FileUtil.getStateDir(oh, host, node, sid);
    String agentDir = findAgentStateDir(home, node, host, IEMCAConstants.TARGETS_XML, remoteNode);
    m_logger.log(Level.CONFIG, (add ? "Registering " : "Unregistering ") + instDir + " with the central agent " + agentDir);
    if (agentDir == null)
      return false;
    File work = null;
    try
    {
      String instWork = instDir;
      String agentWork = agentDir;
      if (remote)
      {
        work = Files.createTempDirectory("emca").toFile();
        instWork = fetch(node, instDir, new File(work, "inst"), new String[] {IEMCAConstants.TARGETS_XML, IEMCAConstants.CENTRALAGENTS_LST});
        agentWork = fetch(node, agentDir, new File(work, "agent"), new String[] {IEMCAConstants.TARGETS_XML});
      }
      TargetManager.setEMHomeProp(instWork);
      try
      {
        TargetInstance[] targets = TargetInstaller.listTargets(null, null, false);
        if (targets == null || targets.length == 0)
          return false;
        TargetManager.setEMHomeProp(agentWork);
        for (int i = 0; i < targets.length; i++)
        {
          if (GeneralUtil.isElemInList(targets[i].getType(), AGENT_OWN_TYPES, true))
            continue;
          if (!add && isAnotherHomesTarget(targets[i], oh))
            continue;
          TargetInstaller.deleteTarget(targets[i].getType(), targets[i].getName());
          if (add)
            TargetInstaller.addTarget(targets[i]);
        }
      }
      finally
      {
        TargetManager.restoreEMHomeProp();
      }

      String lst = instWork + File.separator + IEMCAConstants.CENTRALAGENTS_LST;
      List homes = GeneralUtil.convertArrayToList(readList(lst));
      homes.removeAll(Collections.singleton(home));
      if (add)
        homes.add(home);
      if (!FileUtil.createFile(lst, GeneralUtil.convertListToArray(homes)))
        return false;

      if (remote
          && !(ClusterUtil.copyFileToNode(agentWork + File.separator + IEMCAConstants.TARGETS_XML, node, agentDir + File.separator + IEMCAConstants.TARGETS_XML)
               && ClusterUtil.copyFileToNode(lst, node, instDir + File.separator + IEMCAConstants.CENTRALAGENTS_LST)))
        return false;
      if (remote)
        return PlatformInterface.executeEMCTL(new String[] {"reload"}, new String[] {node}, new String[] {""}, agentDir, home);
      return PlatformInterface.executeEMCTL(new String[] {"reload"}, "", agentDir, home);
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, e.getLocalizedMessage(), e);
      return false;
    }
    finally
    {
      try
      {
        if (work != null)
          FileUtil.deleteDirectory(work.getPath());
      }
      catch (Exception e)
      {
        m_logger.log(Level.CONFIG, e.getLocalizedMessage());
      }
    }
  }

  /**
   * True when the selected agent home holds t's type and name with an OracleHome other than oh:
   * another home registered it since, so unregistering oh leaves it.
   */
  private static boolean isAnotherHomesTarget(TargetInstance t, String oh) throws Exception
  {
    TargetInstance[] held = TargetInstaller.listTargets(t.getType(), null, false);
    for (int i = 0; held != null && i < held.length; i++)
    {
      String home = held[i].getProperty("OracleHome");
      if (held[i].getName().equals(t.getName()) && home != null && !FileUtil.arePathSame(home, oh))
        return true;
    }
    return false;
  }

  /**
   * The state dir of the agent of home: home/node, home/host or home itself, the first that holds
   * the file rel (on remoteNode when given); null when none does.
   */
  private static String findAgentStateDir(String home, String node, String host, String rel, String remoteNode)
  {
    String[] dirs = {node, host, ""};
    for (int i = 0; home != null && i < dirs.length; i++)
    {
      if (dirs[i] == null || (i < 2 && dirs[i].length() == 0))
        continue;
      String dir = dirs[i].length() == 0 ? home : home + File.separator + dirs[i];
      String file = dir + File.separator + rel;
      if (remoteNode != null ? ClusterUtil.isFile(remoteNode, file) : (new File(file)).isFile())
        return dir;
    }
    return null;
  }

  /**
   * Copies the files rel of dir on node (those that exist) into local, and returns local's path.
   */
  private static String fetch(String node, String dir, File local, String[] rel) throws Exception
  {
    for (int i = 0; i < rel.length; i++)
    {
      String file = dir + File.separator + rel[i];
      File copy = new File(local, rel[i]);
      copy.getParentFile().mkdirs();
      if (ClusterUtil.isFile(node, file) && !ClusterUtil.copyFileFromNode(node, file, copy.getPath()))
        throw new Exception(ResourceBundleManager.getString("ERROR_READ_FILE", new String[] {file}));
    }
    return local.getPath();
  }

  /**
   * The non-empty lines of file; none when it is missing.
   */
  private static String[] readList(String file)
  {
    List list = new ArrayList();
    if (!(new File(file)).isFile())
      return new String[0];
    try (BufferedReader br = new BufferedReader(new FileReader(file)))
    {
      String line;
      while ((line = br.readLine()) != null)
        if (line.trim().length() != 0)
          list.add(line.trim());
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_READ_FILE", new String[] {file}), e);
    }
    return GeneralUtil.convertListToArray(list);
  }
}
