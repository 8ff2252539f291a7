/*
 * Exercises the static parameter and flag store: value checks, required values in a silent run,
 * SID and node pairing, and how the stop mode resets an earlier run. The store is shared by all
 * tests, so each test starts from clearParams and sets its values before calling the code under
 * test.
 */
package oracle.sysman.emcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;

class ParamsManagerTest
{
  private static final String[] OPERATIONS = {
    "-config", "-deconfig", "-addInst", "-deleteInst", "-reconfig", "-upgrade", "-restore",
    "-repos", "-updateProps", "-updateTargets", "-startDBControl", "-stopDBControl", "-displayConfig"
  };

  @BeforeEach
  void clear()
  {
    // Without this reset, values such as NODE_LIST set by one test would carry over into the next.
    ParamsManager.clearParams();
  }

  @Test
  void checkParamRejectsBadPortAndTime() throws Exception
  {
    // 70000 is above 65535, the highest TCP port, so the check must fail with a message starting
    // with the INVALID_PORT text; 1521 then passes.
    ParamsManager.setParam("PORT", "70000");
    EMConfigException e = assertThrows(EMConfigException.class, () -> ParamsManager.checkParam("PORT", 7, true));
    assertTrue(e.getMessage().startsWith(ResourceBundleManager.getString("INVALID_PORT")));
    ParamsManager.setParam("PORT", "1521");
    ParamsManager.checkParam("PORT", 7, true);

    // 24:30 is not a time of day, so it is rejected with a message naming both the value and the
    // parameter; 02:30 passes.
    ParamsManager.setParam("BACKUP_SCHEDULE", "24:30");
    e = assertThrows(EMConfigException.class, () -> ParamsManager.checkParam("BACKUP_SCHEDULE", 8, true));
    assertTrue(e.getMessage().contains(ResourceBundleManager.getString("INVALID_PARAM_VALUE", new String[]{ "24:30", "BACKUP_SCHEDULE" })));
    ParamsManager.setParam("BACKUP_SCHEDULE", "02:30");
    ParamsManager.checkParam("BACKUP_SCHEDULE", 8, true);
  }

  @Test
  void checkParamsInSilentRunThrowsNoParamValue() throws Exception
  {
    ParamsManager.setFlag("STANDALONE_MODE", true);
    ParamsManager.setFlag("-silent", true);
    ParamsManager.setParam("SID", "orcl");
    // A null list requires nothing. With SID set but SYS_PWD missing, the silent run must fail
    // with exactly the NO_PARAM_VALUE message for SYS_PWD.
    ParamsManager.checkParams(null);
    EMConfigException e = assertThrows(EMConfigException.class,
      () -> ParamsManager.checkParams(new String[]{ "SID", "SYS_PWD" }));
    assertEquals(ResourceBundleManager.getString("NO_PARAM_VALUE", new String[]{ "SYS_PWD" }), e.getMessage());
  }

  @Test
  void getSidsPairsRepeatedNodeAndExcludesSid()
  {
    ParamsManager.setFlag("db", true);
    // Node i pairs with SID i, giving n1-a, n2-b and n1-c. Asking for N1 finds a and c, so the
    // node match ignores case. The second argument drops that SID, so n1 without a gives c, and n2
    // without b gives nothing.
    ParamsManager.setParam("NODE_LIST", "n1,n2,n1");
    ParamsManager.setParam("SID_LIST", "a,b,c");
    assertArrayEquals(new String[]{ "a", "c" }, ParamsManager.getSids("N1"));
    assertArrayEquals(new String[]{ "c" }, ParamsManager.getSids("n1", "a"));
    assertArrayEquals(new String[0], ParamsManager.getSids("n2", "b"));
    assertEquals("n1", ParamsManager.getNode("c"));
    // lists of different length give no pairs at all
    ParamsManager.setParam("SID_LIST", "a,b");
    // Both lists must come back empty rather than cut to the shorter length.
    assertEquals(0, ParamsManager.getNodeList().length);
    assertEquals(0, ParamsManager.getSIDList().length);
  }

  @Test
  void modeSetterAfterConfigRunLeavesOnlyItsOperation(@TempDir Path dir) throws Exception
  {
    Path home = StandInHome.copy(dir);
    ParamsManager.setFlag("-config", true);
    ParamsManager.setFlag("dbcontrol", true);
    ParamsManager.setFlag("IS_DBCONTROL_CONFIGURED", true);
    ParamsManager.setFlag("-deleteInstMode", true);
    ParamsManager.setFlag("create", true);
    ParamsManager.setDBCNodeList(new String[]{ "n1" }, new String[]{ "a" });

    // After the earlier -config flags, the stop mode must clear every other operation flag, the
    // configured and deleteInstMode flags and the DBC node list. It must keep unrelated flags such
    // as create and store the SID, and validateFlags must then accept the result.
    ParamsManager.setStopDBControlMode(home.toString(), "orcl", null, false);
    List set = new ArrayList();
    for (int i = 0; i < OPERATIONS.length; i++)
    {
      if (ParamsManager.getFlag(OPERATIONS[i]))
        set.add(OPERATIONS[i]);
    }
    assertEquals(List.of("-stopDBControl"), set);
    assertFalse(ParamsManager.getFlag("IS_DBCONTROL_CONFIGURED"));
    assertFalse(ParamsManager.getFlag("-deleteInstMode"));
    assertTrue(ParamsManager.getFlag("create"));
    assertEquals(0, ParamsManager.getDBCNodeList().length);
    assertEquals("orcl", ParamsManager.getParam("SID"));
    ParamsManager.validateFlags();
  }
}
