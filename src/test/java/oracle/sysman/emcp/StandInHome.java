package oracle.sysman.emcp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Test helper: a fresh copy of the home stand-in (stubs/oracle_home) in a scratch dir,
 * with ParamsManager cleared and pointed at it.
 */
public class StandInHome
{
  public static Path copy(Path dir) throws IOException
  {
    Path src = Paths.get("stubs", "oracle_home").toAbsolutePath();
    Path home = dir.resolve("oracle_home");
    try (Stream<Path> files = Files.walk(src))
    {
      for (Path p : (Iterable<Path>) files::iterator)
      {
        Path to = home.resolve(src.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(to);
        else
          Files.copy(p, to, StandardCopyOption.COPY_ATTRIBUTES, StandardCopyOption.REPLACE_EXISTING);
      }
    }
    ParamsManager.clearParams();
    ParamsManager.setParam("ORACLE_HOME", home.toString());
    ParamsManager.setParam("EM_HOME", home.toString());
    return home;
  }
}
