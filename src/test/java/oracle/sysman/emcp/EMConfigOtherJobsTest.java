package oracle.sysman.emcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.FileUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The other single-instance jobs and the queries of EMConfig, run through its public API.
 */
class EMConfigOtherJobsTest
{
  @TempDir
  Path tmp;

  @AfterEach
  void tearDown()
  {
    JobFixture.reset();
  }

  static Path stateDir(Path home, String sid)
  {
    return home.resolve(ParamsManager.getLocalHost() + "_" + sid);
  }

  /** A home whose sample database has a console and a new repository. */
  Path configured() throws Exception
  {
    Path home = JobFixture.home(tmp);
    EMConfig cfg = new EMConfig();
    cfg.setSkipRepos(false);
    cfg.perform();
    return home;
  }

  /** updateEMProps and updateStateDirEMProps write into the state dir's emd.properties. */
  @Test
  void updateProps() throws Exception
  {
    Path home = configured();
    Properties props = new Properties();
    props.setProperty("UploadInterval", "7");
    new EMConfig().updateEMProps(home.toString(), "orcl", props, false);
    props = new Properties();
    props.setProperty("emdWalletDest", "/w");
    new EMConfig().updateStateDirEMProps(home.toString(), "orcl", "10.1.0.2.0", props);
    Properties emd = FileUtil.getProperties(stateDir(home, "orcl").resolve(IEMCAConstants.EMD_PROPS).toString());
    assertEquals("7", emd.getProperty("UploadInterval"));
    assertEquals("/w", emd.getProperty("emdWalletDest"));
  }

  /** migrateListener repoints the listener target of the state dir from its old home. */
  @Test
  void migrateListener() throws Exception
  {
    Path home = configured();
    Path targets = stateDir(home, "orcl").resolve(IEMCAConstants.TARGETS_XML);
    String old = tmp.resolve("old_home").toString();
    Files.writeString(targets, Files.readString(targets).replace("VALUE=\"" + home, "VALUE=\"" + old));
    EMConfig.migrateListener(home.toString(), null, null, old, false, new String[] {"LISTENER"});
    String xml = Files.readString(targets);
    assertTrue(xml.contains("VALUE=\"" + home + "/network/admin\"") && xml.contains("VALUE=\"" + old + "\""), xml);
  }

  /** stopDBControl and startDBControl switch the console's state; a start with no SID stops at the parameter check. */
  @Test
  void stopAndStart() throws Exception
  {
    Path home = configured();
    Path state = stateDir(home, "orcl").resolve("dbconsole.state");
    EMConfig.stopDBControl(home.toString(), "orcl");
    assertEquals("stopped", Files.readString(state).trim());
    EMConfig.startDBControl(home.toString(), "orcl");
    assertEquals("running", Files.readString(state).trim());
    EMConfigException e = assertThrows(EMConfigException.class, () -> EMConfig.startDBControl(home.toString(), null));
    assertTrue(e.getMessage().startsWith(ResourceBundleManager.getString("NO_PARAM_VALUE", new String[] {"SID"})), e.getMessage());
  }

  /** updateStateDirEMProps with a minVersion above the home's agent writes nothing. */
  @Test
  void updatePropsBelowMinVersion() throws Exception
  {
    Path home = configured();
    Properties props = new Properties();
    props.setProperty("UploadInterval", "7");
    new EMConfig().updateStateDirEMProps(home.toString(), "orcl", "99.0", props);
    assertNull(FileUtil.getProperties(stateDir(home, "orcl").resolve(IEMCAConstants.EMD_PROPS).toString()).getProperty("UploadInterval"));
  }

  /** migrateListener moves every listener it names. */
  @Test
  void migrateTwoListeners() throws Exception
  {
    Path home = configured();
    Path targets = stateDir(home, "orcl").resolve(IEMCAConstants.TARGETS_XML);
    Files.writeString(targets, Files.readString(targets).replace("</Targets>",
        "<Target NAME=\"LISTENER2_localhost\" TYPE=\"oracle_listener\"><Property NAME=\"ListenerName\" VALUE=\"LISTENER2\"/></Target></Targets>"));
    EMConfig.migrateListener(home.toString(), null, null, tmp.resolve("old_home").toString(), false, new String[] {"LISTENER", "LISTENER2"});
    String xml = Files.readString(targets);
    assertTrue(xml.substring(xml.indexOf("LISTENER2_localhost")).contains("VALUE=\"" + home + "/network/admin\""), xml);
  }

  /** startDBControl with its two arguments only, after a start of db2: orcl's console runs and its URL message names orcl. */
  @Test
  void startWithTwoArgumentsAfterAnotherDatabase() throws Exception
  {
    Path home = configured();
    // db2 has no console; its failed start still derives its names
    Files.writeString(home.resolve("dbs/db2.sql"), Files.readString(home.resolve("dbs/orcl.sql")).replace("'orcl'", "'db2'"));
    JobFixture.reset();
    ParamsManager.setParam("SYS_PWD", JobFixture.SYS_PWD);
    assertThrows(EMConfigException.class, () -> EMConfig.startDBControl(home.toString(), "db2"));
    EMConfig.stopDBControl(home.toString(), "orcl");
    ParamsManager.setParam("SYS_PWD", null);
    EMConfig.startDBControl(home.toString(), "orcl");
    assertEquals("running", Files.readString(stateDir(home, "orcl").resolve("dbconsole.state")).trim());
    String msg = new EMConfig().getRepositoryURLMessage();
    assertTrue(msg.startsWith(ResourceBundleManager.getString("DBCONTROL_URL", new String[] {"orcl"})), msg);
  }

