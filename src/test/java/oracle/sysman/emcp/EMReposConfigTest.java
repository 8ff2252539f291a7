package oracle.sysman.emcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.file.Path;
import java.util.logging.Level;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.GeneralUtil;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EMReposConfigTest
{
  /**
   * Both setUp's SYS_PWD param and repository()'s SYS session use this value, so repository()
   * still logs in after a test replaces the param with "wrong".
   */
  static final String SYS_PWD = "change_on_install";

  @TempDir
  Path tmp;
  String home;

  @BeforeEach
  void setUp() throws Exception
  {
    home = StandInHome.copy(tmp).toString();
    ParamsManager.setParam("SID", "orcl");
    ParamsManager.setParam("SYS_PWD", SYS_PWD);
    // The SYSMAN password holds both a single and a double quote, so the repository's creation
    // must keep it intact for the SYSMAN login in createDropRecreate to work.
    ParamsManager.setParam("SYSMAN_PWD", "sys'man\"1");
  }

  @AfterEach
  void tearDown()
  {
    GeneralUtil.endSQLEngine();
    ParamsManager.clearParams();
  }

  private void run(boolean create, boolean drop) throws Exception
  {
    // Both flags are set on every call, so a flag from an earlier call never carries over into the
    // next invoke.
    ParamsManager.setFlag("create", create);
    ParamsManager.setFlag("drop", drop);
    new EMReposConfig().invoke();
  }

  /** The SYSMAN user row, the repository's schemas and its console version rows. */
  private String[] repository() throws Exception
  {
    SQLEngine sys = GeneralUtil.initSQLEngine(home, "orcl", "SYS", SYS_PWD, "SYSDBA");
    String users = sys.executeQuery("select count(*) from sys.dba_users where username = 'SYSMAN'")[0];
    String schemas = sys.executeQuery("select count(*) from information_schema.schemata where schema_owner = 'SYSMAN'")[0];
    // When no SYSMAN schema exists, the mgmt_versions query is skipped and "-" stands in its
    // place. After a create, the expected {"1","2","2"} means one SYSMAN user, two schemas and the
    // DB and CORE version rows.
    String versions = schemas.equals("0") ? "-" : sys.executeQuery("select count(*) from sysman.mgmt_versions where status > 0 and component_mode like 'SYSAUX' and component_name in ('DB','CORE')")[0];
    return new String[] { users, schemas, versions };
  }

  @Test
  void createDropRecreate() throws Exception
  {
    ParamsManager.setFlag("-repos", true);
    run(true, false);
    assertArrayEquals(new String[] { "1", "2", "2" }, repository());
    // SYSMAN logs in with its password and the agent's time zone call works
    SQLEngine sysman = GeneralUtil.initSQLEngine(home, "orcl", "SYSMAN", "sys'man\"1");
    sysman.executeSql("insert into mgmt_targets (target_name, target_type) values ('h:3872', 'oracle_emd')");
    sysman.executeSql("execute mgmt_target.set_agent_tzrgn ( 'h:3872', 'Europe/Paris' )");
    assertEquals("Europe/Paris", sysman.executeQuery("select timezone_region from mgmt_targets")[0]);
    GeneralUtil.endSQLEngine();

    run(false, true);
    assertArrayEquals(new String[] { "0", "0", "-" }, repository());
    // dropping again finds no repository: a warning, and no drop is claimed
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    // The StreamHandler buffers its records, so the flush before the handler is removed is what
    // puts the warning into the captured log text.
    StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
    EMCALogManager.getLogger().addHandler(handler);
    run(false, true);
    handler.flush();
    EMCALogManager.getLogger().removeHandler(handler);
    assertTrue(log.toString().contains(Level.WARNING.getLocalizedName() + ": " + ResourceBundleManager.getString("ERROR_REPOS_DOESNOT_EXIST")), log.toString());
    assertFalse(log.toString().contains(ResourceBundleManager.getString("DROP_REPOS_SUCC")), log.toString());
    // recreate: drops nothing when there is nothing, then creates
    run(true, true);
    // The first recreate finds nothing to drop and only creates. The second drops that repository
    // and creates it again, so the counts are the same after either.
    run(true, true);
    assertArrayEquals(new String[] { "1", "2", "2" }, repository());
  }

  @Test
  void flagsAndFailures() throws Exception
  {
    // -deconfig never creates; -config drops only when it recreates
    ParamsManager.setFlag("-deconfig", true);
    // Under -deconfig the create flag has no effect, so all counts stay at zero.
    run(true, false);
    assertArrayEquals(new String[] { "0", "0", "-" }, repository());
    ParamsManager.setFlag("-deconfig", false);
    ParamsManager.setFlag("-config", true);
    run(true, false);
    // Under -config, a drop without create leaves the repository in place.
    run(false, true);
    assertArrayEquals(new String[] { "1", "2", "2" }, repository());
    // creating over an existing repository, or dropping without SYS, aborts the run
    EMConfigException e = assertThrows(EMConfigException.class, () -> run(true, false));
    assertEquals(ResourceBundleManager.getString("ERROR_CREATE_REPOS"), e.getMessage());
    // With a wrong SYS password the drop step fails, and the run aborts with ERROR_DROP_REPOS.
    ParamsManager.setParam("SYS_PWD", "wrong");
    e = assertThrows(EMConfigException.class, () -> run(true, true));
    assertEquals(ResourceBundleManager.getString("ERROR_DROP_REPOS"), e.getMessage());
  }
}
