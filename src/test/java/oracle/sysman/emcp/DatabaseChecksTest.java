/*
 * Runs the database checks against a fresh copy of a home, querying it as SYS through the shared
 * SQL engine: whether a repository must exist or not under the create and drop flags, the
 * repository's version, configuration errors gathered into one exception, the db_unique_name
 * lookup and credential checks. Flags and params live in ParamsManager, and the engine is held by
 * GeneralUtil, so each test must end both in tearDown or its state leaks into the next test.
 */
package oracle.sysman.emcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.GeneralUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatabaseChecksTest
{
  static final String SYS_PWD = "change_on_install";

  @TempDir
  Path tmp;
  String home;

  @BeforeEach
  void setUp() throws Exception
  {
    // Each test gets its own copy, so rows and users created or changed by one test are gone in
    // the next.
    home = StandInHome.copy(tmp).toString();
  }

  @AfterEach
  void tearDown()
  {
    GeneralUtil.endSQLEngine();
    ParamsManager.clearParams();
  }

  private SQLEngine sys()
  {
    // Opens the engine on SID orcl as SYS with SYSDBA; the checks and later sys() calls share it
    // until tearDown ends it.
    return GeneralUtil.initSQLEngine(home, "orcl", "SYS", SYS_PWD, "SYSDBA");
  }

  private void reposChecks() throws Exception
  {
    new DatabaseChecks(home, "orcl", SYS_PWD).performReposChecks();
  }

  private static void assertFails(String key, Executable run)
  {
    // Passes when the message contains the bundle text of key, and prints the whole message when
    // it does not.
    EMConfigException e = assertThrows(EMConfigException.class, run::run);
    assertTrue(e.getMessage().contains(ResourceBundleManager.getString(key)), e.getMessage());
  }

  /**
   * A local interface, because the checks throw checked exceptions that Runnable cannot.
   */
  interface Executable
  {
    void run() throws Exception;
  }

  @Test
  void reposChecksWithoutRepository() throws Exception
  {
    // With CHECK_CONFIG and create set, a database without a repository passes; once create is
    // off, the same database fails.
    ParamsManager.setFlag("CHECK_CONFIG", true);
    ParamsManager.setFlag("create", true);
    reposChecks();
    ParamsManager.setFlag("create", false);
    assertFails("ERROR_REPOS_DOESNOT_EXIST", this::reposChecks);
  }

  /** A repository whose DB and CORE rows are of version. */
  private void repository(String version) throws Exception
  {
    SQLEngine sys = sys();
    sys.executeSql("create user SYSMAN identified by \"sysman1\"");
    sys.executeSql("create table sysman.mgmt_versions (component_name varchar2(64), version varchar2(64), status number, component_mode varchar2(64))");
    // The version is bound as a parameter, so both rows carry exactly the given string.
    sys.executeSql("insert into sysman.mgmt_versions values ('DB', ?, 1, 'SYSAUX')", new String[] {version});
    sys.executeSql("insert into sysman.mgmt_versions values ('CORE', ?, 1, 'SYSAUX')", new String[] {version});
  }

  @Test
  void reposChecksWithRepository() throws Exception
  {
    repository("10.2.0.1.0");
    reposChecks();
    // An existing repository passes without create, fails with create alone, and passes again once
    // drop is also set.
    ParamsManager.setFlag("create", true);
    assertFails("ERROR_REPOS_EXISTS", this::reposChecks);
    ParamsManager.setFlag("drop", true);
    reposChecks();
    // a repository whose versions can't be read is no console repository
    ParamsManager.setFlag("create", false);
    sys().executeSql("drop table sysman.mgmt_versions");
    assertFails("ERROR_CENTRAL_REPOS_EXISTS", this::reposChecks);
  }

  /** A 10.1 repository is not taken for one upgraded to 10.2. */
  @Test
  void repositoryOfOlderVersionNotUpgraded() throws Exception
  {
    repository("10.1.0.5.0");
    DatabaseChecks checks = new DatabaseChecks(home, "orcl", SYS_PWD);
    // Version 10.1.0.5.0 counts as upgraded for 10.1 but not for 10.2.
    assertTrue(checks.checkIfRepositoryUpgraded("10.1"));
    assertFalse(checks.checkIfRepositoryUpgraded("10.2"));
  }

  @Test
  void reposChecksGatherSmallBlockSizeAndTooFewJobQueueProcesses() throws Exception
  {
    ParamsManager.setFlag("CHECK_CONFIG", true);
    ParamsManager.setFlag("create", true);
    sys().executeSql("update v$parameter set value = '4096' where name = 'db_block_size'");
    sys().executeSql("update v$parameter set value = '0' where name = 'job_queue_processes'");
    // Both settings are wrong at once, and one exception names both errors.
    EMConfigException e = assertThrows(EMConfigException.class, this::reposChecks);
    assertTrue(e.getMessage().contains(ResourceBundleManager.getString("ERROR_DB_BLOCK_SIZE")), e.getMessage());
    assertTrue(e.getMessage().contains(ResourceBundleManager.getString("ERROR_JOB_QUEUE")), e.getMessage());
  }

  @Test
  void dbUniqueNameFallsBackToDbName() throws Exception
  {
    sys().executeSql("update v$parameter set value = 'orcl_a' where name = 'db_unique_name'");
    assertEquals("orcl_a", new DatabaseChecks(home, "orcl", SYS_PWD).getDbUniqueName());
    // The lookup also stores its result as the DB_UNIQUE_NAME param.
    assertEquals("orcl_a", ParamsManager.getParam("DB_UNIQUE_NAME"));
    // Cleared so the second lookup starts with no stored value; with the row deleted it returns
    // the database name orcl.
    ParamsManager.setParam("DB_UNIQUE_NAME", null);
    sys().executeSql("delete from v$parameter where name = 'db_unique_name'");
    assertEquals("orcl", new DatabaseChecks(home, "orcl", SYS_PWD).getDbUniqueName());
  }

  @Test
  void validateUserCredentials() throws Exception
  {
    assertTrue(DatabaseChecks.validateUserCredentials(home, "orcl", "SYS", SYS_PWD, null));
    // A wrong SYS password gives false rather than an exception.
    assertFalse(DatabaseChecks.validateUserCredentials(home, "orcl", "SYS", "wrong", null));
    // DBSNMP is EXPIRED & LOCKED: only a valid SYS password unlocks it and sets the new password
    assertFalse(DatabaseChecks.validateUserCredentials(home, "orcl", "DBSNMP", "dbsnmp2", "wrong"));
    assertTrue(DatabaseChecks.validateUserCredentials(home, "orcl", "DBSNMP", "dbsnmp2", SYS_PWD));
    assertEquals("OPEN", sys().executeQuery("select account_status from sys.dba_users where username = 'DBSNMP'")[0]);
  }
}
