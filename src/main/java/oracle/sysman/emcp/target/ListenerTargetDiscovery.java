package oracle.sysman.emcp.target;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.sysman.emcp.ParamsManager;
import oracle.sysman.emcp.util.EMCALogManager;

/**
 * Finds the listeners of a listener home: each top-level entry of its listener.ora that has a
 * TCP address, e.g. {@code LISTENER = (DESCRIPTION_LIST = (DESCRIPTION = (ADDRESS = (PROTOCOL =
 * TCP)(HOST = h)(PORT = 1521))))}.
 */
public class ListenerTargetDiscovery extends TargetDiscovery
{
  private static Logger m_logger = EMCALogManager.getLogger();

  // One (ADDRESS = (K = V)(K = V)...) with the blanks already removed
  private static final Pattern ADDRESS = Pattern.compile("\\(ADDRESS=((?:\\([^()]*\\))+)\\)", Pattern.CASE_INSENSITIVE);
  private static final Pattern PAIR = Pattern.compile("\\(([^()=]+)=([^()]*)\\)");

  /**
   * One listener: its name, host, TCP port and home, and its target name.
   */
  public static class ListenerTarget
  {
    private String m_targetName;
    private String m_listenerName;
    private String m_machineName;
    private String m_port;
    private String m_oracleHome;

    public ListenerTarget(String targetName, String listenerName, String machineName, String port, String oracleHome)
    {
      m_targetName = targetName;
      m_listenerName = listenerName;
      m_machineName = machineName;
      m_port = port;
      m_oracleHome = oracleHome;
    }

    /**
     * A listener whose target is named listenerName_machineName.
     */
    public ListenerTarget(String listenerName, String machineName, String port, String oracleHome)
    {
      this(listenerName + "_" + machineName, listenerName, machineName, port, oracleHome);
    }

    public String getListenerName() { return m_listenerName; }
    public String getListenerPort() { return m_port; }
    public String getOracleHome() { return m_oracleHome; }
    public String getMachineName() { return m_machineName; }
    public String getTargetName() { return m_targetName; }
  }

  /**
   * The listeners of oraDir/listener.ora, in file order, with oracleHome as their home. The
   * machine is the address's HOST (the local host when it has none). Empty when the file is
   * missing or unreadable.
   */
  public static ListenerTarget[] getListeners(String oracleHome, String oraDir)
  {
    File file = new File(oraDir, "listener.ora");
    String text;
    try
    {
      text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
    catch (Exception e)
    {
      m_logger.log(Level.CONFIG, "Cannot read " + file + ": " + e.getMessage());
      return new ListenerTarget[0];
    }
    ArrayList found = new ArrayList();
    text = text.replaceAll("#[^\n]*", "");
    int depth = 0;
    int start = 0;
    String name = null;
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (depth == 0 && c == '=')
      {
        // The entry's name is the last word before its '='
        String[] words = text.substring(start, i).trim().split("\\s+");
        name = words[words.length - 1];
      }
      else if (c == '(' && depth++ == 0)
        start = i;
      else if (c == ')' && depth > 0 && --depth == 0)
      {
        ListenerTarget lsnr = toListener(name, text.substring(start, i + 1), oracleHome);
        if (lsnr != null)
          found.add(lsnr);
        start = i + 1;
        name = null;
      }
    }
    m_logger.log(Level.CONFIG, found.size() + " listener(s) found in " + file);
    return (ListenerTarget[]) found.toArray(new ListenerTarget[found.size()]);
  }

  // The listener of one entry: its first TCP address with a port; null when it has none.
  private static ListenerTarget toListener(String name, String body, String oracleHome)
  {
    if (name == null || name.length() == 0)
      return null;
    Matcher address = ADDRESS.matcher(body.replaceAll("\\s", ""));
    while (address.find())
    {
      String protocol = null;
      String host = null;
      String port = null;
      Matcher pair = PAIR.matcher(address.group(1));
      while (pair.find())
      {
        String key = pair.group(1).toUpperCase();
        if (key.equals("PROTOCOL"))
          protocol = pair.group(2);
        else if (key.equals("HOST"))
          host = pair.group(2);
        else if (key.equals("PORT"))
          port = pair.group(2);
      }
      if ("TCP".equalsIgnoreCase(protocol) && port != null)
        return new ListenerTarget(name, (host == null || host.length() == 0) ? ParamsManager.getLocalHost() : host, port, oracleHome);
    }
    return null;
  }
}
