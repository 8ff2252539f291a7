package oracle.sysman.assistants.util.sqlEngine;

// SKELETON
public class SQLEngine
{
  public SQLEngine(String oracleHome, String sid, String user, String password, String role) throws SQLFatalErrorException {}
  public String[] executeQuery(String sql) throws SQLFatalErrorException, InterruptedException { return new String[0]; }
  public void executeSql(String sql) throws SQLFatalErrorException {}
  public void close() {}
}
