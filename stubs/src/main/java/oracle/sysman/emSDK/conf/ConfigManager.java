// Stands in for the agent SDK's console configuration manager: reads emoms.properties with the repository password in clear, and sets that password.
package oracle.sysman.emSDK.conf;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The console's repository password in emoms.properties: emdRepPwd, stored in clear with
 * emdRepPwdEncrypted=FALSE.
 */
public class ConfigManager
{
  private static final String PWD = "oracle.sysman.eml.mntr.emdRepPwd";
  private static final String PWD_ENCRYPTED = "oracle.sysman.eml.mntr.emdRepPwdEncrypted";

  /**
   * The properties of propsFile (empty when it cannot be read), with emdRepPwd in clear.
   */
  public static Properties processProperties(String propsFile, Object unused)
  {
    Properties props = new Properties();
    try (FileInputStream in = new FileInputStream(propsFile))
    {
      props.load(in);
    }
    catch (Exception e)
    {
      // a missing file gives no properties
    }
    return props;
  }

  /**
   * Writes password in clear, with emdRepPwdEncrypted=FALSE, into
   * <emHome>/sysman/config/emoms.properties (the keys are added when missing).
   */
  public static void setEmConsolePwd(String emHome, String password)
  {
    File file = new File(emHome, "sysman/config/emoms.properties");
    try
    {
      List lines = file.isFile() ? Files.readAllLines(file.toPath()) : new ArrayList();
      set(lines, PWD, password == null ? "" : password);
      set(lines, PWD_ENCRYPTED, "FALSE");
      Files.write(file.toPath(), lines);
    }
    catch (Exception e)
    {
      // the caller ignores the result
    }
  }

  private static void set(List lines, String key, String value)
  {
    String line = key + "=" + value.replace("\\", "\\\\");
    for (int i = 0; i < lines.size(); i++)
    {
      String l = ((String) lines.get(i)).trim();
      if (l.startsWith(key) && l.substring(key.length()).trim().startsWith("="))
      {
        lines.set(i, line);
        return;
      }
    }
    lines.add(line);
  }
}
