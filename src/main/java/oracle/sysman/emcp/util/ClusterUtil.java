package oracle.sysman.emcp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.target.ListenerTargetDiscovery;

/**
 * What the clusterware knows about the cluster (nodes, host names, VIPs, homes, instances) and
 * file operations across its nodes. Three commands, named by system properties, reach the
 * clusterware: the node-list command ({@link #NODE_LIST_COMMAND}, asked "localnode",
 * "hostname NODE", "vip NODE", "crshome", "instantiated HOME" or "instances DB_UNIQUE_NAME"), the
 * remote shell ({@link #REMOTE_SHELL_COMMAND}, run as "NODE COMMAND ARGS...") and the remote copy
 * ({@link #REMOTE_COPY_COMMAND}, run as "[-r] SRC DST" with NODE:PATH for the remote side). A
 * setting may hold a command with arguments. Without a node-list command this is a single host:
 * there is no local node and every operation acts on local paths. Nothing here throws.
 */
public class ClusterUtil
{
  public static final String NODE_LIST_COMMAND = "oracle.sysman.emcp.nodeListCommand";
  public static final String REMOTE_SHELL_COMMAND = "oracle.sysman.emcp.remoteShellCommand";
  public static final String REMOTE_COPY_COMMAND = "oracle.sysman.emcp.remoteCopyCommand";

  private static Logger m_logger = EMCALogManager.getLogger();

  // Answers of the clusterware, kept until one of the settings changes.
  private static String s_settings;
  private static boolean s_localNodeKnown;
  private static String s_localNode;
  private static HashMap s_hostNames = new HashMap();
  private static HashMap s_crsHomes = new HashMap();
  // path + "\n" + node -> Boolean: whether the path is the same storage locally and on the node
  private static HashMap s_shared = new HashMap();

  /**
   * The local node of the cluster, or null on a single host.
   */
  public static synchronized String getLocalNode()
  {
    checkSettings();
    if (!s_localNodeKnown)
    {
      s_localNode = askOne(new String[] {"localnode"});
      s_localNodeKnown = true;
      if (s_localNode == null)
        m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_GETTING_LOCALNODE"));
    }
    return s_localNode;
  }

  /**
   * The local node for a cluster operation; "" (without asking the clusterware) otherwise.
   */
  public static String getLocalNode(boolean cluster)
  {
    return cluster ? getLocalNode() : "";
  }

  /**
   * The host name of a cluster node as the clusterware lists it, else the canonical name of the
   * host; null when neither is known.
   */
  public static synchronized String getHostName(String node)
  {
    if (node == null || node.length() == 0)
      return null;
    checkSettings();
    String host = (String) s_hostNames.get(node);
    if (host != null)
      return host;
    host = askOne(new String[] {"hostname", node});
    if (host == null)
    {
      try
      {
        host = InetAddress.getByName(node).getCanonicalHostName();
      }
      catch (Exception e)
      {
        m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_GETTING_HOSTNAME", new String[] {node}));
        return null;
      }
    }
    s_hostNames.put(node, host);
    return host;
  }

  /**
   * The VIP host name of a node, else its host name.
   */
  public static String getVIP(String node)
  {
    String vip = askOne(new String[] {"vip", node});
    if (vip != null)
      return vip;
    if (isCluster())
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_GETTING_ON_NODE", new String[] {"VIP", node}));
    return getHostName(node);
  }

  /**
   * The clusterware home, or null.
   */
  public static String getCRSHome()
  {
    return askOne(new String[] {"crshome"});
  }

  /**
   * True when home is a cluster installation whose state dirs are named by node.
   */
  public static synchronized boolean isCRSHomeInstantaited(String home)
  {
    checkSettings();
    if (home == null || !isCluster())
      return false;
    Boolean known = (Boolean) s_crsHomes.get(home);
    if (known == null)
    {
      known = Boolean.valueOf(ask(new String[] {"instantiated", home}) != null);
      s_crsHomes.put(home, known);
    }
    return known.booleanValue();
  }

