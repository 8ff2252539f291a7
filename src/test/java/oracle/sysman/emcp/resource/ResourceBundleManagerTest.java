/*
 * Checks message lookup: arguments replace their {0} placeholders, a message with a quote keeps
 * the quote, and an unknown key comes back as the key itself.
 */
package oracle.sysman.emcp.resource;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ResourceBundleManagerTest
{
  @Test
  void argumentsFilledAndRawTextKept()
  {
    String msg = ResourceBundleManager.getString("REFER_LOG_FILE", new String[]{ "/tmp/emca.log" });
    assertTrue(msg.contains("/tmp/emca.log"), msg);
    assertFalse(msg.contains("{0}"));
    assertTrue(ResourceBundleManager.getString("ERROR_DB_BLOCK_SIZE").contains("'"));
    assertEquals("NO_SUCH_KEY", ResourceBundleManager.getString("NO_SUCH_KEY"));
  }
}
