// Stands in for the database's SQL session: the error of a failed login or statement.
package oracle.sysman.assistants.util.sqlEngine;

/**
 * A failed login or statement; the message is the database's error text (ORA-style for logins).
 */
public class SQLFatalErrorException extends Exception
{
  public SQLFatalErrorException(String msg)
  {
    super(msg);
  }
}
