/*
 * Tests port selection for a console in a copied home while two ports are held by open server
 * sockets. addConsole writes a SID's port files, so the same busy ports can be tried first as
 * another process's ports and then as that SID's own.
 */
package oracle.sysman.emcp.util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.sysman.emcp.StandInHome;
import oracle.sysman.emcp.exception.PortManagerException;
import oracle.sysman.emcp.resource.ResourceBundleManager;

class PortManagerTest
{
  @TempDir Path tmp;

  /** A console of sid on host dbhost in home with the given HTTP and agent ports. */
  private static void addConsole(Path home, String sid, String http, String agent) throws Exception
  {
    // Copies rmi.xml and jms.xml from the template config, puts the HTTP port in http-web-site.xml
    // and the agent port in EMD_URL.
    Path oc4j = home.resolve("oc4j/j2ee/OC4J_DBConsole_dbhost_" + sid + "/config");
    Files.createDirectories(oc4j);
    for (String f : new String[] {"rmi.xml", "jms.xml"})
      Files.copy(home.resolve("oc4j/j2ee/OC4J_DBConsole/config/" + f), oc4j.resolve(f));
    Files.writeString(oc4j.resolve("http-web-site.xml"), "<web-site port=\"" + http + "\"/>");
    Path props = home.resolve("dbhost_" + sid + "/sysman/config/emd.properties");
    Files.createDirectories(props.getParent());
    Files.writeString(props, "EMD_URL=http://dbhost:" + agent + "/emd/main\n");
  }

  @Test
  void givenPortInUseFailsUnlessItIsTheSidsOwn() throws Exception
  {
    Path home = StandInHome.copy(tmp);
    // Port 0 lets the system pick free ports. They stay bound until the block ends, so both count
    // as in use.
    try (ServerSocket busy = new ServerSocket(0); ServerSocket busy2 = new ServerSocket(0))
    {
      String port = String.valueOf(busy.getLocalPort());
      String port2 = String.valueOf(busy2.getLocalPort());
      Map given = new HashMap(Map.of("DBCONTROL_HTTP_PORT", port));
      // One busy given port gives PORT_IN_USE with that port. Two give PORTS_STILL_IN_USE with
      // both ports joined by a comma.
      PortManagerException e = assertThrows(PortManagerException.class,
          () -> new PortManager().getFreePorts(home.toString(), "dbhost", null, "orcl", given, null, null));
      assertEquals(ResourceBundleManager.getString("PORT_IN_USE", new String[] {port}), e.getMessage());

      given.put("AGENT_PORT", port2);
      e = assertThrows(PortManagerException.class,
          () -> new PortManager().getFreePorts(home.toString(), "dbhost", null, "orcl", given, null, null));
      assertEquals(ResourceBundleManager.getString("PORTS_STILL_IN_USE", new String[] {port + "," + port2}), e.getMessage());

      // the running console of orcl holds both ports: they stay its own
      addConsole(home, "orcl", port, port2);
      // Once orcl's files name both ports, they are returned as given although they are bound.
      Map ports = new PortManager().getFreePorts(home.toString(), "dbhost", null, "orcl", given, null, null);
      assertEquals(port, ports.get("DBCONTROL_HTTP_PORT"));
      assertEquals(port2, ports.get("AGENT_PORT"));

      // the configured ports are read back; a given one overrides
      Map configured = new PortManager().getConfiguredPorts(home.toString(), "dbhost", null, "orcl", Map.of("RMI_PORT", "6000"), null);
      assertEquals(Map.of("DBCONTROL_HTTP_PORT", port, "AGENT_PORT", port2, "RMI_PORT", "6000", "JMS_PORT", "5540"), configured);
      assertThrows(PortManagerException.class,
          () -> new PortManager().getConfiguredPorts(home.toString(), "dbhost", null, "none", null, null));
    }
  }
}
