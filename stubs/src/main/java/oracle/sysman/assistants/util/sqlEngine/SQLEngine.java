// Stands in for the database's SQL session: runs the SQL for real on the H2 database <home>/dbs/<SID>.
package oracle.sysman.assistants.util.sqlEngine;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A session of one user on the instance SID of a home. The database is the H2 file
 * <home>/dbs/<SID> (MODE=Oracle), made on first use from the SQL file <home>/dbs/<SID>.sql.
 * Users, passwords and account status are the rows of sys.dba_users; a user's schema is the H2
 * schema of that name, owned (like the user's other schemas) by the H2 user of that name, which
 * only owns schemas (every session is the H2 user SYS).
 * Takes the SQL*Plus-style text callers send: a trailing ';', "execute proc(args)",
 * create user / alter user / drop user.
 */
public class SQLEngine
{
  private static final String NAME = "(\"(?:[^\"]|\"\")+\"|[A-Za-z][\\w$#]*)";
  private static final int CI = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
  private static final Pattern EXECUTE = Pattern.compile("exec(?:ute)?\\s+(.*)", CI);
  // a password may also be a ? bound to the first value
  private static final String PASSWORD = "(\\?|\"(?:[^\"]|\"\")+\"|[A-Za-z][\\w$#]*)";
  private static final Pattern CREATE_USER = Pattern.compile("create\\s+user\\s+" + NAME
      + "\\s+identified\\s+by\\s+" + PASSWORD, CI);
  private static final Pattern ALTER_USER = Pattern.compile("alter\\s+user\\s+" + NAME
      + "\\s*(?:identified\\s+by\\s+" + PASSWORD + "\\s*)?(account\\s+unlock)?", CI);
  private static final Pattern DROP_USER = Pattern.compile("drop\\s+user\\s+" + NAME
      + "(\\s+cascade)?", CI);

  private Connection m_conn;

  /**
   * Logs user in with password; role SYSDBA is for SYS only, and SYS must use it.
   * Fails like the database: unknown instance, bad password, locked or expired account.
   */
  public SQLEngine(String oracleHome, String sid, String user, String password, String role)
      throws SQLFatalErrorException
  {
    m_conn = open(new File(new File(oracleHome, "dbs"), sid));
    String name = user.toUpperCase();
    boolean sysdba = "SYSDBA".equalsIgnoreCase(role);
    try
    {
      PreparedStatement ps = m_conn.prepareStatement(
          "select password, account_status from sys.dba_users where username = ?");
      ps.setString(1, name);
      ResultSet rs = ps.executeQuery();
      boolean found = rs.next();
      String stored = found ? rs.getString(1) : null;
      String status = found ? rs.getString(2) : null;
      ps.close();
      if (stored == null || !stored.equals(password))
        fail("ORA-01017: invalid username/password; logon denied");
      if (sysdba && !name.equals("SYS"))
        fail("ORA-01031: insufficient privileges");
      if (!sysdba && name.equals("SYS"))
        fail("ORA-28009: connection as SYS should be as SYSDBA or SYSOPER");
      if (status.indexOf("LOCKED") >= 0)
        fail("ORA-28000: the account is locked");
      if (status.indexOf("EXPIRED") >= 0)
        fail("ORA-28001: the password has expired");
      Statement st = m_conn.createStatement();
      st.execute("set schema " + quote(name));
      st.execute("set schema_search_path " + quote(name) + ", SYS");
      st.close();
    }
    catch (SQLException e)
    {
      fail(e.getMessage());
    }
  }

  /**
   * Connects to the H2 file db, creating it from db.sql when it does not exist yet.
   */
  private static synchronized Connection open(File db) throws SQLFatalErrorException
  {
    File data = new File(db.getPath() + ".mv.db");
    File script = new File(db.getPath() + ".sql");
    boolean fresh = !data.exists();
    if (fresh && !script.exists())
      throw new SQLFatalErrorException("ORA-01034: database not available");
    Connection conn = null;
    try
    {
      conn = DriverManager.getConnection("jdbc:h2:file:" + db.getAbsolutePath()
          + ";MODE=Oracle;NON_KEYWORDS=VALUE", "SYS", "");
      if (fresh)
      {
        PreparedStatement ps = conn.prepareStatement("runscript from ?");
        ps.setString(1, script.getAbsolutePath());
        ps.execute();
        ps.close();
      }
      return conn;
    }
    catch (SQLException e)
    {
      closeQuietly(conn);
      if (fresh)
        data.delete();
      throw new SQLFatalErrorException(e.getMessage());
    }
  }

  private void fail(String message) throws SQLFatalErrorException
  {
    close();
    throw new SQLFatalErrorException(message);
  }

  /**
   * Runs a query; one String per row: the first column, trimmed, SQL NULL as "".
   */
  public String[] executeQuery(String sql) throws SQLFatalErrorException, InterruptedException
  {
    ArrayList rows = new ArrayList();
    try
    {
      Statement st = m_conn.createStatement();
      ResultSet rs = st.executeQuery(strip(sql));
      while (rs.next())
      {
        String value = rs.getString(1);
        rows.add(value == null ? "" : value.trim());
      }
      st.close();
    }
    catch (SQLException e)
    {
      throw new SQLFatalErrorException(e.getMessage());
    }
    return (String[]) rows.toArray(new String[rows.size()]);
  }

  /**
   * Runs a statement, an "execute proc(args)" call, or create / alter / drop user.
   */
  public void executeSql(String sql) throws SQLFatalErrorException
  {
    executeSql(sql, null);
  }

  /**
   * executeSql(sql) with the ? of sql bound to values in order.
   */
  public void executeSql(String sql, String[] values) throws SQLFatalErrorException
  {
    String text = strip(sql);
    Matcher m;
    try
    {
      if ((m = EXECUTE.matcher(text)).matches())
        run("call " + m.group(1), values);
      else if ((m = CREATE_USER.matcher(text)).matches())
        createUser(name(m.group(1)), password(m.group(2), values));
      else if ((m = ALTER_USER.matcher(text)).matches())
        alterUser(name(m.group(1)), password(m.group(2), values), m.group(3) != null);
      else if ((m = DROP_USER.matcher(text)).matches())
        dropUser(name(m.group(1)), m.group(2) != null);
      else
        run(text, values);
    }
    catch (SQLException e)
    {
      throw new SQLFatalErrorException(e.getMessage());
    }
  }

  /**
   * Ends the session.
   */
  public void close()
  {
    closeQuietly(m_conn);
  }

  private void createUser(String name, String password) throws SQLException, SQLFatalErrorException
  {
    if (status(name) != null)
      throw new SQLFatalErrorException("ORA-01920: user name '" + name
          + "' conflicts with another user or role name");
    run("insert into sys.dba_users (user_id, username, password, account_status) "
        + "select coalesce(max(user_id), 0) + 1, ?, ?, 'OPEN' from sys.dba_users",
        new String[] { name, password });
    run("create user " + quote(name) + " password ''", null);
    run("create schema " + quote(name) + " authorization " + quote(name), null);
  }

  /**
   * Sets the password (ends EXPIRED) and/or unlocks the account (ends LOCKED).
   */
  private void alterUser(String name, String password, boolean unlock)
      throws SQLException, SQLFatalErrorException
  {
    if (password == null && !unlock)
      throw new SQLFatalErrorException("ORA-00922: missing or invalid option");
    String status = existing(name);
    boolean expired = password == null && status.indexOf("EXPIRED") >= 0;
    boolean locked = !unlock && status.indexOf("LOCKED") >= 0;
    status = expired ? (locked ? "EXPIRED & LOCKED" : "EXPIRED") : (locked ? "LOCKED" : "OPEN");
    run("update sys.dba_users set password = coalesce(?, password), account_status = ? "
        + "where username = ?", new String[] { password, status, name });
  }

  /**
   * Removes the user row and the schemas the user owns (their objects too with cascade).
   */
  private void dropUser(String name, boolean cascade) throws SQLException, SQLFatalErrorException
  {
    existing(name);
    PreparedStatement ps = m_conn.prepareStatement(
        "select schema_name from information_schema.schemata where schema_owner = ?");
    ps.setString(1, name);
    ResultSet rs = ps.executeQuery();
    ArrayList schemas = new ArrayList();
    while (rs.next())
      schemas.add(rs.getString(1));
    ps.close();
    for (int i = 0; i < schemas.size(); i++)
      run("drop schema " + quote((String) schemas.get(i)) + (cascade ? " cascade" : ""), null);
    run("drop user if exists " + quote(name), null);
    run("delete from sys.dba_users where username = ?", new String[] { name });
  }

  private String existing(String name) throws SQLException, SQLFatalErrorException
  {
    String status = status(name);
    if (status == null)
      throw new SQLFatalErrorException("ORA-01918: user '" + name + "' does not exist");
    return status;
  }

  private String status(String name) throws SQLException
  {
    PreparedStatement ps = m_conn.prepareStatement(
        "select account_status from sys.dba_users where username = ?");
    ps.setString(1, name);
    ResultSet rs = ps.executeQuery();
    String status = rs.next() ? rs.getString(1) : null;
    ps.close();
    return status;
  }

  private void run(String sql, String[] values) throws SQLException
  {
    if (values == null)
    {
      Statement st = m_conn.createStatement();
      st.execute(sql);
      st.close();
      return;
    }
    PreparedStatement ps = m_conn.prepareStatement(sql);
    for (int i = 0; values != null && i < values.length; i++)
      ps.setString(i + 1, values[i]);
    ps.execute();
    ps.close();
  }

  /** The statement without surrounding blanks and trailing ';'. */
  private static String strip(String sql)
  {
    String text = sql.trim();
    while (text.endsWith(";"))
      text = text.substring(0, text.length() - 1).trim();
    return text;
  }

  /** A user name as stored: a quoted name as written, an unquoted one in upper case. */
  private static String name(String token)
  {
    return token.startsWith("\"") ? unquote(token) : token.toUpperCase();
  }

  /** A password as written, or the first value for a ? (null when absent). */
  private static String password(String token, String[] values) throws SQLFatalErrorException
  {
    if ("?".equals(token))
    {
      if (values == null || values.length == 0)
        throw new SQLFatalErrorException("ORA-01008: not all variables bound");
      return values[0];
    }
    return token == null || !token.startsWith("\"") ? token : unquote(token);
  }

  private static String unquote(String token)
  {
    return token.substring(1, token.length() - 1).replace("\"\"", "\"");
  }

  private static String quote(String name)
  {
    return "\"" + name.replace("\"", "\"\"") + "\"";
  }

  private static void closeQuietly(Connection conn)
  {
    try
    {
      if (conn != null)
        conn.close();
    }
    catch (SQLException e)
    {
      // nothing left to release
    }
  }
}
