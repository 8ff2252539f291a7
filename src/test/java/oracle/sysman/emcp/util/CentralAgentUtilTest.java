/*
 * Follows one database instance as it registers with a central agent found in the inventory and
 * then unregisters. The copied home's inventory lists two agent homes, the home itself and a
 * second one, and only the second is central. Registration reads the instance's own state
 * directory, so that directory and its targets are built before registerWithCentralAgents is
 * called.
 */
package oracle.sysman.emcp.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.sysman.emSDK.conf.TargetInstaller;
import oracle.sysman.emSDK.emd.dtd.TargetInstance;
import oracle.sysman.emcp.ParamsManager;
import oracle.sysman.emcp.StandInHome;
import oracle.sysman.emcp.target.TargetManager;

class CentralAgentUtilTest
{
  @TempDir Path tmp;

  /**
   * listTargets gives null when there is no targets.xml, and that is counted as zero.
   */
  private static int count(String stateDir, String type)
  {
    TargetInstance[] t = TargetManager.listTargets(stateDir, type);
    return t == null ? 0 : t.length;
  }

  @Test
  void registerThenUnregisterWithTheInventorysCentralAgent() throws Exception
  {
    Path home = StandInHome.copy(tmp);
    String oh = home.toString();
    ParamsManager.setParam("ORACLE_HOSTNAME", "dbhost");

    // the inventory: both homes hold an agent, only the second is a central one
    String agent = home.resolve("oraInventory/central_agent").toString();
    assertEquals(List.of(oh, agent), OUIInventoryUtil.getAllAgentHomeLoc(oh, "10.1.0.2.0"));
    assertTrue(OUIInventoryUtil.getAllAgentHomeLoc(oh, "10.2.0.2").isEmpty());
    HashMap central = OUIInventoryUtil.getAllCentralAgentHomeLoc(oh, "9.2.0.1.0");
    assertEquals(List.of(agent), List.copyOf(central.keySet()));

    // the instance orcl's state dir with its database and host targets
    Path state = home.resolve("dbhost_orcl");
    // Starts from the copied home's targets.xml, then adds a host target and a database target
    // with the property pointing at this directory.
    Files.createDirectories(state.resolve("sysman/emd"));
    Files.copy(home.resolve("sysman/emd/targets.xml"), state.resolve("sysman/emd/targets.xml"));
    TargetManager.setEMHomeProp(state.toString());
    try
    {
      TargetInstaller.addTarget(TargetManager.createTarget("host", "dbhost"));
      TargetInstaller.addTarget(TargetManager.createTarget("oracle_database", "orcl.example.com"));
    }
    finally
    {
      TargetManager.restoreEMHomeProp();
    }

    String[] homes = {agent};
    // Nothing is registered yet, so no central agent counts as configured for orcl.
    assertFalse(CentralAgentUtil.isAnyCentralAgentConfigured(new String[] {"orcl"}, "dbhost", null, oh));
    // Registration copies exactly one database target and one host target into the agent's state
    // directory. Afterwards the agent home is reported for orcl, and the check with an explicit
    // home is true for the agent but false for the instance's own home.
    assertTrue(CentralAgentUtil.registerWithCentralAgents(homes, "orcl", oh));
    assertEquals(1, count(agent, "oracle_database"));
    assertEquals(1, count(agent, "host"));
    assertArrayEquals(homes, CentralAgentUtil.getCentralAgtHomes("orcl", "dbhost", null, oh));
    assertTrue(CentralAgentUtil.isAnyCentralAgentConfigured(new String[] {"orcl"}, "dbhost", null, oh, agent));
    assertFalse(CentralAgentUtil.isAnyCentralAgentConfigured(new String[] {"orcl"}, "dbhost", null, oh, oh));

    // registering again adds no second copy
    assertTrue(CentralAgentUtil.registerWithCentralAgents(homes, "orcl", oh));
    assertEquals(1, count(agent, "oracle_database"));

    // Unregistering returns the homes it acted on and removes the database target but keeps the
    // host target. After that, no central home is found for orcl.
    assertArrayEquals(homes, CentralAgentUtil.unregisterFromCentralAgents(homes, "orcl", oh));
    assertEquals(0, count(agent, "oracle_database"));
    assertEquals(1, count(agent, "host"));
    assertNull(CentralAgentUtil.getCentralAgtHomes("orcl", "dbhost", null, oh));

    // a home without an agent state dir fails
    assertFalse(CentralAgentUtil.registerWithCentralAgents(new String[] {tmp.toString()}, "orcl", oh));
  }
}
