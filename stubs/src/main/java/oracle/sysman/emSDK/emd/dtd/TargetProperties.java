// Stands in for the agent SDK's target property set: named values, some marked to be stored encrypted.
package oracle.sysman.emSDK.emd.dtd;

import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * The properties of one target, in the order they were set. Values are held in clear; a value
 * set with encrypt=true is only marked, and the writer of targets.xml stores it obfuscated.
 */
public class TargetProperties
{
  private LinkedHashMap m_values = new LinkedHashMap();
  private HashSet m_encrypted = new HashSet();

  public TargetProperties()
  {
  }

  /**
   * Sets (or overwrites) a plain value; a null value removes the property.
   */
  public void setValue(String name, String value)
  {
    setValue(name, value, false);
  }

  /**
   * Sets (or overwrites) a value, to be stored encrypted when encrypt is true; null removes it.
   */
  public void setValue(String name, String value, boolean encrypt)
  {
    m_encrypted.remove(name);
    if (value == null)
    {
      m_values.remove(name);
      return;
    }
    m_values.put(name, value);
    if (encrypt)
      m_encrypted.add(name);
  }

  /**
   * The value in clear, or null when the property is not set.
   */
  public String getValue(String name)
  {
    return (String) m_values.get(name);
  }

  /**
   * The names of the set properties, in the order they were first set.
   */
  public String[] getNames()
  {
    return (String[]) m_values.keySet().toArray(new String[0]);
  }

  /**
   * True when the property is to be stored encrypted.
   */
  public boolean isEncrypted(String name)
  {
    return m_encrypted.contains(name);
  }
}
