package oracle.sysman.emcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.FileUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The first-commit steps called on their own, with ParamsManager set as EMDBPreConfig leaves it
 * for a single-instance configuration of SID orcl.
 */
class EMStepsTest
{
  @TempDir
  Path tmp;

  @AfterEach
  void tearDown()
  {
    JobFixture.reset();
  }

  /** A stand-in home with the params and flags Pre sets for -config dbcontrol db. */
  Path configParams() throws Exception
  {
    Path home = StandInHome.copy(tmp);
    ParamsManager.setFlag("-config", true);
    ParamsManager.setFlag("dbcontrol", true);
    ParamsManager.setFlag("db", true);
    String[][] params = {{"SID", "orcl"}, {"PORT", "1521"}, {"HOST", "dbhost"}, {"SERVICE_NAME", "orcl.example.com"},
        {"GLOBAL_DB_UNIQUE_NAME", "orcl.example.com"}, {"DBID", "1234567"}, {"SYSMAN_PWD", JobFixture.SYSMAN_PWD},
        {"DBSNMP_PWD", JobFixture.DBSNMP_PWD}, {"DBCONTROL_HTTP_PORT_orcl", "5507"}, {"AGENT_PORT_orcl", "3939"},
        {"RMI_PORT_orcl", "5527"}, {"JMS_PORT_orcl", "5547"}};
    for (int i = 0; i < params.length; i++)
      ParamsManager.setParam(params[i][0], params[i][1]);
    // the EM home's shared files, as Pre leaves them
    new EMDBPreConfig().backupSharedFiles();
    return home;
  }

  static String free() throws Exception
  {
    try (ServerSocket s = new ServerSocket(0))
    {
      return String.valueOf(s.getLocalPort());
    }
  }

  /** The ports file's free ports are taken for the SID; the ports of another console in the home are skipped. */
  @Test
  void freePortsFromPortsFile() throws Exception
  {
    Path home = StandInHome.copy(tmp);
    ParamsManager.setParam("SID", "orcl");
    // another console of the home holds the template's RMI and JMS ports 5520 and 5540
    Path other = Files.createDirectories(home.resolve("oc4j/j2ee/OC4J_DBConsole_" + ParamsManager.getLocalHost() + "_db2/config"));
    Files.writeString(other.resolve("rmi.xml"), "<rmi-server port=\"5520\"/>");
    Files.writeString(other.resolve("jms.xml"), "<jms-server port=\"5540\"/>");
    String http = free();
    String agent = free();
    Files.createDirectories(home.resolve("install"));
    Files.writeString(home.resolve("install/staticports.ini"),
        ResourceBundleManager.getString("EM_HTTP_PORT", new String[] {"db2"}) + " = " + free() + "\n"
        + ResourceBundleManager.getString("EM_HTTP_PORT", new String[] {"orcl"}) + " = " + http + "\n"
        + ResourceBundleManager.getString("EM_AGENT_PORT", new String[] {"orcl"}) + " = " + agent + "\n");
    new EMDBPreConfig().getFreePorts();
    assertEquals(http, ParamsManager.getParam("DBCONTROL_HTTP_PORT_orcl"));
    assertEquals(agent, ParamsManager.getParam("AGENT_PORT_orcl"));
    assertNotEquals("5520", ParamsManager.getParam("RMI_PORT_orcl"));
    assertNotEquals("5540", ParamsManager.getParam("JMS_PORT_orcl"));
  }

  /** The SID's OC4J dir with its three ports, and emoms.properties with the repository connect data. */
  @Test
  void dbcConfiguration() throws Exception
  {
    Path home = configParams();
    new EMDBCConfig().performConfiguration();
    Path config = home.resolve("oc4j/j2ee/OC4J_DBConsole_" + ParamsManager.getLocalHost() + "_orcl/config");
    assertTrue(Files.readString(config.resolve("http-web-site.xml")).contains("port=\"5507\""));
    assertTrue(Files.readString(config.resolve("rmi.xml")).contains("port=\"5527\""));
    assertTrue(Files.readString(config.resolve("jms.xml")).contains("port=\"5547\""));
    Properties emoms = FileUtil.getProperties(home.resolve("sysman/config/emoms.properties").toString());
    String desc = emoms.getProperty("oracle.sysman.eml.mntr.emdRepConnectDescriptor");
    assertTrue(desc.contains("dbhost") && desc.contains("1521") && desc.contains("orcl.example.com"), desc);
    assertEquals("orcl|SYSMAN|orcl.example.com|1234567", emoms.getProperty("oracle.sysman.eml.mntr.emdRepSID") + "|"
        + emoms.getProperty("oracle.sysman.eml.mntr.emdRepUser") + "|" + emoms.getProperty("oracle.sysman.eml.mntr.emdRepDBName")
        + "|" + emoms.getProperty("oracle.sysman.eml.mntr.emdRepDBID"));
  }

  /** The state dir with emd.properties naming the console and agent ports, and targets.xml with host, database and listener. */
  @Test
  void agentConfiguration() throws Exception
  {
    Path home = configParams();
    new EMAgentConfig().performConfiguration();
    String host = ParamsManager.getLocalHost();
    Path state = home.resolve(host + "_orcl");
    Properties emd = FileUtil.getProperties(state.resolve("sysman/config/emd.properties").toString());
    assertEquals("http://" + host + ":5507/em/upload", emd.getProperty("REPOSITORY_URL"));
    assertEquals("http://" + host + ":3939/emd/main", emd.getProperty("EMD_URL"));
    String targets = Files.readString(state.resolve("sysman/emd/targets.xml"));
    assertTrue(targets.contains("NAME=\"" + host + "\" TYPE=\"host\"") && targets.contains("NAME=\"orcl.example.com\" TYPE=\"oracle_database\"")
               && targets.contains("TYPE=\"oracle_listener\""), targets);
  }
}