  /**
   * True when path is the same storage on this node and on every other node in nodes. It is
   * found out by writing a probe file next to the path and looking for it on the other nodes.
   * With cache, the answer is kept for the path and serves paths below a shared one.
   */
  public static synchronized boolean isShared(String path, String[] nodes, boolean cache)
  {
    if (path == null)
      return false;
    checkSettings();
    String abs = new File(path).getAbsolutePath();
    List todo = new ArrayList();
    for (int i = 0; nodes != null && i < nodes.length; i++)
    {
      if (isLocal(nodes[i]) || todo.contains(nodes[i]))
        continue;
      Boolean known = cachedShared(abs, nodes[i]);
      if (known == null)
        todo.add(nodes[i]);
      else if (!known.booleanValue())
        return false;
    }
    if (todo.isEmpty())
      return true;
    File probe = null;
    try
    {
      File dir = new File(abs);
      while (dir != null && !dir.isDirectory())
        dir = dir.getParentFile();
      probe = File.createTempFile(".emca", ".probe", dir);
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, "Cannot write a probe file for " + abs + ": " + e);
    }
    boolean shared = probe != null;
    for (int i = 0; shared && i < todo.size(); i++)
    {
      String node = (String) todo.get(i);
      shared = onNode(node, new String[] {"test", "-f", probe.getPath()}, null) == 0;
      if (cache)
        s_shared.put(abs + "\n" + node, Boolean.valueOf(shared));
    }
    if (probe != null)
      probe.delete();
    m_logger.log(Level.CONFIG, abs + (shared ? " is" : " is not") + " shared with " + todo);
    return shared;
  }

  /**
   * True when path is a directory on node.
   */
  public static boolean isDir(String node, String path)
  {
    if (isLocal(node))
      return path != null && new File(path).isDirectory();
    return onNode(node, new String[] {"test", "-d", path}, null) == 0;
  }

  /**
   * True when path is a file on node.
   */
  public static boolean isFile(String node, String path)
  {
    if (isLocal(node))
      return path != null && new File(path).isFile();
    return onNode(node, new String[] {"test", "-f", path}, null) == 0;
  }

  /**
   * The entry names of dir on node, or null when it cannot be listed.
   */
  public static String[] listDir(String node, String dir)
  {
    if (isLocal(node))
      return dir == null ? null : new File(dir).list();
    List out = new ArrayList();
    if (onNode(node, new String[] {"ls", "-A", dir}, out) != 0)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_GETTING_ON_NODE", new String[] {dir, node}));
      return null;
    }
    return (String[]) out.toArray(new String[0]);
  }

  /**
   * Copies the local directory dir to the same path on toNode, unless it is shared by nodes.
   */
  public static boolean copyDirs(String dir, String toNode, String[] nodes)
  {
    if (isLocal(toNode) || isShared(dir, nodes, true))
      return true;
    return pushDir(dir, toNode);
  }

  /**
   * Copies the local directory dir to the same path on every other node, unless it is shared.
   * Returns the number of nodes it could not be copied to (0 = success).
   */
  public static int copyDirsToCluster(String dir, String[] nodes)
  {
    int failed = 0;
    if (nodes == null || isShared(dir, nodes, true))
      return 0;
    for (int i = 0; i < nodes.length; i++)
    {
      if (!isLocal(nodes[i]) && !pushDir(dir, nodes[i]))
        failed++;
    }
    return failed;
  }

  /**
   * Fetches the directory tree dir from node to the same local path.
   */
  public static boolean copyDirFromNode(String dir, String node)
  {
    if (dir == null)
      return false;
    if (isLocal(node) || isShared(dir, new String[] {node}, true))
      return true;
    File local = new File(dir).getAbsoluteFile();
    local.getParentFile().mkdirs();
    if (copy(true, node + ":" + local.getPath(), local.getParent()))
      return true;
    m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_GETTING_ON_NODE", new String[] {dir, node}));
    return false;
  }

  /**
   * Fetches the file src of node to the local file dst. The same path on the local node, or on
   * storage the node shares, is already in place.
   */
  public static boolean copyFileFromNode(String node, String src, String dst)
  {
    if (isLocal(node))
      return copyLocal(src, dst);
    if (samePath(src, dst) && isShared(src, new String[] {node}, true))
      return true;
    if (copy(false, node + ":" + src, dst))
      return true;
    m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_GETTING_ON_NODE", new String[] {src, node}));
    return false;
  }

  /**
   * Pushes the local file src to the file dst of node.
   */
  public static boolean copyFileToNode(String src, String node, String dst)
  {
    if (isLocal(node))
      return copyLocal(src, dst);
    if (samePath(src, dst) && isShared(src, new String[] {node}, true))
      return true;
    return copy(false, src, node + ":" + dst);
  }

  /**
   * Pushes the local file src to the file dst of every other node.
   */
  public static boolean copyFileToCluster(String src, String[] nodes, String dst)
  {
    boolean ok = true;
    for (int i = 0; nodes != null && i < nodes.length; i++)
    {
      if (!isLocal(nodes[i]))
        ok = copyFileToNode(src, nodes[i], dst) && ok;
    }
    return ok;
  }

  /**
   * Fetches each file of node to the same local path; true when all were fetched.
   */
  public static boolean copyFilesFromNode(String[] files, String node)
  {
    boolean ok = true;
    for (int i = 0; files != null && i < files.length; i++)
    {
      if (files[i] != null)
        ok = copyFileFromNode(node, files[i], files[i]) && ok;
    }
    return ok;
  }

  /**
   * Pushes each local file that exists to the same path on every other node.
   */
  public static boolean copyFilesToCluster(String[] files, String[] nodes)
  {
    boolean ok = true;
    for (int i = 0; files != null && i < files.length; i++)
    {
      if (files[i] == null)
        continue;
      if (!new File(files[i]).exists())
        m_logger.log(Level.CONFIG, "Not copied to the cluster, no such file: " + files[i]);
      else
        ok = copyFileToCluster(files[i], nodes, files[i]) && ok;
    }
    return ok;
  }

  /**
   * Creates the directory dir (and its parents) on node.
   */
  public static boolean createDirOnNode(String dir, String node)
  {
    if (isLocal(node))
      return dir != null && (new File(dir).mkdirs() || new File(dir).isDirectory());
    return onNode(node, new String[] {"mkdir", "-p", dir}, null) == 0;
  }

  /**
   * Renames src to dst locally and on every other node; true when all succeed.
   */
  public static boolean moveFileOnNodes(String[] nodes, String src, String dst)
  {
    if (src == null || dst == null)
      return false;
    boolean ok = new File(src).renameTo(new File(dst));
    for (int i = 0; nodes != null && i < nodes.length; i++)
    {
      if (!isLocal(nodes[i]))
        ok = onNode(nodes[i], new String[] {"mv", src, dst}, null) == 0 && ok;
    }
    return ok;
  }

  /**
   * Deletes the directory tree dir locally and on every other node; a missing dir is no error.
   */
  public static boolean removeDirsFromCluster(String dir, String[] nodes)
  {
    boolean ok = removeLocal(dir);
    for (int i = 0; nodes != null && i < nodes.length; i++)
    {
      if (!isLocal(nodes[i]))
        ok = onNode(nodes[i], new String[] {"rm", "-rf", dir}, null) == 0 && ok;
    }
    return ok;
  }

  /**
   * Deletes the directory tree dir on node, unless it is shared by nodes.
   */
  public static boolean removeDirsFromNodeIfNotCFS(String dir, String node, String[] nodes)
  {
    if (isShared(dir, nodes, true))
      return true;
    if (isLocal(node))
      return removeLocal(dir);
    return onNode(node, new String[] {"rm", "-rf", dir}, null) == 0;
  }

  /**
   * Deletes file locally and on every other node; a missing file is no error.
   */
  public static boolean removeFileFromCluster(String[] nodes, String file)
  {
    boolean ok = removeLocal(file);
    for (int i = 0; nodes != null && i < nodes.length; i++)
    {
      if (!isLocal(nodes[i]))
        ok = onNode(nodes[i], new String[] {"rm", "-f", file}, null) == 0 && ok;
    }
    return ok;
  }

  /**
   * A connect descriptor with one address (the VIP) per node and the service name.
   */
  public static String getClusterDesc(String[] nodes, String port, String service)
  {
    StringBuffer desc = new StringBuffer("(DESCRIPTION=(ADDRESS_LIST=");
    for (int i = 0; nodes != null && i < nodes.length; i++)
      desc.append("(ADDRESS=(PROTOCOL=TCP)(HOST=").append(getVIP(nodes[i])).append(")(PORT=").append(port).append("))");
    return desc.append(")(CONNECT_DATA=(SERVICE_NAME=").append(service).append(")))").toString();
  }

  /**
   * The listener of node: the one on the node's name, host or VIP, else the one at the node's
   * place in nodes; null when none.
   */
  public static ListenerTargetDiscovery.ListenerTarget getClusterListener(String node, String[] nodes, ListenerTargetDiscovery.ListenerTarget[] lsnrs)
  {
    if (node == null || lsnrs == null)
      return null;
    String[] names = {node, getHostName(node), getVIP(node)};
    for (int i = 0; i < lsnrs.length; i++)
    {
      String machine = lsnrs[i] == null ? null : lsnrs[i].getMachineName();
      if (machine != null && GeneralUtil.isElemInList(machine, names, true))
        return lsnrs[i];
    }
    int i = nodes == null ? -1 : GeneralUtil.indexOfList(node, nodes, true);
    return i >= 0 && i < lsnrs.length ? lsnrs[i] : null;
  }

  /**
   * True when node also hosts an instance other than sid (nodes and sids are parallel lists).
   */
  public static boolean checkIfMultipleRACInstances(String[] nodes, String[] sids, String node, String sid)
  {
    for (int i = 0; nodes != null && sids != null && i < nodes.length && i < sids.length; i++)
    {
      if (nodes[i] != null && nodes[i].equalsIgnoreCase(node) && !GeneralUtil.sidCompare(sids[i], sid))
        return true;
    }
    return false;
  }

  /**
   * The command line that runs cmd on node: cmd itself on the local node or a single host.
   */
  public static String[] getRemoteCommand(String node, String[] cmd)
  {
    List shell = isLocal(node) || cmd == null ? null : command(REMOTE_SHELL_COMMAND, new String[] {node});
    if (shell == null)
      return cmd;
    shell.addAll(Arrays.asList(cmd));
    return (String[]) shell.toArray(new String[0]);
  }

  /**
   * The nodes and SIDs ({nodes, sids}) of the instances of a cluster database, or null.
   */
  public static String[][] getDatabaseInstances(String dbUniqueName)
  {
    String[] lines = ask(new String[] {"instances", dbUniqueName});
    List nodes = new ArrayList();
    List sids = new ArrayList();
    for (int i = 0; lines != null && i < lines.length; i++)
    {
      String[] pair = lines[i].trim().split("\\s+");
      if (pair.length == 2)
      {
        nodes.add(pair[0]);
        sids.add(pair[1]);
      }
    }
    if (nodes.isEmpty())
      return null;
    return new String[][] {(String[]) nodes.toArray(new String[0]), (String[]) sids.toArray(new String[0])};
  }

  // Clears the cached answers when a setting has changed.
  private static synchronized void checkSettings()
  {
    String settings = System.getProperty(NODE_LIST_COMMAND) + "\n" + System.getProperty(REMOTE_SHELL_COMMAND)
      + "\n" + System.getProperty(REMOTE_COPY_COMMAND);
    if (!settings.equals(s_settings))
    {
      s_settings = settings;
      s_localNodeKnown = false;
      s_localNode = null;
      s_hostNames.clear();
      s_crsHomes.clear();
      s_shared.clear();
    }
  }

  private static boolean isCluster()
  {
    return command(NODE_LIST_COMMAND, new String[0]) != null;
  }

  // True for no node, the local node, or any node of a single host.
  private static boolean isLocal(String node)
  {
    String local = getLocalNode();
    return node == null || node.length() == 0 || local == null || node.equalsIgnoreCase(local);
  }

  // The cached answer for path on node, also from a shared directory above it; null if unknown.
  private static Boolean cachedShared(String path, String node)
  {
    Boolean known = (Boolean) s_shared.get(path + "\n" + node);
    for (File dir = new File(path).getParentFile(); known == null && dir != null; dir = dir.getParentFile())
    {
      if (Boolean.TRUE.equals(s_shared.get(dir.getPath() + "\n" + node)))
        known = Boolean.TRUE;
    }
    return known;
  }

  private static boolean samePath(String p1, String p2)
  {
    return p1 != null && (p1.equals(p2) || FileUtil.arePathSame(p1, p2));
  }

  private static boolean copyLocal(String src, String dst)
  {
    if (samePath(src, dst))
      return true;
    try
    {
      FileUtil.copyFile(src, dst, null, false);
      return true;
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, "Copying " + src + " to " + dst + " failed", e);
      return false;
    }
  }

  private static boolean removeLocal(String path)
  {
    try
    {
      if (path != null && new File(path).exists())
        FileUtil.deleteDirectory(path);
      return path != null && !new File(path).exists();
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, "Deleting " + path + " failed", e);
      return false;
    }
  }

  // Copies the local directory dir into its parent directory on node.
  private static boolean pushDir(String dir, String node)
  {
    File local = dir == null ? null : new File(dir).getAbsoluteFile();
    if (local == null || !local.isDirectory())
      return false;
    return onNode(node, new String[] {"mkdir", "-p", local.getParent()}, null) == 0
      && copy(true, local.getPath(), node + ":" + local.getParent());
  }

  // Runs cmd on node through the remote shell; the exit code (255: the node is unreachable).
  private static int onNode(String node, String[] cmd, List out)
  {
    List shell = command(REMOTE_SHELL_COMMAND, new String[] {node});
    if (shell == null || Arrays.asList(cmd).contains(null))
      return -1;
    shell.addAll(Arrays.asList(cmd));
    int rc = run(shell, out);
    if (rc == 255)
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("NODES_UNAVAILABLE", new String[] {node}));
    return rc;
  }

  // Copies with the remote copy command (recursive for a directory).
  private static boolean copy(boolean recursive, String src, String dst)
  {
    List cmd = command(REMOTE_COPY_COMMAND, recursive ? new String[] {"-r", src, dst} : new String[] {src, dst});
    return cmd != null && src != null && dst != null && run(cmd, null) == 0;
  }

  // The node-list command's answer lines, or null when there is none or it fails.
  private static String[] ask(String[] args)
  {
    List cmd = command(NODE_LIST_COMMAND, args);
    List out = new ArrayList();
    if (cmd == null || Arrays.asList(args).contains(null) || run(cmd, out) != 0)
      return null;
    return (String[]) out.toArray(new String[0]);
  }

  // The first non-empty answer line, or null.
  private static String askOne(String[] args)
  {
    String[] lines = ask(args);
    for (int i = 0; lines != null && i < lines.length; i++)
    {
      if (lines[i].trim().length() != 0)
        return lines[i].trim();
    }
    return null;
  }

  // The command a setting names, followed by args; null when the setting is empty.
  private static List command(String setting, String[] args)
  {
    String value = System.getProperty(setting);
    if (value == null || value.trim().length() == 0)
      return null;
    List cmd = new ArrayList(Arrays.asList(value.trim().split("\\s+")));
    cmd.addAll(Arrays.asList(args));
    return cmd;
  }

  // Runs cmd, adds its output lines to out (if given); the exit code, or -1 when it cannot run.
  private static int run(List cmd, List out)
  {
    List lines = new ArrayList();
    try
    {
      ProcessBuilder pb = new ProcessBuilder(cmd);
      pb.redirectErrorStream(true);
      Process p = pb.start();
      p.getOutputStream().close();
      BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
      for (String line = reader.readLine(); line != null; line = reader.readLine())
        lines.add(line);
      reader.close();
      int rc = p.waitFor();
      m_logger.log(Level.CONFIG, "Ran " + cmd + ": " + rc + (rc == 0 ? "" : " " + lines));
      if (out != null)
        out.addAll(lines);
      return rc;
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, "Cannot run " + cmd, e);
      return -1;
    }
  }
}
