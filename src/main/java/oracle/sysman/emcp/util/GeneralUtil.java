package oracle.sysman.emcp.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emSDK.conf.Platform;

/**
 * SQL sessions and the small list, array and string helpers the steps share.
 */
public class GeneralUtil
{
  private static Logger m_logger = EMCALogManager.getLogger();

  // Live sessions of each thread, keyed by home, SID, user, role and password, so that a session
  // opened under one password never answers for another. Per thread, so that the finalizer of an
  // EMConfig collected during a run does not end that run's sessions.
  private static ThreadLocal s_engines = ThreadLocal.withInitial(HashMap::new);

  /**
   * Opens (or reuses) a session on the local instance sid of the home oh, as user with role.
   * Returns null when the login fails.
   */
  public static synchronized SQLEngine initSQLEngine(String oh, String sid, String user, String pwd, String role)
  {
    if (oh == null || sid == null || sid.length() == 0 || user == null)
      return null;
    String key = oh + "\n" + sid + "\n" + user.toUpperCase() + "\n" + (role == null ? "" : role.toUpperCase()) + "\n" + pwd;
    SQLEngine engine = (SQLEngine) ((Map) s_engines.get()).get(key);
    if (engine != null)
      return engine;
    try
    {
      engine = new SQLEngine(oh, sid, user, pwd, role);
    }
    catch (Exception e)
    {
      // A failed SYS login ends the run, so its ORA text is shown; other users' logins are mended
      // through SYS (DatabaseChecks.validateUserCredentials).
      m_logger.log("SYS".equalsIgnoreCase(user) ? Level.WARNING : Level.CONFIG, "Login as " + user + " to " + sid + " failed: " + e.getMessage());
      return null;
    }
    ((Map) s_engines.get()).put(key, engine);
    return engine;
  }

  public static SQLEngine initSQLEngine(String oh, String sid, String user, String pwd)
  {
    return initSQLEngine(oh, sid, user, pwd, "");
  }

  /**
   * Closes every open session of the calling thread.
   */
  public static synchronized void endSQLEngine()
  {
    for (Iterator it = ((Map) s_engines.get()).values().iterator(); it.hasNext();)
    {
      ((SQLEngine) it.next()).close();
    }
    ((Map) s_engines.get()).clear();
  }

  public static String convertArrayToString(Object[] array)
  {
    if (array == null)
      return null;
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < array.length; i++)
    {
      if (i > 0)
        buf.append(",");
      if (array[i] != null)
        buf.append(array[i]);
    }
    return buf.toString();
  }

  public static List convertArrayToList(Object[] array)
  {
    ArrayList list = new ArrayList();
    for (int i = 0; array != null && i < array.length; i++)
      list.add(array[i]);
    return list;
  }

  public static String[] convertListToArray(List list)
  {
    if (list == null)
      return new String[0];
    return (String[]) list.toArray(new String[list.size()]);
  }

  public static String[] convertStringToArray(String str)
  {
    ArrayList list = new ArrayList();
    String[] parts = str == null ? new String[0] : str.split(",");
    for (int i = 0; i < parts.length; i++)
    {
      if (parts[i].trim().length() != 0)
        list.add(parts[i].trim());
    }
    return convertListToArray(list);
  }

  public static int indexOfList(String str, Object[] array)
  {
    for (int i = 0; str != null && array != null && i < array.length; i++)
    {
      if (array[i] != null && sidCompare(str, array[i].toString()))
        return i;
    }
    return -1;
  }

  public static int indexOfList(String str, Object[] array, boolean ignoreCase)
  {
    if (!ignoreCase)
      return indexOfList(str, array);
    for (int i = 0; str != null && array != null && i < array.length; i++)
    {
      if (str.equalsIgnoreCase(String.valueOf(array[i])))
        return i;
    }
    return -1;
  }

  public static boolean isElemInList(String str, Object[] array)
  {
    return indexOfList(str, array) >= 0;
  }

  public static boolean isElemInList(String str, Object[] array, boolean ignoreCase)
  {
    return indexOfList(str, array, ignoreCase) >= 0;
  }

  /**
   * True when both name the same instance; instance names ignore case on Windows only.
   */
  public static boolean sidCompare(String sid1, String sid2)
  {
    if (sid1 == null || sid2 == null)
      return false;
    if (Platform.getCurPlatform() == 912)
      return sid1.equalsIgnoreCase(sid2);
    return sid1.equals(sid2);
  }

  public static boolean isANumber(String str)
  {
    if (str == null || str.length() == 0)
      return false;
    try
    {
      Integer.parseInt(str);
      return true;
    }
    catch (NumberFormatException e)
    {
      return false;
    }
  }

  /**
   * The names in their first order, each once (ignoring case).
   */
  public static String[] removeDuplicates(String[] array)
  {
    if (array == null)
      return null;
    ArrayList list = new ArrayList();
    for (int i = 0; i < array.length; i++)
    {
      if (!isElemInList(array[i], list.toArray(), true))
        list.add(array[i]);
    }
    return convertListToArray(list);
  }

  /**
   * The list without node (ignoring case); null keeps the caller's full list.
   */
  public static String[] removeNodeFromList(String[] array, String node)
  {
    if (array == null || array.length == 0 || node == null)
      return null;
    ArrayList list = new ArrayList();
    for (int i = 0; i < array.length; i++)
    {
      if (!node.equalsIgnoreCase(array[i]))
        list.add(array[i]);
    }
    return convertListToArray(list);
  }

  /**
   * text with each key of map replaced by its value, when text holds marker.
   */
  public static String replaceMarkers(String text, Map map, String marker)
  {
    if (text == null || map == null || marker == null || text.indexOf(marker) < 0)
      return text;
    for (Iterator it = map.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry entry = (Map.Entry) it.next();
      text = text.replace(entry.getKey().toString(), String.valueOf(entry.getValue()));
    }
    return text;
  }

  /**
   * The connect descriptor of one listener address, by service name (or SID when there is none).
   */
  public static String getConnectDesc(String host, String port, String service, String sid)
  {
    String connectData = (service != null && service.length() != 0) ? "(SERVICE_NAME=" + service + ")" : "(SID=" + sid + ")";
    return "(DESCRIPTION=(ADDRESS_LIST=(ADDRESS=(PROTOCOL=TCP)(HOST=" + host + ")(PORT=" + port + ")))(CONNECT_DATA=" + connectData + "))";
  }
}
