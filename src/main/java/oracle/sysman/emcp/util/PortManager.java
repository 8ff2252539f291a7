package oracle.sysman.emcp.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import oracle.sysman.emcp.IEMCAConstants;
import oracle.sysman.emcp.ParamsManager;
import oracle.sysman.emcp.exception.PortManagerException;
import oracle.sysman.emcp.resource.ResourceBundleManager;

/**
 * Reads the ports a console already uses and hands out ports for a new one: the HTTP, agent, RMI
 * and JMS port of a SID. One instance never hands out the same port twice.
 */
public class PortManager
{
  private static Logger m_logger = EMCALogManager.getLogger();

  // The port kinds, and for each the ranges searched for a free port (first, last, first, last..)
  private static final String[] KEYS = {"DBCONTROL_HTTP_PORT", "AGENT_PORT", "RMI_PORT", "JMS_PORT"};
  private static final int[][] RANGES = {{5500, 5519}, {3938, 3938, 1830, 1849}, {5520, 5539}, {5540, 5559}};

  // EMD_URL is http[s]://host:port/emd/main
  private static final Pattern EMD_URL_PORT = Pattern.compile("^https?://[^/]*:(\\d+)(/.*)?$");

  // Ports this instance has handed out
  private Set m_given = new HashSet();

  public PortManager()
  {
  }

