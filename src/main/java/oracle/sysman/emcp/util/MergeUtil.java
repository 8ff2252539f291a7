package oracle.sysman.emcp.util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.emcp.resource.ResourceBundleManager;

/**
 * Carries the values of an older properties file over into its new version.
 */
public class MergeUtil
{
  private static Logger m_logger = EMCALogManager.getLogger();

  /**
   * Sets in out, the new file (callers pass dest itself), the values src has for the keys that the
   * rules file lists for kind (a line "kind=key1,key2"); keys missing there are added. Without a
   * rules file the new file's own values stay. False when src or dest cannot be read or out cannot
   * be written.
   */
  public static boolean mergeFiles(String src, String dest, String kind, String rulesFile, String out)
  {
    Properties srcProps = FileUtil.getProperties(src, false);
    if (srcProps == null || !(new File(dest)).isFile())
    {
      m_logger.log(Level.CONFIG, ResourceBundleManager.getString("ERROR_READ_FILE", new String[] {srcProps == null ? src : dest}));
      return false;
    }
    Properties rules = (new File(rulesFile)).isFile() ? FileUtil.getProperties(rulesFile) : null;
    if (rules == null)
      m_logger.log(Level.WARNING, ResourceBundleManager.getString("EMCA_PROP_FILE_NOT_FOUND", new String[] {rulesFile}));
    String[] names = GeneralUtil.convertStringToArray(rules == null ? null : rules.getProperty(kind));
    Map values = new HashMap();
    for (int i = 0; i < names.length; i++)
      if (srcProps.getProperty(names[i], "").length() != 0)
        values.put(names[i], srcProps.getProperty(names[i]));
    m_logger.log(Level.CONFIG, "Merging into " + out + " from " + src + ": " + values);
    return values.size() == 0 || FileUtil.setProperties(out, values, true, "#");
  }
}
