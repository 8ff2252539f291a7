package oracle.sysman.emcp.util;

import java.util.HashMap;
import java.util.List;

// SKELETON: to be filled in.
public class OUIInventoryUtil
{
  public static void initOUISession() {}
  public static List getAllAgentHomeLoc(String oh, String minVersion) { return null; }
  public static List getAllAgentHomeLocCluster(String oh, String node, String minVersion) { return null; }
  public static HashMap getAllCentralAgentHomeLoc(String oh, String minVersion) { return null; }
}
