package oracle.sysman.emcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.stream.Stream;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.target.TargetManager;
import oracle.sysman.emcp.util.DBControlUtil;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.FileUtil;
import oracle.sysman.emcp.util.GeneralUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The single-instance jobs run through EMConfig on the stand-in home and database.
 */
class EMConfigJobsTest
{
  /**
   * JUnit gives each test its own directory, so the homes of one test never collide with
   * another's; tests that need two homes use subdirectories of it.
   */
  @TempDir
  Path tmp;

  @AfterEach
  void tearDown()
  {
    JobFixture.reset();
  }

  /** The first column of the first row of a query run as SYS. */
  static String sys(Path home, String sql) throws Exception
  {
    // Opens a new SYSDBA session on SID orcl for each call and keeps only element 0 of the result,
    // so callers pass single-value queries such as a count(*), which comes back as a string like
    // "1".
    return GeneralUtil.initSQLEngine(home.toString(), "orcl", "SYS", JobFixture.SYS_PWD, "SYSDBA").executeQuery(sql)[0];
  }

  static Path stateDir(Path home)
  {
    // The console's state directory is named after the local host and the SID; for a host myhost
    // it is home/myhost_orcl, the directory holding dbconsole.state and sysman/config.
    return home.resolve(ParamsManager.getLocalHost() + "_orcl");
  }

  static Path oc4jDir(Path home)
  {
    // The OC4J instance directory follows the same host_SID naming under oc4j/j2ee.
    return home.resolve("oc4j/j2ee/OC4J_DBConsole_" + ParamsManager.getLocalHost() + "_orcl");
  }

  /** Configures the console with a new repository on a fresh home under dir. */
  static Path configured(Path dir) throws Exception
  {
    Path home = JobFixture.home(dir);
    // configured sets no params itself, so this run uses whatever ParamsManager holds after
    // JobFixture.home.
    EMConfig cfg = new EMConfig();
    // Not skipping the repository makes the run create SYSMAN and its schema, which the tests
    // later query.
    cfg.setSkipRepos(false);
    cfg.perform();
    return home;
  }

  /** Fresh params of a single-instance run on home, as the fixture sets them. */
  static void params(Path home) throws Exception
  {
    // Clearing first drops the flags of earlier runs in the same test (create, -upgrade,
    // -reconfig), so the next perform sees only what is set here and after.
    ParamsManager.clearParams();
    ParamsManager.setParam("ORACLE_HOME", home.toString());
    ParamsManager.setParam("SID", "orcl");
    ParamsManager.setParam("PORT", JobFixture.listenerPort());
    ParamsManager.setParam("HOST", "localhost");
    ParamsManager.setParam("SYS_PWD", JobFixture.SYS_PWD);
    ParamsManager.setParam("DBSNMP_PWD", JobFixture.DBSNMP_PWD);
    ParamsManager.setParam("SYSMAN_PWD", JobFixture.SYSMAN_PWD);
  }

  /** -upgrade of the console of old into the fresh home. */
  static EMConfig upgrade(Path old, Path home) throws Exception
  {
    // the database moved to the new home with its own upgrade
    Files.copy(old.resolve("dbs/orcl.mv.db"), home.resolve("dbs/orcl.mv.db"));
    // params(home) clears everything, so the upgrade flags and SRC_OH must be set after it; SRC_OH
    // names the older home whose console is carried over.
    params(home);
    ParamsManager.setParam("SRC_OH", old.toString());
    ParamsManager.setFlag("-upgrade", true);
    ParamsManager.setFlag("db", true);
    EMConfig cfg = new EMConfig();
    cfg.perform();
    return cfg;
  }

  /** -config dbcontrol db with create: repository, dirs, running console and its URL. */
  @Test
  void configWithNewRepository() throws Exception
  {
    Path home = configured(tmp);
    assertEquals("1", sys(home, "select count(*) from sys.dba_users where username = 'SYSMAN'"));
    assertEquals("2", sys(home, "select count(*) from sysman.mgmt_versions where status > 0"));
    assertTrue(Files.isDirectory(oc4jDir(home)));
    assertEquals("running", Files.readString(stateDir(home).resolve("dbconsole.state")).trim());
    // The configure run leaves the console port in DBCONTROL_HTTP_PORT_orcl, so the expected URL
    // is built from that param after the run.
    String url = "http://" + ParamsManager.getLocalHost() + ":" + ParamsManager.getParam("DBCONTROL_HTTP_PORT_orcl") + "/em";
    String msg = new EMConfig().getRepositoryURLMessage();
    assertTrue(msg.endsWith(url), msg);
  }