  /** -config centralAgent db: the central agent's targets.xml lists the database. */
  @Test
  void configCentralAgent() throws Exception
  {
    Path home = JobFixture.home(tmp);
    String agent = home.resolve("oraInventory/central_agent").toString();
    ParamsManager.setParam("CENTRAL_AGT_HOME", agent);
    EMConfig cfg = new EMConfig();
    cfg.setIsCentralMode(true);
    cfg.perform();
    String xml = Files.readString(Path.of(agent, IEMCAConstants.TARGETS_XML));
    assertTrue(xml.contains("TYPE=\"oracle_database\"") && xml.contains("NAME=\"orcl\""), xml);
    assertEquals(2, cfg.getEMConfigurationType("orcl"));
    assertTrue(cfg.isCentralAgentConfigured(home.toString(), "orcl", agent));
  }

  /**
   * -config centralAgent asm on the shipped instance +ASM: the ASM state dir and the central agent
   * list only the osm_instance target; -deconfig centralAgent asm takes it off the central agent.
   */
  @Test
  void configDeconfigAsm() throws Exception
  {
    Path home = JobFixture.home(tmp);
    String agent = home.resolve("oraInventory/central_agent").toString();
    ParamsManager.setParam("CENTRAL_AGT_HOME", agent);
    ParamsManager.setParam("ASM_SID", "+ASM");
    ParamsManager.setParam("ASM_PORT", JobFixture.listenerPort());
    ParamsManager.setParam("ASM_USER_PWD", JobFixture.SYS_PWD);
    ParamsManager.setFlag("-config", true);
    ParamsManager.setFlag("asm", true);
    EMConfig cfg = new EMConfig();
    cfg.setIsCentralMode(true);
    cfg.perform();
    for (Path dir : new Path[] {stateDir(home, "+ASM"), Path.of(agent)})
    {
      String xml = Files.readString(dir.resolve(IEMCAConstants.TARGETS_XML));
      assertTrue(xml.contains("TYPE=\"osm_instance\"") && !xml.contains("oracle_database"), xml);
    }
    ParamsManager.setFlag("-config", false);
    ParamsManager.setFlag("-deconfig", true);
    new EMConfig().perform();
    String xml = Files.readString(Path.of(agent, IEMCAConstants.TARGETS_XML));
    assertFalse(xml.contains("osm_instance"), xml);
  }

  /** The queries after a console configuration. */
  @Test
  void queries() throws Exception
  {
    Path home = configured();
    EMConfig cfg = new EMConfig();
    assertTrue(cfg.isEMConfigured("orcl") && cfg.isDBConsoleConfigured("orcl"));
    assertFalse(cfg.isEMConfigured("") || cfg.isEMConfigured(home.toString(), "other"));
    assertEquals(1, cfg.getEMConfigurationType("orcl"));
    assertEquals(0, cfg.getEMConfigurationType("other"));
    String agent = home.resolve("oraInventory/central_agent").toString();
    assertFalse(cfg.isCentralAgentConfigured("orcl") || cfg.isCentralAgentConfigured(home.toString(), "orcl")
                || cfg.isCentralAgentConfigured(home.toString(), "orcl", agent));
    Properties urls = EMConfig.getCentralAgentHomeAndURL();
    assertEquals(1, urls.size(), urls.toString());
    assertEquals("http://console.example.com:4889/em", urls.getProperty(agent));
    assertEquals(home + "/bin/emca -config dbcontrol db", cfg.getEMCAScript());
    // the home's own targets.xml is the template again; the state dir's lists the database
    assertNull(cfg.getOracleDatabaseTargets());
    ParamsManager.setParam("EM_HOME", stateDir(home, "orcl").toString());
    assertArrayEquals(new String[] {"orcl"}, cfg.getOracleDatabaseTargets());
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      EMConfig.main(new String[] {"-h"});
    }
    finally
    {
      System.setOut(out);
    }
    assertEquals(ParamsManager.getLocalHost(), buf.toString().trim());
  }

  /** A wrong SYS password ends the run before anything is written. */
  @Test
  void wrongSysPassword() throws Exception
  {
    Path home = JobFixture.home(tmp);
    ParamsManager.setParam("SYS_PWD", "wrong");
    EMConfig cfg = new EMConfig();
    cfg.setSkipRepos(false);
    EMConfigException e = assertThrows(EMConfigException.class, cfg::perform);
    assertTrue(e.getMessage().startsWith(ResourceBundleManager.getString("INVALID_PASSWORD")), e.getMessage());
    assertFalse(Files.exists(stateDir(home, "orcl")) || Files.exists(home.resolve("oc4j/j2ee/OC4J_DBConsole_" + ParamsManager.getLocalHost() + "_orcl")));
  }
}
