package oracle.sysman.emcp.exception;

/**
 * A file operation of FileUtil failed.
 */
public class FileUtilException extends Exception
{
  public FileUtilException(String msg)
  {
    super(msg);
  }

  public FileUtilException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
