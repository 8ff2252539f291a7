/*
 * Tests file copying, wildcard expansion, in-place edits of properties files, and XML edits that
 * keep an external DOCTYPE without fetching it. Each test works in a fresh temporary directory.
 * The state-directory test points the node command property at the cluster script and clears it in
 * finally, so later tests run without a cluster.
 */
package oracle.sysman.emcp.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

class FileUtilTest
{
  /**
   * The DTD's host is under the reserved .invalid domain, which never resolves. The XML edits
   * therefore succeed only if the DTD is not loaded, and the tests check that the DOCTYPE is kept.
   */
  private static final String DOCTYPE =
    "<?xml version=\"1.0\"?>\n<!DOCTYPE web-site PUBLIC \"-//Example//DTD Web Site//EN\" \"http://dtd.example.invalid/web-site.dtd\">\n";

  @TempDir
  Path dir;

  @Test
  void copiesByFilterWildcardAndRecursion() throws Exception
  {
    Path src = Files.createDirectories(dir.resolve("src/sub"));
    for (String name : new String[] {"src/a.xml", "src/b.txt", "src/README", "src/sub/c.xml"})
      Files.writeString(dir.resolve(name), name);

    // With filter xml and no recursion, a.xml and README are copied, b.txt is not, and sub is
    // skipped.
    FileUtil.copyFile(dir.resolve("src").toString(), dir.resolve("flat").toString(), "xml", false);
    assertEquals(List.of("README", "a.xml"), List.of(sorted(dir.resolve("flat"))));
    // A null filter with recursion copies the whole tree, including sub/c.xml.
    FileUtil.copyFile(dir.resolve("src").toString(), dir.resolve("deep").toString(), null, true);
    assertEquals("src/sub/c.xml", Files.readString(dir.resolve("deep/sub/c.xml")));

    // The * matches the sub directory, so the single match is src/sub/c.xml. Copying one file into
    // an existing directory keeps its name.
    String[] found = new FileUtil().expandWildCardSpec(dir.resolve("src") + "/*/c.xml");
    assertArrayEquals(new String[] {src.resolve("c.xml").toString()}, found);
    FileUtil.copyFile(found[0], dir.resolve("flat").toString(), null, false);
    assertEquals("src/sub/c.xml", Files.readString(dir.resolve("flat/c.xml")));
  }

  @Test
  void setsCommentsAndReplacesMarkersInProperties() throws Exception
  {
    Path f = Files.writeString(dir.resolve("emd.properties"), "# header\nemdRepPort=1521\n"
      + "REPOSITORY_URL=http://%EM_REPOS_HOST%:%EM_UPLOAD_PORT%/em/upload\n#agentTZRegion=GMT\nagentTZRegion=GMT\n"
      + "omsRecvDir=/tmp/recv\nagentHome=%AGENT_HOME%\n");
    String file = f.toString();

    // This form changes existing keys only: emdRepPort becomes 1600, but newKey never appears in
    // the final file.
    assertTrue(FileUtil.setProperties(file, Map.of("emdRepPort", "1600", "newKey", "x")));
    // With true and "#", missing keys are appended (other=y), and the commented agentTZRegion line
    // is set as well, giving two agentTZRegion=UTC lines.
    assertTrue(FileUtil.setProperties(file, Map.of("agentTZRegion", "UTC", "other", "y"), true, "#"));
    Properties comment = new Properties();
    comment.setProperty("omsRecvDir", "");
    // Puts # before the omsRecvDir line and keeps its value.
    assertTrue(FileUtil.commentProperties(file, comment));
    // Markers are replaced wherever they occur in values, so REPOSITORY_URL gets h1 and 4889 and
    // agentHome gets the literal $ORACLE_HOME/agent.
    assertTrue(FileUtil.setPropsReplaceMarkers(file, null, Map.of("%EM_REPOS_HOST%", "h1", "%EM_UPLOAD_PORT%", "4889", "%AGENT_HOME%", "$ORACLE_HOME/agent")));

    List<String> lines = Files.readAllLines(f);
    assertEquals(List.of("# header", "emdRepPort=1600", "REPOSITORY_URL=http://h1:4889/em/upload",
      "agentTZRegion=UTC", "agentTZRegion=UTC", "#omsRecvDir=/tmp/recv", "agentHome=$ORACLE_HOME/agent", "other=y"), lines);
    // A missing file gives false rather than an exception.
    assertFalse(FileUtil.setProperties(dir.resolve("missing").toString(), Map.of("a", "b")));
  }

