package oracle.sysman.emcp.resource;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up the texts of EMCAResourceBundle. A missing bundle or key gives the key itself.
 */
public class ResourceBundleManager
{
  /**
   * The text as it stands in the bundle. It is not run through MessageFormat, so placeholders
   * and quotes are kept.
   */
  public static String getString(String key)
  {
    ResourceBundle rb = EMCAResourceBundle.getResBundle();
    if (rb == null || key == null)
      return key;
    try
    {
      return rb.getString(key);
    }
    catch (MissingResourceException e)
    {
      return key;
    }
  }

  /**
   * The text with its placeholders filled in from args.
   */
  public static String getString(String key, Object[] args)
  {
    String text = getString(key);
    if (text == null || args == null || args.length == 0)
      return text;
    try
    {
      return MessageFormat.format(text, args);
    }
    catch (IllegalArgumentException e)
    {
      return text;
    }
  }
}
