/*
 * Tests console start and stop, switching to HTTPS, building repository URLs, and the check for a
 * configured console. The console tests copy the home and write a state directory, named from the
 * local host and the SID, that holds emd.properties and targets.xml. After each call they read the
 * state files found in that directory. Start fails until the directory exists, so it is built
 * before the first call that must succeed.
 */
package oracle.sysman.emcp.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.sysman.emcp.ParamsManager;
import oracle.sysman.emcp.StandInHome;

class DBControlUtilTest
{
  @TempDir
  Path tmp;

  // A state dir of orcl on the local host with the given emd.properties and targets.xml.
  private Path stateDir(Path home, String emdProps, String targetsXml) throws Exception
  {
    // The name host_sid is the one the console calls look for: startOMS fails before this
    // directory exists and succeeds after.
    Path state = home.resolve(ParamsManager.getLocalHost() + "_orcl");
    Files.createDirectories(state.resolve("sysman/config"));
    Files.createDirectories(state.resolve("sysman/emd"));
    Files.writeString(state.resolve("sysman/config/emd.properties"), emdProps);
    Files.writeString(state.resolve("sysman/emd/targets.xml"), targetsXml);
    return state;
  }

  @Test
  void startThenStopChangeTheConsoleAndStopTheCollectorOnTheTargetPort() throws Exception
  {
    Path home = StandInHome.copy(tmp);
    String host = ParamsManager.getLocalHost();
    assertFalse(DBControlUtil.startOMS(host, "orcl", home.toString()), "no state dir yet");

    // The database target's Port, 1521, is the one the stop records in collector.state.
    Path state = stateDir(home, "EMD_URL=http://h:3938/emd/main\n",
        "<Targets><Target TYPE=\"oracle_database\" NAME=\"orcl\"><Property NAME=\"Port\" VALUE=\"1521\"/></Target></Targets>");
    // Start and then stop move dbconsole.state from running to stopped.
    assertTrue(DBControlUtil.startOMS(host, "orcl", home.toString()));
    assertEquals("running", Files.readString(state.resolve("dbconsole.state")).trim());
    assertTrue(DBControlUtil.stopOMS(host, "orcl", home.toString()));
    assertEquals("stopped", Files.readString(state.resolve("dbconsole.state")).trim());
    assertEquals("stopped port 1521", Files.readString(state.resolve("collector.state")).trim());
  }

  @Test
  void secureTurnsTheUrlsToHttpsOnlyWithTheRepositoryPassword() throws Exception
  {
    Path home = StandInHome.copy(tmp);
    // Both URLs start as http. emoms.properties holds the repository password that the given one
    // is compared with.
    Path state = stateDir(home, "REPOSITORY_URL=http://h:1158/em/upload\nEMD_URL=http://h:3938/emd/main\n", "<Targets/>");
    Path props = state.resolve("sysman/config/emd.properties");
    Files.writeString(state.resolve("sysman/config/emoms.properties"), "oracle.sysman.eml.mntr.emdRepPwd=pw\n");

    // A wrong password leaves emd.properties unchanged. The right one rewrites both URLs to https
    // and keeps host, port and path.
    assertFalse(DBControlUtil.secureDBConsole(ParamsManager.getLocalHost(), "orcl", home.toString(), "wrong"));
    assertTrue(Files.readString(props).contains("REPOSITORY_URL=http://"));
    assertTrue(DBControlUtil.secureDBConsole(ParamsManager.getLocalHost(), "orcl", home.toString(), "pw"));
    assertTrue(Files.readString(props).contains("REPOSITORY_URL=https://h:1158/em/upload"));
    assertTrue(Files.readString(props).contains("EMD_URL=https://h:3938/emd/main"));
  }

  @Test
  void repositoryUrls() throws Exception
  {
    Properties p = new Properties();
    p.setProperty("REPOSITORY_URL", "http://h.example:4540/em/upload");
    assertEquals("http://h.example:4540/em", DBControlUtil.getRepositoryURL(p));
    assertEquals("", DBControlUtil.getRepositoryURL(null));
    assertEquals("", DBControlUtil.getRepositoryURL(new Properties()));

    // The template is sysman/config/emd.properties.emca. Its REPOSITORY_URL markers are filled
    // with host db1 and port 5500, and a missing template gives null.
    assertNull(DBControlUtil.createReposUrl(tmp.toString(), "h", "1"), "no template");
    Files.createDirectories(tmp.resolve("sysman/config"));
    Files.writeString(tmp.resolve("sysman/config/emd.properties.emca"),
        "REPOSITORY_URL=http://%EM_REPOS_HOST%:%EM_UPLOAD_PORT%/em/upload\n");
    assertEquals("http://db1:5500/em/upload", DBControlUtil.createReposUrl(tmp.toString(), "db1", "5500"));
  }

  @Test
  void consoleIsConfiguredOnlyWithBothStateAndOc4jDirs() throws Exception
  {
    String home = tmp.toString();
    String[] sids = { "a", "orcl" };
    // Null SIDs give false. A match needs both the host_sid directory and the matching directory
    // under oc4j/j2ee, and the host must match as well.
    assertFalse(DBControlUtil.isAnyDBConsoleConfigured(null, "h", null, home));
    Files.createDirectories(tmp.resolve("h_orcl"));
    assertFalse(DBControlUtil.isAnyDBConsoleConfigured(sids, "h", null, home));
    Files.createDirectories(tmp.resolve("oc4j/j2ee/OC4J_DBConsole_h_orcl"));
    assertTrue(DBControlUtil.isAnyDBConsoleConfigured(sids, "h", null, home));
    assertFalse(DBControlUtil.isAnyDBConsoleConfigured(sids, "other", null, home));
  }
}
