/*
 * Drives the cluster helpers through three commands named by system properties: node listing,
 * remote shell and remote copy. useCluster points them at scripts under stubs/cluster, which read
 * one config file; in it, node2's files live under dir/node2, so a path p on node2 is root
 * followed by p on this machine. The properties are cleared after each test, and with them unset
 * the helpers act on this host only, as the last test checks.
 */
package oracle.sysman.emcp.util;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClusterUtilTest
{
  @TempDir
  Path dir;

  // A two-node stand-in cluster: node1 is this machine, node2's file system is dir/node2.
  private Path useCluster() throws Exception
  {
    // Everything written on node2 lands under this directory.
    Path root = Files.createDirectories(dir.resolve("node2"));
    // node1 is local, node2 has the host name host2, and database ORCL has instance orcl1 on node1
    // and orcl2 on node2.
    Path conf = Files.writeString(dir.resolve("cluster.conf"), "nodes=node1 node2\nlocalnode=node1\n"
      + "node.node2.root=" + root + "\nnode.node2.host=host2\ndb.ORCL.instances=node1:orcl1 node2:orcl2\n");
    String bin = Paths.get("stubs", "cluster").toAbsolutePath() + "/";
    // Each command is a script followed by the config path, so every call reads the same cluster
    // description.
    System.setProperty(ClusterUtil.NODE_LIST_COMMAND, bin + "nodes " + conf);
    System.setProperty(ClusterUtil.REMOTE_SHELL_COMMAND, bin + "rsh " + conf);
    System.setProperty(ClusterUtil.REMOTE_COPY_COMMAND, bin + "rcp " + conf);
    return root;
  }

  @AfterEach
  void singleHost()
  {
    // System properties are JVM-wide, so if they stayed set, later tests would run as cluster
    // runs.
    System.clearProperty(ClusterUtil.NODE_LIST_COMMAND);
    System.clearProperty(ClusterUtil.REMOTE_SHELL_COMMAND);
    System.clearProperty(ClusterUtil.REMOTE_COPY_COMMAND);
  }

  @Test
  void fileGoesToAnotherNodeAndBack() throws Exception
  {
    Path root = useCluster();
    Path f = Files.createDirectories(dir.resolve("state")).resolve("emd.properties");
    Files.writeString(f, "a=1");
    assertEquals("node1", ClusterUtil.getLocalNode());
    assertEquals("host2", ClusterUtil.getHostName("node2"));
    // orcl finds the ORCL entry, so the lookup ignores case. The first row lists the nodes, node1
    // then node2.
    assertArrayEquals(new String[] {"node1", "node2"}, ClusterUtil.getDatabaseInstances("orcl")[0]);

    // The directory must exist on node2 before the copy. The file then appears under root at the
    // same absolute path.
    assertTrue(ClusterUtil.createDirOnNode(f.getParent().toString(), "node2"));
    assertTrue(ClusterUtil.copyFileToNode(f.toString(), "node2", f.toString()));
    Path remote = Paths.get(root + f.toString());
    assertEquals("a=1", Files.readString(remote));
    assertTrue(ClusterUtil.isFile("node2", f.toString()));
    assertArrayEquals(new String[] {"emd.properties"}, ClusterUtil.listDir("node2", f.getParent().toString()));

    // Fetching node2's changed copy overwrites the local file. NODE1 names the local node in other
    // case, so source and target are the same file: the fetch succeeds and the content stays.
    // node3 is unknown and fails.
    Files.writeString(remote, "a=2");
    assertTrue(ClusterUtil.copyFileFromNode("node2", f.toString(), f.toString()));
    assertEquals("a=2", Files.readString(f));
    // the same path on the local node is already in place
    assertTrue(ClusterUtil.copyFileFromNode("NODE1", f.toString(), f.toString()));
    assertEquals("a=2", Files.readString(f));
    assertFalse(ClusterUtil.copyFileFromNode("node3", f.toString(), f.toString()));

    // Removal acts on every listed node, so both the local directory and node2's copy must be
    // gone.
    assertTrue(ClusterUtil.removeDirsFromCluster(f.getParent().toString(), new String[] {"node1", "node2"}));
    assertFalse(Files.exists(remote.getParent()) || Files.exists(f.getParent()));
  }

  @Test
  void sharedWhenEveryNodeSeesTheSameStorage() throws Exception
  {
    Path root = useCluster();
    Path shared = Files.createDirectories(dir.resolve("shared"));
    Path own = Files.createDirectories(dir.resolve("own"));
    Files.createDirectories(Paths.get(root + own.toString()));
    // On node2 the shared path is a link back to the local directory, while own is a separate
    // empty directory there.
    Files.createSymbolicLink(Paths.get(root + shared.toString()), shared);
    String[] nodes = {"node1", "node2"};

    assertTrue(ClusterUtil.isShared(shared.toString(), nodes, false));
    assertFalse(ClusterUtil.isShared(own.toString(), nodes, false));
    // With a single node there is nothing to compare, so even own counts as shared.
    assertTrue(ClusterUtil.isShared(own.toString(), new String[] {"node1"}, false));

    // a shared file fetched onto itself stays intact, and no probe is left behind
    Path f = Files.writeString(shared.resolve("targets.xml"), "<Targets/>");
    // The fetch reads and writes the same file through the link; the content must survive, and the
    // directory must hold only targets.xml afterwards.
    assertTrue(ClusterUtil.copyFileFromNode("node2", f.toString(), f.toString()));
    assertEquals("<Targets/>", Files.readString(f));
    assertEquals(1, shared.toFile().list().length);
  }

  @Test
  void singleHostActsLocally() throws Exception
  {
    Path f = Files.writeString(dir.resolve("a.txt"), "x");
    // With no node command there is no local node: null here, or an empty string from the false
    // variant.
    assertNull(ClusterUtil.getLocalNode());
    assertEquals("", ClusterUtil.getLocalNode(false));
    assertFalse(ClusterUtil.isCRSHomeInstantaited(dir.toString()));
    // Without a cluster every path counts as shared, a remote command is returned unchanged, and a
    // copy to n2 is a local copy, so b.txt appears in dir.
    assertTrue(ClusterUtil.isShared(dir.toString(), new String[] {"n1", "n2"}, true));
    assertArrayEquals(new String[] {"ls"}, ClusterUtil.getRemoteCommand("n2", new String[] {"ls"}));
    assertTrue(ClusterUtil.copyFileToNode(f.toString(), "n2", dir.resolve("b.txt").toString()));
    assertTrue(ClusterUtil.isFile("n2", dir.resolve("b.txt").toString()));
    assertEquals(0, ClusterUtil.copyDirsToCluster(dir.toString(), new String[] {"n1", "n2"}));
  }
}
