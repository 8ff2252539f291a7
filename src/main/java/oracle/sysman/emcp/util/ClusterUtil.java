package oracle.sysman.emcp.util;

import oracle.sysman.emcp.target.ListenerTargetDiscovery;

// SKELETON: to be filled in.
public class ClusterUtil
{
  public static String getLocalNode() { return null; }
  public static String getLocalNode(boolean cluster) { return null; }
  public static String getHostName(String node) { return node; }
  public static String getVIP(String node) { return node; }
  public static String getCRSHome() { return null; }
  public static boolean isCRSHomeInstantaited(String home) { return false; }
  public static boolean isShared(String path, String[] nodes, boolean cache) { return true; }
  public static boolean isDir(String node, String path) { return false; }
  public static boolean isFile(String node, String path) { return false; }
  public static String[] listDir(String node, String dir) { return null; }
  public static boolean copyDirs(String dir, String toNode, String[] nodes) { return false; }
  public static int copyDirsToCluster(String dir, String[] nodes) { return 1; }
  public static boolean copyDirFromNode(String dir, String node) { return false; }
  public static boolean copyFileFromNode(String node, String src, String dst) { return false; }
  public static boolean copyFileToNode(String src, String node, String dst) { return false; }
  public static boolean copyFileToCluster(String src, String[] nodes, String dst) { return false; }
  public static boolean copyFilesFromNode(String[] files, String node) { return false; }
  public static boolean copyFilesToCluster(String[] files, String[] nodes) { return false; }
  public static boolean createDirOnNode(String dir, String node) { return false; }
  public static boolean moveFileOnNodes(String[] nodes, String src, String dst) { return false; }
  public static boolean removeDirsFromCluster(String dir, String[] nodes) { return false; }
  public static boolean removeDirsFromNodeIfNotCFS(String dir, String node, String[] nodes) { return false; }
  public static boolean removeFileFromCluster(String[] nodes, String file) { return false; }
  public static String getClusterDesc(String[] nodes, String port, String service) { return null; }
  public static ListenerTargetDiscovery.ListenerTarget getClusterListener(String node, String[] nodes, ListenerTargetDiscovery.ListenerTarget[] lsnrs) { return null; }
  public static boolean checkIfMultipleRACInstances(String[] nodes, String[] sids, String node, String sid) { return false; }
}