  /**
   * True iff port is a whole number from 1 to 65535.
   */
  public boolean isPortValid(String port)
  {
    try
    {
      int p = Integer.parseInt(port);
      return p > 0 && p <= 65535;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  /**
   * The value of attribute attr of the first element named element in xmlFile; null when the file
   * cannot be read or has no such element or attribute.
   */
  public String findUsedPortsFromXML(String xmlFile, String element, String attr)
  {
    if (xmlFile == null || !(new File(xmlFile)).isFile())
      return null;
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      NodeList nl = dbf.newDocumentBuilder().parse(new File(xmlFile)).getElementsByTagName(element);
      if (nl.getLength() == 0 || !((Element) nl.item(0)).hasAttribute(attr))
        return null;
      return ((Element) nl.item(0)).getAttribute(attr);
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_PARSE_XML", new String[] {xmlFile}), e);
      return null;
    }
  }

  /**
   * The agent port: the port of EMD_URL in the given emd.properties, or null.
   */
  public String getAgentPort(String emdPropsFile)
  {
    if (emdPropsFile == null || !(new File(emdPropsFile)).isFile())
      return null;
    Properties props = FileUtil.getProperties(emdPropsFile, false);
    String url = props == null ? null : props.getProperty("EMD_URL");
    if (url == null)
      return null;
    Matcher m = EMD_URL_PORT.matcher(url.trim());
    return m.matches() ? m.group(1) : null;
  }

  /**
   * The ports of the existing console of sid: read from its OC4J dir and state dir, then
   * overridden by the ports file's entries and, over those, by the valid entries of defaults.
   */
  public Map getConfiguredPorts(String oh, String host, String node, String sid, Map defaults, String portsFile)
    throws PortManagerException
  {
    Map map = new HashMap();
    String[] files = consoleFiles(oh, host, node, sid);
    String[] read = readPorts(files);
    for (int i = 0; i < KEYS.length; i++)
      if (read[i] != null)
        map.put(KEYS[i], read[i]);
    map.putAll(readPortsFile(portsFile, sid));
    map.putAll(validPorts(defaults));
    for (int i = 0; i < KEYS.length; i++)
      if (!map.containsKey(KEYS[i]))
        throw new PortManagerException(ResourceBundleManager.getString("ERROR_READ_FILE", new String[] {files[i]}));
    return map;
  }

  /**
   * The four ports for sid. Each is the valid one in defaults, else the ports file's, else the
   * first free one of its range. A port is taken when this instance gave it out already, when
   * another console in oh uses it, or when it is open on this machine and not one of sid's own
   * ports (a running console of sid keeps its ports until it is stopped).
   */
  public Map getFreePorts(String oh, String host, String node, String sid, Map defaults, String portsFile, String[] nodes)
    throws PortManagerException
  {
    Set own = new HashSet(valuesOf(readPorts(consoleFiles(oh, host, node, sid))));
    Set others = usedByOtherConsoles(oh, host, node, sid, nodes);
    Map given = readPortsFile(portsFile, sid);
    given.putAll(validPorts(defaults));
    m_logger.log(Level.CONFIG, "Ports of SID " + sid + ": own " + own + ", other consoles " + others + ", given " + given);

    Map map = new HashMap();
    List inUse = new ArrayList();
    List failed = new ArrayList();
    for (int i = 0; i < KEYS.length; i++)
    {
      String port = (String) given.get(KEYS[i]);
      if (port != null)
      {
        if (isTaken(port, own, others))
          inUse.add(port);
      }
      else
      {
        for (int r = 0; port == null && r < RANGES[i].length; r += 2)
          for (int p = RANGES[i][r]; port == null && p <= RANGES[i][r + 1]; p++)
            if (!isTaken(String.valueOf(p), own, others))
              port = String.valueOf(p);
        if (port == null)
          failed.add(ResourceBundleManager.getString(KEYS[i]));
      }
      if (port != null)
      {
        map.put(KEYS[i], port);
        m_given.add(port);
      }
    }
    if (inUse.size() == 1)
      throw new PortManagerException(ResourceBundleManager.getString("PORT_IN_USE", new String[] {(String) inUse.get(0)}));
    if (inUse.size() > 1)
      throw new PortManagerException(ResourceBundleManager.getString("PORTS_STILL_IN_USE", new String[] {GeneralUtil.convertArrayToString(inUse.toArray())}));
    if (failed.size() > 0)
      throw new PortManagerException(ResourceBundleManager.getString("ERROR_GETTING_FREE_PORTS", new String[] {GeneralUtil.convertArrayToString(failed.toArray())}));
    return map;
  }

  /**
   * Adds the ports file's entries for the local SID to map where map has no value yet, and
   * returns map (a new one when map is null).
   */
  public Map loadPortsFileInMapIfReqd(String portsFile, Map map)
  {
    if (map == null)
      map = new HashMap();
    Map fromFile = readPortsFile(portsFile, ParamsManager.getLocalSID(ParamsManager.getFlag("-cluster")));
    for (int i = 0; i < KEYS.length; i++)
      if (fromFile.containsKey(KEYS[i]) && !map.containsKey(KEYS[i]))
        map.put(KEYS[i], fromFile.get(KEYS[i]));
    return map;
  }

  /**
   * The four files holding the ports of a console, in the order of KEYS.
   */
  private String[] consoleFiles(String oh, String host, String node, String sid)
  {
    String oc4j = FileUtil.getOC4JDir(oh, host, node, sid) + File.separator;
    return new String[] {
      oc4j + IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH,
      FileUtil.getStateDir(oh, host, node, sid) + File.separator + IEMCAConstants.EMD_PROPS,
      oc4j + IEMCAConstants.RMI_XML_RELATIVE_PATH,
      oc4j + IEMCAConstants.JMS_XML_RELATIVE_PATH};
  }

  /**
   * The ports in the files given by consoleFiles, in the order of KEYS; null where unreadable.
   */
  private String[] readPorts(String[] files)
  {
    return new String[] {
      findUsedPortsFromXML(files[0], "web-site", "port"),
      getAgentPort(files[1]),
      findUsedPortsFromXML(files[2], "rmi-server", "port"),
      findUsedPortsFromXML(files[3], "jms-server", "port")};
  }

  /**
   * The ports used by the other consoles of oh: their OC4J dirs' XML files and their state dirs'
   * agent ports. In a cluster (nodes given) the copies of the consoles of the database's instances
   * on other nodes do not count: they share the ports of node's instance.
   */
  private Set usedByOtherConsoles(String oh, String host, String node, String sid, String[] nodes)
  {
    Set used = new HashSet();
    File ownOc4j = new File(FileUtil.getOC4JDir(oh, host, node, sid));
    File ownState = new File(FileUtil.getStateDir(oh, host, node, sid));
    Set skip = new HashSet(List.of(ownOc4j, ownState));
    String[] dbNodes = nodes == null ? new String[0] : ParamsManager.getDBNodeList();
    String[] dbSids = ParamsManager.getDBSIDList();
    for (int i = 0; i < dbNodes.length; i++)
      if (!dbNodes[i].equalsIgnoreCase(node))
      {
        String dbHost = ClusterUtil.getHostName(dbNodes[i]);
        skip.add(new File(FileUtil.getOC4JDir(oh, dbHost, dbNodes[i], dbSids[i])));
        skip.add(new File(FileUtil.getStateDir(oh, dbHost, dbNodes[i], dbSids[i])));
      }
    File[] dirs = ownOc4j.getParentFile().listFiles();
    for (int i = 0; dirs != null && i < dirs.length; i++)
      if (dirs[i].getName().startsWith("OC4J_DBConsole_") && !skip.contains(dirs[i]))
      {
        String[] ports = readPorts(new String[] {
          dirs[i] + File.separator + IEMCAConstants.HTTP_WEB_SITE_XML_RELATIVE_PATH, null,
          dirs[i] + File.separator + IEMCAConstants.RMI_XML_RELATIVE_PATH,
          dirs[i] + File.separator + IEMCAConstants.JMS_XML_RELATIVE_PATH});
        used.addAll(valuesOf(ports));
      }
    dirs = (new File(oh)).listFiles();
    for (int i = 0; dirs != null && i < dirs.length; i++)
      if (dirs[i].isDirectory() && !skip.contains(dirs[i]))
        used.addAll(valuesOf(new String[] {getAgentPort(dirs[i] + File.separator + IEMCAConstants.EMD_PROPS)}));
    return used;
  }

  private boolean isTaken(String port, Set own, Set others)
  {
    return m_given.contains(port) || others.contains(port) || (!own.contains(port) && isOpen(Integer.parseInt(port)));
  }

  /**
   * True when something on this machine listens on port already.
   */
  private static boolean isOpen(int port)
  {
    try (ServerSocket ss = new ServerSocket(port))
    {
      return false;
    }
    catch (IOException e)
    {
      return true;
    }
  }

  private static List valuesOf(String[] ports)
  {
    List list = new ArrayList();
    for (int i = 0; i < ports.length; i++)
      if (ports[i] != null)
        list.add(ports[i]);
    return list;
  }

  /**
   * The valid ports of map under the four keys.
   */
  private Map validPorts(Map map)
  {
    Map valid = new HashMap();
    for (int i = 0; map != null && i < KEYS.length; i++)
      if (isPortValid((String) map.get(KEYS[i])))
        valid.put(KEYS[i], map.get(KEYS[i]));
    return valid;
  }

  /**
   * The HTTP and agent ports the ports file names for sid, under "DBCONTROL_HTTP_PORT" and
   * "AGENT_PORT". The file (default ORACLE_HOME/install/staticports.ini) holds
   * "label = port" lines, the labels being the bundle texts EM_HTTP_PORT and EM_AGENT_PORT with
   * the SID filled in; a null sid takes any SID. A missing file gives an empty map.
   */
  private Map readPortsFile(String portsFile, String sid)
  {
    Map map = new HashMap();
    if (portsFile == null || portsFile.length() == 0)
      portsFile = ParamsManager.getParam("ORACLE_HOME") + File.separator + "install" + File.separator + "staticports.ini";
    if (!(new File(portsFile)).isFile())
      return map;
    String[] labels = {"EM_HTTP_PORT", "EM_AGENT_PORT"};
    try (BufferedReader br = new BufferedReader(new FileReader(portsFile)))
    {
      String line;
      while ((line = br.readLine()) != null)
      {
        int eq = line.indexOf('=');
        if (eq < 0 || line.trim().startsWith("#"))
          continue;
        String name = line.substring(0, eq).trim();
        String port = line.substring(eq + 1).trim();
        for (int i = 0; i < labels.length; i++)
          if (labelMatches(name, labels[i], sid) && isPortValid(port) && !map.containsKey(KEYS[i]))
            map.put(KEYS[i], port);
      }
    }
    catch (IOException e)
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_READ_FILE", new String[] {portsFile}), e);
    }
    m_logger.log(Level.CONFIG, "Ports from " + portsFile + " for SID " + sid + ": " + map);
    return map;
  }

  /**
   * True when name is the bundle text labelKey for sid; any SID when sid is null.
   */
  private static boolean labelMatches(String name, String labelKey, String sid)
  {
    if (sid != null)
      return name.equalsIgnoreCase(ResourceBundleManager.getString(labelKey, new String[] {sid}));
    String[] parts = ResourceBundleManager.getString(labelKey).split("\\{0\\}", -1);
    return parts.length == 2 && name.startsWith(parts[0]) && name.endsWith(parts[1]);
  }
}
