/*
 * Checks that loading turns backslashes in values into slashes, accepts a colon as separator and
 * skips comment lines, leaving two entries.
 */
package oracle.sysman.emcp.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class EmcaPropertiesTest
{
  @Test
  void backslashesBecomeSlashesAndColonSeparates() throws Exception
  {
    EmcaProperties props = new EmcaProperties();
    props.load(new ByteArrayInputStream("home=C:\\db\\home\nurl:http://h:1158/em\n# comment\n".getBytes()));
    assertEquals("C:/db/home", props.getProperty("home"));
    assertEquals("http://h:1158/em", props.getProperty("url"));
    assertEquals(2, props.size());
  }
}
