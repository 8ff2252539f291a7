package oracle.sysman.emcp.util;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.sysman.emcp.ParamsManager;
import oracle.sysman.emcp.resource.ResourceBundleManager;

/**
 * Reads the installer inventory of a home: the homes installed on this host, with their type
 * (db or agent), version and nodes. The home's oraInst.loc names the inventory dir
 * (inventory_loc); the list is ContentsXML/inventory.xml there, one
 * {@code <HOME NAME=".." LOC=".." TYPE="db|agent" VERSION=".." [NODES="n1,n2"]/>} per home.
 * Relative paths in both are taken from the home.
 */
public class OUIInventoryUtil
{
  private static Logger m_logger = EMCALogManager.getLogger();

  // Used for a home whose version cannot be read: the oldest version the steps ask for
  private static final String DEFAULT_VERSION = "10.1.0.2.0";

  // The home types that hold an agent
  private static final String[] AGENT_TYPES = {"db", "agent"};

  /**
   * Starts reading the inventory: checks that EM_HOME's inventory can be found and logs where it
   * is. The readers work without it.
   */
  public static void initOUISession()
  {
    String oh = ParamsManager.getParam("EM_HOME");
    m_logger.log(Level.CONFIG, "Inventory of " + oh + ": " + getInventoryFile(oh));
  }

  /**
   * The homes holding an agent (db and agent homes) of at least minVersion.
   */
  public static List getAllAgentHomeLoc(String oh, String minVersion)
  {
    HashMap homes = getHomes(oh, AGENT_TYPES, null, minVersion);
    return homes == null ? null : new ArrayList(homes.keySet());
  }

  /**
   * The homes holding an agent (db and agent homes) of at least minVersion installed on node. A
   * home that lists no nodes is on the local node only.
   */
  public static List getAllAgentHomeLocCluster(String oh, String node, String minVersion)
  {
    HashMap homes = getHomes(oh, AGENT_TYPES, node == null ? "" : node, minVersion);
    return homes == null ? null : new ArrayList(homes.keySet());
  }

  /**
   * The central (standalone) agent homes of at least minVersion, each mapped to its version; null
   * when there are none.
   */
  public static HashMap getAllCentralAgentHomeLoc(String oh, String minVersion)
  {
    HashMap homes = getHomes(oh, new String[] {"agent"}, null, minVersion);
    return homes == null || homes.size() == 0 ? null : homes;
  }

  /**
   * The inventory's homes of the given types on the given node (any node when null) whose version
   * is at least minVersion (any when null), each path mapped to its version, in inventory order.
   * Null when the inventory cannot be read.
   */
  private static HashMap getHomes(String oh, String[] types, String node, String minVersion)
  {
    String inventory = getInventoryFile(oh);
    if (inventory == null)
      return null;
    HashMap homes = new LinkedHashMap();
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      NodeList nl = dbf.newDocumentBuilder().parse(new File(inventory)).getElementsByTagName("HOME");
      for (int i = 0; i < nl.getLength(); i++)
      {
        Element home = (Element) nl.item(i);
        String version = home.getAttribute("VERSION");
        if (!version.matches("\\d+(\\.\\d+)*"))
        {
          m_logger.log(Level.WARNING, ResourceBundleManager.getString("ERROR_GET_VERSION"));
          version = DEFAULT_VERSION;
        }
        if (GeneralUtil.isElemInList(home.getAttribute("TYPE"), types) && isOnNode(home, node)
            && (minVersion == null || compareVersions(version, minVersion) >= 0))
          homes.put(resolve(oh, home.getAttribute("LOC")), version);
      }
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_PARSE_XML", new String[] {inventory}), e);
      return null;
    }
    m_logger.log(Level.CONFIG, "Homes on node " + node + " from version " + minVersion + ": " + homes);
    return homes;
  }

  private static boolean isOnNode(Element home, String node)
  {
    if (node == null)
      return true;
    String nodes = home.getAttribute("NODES");
    if (nodes.length() == 0)
      return node.length() == 0 || node.equalsIgnoreCase(ClusterUtil.getLocalNode());
    String[] list = GeneralUtil.convertStringToArray(nodes);
    return GeneralUtil.isElemInList(node, list, true);
  }

  /**
   * Compares two dotted versions field by field as numbers; a missing field counts as 0.
   */
  static int compareVersions(String v1, String v2)
  {
    String[] a = v1.split("\\.");
    String[] b = v2.split("\\.");
    for (int i = 0; i < Math.max(a.length, b.length); i++)
    {
      long x = i < a.length ? Long.parseLong(a[i]) : 0;
      long y = i < b.length ? Long.parseLong(b[i]) : 0;
      if (x != y)
        return x < y ? -1 : 1;
    }
    return 0;
  }

  /**
   * The inventory list named by oh's oraInst.loc, or null when there is none.
   */
  private static String getInventoryFile(String oh)
  {
    if (oh == null)
      return null;
    Properties loc = FileUtil.getProperties(oh + File.separator + "oraInst.loc", false);
    String dir = loc == null ? null : loc.getProperty("inventory_loc");
    if (dir == null || dir.length() == 0)
      return null;
    String file = resolve(oh, dir) + File.separator + "ContentsXML" + File.separator + "inventory.xml";
    return (new File(file)).isFile() ? file : null;
  }

  private static String resolve(String oh, String path)
  {
    File f = new File(path);
    if (!f.isAbsolute())
      f = new File(oh, path);
    return f.toPath().normalize().toString();
  }
}
