package oracle.sysman.emcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.EMCALogManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The command-line start: reading the words, and the exit code and texts of a run.
 */
class EMCATest
{
  @TempDir
  Path tmp;

  private PrintStream savedOut;
  private ByteArrayOutputStream out = new ByteArrayOutputStream();

  @BeforeEach
  void captureOut()
  {
    savedOut = System.out;
    System.setOut(new PrintStream(out, true));
  }

  @AfterEach
  void restore()
  {
    EMCALogManager.setConsoleLogging(false);
    System.setOut(savedOut);
    ParamsManager.clearParams();
  }

  /** A silent run without a needed parameter fails with NO_PARAM_VALUE before it reaches the database. */
  @Test
  void silentRunWithoutParameterFails() throws Exception
  {
    Path home = StandInHome.copy(tmp);
    int code = EMCA.run(new String[] {"-deconfig", "dbcontrol", "db", "-silent",
        "-DB_UNIQUE_NAME", "orcl", "-ORACLE_HOME", home.toString()});
    String text = out.toString();
    assertEquals(1, code, text);
    assertTrue(text.contains(ResourceBundleManager.getString("EM_CONFIG_FAILURE")), text);
    assertTrue(text.contains(ResourceBundleManager.getString("NO_PARAM_VALUE", new String[] {"SID"})), text);
  }

  /**
   * Before the log dir's lookup, a silent run names once what the lookup needs: SID for a
   * single-instance db, DB_UNIQUE_NAME for a cluster db, the ASM lists to add an ASM instance (a
   * cluster operation), SYS_PWD to upgrade asm.
   */
  @Test
  void silentRunNamesWhatTheLookupNeeds() throws Exception
  {
    String home = StandInHome.copy(tmp).toString();
    String[][] runs = {{"SID", "-config", "dbcontrol", "db"}, {"DB_UNIQUE_NAME", "-config", "dbcontrol", "db", "-cluster"},
        {"ASM_NODE_LIST", "-addInst", "asm", "-MODIFY_NODE", "node1", "-MODIFY_SID", "+ASM1"},
        {"SYS_PWD", "-upgrade", "asm", "-SRC_OH", home}};
    for (int i = 0; i < runs.length; i++)
    {
      String[] args = Arrays.copyOf(runs[i], runs[i].length + 3);
      System.arraycopy(new String[] {"-silent", "-ORACLE_HOME", home}, 0, args, runs[i].length, 3);
      out.reset();
      int code = EMCA.run(Arrays.copyOfRange(args, 1, args.length));
      String text = out.toString();
      String msg = ResourceBundleManager.getString("NO_PARAM_VALUE", new String[] {runs[i][0]});
      assertEquals(1, code, text);
      assertTrue(text.indexOf(msg) >= 0 && text.indexOf(msg) == text.lastIndexOf(msg), text);
      ParamsManager.clearParams();
    }
  }

  /** A wrong SYS password shows the ORA text; in a child JVM, as the failed login ends the process. */
  @Test
  void wrongSysPasswordShowsOraText() throws Exception
  {
    List cmd = Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
        EMCA.class.getName(), "-deconfig", "dbcontrol", "db", "-silent", "-SID", "orcl",
        "-ORACLE_HOME", StandInHome.copy(tmp).toString(), "-SYS_PWD", "wrong");
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String text = new String(p.getInputStream().readAllBytes());
    assertEquals(1, p.waitFor(), text);
    assertTrue(text.contains("ORA-01017: invalid username/password; logon denied"), text);
  }

  /** An unknown word and a parameter without value are refused. */
  @Test
  void unknownWordIsIncorrectUsage()
  {
    String[][] lines = {{"-config", "dbconsole", "db"}, {"-config", "-silent", "-SID"}};
    for (int i = 0; i < lines.length; i++)
      assertEquals(1, EMCA.run(lines[i]), lines[i][1]);
    assertTrue(out.toString().contains(ResourceBundleManager.getString("INCORRECT_USAGE")));
    assertFalse(out.toString().contains(ResourceBundleManager.getString("EMCA_STARTED")));
  }

  /** -repos after -config sets only its sub-flags; alone it is the operation. Email params set UPDATE_EMAIL. */
  @Test
  void reposAndEmailWords()
  {
    assertTrue(EMCA.readArgs(new String[] {"-config", "dbcontrol", "db", "-repos", "recreate", "-MAIL_SERVER_NAME", "smtp"}));
    assertTrue(ParamsManager.getFlag("create") && ParamsManager.getFlag("drop") && ParamsManager.getFlag("UPDATE_EMAIL"));
    assertFalse(ParamsManager.getFlag("-repos"));
    assertEquals("smtp", ParamsManager.getParam("MAIL_SERVER_NAME"));
    ParamsManager.clearParams();
    assertTrue(EMCA.readArgs(new String[] {"-repos", "drop", "db_asm"}));
    assertTrue(ParamsManager.getFlag("-repos") && ParamsManager.getFlag("drop") && ParamsManager.getFlag("asm"));
    assertFalse(ParamsManager.getFlag("create") || ParamsManager.getFlag("UPDATE_EMAIL"));
  }

  /** A silent configure run on the stand-ins succeeds and prints the console's URL message. */
  @Test
  void configureRunPrintsURLMessage() throws Exception
  {
    Path home = StandInHome.copy(tmp);
    int code = EMCA.run(new String[] {"-config", "dbcontrol", "db", "-repos", "create", "-silent",
        "-SID", "orcl", "-PORT", JobFixture.listenerPort(), "-ORACLE_HOME", home.toString(),
        "-SYS_PWD", JobFixture.SYS_PWD, "-DBSNMP_PWD", JobFixture.DBSNMP_PWD,
        "-SYSMAN_PWD", JobFixture.SYSMAN_PWD, "-HOST", "localhost"});
    String text = out.toString();
    assertEquals(0, code, text);
    assertTrue(text.contains(ResourceBundleManager.getString("EM_CONFIG_SUCCESS")), text);
    assertTrue(text.contains(ResourceBundleManager.getString("DBCONTROL_URL", new String[] {"orcl"})
        + System.lineSeparator() + "http://"), text);
    JobFixture.reset();
  }
}
