package oracle.sysman.emSDK.conf;

// SKELETON
public class Platform
{
  public static int getCurPlatform() { return 0; }
}
