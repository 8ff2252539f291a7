/*
 * Tests reading and writing targets.xml in a state directory, and deleting targets from the
 * repository database. Writes go through TargetInstaller, which takes its directory from a system
 * property, so each write is wrapped in setEMHomeProp and restoreEMHomeProp. Reads go through
 * listTargets with the directory passed in. The update test runs TargetManager's main in a child
 * JVM and reads the result back in this one.
 */
package oracle.sysman.emcp.target;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.sysman.emSDK.conf.TargetInstaller;
import oracle.sysman.emSDK.emd.dtd.TargetInstance;
import oracle.sysman.emSDK.emd.dtd.TargetProperties;
import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emcp.StandInHome;
import oracle.sysman.emcp.util.GeneralUtil;
import oracle.sysman.emcp.util.PlatformInterface;

class TargetManagerTest
{
  @TempDir
  Path tmp;

  // Adds to stateDir's targets.xml an oracle_database target of sid with home oh.
  private static void addDb(String stateDir, String name, String sid, String oh) throws Exception
  {
    // addTarget writes wherever the property points, so the property is set first and restored in
    // finally even if adding fails.
    TargetManager.setEMHomeProp(stateDir);
    try
    {
      TargetInstance t = TargetManager.createTarget("oracle_database", name);
      TargetProperties props = new TargetProperties();
      props.setValue("SID", sid);
      props.setValue("OracleHome", oh);
      // The third argument keeps this value out of the file in clear text. The listing test checks
      // that the file never holds it verbatim while listTargets returns it readable.
      props.setValue("password", "se'cret", true);
      t.setProperties(props);
      TargetInstaller.addTarget(t);
    }
    finally
    {
      TargetManager.restoreEMHomeProp();
    }
  }

  // TargetManager main in a child JVM, as EMAgentConfig.updateTargetInHome runs it.
  private static boolean runMain(String... args)
  {
    // The command is this JVM's java binary, this JVM's classpath and TargetManager's class name,
    // followed by the arguments. The boolean that executeCommand returns is the test's success
    // signal.
    List cmd = new ArrayList(Arrays.asList(System.getProperty("java.home") + File.separator + "bin/java",
        "-classpath", System.getProperty("java.class.path"), TargetManager.class.getName()));
    cmd.addAll(Arrays.asList(args));
    return PlatformInterface.executeCommand((String[]) cmd.toArray(new String[0]), null, null, true, false);
  }

  @Test
  void targetsAreListedByTypeInOrderWithPasswordsInClear() throws Exception
  {
    String state = tmp.toString();
    // Before any write there is no targets.xml, and listTargets returns null rather than an empty
    // array.
    assertNull(TargetManager.listTargets(state, "oracle_database"), "no targets.xml yet");
    // Two nested sets are followed by one restore, and the property must then be unset. So restore
    // goes back to the value from before the first set, not to the one before the last.
    TargetManager.setEMHomeProp(state);
    TargetManager.setEMHomeProp(tmp.resolve("other").toString());
    TargetInstaller.addTarget(TargetManager.createTarget("host", "h1"));
    TargetManager.restoreEMHomeProp();
    assertNull(System.getProperty(TargetInstaller.EM_HOME_PROPERTY), "restore undoes every set since the first");

    // A host target is placed between db1 and db2, so one check covers both the type filter and
    // the kept order: two databases, db1 first.
    addDb(state, "db1", "orcl", "/oh1");
    TargetManager.setEMHomeProp(state);
    TargetInstaller.addTarget(TargetManager.createTarget("host", "h1"));
    TargetManager.restoreEMHomeProp();
    addDb(state, "db2", "orcl2", "/oh1");

    TargetInstance[] dbs = TargetManager.listTargets(state, "oracle_database");
    assertEquals(2, dbs.length);
    assertEquals("db1", dbs[0].getName());
    assertEquals("db2", dbs[1].getName());
    assertEquals("se'cret", dbs[0].getProperty("password"));
    assertFalse(Files.readString(tmp.resolve("sysman/emd/targets.xml")).contains("se'cret"));
  }

  @Test
  void updateTargetsRepointsTheDatabasesOfTheSidList() throws Exception
  {
    String state = tmp.toString();
    addDb(state, "db1", "orcl", "/oh1");
    addDb(state, "db2", "orcl2", "/oh1");

    // Only orcl is in SID_LIST, so only db1 gets the new home and port and keeps its password; db2
    // stays on /oh1.
    assertTrue(runMain("-updateTargets", "db", "-EM_HOME", state, "-DB_OH", "/oh2", "-SID_LIST", "orcl", "-PORT", "1522"));
    TargetInstance[] dbs = TargetManager.listTargets(state, "oracle_database");
    assertEquals("/oh2", dbs[0].getProperty("OracleHome"));
    assertEquals("1522", dbs[0].getProperty("Port"));
    assertEquals("se'cret", dbs[0].getProperty("password"));
    assertEquals("/oh1", dbs[1].getProperty("OracleHome"));

    // dbs is not an accepted kind, so the child process must report failure.
    assertFalse(runMain("-updateTargets", "dbs", "-EM_HOME", state));
  }

  @Test
  void repositoryTargetsAreDeletedByNameAndByAgent() throws Exception
  {
    String home = StandInHome.copy(tmp).toString();
    SQLEngine sys = GeneralUtil.initSQLEngine(home, "orcl", "SYS", "change_on_install", "SYSDBA");
    try
    {
      sys.executeSql("create user SYSMAN identified by ?", new String[]{ "pw" });
      sys.executeSql("create table sysman.mgmt_targets (target_name varchar2(256), target_type varchar2(64),"
          + " host_name varchar2(256), emd_url varchar2(1024), timezone_region varchar2(64))");
      // A name containing a quote must still be matched and deleted. Host h2 gives one row outside
      // the agent cleanup.
      String[][] rows = { { "db_o'1", "h1" }, { "db_o2", "h1" }, { "h1:3938", "h1" }, { "db_o3", "h2" } };
      for (int i = 0; i < rows.length; i++)
        sys.executeSql("insert into sysman.mgmt_targets values (?, 'oracle_database', ?, ?, null)",
            new String[]{ rows[i][0], rows[i][1], "http://" + rows[i][1] + ":3938/emd/main" });
      String all = "select target_name from sysman.mgmt_targets order by target_name";

      // A wrong SYS password makes the delete fail. The right one removes only db_o'1.
      // cleanupAgent then removes the agent row and the other h1 rows, leaving only db_o3 of h2.
      assertFalse(TargetManager.deleteTargetFromRepos("db_o2", "oracle_database", home, "orcl", "wrong"));
      assertTrue(TargetManager.deleteTargetFromRepos("db_o'1", "oracle_database", home, "orcl", "change_on_install"));
      assertArrayEquals(new String[]{ "db_o2", "db_o3", "h1:3938" }, sys.executeQuery(all));
      assertTrue(TargetManager.cleanupAgent("h1:3938", home, "orcl", "change_on_install"));
      assertArrayEquals(new String[]{ "db_o3" }, sys.executeQuery(all));
    }
    finally
    {
      // Closes the engine opened above even when an assertion fails.
      GeneralUtil.endSQLEngine();
    }
  }
}