  /** -backup and e-mail with the configuration: the schedule row and the agent's addresses. */
  @Test
  void configWithBackupAndEmail() throws Exception
  {
    Path home = JobFixture.home(tmp);
    Path fra = Files.createDirectory(tmp.resolve("fra"));
    // Points the recovery area at the new fra directory with a size of 2147483648 bytes (2 GiB),
    // values the backup setup reads from v$parameter.
    GeneralUtil.initSQLEngine(home.toString(), "orcl", "SYS", JobFixture.SYS_PWD, "SYSDBA").executeSql(
        "update sys.v$parameter set value = case name when 'db_recovery_file_dest' then ? else ? end"
        + " where name in ('db_recovery_file_dest', 'db_recovery_file_dest_size')", new String[] {fra.toString(), "2147483648"});
    ParamsManager.setParam("HOST_USER", "dbuser");
    ParamsManager.setParam("HOST_USER_PWD", "dbuser1");
    ParamsManager.setParam("BACKUP_SCHEDULE", "02:30");
    ParamsManager.setParam("EMAIL_ADDRESS", "dba@example.com");
    ParamsManager.setParam("MAIL_SERVER_NAME", "smtp.example.com");
    EMConfig cfg = new EMConfig();
    cfg.setSkipRepos(false);
    cfg.setAutomaticBackup(true);
    cfg.setUpdateEMDEmail(true);
    cfg.perform();
    // Casting the hour and minute to int drops leading zeros, so the schedule 02:30 reads back as
    // "2:30".
    assertEquals("orcl dbuser 2:30", sys(home, "select target_name || ' ' || host_user || ' ' || cast(schedule_hour as int) || ':' || cast(schedule_minute as int) from sysman.mgmt_job"));
    Properties emd = FileUtil.getProperties(stateDir(home).resolve("sysman/config/emd.properties").toString());
    assertEquals("dba@example.com", emd.getProperty("emd_email_address"));
    assertEquals("smtp.example.com", emd.getProperty("emd_email_gateway"));
    // the same with another schedule: the job is replaced, not added
    ParamsManager.setParam("BACKUP_SCHEDULE", "04:45");
    // Turning create off makes the second run reuse the existing repository rather than build it
    // again.
    ParamsManager.setFlag("create", false);
    cfg.perform();
    // listagg joins every job row; one replaced job yields "4:45", while an added one would give
    // "2:30,4:45".
    assertEquals("4:45", sys(home, "select listagg(cast(schedule_hour as int) || ':' || cast(schedule_minute as int), ',') from sysman.mgmt_job"));
  }

  /** setDeleteDB removes the dirs; the repository goes only with drop. */
  @Test
  void deconfigWithAndWithoutDrop() throws Exception
  {
    // Two passes, each in its own home: "" runs without drop (home dir "home"), "drop" runs with
    // it (home dir "homedrop").
    for (String drop : new String[] {"", "drop"})
    {
      Path home = configured(tmp.resolve("home" + drop));
      EMConfig cfg = new EMConfig();
      cfg.setDeleteDB("orcl");
      ParamsManager.setFlag("drop", drop.length() > 0);
      cfg.perform();
      assertFalse(Files.exists(stateDir(home)) || Files.exists(oc4jDir(home)), drop);
      // The SYSMAN user stays (count 1) without drop and is gone (count 0) with it.
      assertEquals(drop.length() > 0 ? "0" : "1", sys(home, "select count(*) from sys.dba_users where username = 'SYSMAN'"), drop);
    }
  }

  /** -repos create, drop and recreate as EMCA sets them: the SYSMAN user and its version rows. */
  @Test
  void reposCreateDropRecreate() throws Exception
  {
    Path home = JobFixture.home(tmp);
    // Each row is create, drop and the expected result: create gives 2 version rows, create plus
    // drop (recreate) gives 2 again, drop alone leaves 0 SYSMAN users.
    String[][] runs = {{"true", "false", "2"}, {"true", "true", "2"}, {"false", "true", "0"}};
    for (String[] run : runs)
    {
      ParamsManager.setFlag("-repos", true);
      ParamsManager.setFlag("create", Boolean.parseBoolean(run[0]));
      ParamsManager.setFlag("drop", Boolean.parseBoolean(run[1]));
      new EMConfig().perform();
      String users = sys(home, "select count(*) from sys.dba_users where username = 'SYSMAN'");
      // With no SYSMAN user the schema is gone, so the mgmt_versions query is skipped and "0"
      // compared directly.
      assertEquals(run[2], users.equals("0") ? "0" : sys(home, "select count(*) from sysman.mgmt_versions where status > 0"), run[0] + run[1]);
    }
    // Repository operations alone never build the console's state directory.
    assertFalse(Files.exists(stateDir(home)));
  }

