package oracle.sysman.emcp.exception;

/**
 * The database cannot be reached. Unchecked: DatabaseChecks rethrows it from methods that
 * declare nothing.
 */
public class DatabaseUnavailableException extends RuntimeException
{
  public DatabaseUnavailableException(String msg)
  {
    super(msg);
  }
}
