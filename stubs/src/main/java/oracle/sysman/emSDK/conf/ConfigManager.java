package oracle.sysman.emSDK.conf;

import java.util.Properties;

// SKELETON
public class ConfigManager
{
  public static Properties processProperties(String propsFile, Object unused) { return new Properties(); }
  public static void setEmConsolePwd(String emHome, String pwd) {}
}