  @Test
  void rewritesPortsOfAnXmlFileWithAnExternalDtdOffline() throws Exception
  {
    Path f = Files.writeString(dir.resolve("http-web-site.xml"), DOCTYPE
      + "<web-site port=\"5500\" display-name=\"Console\">\n  <web-site-inner/>\n</web-site>\n");

    // Sets port on web-site. The lookup then finds the element whose display-name matches CONSOLE
    // ignoring case, and a name with no match gives null.
    assertTrue(FileUtil.modifyPortValuesInXML(f.toString(), "web-site", "port", "5501"));
    assertEquals("5501", FileUtil.getXMLAttributeValue(f.toString(), "web-site", "display-name", "CONSOLE", "port"));
    assertNull(FileUtil.getXMLAttributeValue(f.toString(), "web-site", "display-name", "other", "port"));
    // The rewrite keeps the DOCTYPE and leaves no .emca.util.tmp file behind, and a missing file
    // gives false.
    assertTrue(Files.readString(f).contains("http://dtd.example.invalid/web-site.dtd"));
    assertFalse(new File(f + ".emca.util.tmp").exists());
    assertFalse(FileUtil.modifyPortValuesInXML(dir.resolve("missing.xml").toString(), "web-site", "port", "1"));
  }

  @Test
  void copiesAnAttributeAndANodeBetweenXmlFiles() throws Exception
  {
    Path old = Files.writeString(dir.resolve("old.xml"), DOCTYPE
      + "<web-site port=\"1\" secure=\"true\">\n  <ssl-config keystore=\"ks\" keystore-password=\"p\"><x/></ssl-config>\n</web-site>\n");
    Path neu = Files.writeString(dir.resolve("new.xml"), DOCTYPE
      + "<web-site port=\"2\">\n  <ssl-config keystore=\"stale\"/>\n  <default-web-app/>\n</web-site>\n");

    // The new root gains secure. The new file's ssl-config is replaced by one carrying the old
    // attributes but not the old x child, and it is placed after default-web-app.
    assertTrue(FileUtil.copyAttributeFromXml(old.toString(), neu.toString(), "web-site", "secure"));
    assertTrue(FileUtil.copyNodeFromXml(old.toString(), neu.toString(), "web-site", "ssl-config"));

    assertTrue(Files.readString(neu).contains("http://dtd.example.invalid/web-site.dtd"));
    // The external DTD cannot be fetched, so this parse must not load it.
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    Element site = factory.newDocumentBuilder().parse(neu.toFile()).getDocumentElement();
    assertEquals("2", site.getAttribute("port"));
    assertEquals("true", site.getAttribute("secure"));
    assertEquals(1, site.getElementsByTagName("ssl-config").getLength());
    Element ssl = (Element) site.getElementsByTagName("ssl-config").item(0);
    String text = Files.readString(neu);
    assertTrue(text.indexOf("<ssl-config") > text.indexOf("<default-web-app"));
    assertEquals("ks", ssl.getAttribute("keystore"));
    assertEquals("p", ssl.getAttribute("keystore-password"));
    assertFalse(ssl.hasChildNodes());
  }

  @Test
  void stateDirIsNamedByNodeOnlyInACrsInstantiatedHome() throws Exception
  {
    String home = dir.resolve("crs_oh").toString();
    String other = dir.resolve("oh").toString();
    // Without the node command the state directory is home/host_sid.
    assertEquals(home + "/host1_orcl", FileUtil.getStateDir(home, "host1", "node1", "orcl"));

    Path conf = Files.writeString(dir.resolve("cluster.conf"),
      "nodes=node1\nlocalnode=node1\ncrs.instantiated.homes=" + home + "\n");
    System.setProperty(ClusterUtil.NODE_LIST_COMMAND, Paths.get("stubs", "cluster", "nodes").toAbsolutePath() + " " + conf);
    try
    {
      // For a home listed among the instantiated homes, the node name is used. An empty node falls
      // back to the host, and a home that is not listed uses the host.
      assertEquals(home + "/node1_orcl", FileUtil.getStateDir(home, "host1", "node1", "orcl"));
      assertEquals(home + "/host1_orcl", FileUtil.getStateDir(home, "host1", "", "orcl"));
      assertEquals(other + "/host1_orcl", FileUtil.getStateDir(other, "host1", "node1", "orcl"));
    }
    finally
    {
      System.clearProperty(ClusterUtil.NODE_LIST_COMMAND);
    }
  }

  /**
   * File.list gives names in no guaranteed order, so they are sorted before comparing.
   */
  private static String[] sorted(Path d)
  {
    String[] names = d.toFile().list();
    java.util.Arrays.sort(names);
    return names;
  }
}
