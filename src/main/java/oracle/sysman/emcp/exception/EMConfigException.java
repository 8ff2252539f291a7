package oracle.sysman.emcp.exception;

/**
 * The error, or the warning, that a configuration step hands back to EMConfig.perform.
 * A warning still lets the configuration count as done.
 */
public class EMConfigException extends Exception
{
  private boolean m_isWarning = false;

  public EMConfigException(String msg)
  {
    super(msg);
  }

  public EMConfigException(String msg, boolean isWarning)
  {
    super(msg);
    m_isWarning = isWarning;
  }

  public boolean isWarning()
  {
    return m_isWarning;
  }

  public String getWarningMessage()
  {
    return getMessage();
  }
}
