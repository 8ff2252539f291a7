// Stands in for the agent SDK's platform lookup: the id of the platform this JVM runs on.
package oracle.sysman.emSDK.conf;

/**
 * The current platform's id; 912 is Windows.
 */
public class Platform
{
  /**
   * 912 on Windows, 0 elsewhere.
   */
  public static int getCurPlatform()
  {
    return System.getProperty("os.name", "").startsWith("Windows") ? 912 : 0;
  }
}
