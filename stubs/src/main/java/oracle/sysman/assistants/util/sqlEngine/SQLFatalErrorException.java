package oracle.sysman.assistants.util.sqlEngine;

// SKELETON
public class SQLFatalErrorException extends Exception
{
  public SQLFatalErrorException(String msg) { super(msg); }
}