  /** -reconfig ports: the OC4J XML files and both properties files carry the new ports; the console is up again. */
  @Test
  void reconfigPorts() throws Exception
  {
    Path home = configured(tmp);
    String[] ports = new String[4];
    for (int i = 0; i < ports.length; i++)
      try (ServerSocket s = new ServerSocket(0))
      {
        // Port 0 lets the OS pick a free port; the socket closes when the try block ends, so the
        // port is free for the console to bind.
        ports[i] = String.valueOf(s.getLocalPort());
      }
    // Rebuilds the params after the configure run, so only the ports flags and the new ports below
    // drive this run.
    params(home);
    ParamsManager.setFlag("-reconfig", true);
    ParamsManager.setFlag("ports", true);
    // The names line up with ports by index: ports[0] is the HTTP port, ports[1] the agent port
    // checked in EMD_URL, ports[2] RMI, ports[3] JMS.
    String[] names = {"DBCONTROL_HTTP_PORT", "AGENT_PORT", "RMI_PORT", "JMS_PORT"};
    for (int i = 0; i < names.length; i++)
      ParamsManager.setParam(names[i], ports[i]);
    EMConfig cfg = new EMConfig();
    cfg.perform();
    Path oc4j = oc4jDir(home).resolve("config");
    assertTrue(Files.readString(oc4j.resolve("http-web-site.xml")).contains("port=\"" + ports[0] + "\""));
    assertTrue(Files.readString(oc4j.resolve("rmi.xml")).contains("port=\"" + ports[2] + "\""));
    assertTrue(Files.readString(oc4j.resolve("jms.xml")).contains("port=\"" + ports[3] + "\""));
    Path config = stateDir(home).resolve("sysman/config");
    assertEquals(ports[0], FileUtil.getProperties(config.resolve("emoms.properties").toString()).getProperty("oracle.sysman.emSDK.svlt.ConsoleServerPort"));
    Properties emd = FileUtil.getProperties(config.resolve("emd.properties").toString());
    String host = ParamsManager.getLocalHost();
    assertEquals("http://" + host + ":" + ports[0] + "/em/upload", emd.getProperty("REPOSITORY_URL"));
    assertEquals("http://" + host + ":" + ports[1] + "/emd/main", emd.getProperty("EMD_URL"));
    assertTrue(cfg.getRepositoryURLMessage().endsWith(":" + ports[0] + "/em"), cfg.getRepositoryURLMessage());
  }

  /** -reconfig ports of a secured console, without the SYSMAN password: the HTTPS port follows and the URL stays https. */
  @Test
  void reconfigPortsOfSecuredConsole() throws Exception
  {
    Path home = configured(tmp);
    String host = ParamsManager.getLocalHost();
    // The console is secured before the reconfig, so the run below has to carry over an HTTPS
    // setup.
    assertTrue(DBControlUtil.secureDBConsole(host, "orcl", home.toString(), JobFixture.SYSMAN_PWD));
    String port;
    try (ServerSocket s = new ServerSocket(0))
    {
      port = String.valueOf(s.getLocalPort());
    }
    params(home);
    // Removing the SYSMAN password checks that a port reconfig of a secured console runs without
    // it.
    ParamsManager.setParam("SYSMAN_PWD", null);
    ParamsManager.setFlag("-reconfig", true);
    ParamsManager.setFlag("ports", true);
    ParamsManager.setParam("DBCONTROL_HTTP_PORT", port);
    EMConfig cfg = new EMConfig();
    cfg.perform();
    Properties emoms = FileUtil.getProperties(stateDir(home).resolve("sysman/config/emoms.properties").toString());
    assertEquals(port, emoms.getProperty("oracle.sysman.emSDK.svlt.ConsoleServerHTTPSPort"));
    assertTrue(cfg.getRepositoryURLMessage().endsWith("https://" + host + ":" + port + "/em"), cfg.getRepositoryURLMessage());
  }

  /** -upgrade from a home whose console is secured: the new home's console is secured too. */
  @Test
  void upgradeOfSecuredConsole() throws Exception
  {
    Path old = configured(tmp.resolve("old"));
    String host = ParamsManager.getLocalHost();
    assertTrue(DBControlUtil.secureDBConsole(host, "orcl", old.toString(), JobFixture.SYSMAN_PWD));
    Path home = StandInHome.copy(tmp.resolve("new"));
    EMConfig cfg = upgrade(old, home);
    Path config = stateDir(home).resolve("sysman/config");
    Properties emoms = FileUtil.getProperties(config.resolve("emoms.properties").toString());
    String port = emoms.getProperty("oracle.sysman.emSDK.svlt.ConsoleServerPort");
    // After upgrading a secured console the HTTP and HTTPS port properties hold the same value,
    // and the upload URL uses https on that port.
    assertEquals(port, emoms.getProperty("oracle.sysman.emSDK.svlt.ConsoleServerHTTPSPort"));
    assertEquals("https://" + host + ":" + port + "/em/upload", FileUtil.getProperties(config.resolve("emd.properties").toString()).getProperty("REPOSITORY_URL"));
    assertTrue(cfg.getRepositoryURLMessage().endsWith("https://" + host + ":" + port + "/em"), cfg.getRepositoryURLMessage());
  }

