package oracle.sysman.emcp.util;

// SKELETON: to be filled in.
public class MergeUtil
{
  public static boolean mergeFiles(String src, String dest, String kind, String rulesFile, String out) { return false; }
}
