package oracle.sysman.emcp.exception;

/**
 * No valid set of ports could be found or read.
 */
public class PortManagerException extends Exception
{
  public PortManagerException(String msg)
  {
    super(msg);
  }
}