  /** -upgrade from an older home with a console, then -restore back to it. */
  @Test
  void upgradeAndRestore() throws Exception
  {
    Path old = JobFixture.home(tmp.resolve("old"));
    // the older home's database is monitored by its central agent too
    String agent = old.resolve("oraInventory/central_agent").toString();
    // Registers the old home's database with a central agent, whose target list the upgrade and
    // restore later rewrite.
    ParamsManager.setParam("CENTRAL_AGT_HOME", agent);
    ParamsManager.setFlag("centralAgent", true);
    ParamsManager.setFlag("dbcontrol", true);
    ParamsManager.setFlag("create", true);
    new EMConfig().perform();
    // without the old console's emoms.properties the upgrade stops with its own error
    Path emomsFile = stateDir(old).resolve("sysman/config/emoms.properties");
    // Moving emoms.properties away makes the upgrade fail; it is moved back at once so the real
    // upgrade below can find it.
    Path saved = Files.move(emomsFile, tmp.resolve("emoms.properties"));
    // The failing attempt uses its own "failed" home, leaving "new" untouched for the successful
    // upgrade.
    EMConfigException e = assertThrows(EMConfigException.class, () -> upgrade(old, StandInHome.copy(tmp.resolve("failed"))));
    assertTrue(e.getMessage().contains(ResourceBundleManager.getString("ERROR_UPGRADE_EM_CONFIG")), e.getMessage());
    Files.move(saved, emomsFile);
    Path home = StandInHome.copy(tmp.resolve("new"));
    EMConfig cfg = upgrade(old, home);
    assertTrue(Files.isDirectory(oc4jDir(home)));
    assertEquals("running", Files.readString(stateDir(home).resolve("dbconsole.state")).trim());
    assertEquals("stopped", Files.readString(stateDir(old).resolve("dbconsole.state")).trim());
    assertTrue(Files.readString(stateDir(home).resolve("sysman/emd/targets.xml")).contains("VALUE=\"" + home + "\""));
    // The central agent's first oracle_database target now names the new home as its OracleHome.
    assertEquals(home.toString(), TargetManager.listTargets(agent, "oracle_database")[0].getProperty("OracleHome"));
    // the log of the upgrade names the emoms.properties files it merged
    String emoms = "/sysman/config/emoms.properties";
    try (Stream<Path> logs = Files.list(home.resolve("cfgtoollogs/emca/orcl")))
    {
      // Reads the first file in the new home's log directory.
      String log = Files.readString(logs.findFirst().get());
      assertTrue(log.contains("merged the files: " + stateDir(old) + emoms + " and " + stateDir(home) + emoms), log);
    }

    // The same EMConfig object is reused for the restore, with params rebuilt and the -restore
    // flags set on top.
    params(home);
    ParamsManager.setParam("SRC_OH", old.toString());
    ParamsManager.setFlag("-restore", true);
    ParamsManager.setFlag("db", true);
    cfg.perform();
    assertFalse(Files.exists(stateDir(home)) || Files.exists(oc4jDir(home)));
    assertTrue(Files.isDirectory(stateDir(old)) && Files.isDirectory(oc4jDir(old)));
    // Restore points the central agent's target back at the old home and restarts the old console.
    assertEquals(old.toString(), TargetManager.listTargets(agent, "oracle_database")[0].getProperty("OracleHome"));
    assertEquals("running", Files.readString(stateDir(old).resolve("dbconsole.state")).trim());
    assertTrue(cfg.getRepositoryURLMessage().endsWith("/em"), cfg.getRepositoryURLMessage());
  }

  /** An EMConfig collected during another caller's run: its finalizer leaves that run's session and log open. */
  @Test
  void finalizerLeavesRunningOperation() throws Exception
  {
    Path home = JobFixture.home(tmp);
    EMCALogManager.addEMCALogFile(home.resolve("cfgtoollogs/emca/orcl").toString());
    SQLEngine session = GeneralUtil.initSQLEngine(home.toString(), "orcl", "SYS", JobFixture.SYS_PWD, "SYSDBA");
    // Calls finalize on a separate thread while this thread holds an open session and log.
    Thread finalizer = new Thread(() -> {
      try
      {
        new EMConfig().finalize();
      }
      catch (Throwable e)
      {
        throw new RuntimeException(e);
      }
    });
    finalizer.start();
    finalizer.join();
    // The session opened before the finalizer ran still answers queries, and the log file is still
    // set afterwards.
    assertEquals("1", session.executeQuery("select 1 from dual")[0]);
    assertNotNull(EMCALogManager.getLogFile());
  }
}
