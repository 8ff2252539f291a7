package oracle.sysman.emSDK.conf;

import oracle.sysman.emSDK.emd.dtd.TargetInstance;

// SKELETON
public class TargetInstaller
{
  public static TargetInstance[] listTargets(String type, String emHome, boolean flag) throws Exception { return null; }
  public static TargetInstance[] listTargets(String type, String emHome) throws Exception { return null; }
  public static void addTarget(TargetInstance t) throws Exception {}
  public static void modifyTarget(TargetInstance t) throws Exception {}
  public static void deleteTarget(String type, String name) throws Exception {}
}
