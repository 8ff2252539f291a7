package oracle.sysman.emcp.util;

import java.util.HashMap;
import java.util.Map;

import oracle.sysman.emcp.exception.PortManagerException;

// SKELETON: to be filled in.
public class PortManager
{
  public PortManager() {}
  public String findUsedPortsFromXML(String xmlFile, String element, String attr) { return null; }
  public String getAgentPort(String emdPropsFile) { return null; }
  public Map getConfiguredPorts(String oh, String host, String node, String sid, Map defaults, String portsFile) throws PortManagerException { return new HashMap(); }
  public Map getFreePorts(String oh, String host, String node, String sid, Map defaults, String portsFile, String[] nodes) throws PortManagerException { return new HashMap(); }
  public boolean isPortValid(String port) { return false; }
  public Map loadPortsFileInMapIfReqd(String portsFile, Map map) { return map; }
}
