package oracle.sysman.emcp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.regex.Pattern;

import oracle.sysman.assistants.util.sqlEngine.SQLEngine;
import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.ClusterUtil;
import oracle.sysman.emcp.util.EMCALogManager;
import oracle.sysman.emcp.util.GeneralUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The cluster jobs run through EMConfig on a stand-in cluster: node1 is this machine (host1),
 * node2 (host2) is a directory root under the scratch dir.
 */
class EMConfigClusterTest
{
  @TempDir
  Path tmp;

  Path home;
  Path node2;
  Path conf;
  final List<String> log = new ArrayList<>();
  final Handler capture = new Handler()
  {
    public void publish(LogRecord r) { log.add(r.getLevel() + " " + r.getMessage() + (r.getThrown() == null ? "" : " " + r.getThrown())); }
    public void flush() {}
    public void close() {}
  };

  /**
   * A fresh home, node2's root with a copy of the home (or a link to it when shared), one
   * database per SID of instances ("node:sid ..."), the cluster settings and the params of a
   * cluster database orcl.
   */
  void cluster(String instances, boolean sharedHome) throws Exception
  {
    home = JobFixture.home(tmp);
    String port = ParamsManager.getParam("PORT");
    Files.writeString(home.resolve("network/admin/listener.ora"), "LISTENER_node1=(ADDRESS=(PROTOCOL=TCP)(HOST=host1-vip)(PORT=" + port
        + "))\nLISTENER_node2=(ADDRESS=(PROTOCOL=TCP)(HOST=host2-vip)(PORT=" + port + "))\n");
    Path inv = home.resolve("oraInventory/ContentsXML/inventory.xml"); // a home on both nodes
    Files.writeString(inv, Files.readString(inv).replace("LOC=\".\"", "LOC=\".\" NODES=\"node1,node2\""));
    node2 = Files.createDirectories(tmp.resolve("node2"));
    Path home2 = Paths.get(node2 + home.toString());
    Files.createDirectories(home2.getParent());
    if (sharedHome)
      Files.createSymbolicLink(home2, home);
    else
      copyTree(home, home2);
    String sql = Files.readString(home.resolve("dbs/orcl.sql"));
    for (String inst : instances.split(" "))
    {
      String sid = inst.substring(inst.indexOf(':') + 1);
      Files.writeString(home.resolve("dbs/" + sid + ".sql"), sql.replace("('instance_name', 'orcl')", "('instance_name', '" + sid + "')")
          + "\ninsert into sys.dba_registry values ('RAC', 'Cluster option', '10.2.0.1.0', 'VALID');\n");
      Files.copy(home.resolve("dbs/orapworcl"), home.resolve("dbs/orapw" + sid));
    }
    conf = tmp.resolve("cluster.conf");
    instances(instances);
    String bin = Paths.get("stubs", "cluster").toAbsolutePath() + "/";
    System.setProperty(ClusterUtil.NODE_LIST_COMMAND, bin + "nodes " + conf);
    System.setProperty(ClusterUtil.REMOTE_SHELL_COMMAND, bin + "rsh " + conf);
    System.setProperty(ClusterUtil.REMOTE_COPY_COMMAND, bin + "rcp " + conf);
    params(new EMConfig());
    EMCALogManager.getLogger().addHandler(capture);
  }

  /** Clears the state of earlier runs, as a new caller has it, and sets the params of database orcl. */
  void params(EMConfig cfg) throws Exception
  {
    String port = JobFixture.listenerPort();
    cfg.clearState();
    for (String[] p : new String[][] {{"ORACLE_HOME", home.toString()}, {"PORT", port}, {"HOST", "localhost"},
        {"SYS_PWD", JobFixture.SYS_PWD}, {"DBSNMP_PWD", JobFixture.DBSNMP_PWD}, {"SYSMAN_PWD", JobFixture.SYSMAN_PWD},
        {"ORACLE_HOSTNAME", "host1"}, {"DB_UNIQUE_NAME", "orcl"}, {"CLUSTER_NAME", "crs"}, {"SERVICE_NAME", "orcl"}})
      ParamsManager.setParam(p[0], p[1]);
  }

  /** Writes the cluster config with the instances ("node:sid ...") of database orcl. */
  void instances(String instances) throws Exception
  {
    Files.writeString(conf, "nodes=node1 node2\nlocalnode=node1\nnode.node2.root=" + node2
        + "\nnode.node1.host=host1\nnode.node2.host=host2\nnode.node1.vip=host1-vip\nnode.node2.vip=host2-vip\ncrshome=/u01/crs\n"
        + "db.orcl.instances=" + instances + "\n");
  }

  /** Copies a directory tree. */
  static void copyTree(Path from, Path to) throws Exception
  {
    try (var files = Files.walk(from))
    {
      for (Path p : (Iterable<Path>) files::iterator)
      {
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p))
          Files.createDirectories(t);
        else
          Files.copy(p, t, StandardCopyOption.COPY_ATTRIBUTES);
      }
    }
  }

  @AfterEach
  void tearDown()
  {
    EMCALogManager.getLogger().removeHandler(capture);
    System.clearProperty(ClusterUtil.NODE_LIST_COMMAND);
    System.clearProperty(ClusterUtil.REMOTE_SHELL_COMMAND);
    System.clearProperty(ClusterUtil.REMOTE_COPY_COMMAND);
    JobFixture.reset();
  }

  /** The console states of host1_orcl1 on node1 and host2_orcl2 on node2. */
  String states() throws Exception
  {
    return Files.readString(on("node1", "host1_orcl1/dbconsole.state")).trim() + " " + Files.readString(on("node2", "host2_orcl2/dbconsole.state")).trim();
  }

  /** A path of node's file system. */
  Path on(String node, String rel)
  {
    return Paths.get(("node1".equals(node) ? "" : node2.toString()) + home.resolve(rel));
  }

  /** Configures the console of cluster database orcl with a new repository. */
  void configure() throws Exception
  {
    EMConfig cfg = new EMConfig();
    cfg.setIsClusterConfig(true);
    cfg.setSkipRepos(false);
    run(cfg);
  }

  /** Runs the job; on a failure prints what it logged. */
  void run(EMConfig cfg) throws Exception
  {
    try
    {
      cfg.perform();
    }
    catch (Exception e)
    {
      log.forEach(System.out::println);
      throw e;
    }
  }

  /**
   * -config dbcontrol db on the cluster: a console per node (node1: orcl1, node2: orcl2), each
   * agent naming its host, uploading to host1 and watching the other instance of its node.
   */
  @Test
  void configConsolePerNode() throws Exception
  {
    cluster("node1:orcl1 node1:orcl3 node2:orcl2 node2:orcl4", false);
    configure();
    assertEquals(1, new EMConfig().getEMConfigurationType("orcl"));
    for (String[] ns : new String[][] {{"node1", "host1_orcl1", "orcl3"}, {"node2", "host2_orcl2", "orcl4"}})
    {
      assertEquals("running", Files.readString(on(ns[0], ns[1] + "/dbconsole.state")).trim(), ns[0]);
      assertTrue(Files.isDirectory(on(ns[0], "oc4j/j2ee/OC4J_DBConsole_" + ns[1])), ns[0]);
      String emd = Files.readString(on(ns[0], ns[1] + "/sysman/config/emd.properties"));
      assertTrue(emd.contains("EMD_URL=http://" + ns[1].substring(0, 5) + ":") && emd.contains("REPOSITORY_URL=http://host1:"), emd);
      String targets = Files.readString(on(ns[0], ns[1] + "/sysman/emd/targets.xml"));
      for (String t : new String[] {"\"crs\" TYPE=\"cluster\"", "\"orcl\" TYPE=\"rac_database\"", "\"orcl_" + ns[1].substring(6) + "\" TYPE=\"oracle_database\"",
          "\"orcl_" + ns[2] + "\" TYPE=\"oracle_database\"", "LISTENER_" + ns[0]})
        assertTrue(targets.contains(t), ns[0] + " " + t + targets);
    }
  }

  /** Configuring the cluster database again keeps its ports: the other node's copy of a console does not hold them. */
  @Test
  void configureAgainKeepsThePorts() throws Exception
  {
    cluster("node1:orcl1 node2:orcl2", false);
    configure();
    Path emd = on("node2", "host2_orcl2/sysman/config/emd.properties");
    Callable<String> urls = () -> Files.readString(emd).replaceAll("(?m)^(?!EMD_URL=|REPOSITORY_URL=).*\\R?", "");
    String ports = urls.call();
    EMConfig cfg = new EMConfig();
    params(cfg);
    cfg.setIsClusterConfig(true);
    run(cfg);
    assertEquals(ports, urls.call());
  }

  /** setAddNode puts a console on node2; setDeleteNode removes it and node2's copies of the others. */
  @Test
  void addThenDeleteInstanceOnAnotherNode() throws Exception
  {
    cluster("node1:orcl1", false);
    // an ASM database: its ASM home comes back from the existing targets when adding
    Files.writeString(home.resolve("dbs/orcl1.sql"), "insert into sys.v$asm_client values ('+ASM1', 'orcl');\n", StandardOpenOption.APPEND);
    ParamsManager.setParam("ASM_OH", "/u01/asm");
    configure();
    instances("node1:orcl1 node2:orcl2");
    ParamsManager.setParam("ASM_OH", null);
    EMConfig cfg = new EMConfig();
    cfg.setAddNode("orcl", "node2", "orcl2");
    run(cfg);
    assertEquals("running", Files.readString(on("node2", "host2_orcl2/dbconsole.state")).trim());
    assertTrue(Files.isDirectory(on("node2", "oc4j/j2ee/OC4J_DBConsole_host2_orcl2")));
    String targets = Files.readString(on("node2", "host2_orcl2/sysman/emd/targets.xml"));
    assertTrue(targets.contains("\"orcl_orcl2\" TYPE=\"oracle_database\"") && targets.contains("\"OracleHome\" VALUE=\"/u01/asm\""), targets);
    cfg.setDeleteNode("orcl", "node2", "orcl2");
    run(cfg);
    for (String dir : new String[] {"host2_orcl2", "host1_orcl1", "oc4j/j2ee/OC4J_DBConsole_host2_orcl2", "oc4j/j2ee/OC4J_DBConsole_host1_orcl1"})
      assertFalse(Files.exists(on("node2", dir)), dir);
    assertFalse(Files.exists(on("node1", "host2_orcl2")));
    assertEquals("running", Files.readString(on("node1", "host1_orcl1/dbconsole.state")).trim());
  }

  /** EMDBPreConfig refuses to add or delete an instance of the local node. */
  @Test
  void refusesTheLocalNode() throws Exception
  {
    cluster("node1:orcl1 node2:orcl2", true);
    EMConfig cfg = new EMConfig();
    cfg.setAddNode("orcl", "node1", "orcl1");
    assertTrue(assertThrows(EMConfigException.class, cfg::perform).getMessage().startsWith(
        ResourceBundleManager.getString("CANNOT_ADD_NODE_FROM_SAME_NODE")));
    cfg.setDeleteNode("orcl", "node1", "orcl1");
    assertTrue(assertThrows(EMConfigException.class, cfg::perform).getMessage().startsWith(
        ResourceBundleManager.getString("CANNOT_DELETE_NODE_FROM_SAME_NODE")));
  }

  /** copySecureDBCFiles names the server dir it could not fetch from the node. */
  @Test
  void secureFilesFetchFailureNamesTheServerDir() throws Exception
  {
    cluster("node1:orcl1 node2:orcl2", true);
    ParamsManager.setFlag("-cluster", true);
    Path inst = tmp.resolve("old_oc4j");
    String serv = inst.resolve(IEMCAConstants.OC4J_DBCONSOLE_SERVER_DIR).toString();
    Files.createDirectories(Paths.get(node2 + serv));
    Files.createDirectories(Paths.get(serv).getParent());
    Files.writeString(Paths.get(serv), "a file the fetched dir cannot replace");
    new EMDBCConfig().copySecureDBCFiles(tmp.resolve("new_oc4j").toString(), inst.toString(), "node2");
    assertTrue(log.stream().anyMatch(l -> l.contains("Error copying all the files under dir: " + serv + " from node: node2")), log.toString());
  }

  /** -reconfig dbcontrol: the agent of orcl1 uploads to the console on node2 from now on. */
  @Test
  void reconfigMovesAnAgentToTheConsoleOfAnotherNode() throws Exception
  {
    cluster("node1:orcl1 node2:orcl2", false);
    configure();
    EMConfig cfg = new EMConfig();
    params(cfg);
    cfg.setIsClusterConfig(true);
    ParamsManager.setFlag("-reconfig", true);
    ParamsManager.setFlag("dbcontrol", true);
    ParamsManager.setParam("EM_NODE", "node2");
    ParamsManager.setParam("EM_SID_LIST", "orcl1");
    run(cfg);
    for (String node : new String[] {"node1", "node2"})
    {
      assertTrue(Files.readString(on(node, "host1_orcl1/sysman/config/emd.properties")).contains("REPOSITORY_URL=http://host2:"), node);
      assertEquals("running", Files.readString(on(node, "host" + node.charAt(4) + "_orcl" + node.charAt(4) + "/dbconsole.state")).trim(), node);
    }
  }

  /** -displayConfig logs the console upload host of each instance, or that it has none. */
  @Test
  void displayConfigLogsTheNodeTable() throws Exception
  {
    cluster("node1:orcl1 node2:orcl2", false);
    configure();
    instances("node1:orcl1 node2:orcl2 node2:orcl4");
    EMConfig cfg = new EMConfig();
    params(cfg);
    cfg.setIsClusterConfig(true);
    ParamsManager.setFlag("-displayConfig", true);
    log.clear();
    run(cfg);
    String table = log.stream().filter(l -> l.contains("DBCONTROL_UPLOAD_HOST")).findFirst().orElse("");
    for (String row : new String[] {"orcl1\\s+node1\\s+host1", "orcl2\\s+node2\\s+host1",
        "orcl4\\s+node2\\s+" + Pattern.quote(ResourceBundleManager.getString("NOT_CONFIGURED"))})
      assertTrue(Pattern.compile(row).matcher(table).find(), row + table);
  }

  /**
   * stop/startRACDBControl with their two arguments only, updateStateDirEMPropsCluster and
   * migrateListener of two listeners on the cluster.
   */
  @Test
  void staticJobsOnTheCluster() throws Exception
  {
    cluster("node1:orcl1 node2:orcl2", false);
    configure();
    // the listeners were in an old home
    for (String n : new String[] {"node1", "node2"})
    {
      Path t = on(n, "host" + n.charAt(4) + "_orcl" + n.charAt(4) + "/sysman/emd/targets.xml");
      Files.writeString(t, Files.readString(t).replace(home + "/network/admin", "/u01/old/network/admin").replace("</Targets>",
          "<Target NAME=\"L2\" TYPE=\"oracle_listener\"><Property NAME=\"ListenerName\" VALUE=\"LISTENER2_" + n + "\"/></Target></Targets>"));
    }
    EMConfig.migrateListener(home.toString(), "orcl", null, "/u01/old", true, new String[] {"LISTENER", "LISTENER2"});
    JobFixture.reset();
    ParamsManager.setParam("ORACLE_HOSTNAME", "host1"); // this machine's name on the stand-in cluster
    EMConfig.stopRACDBControl(home.toString(), "orcl");
    assertEquals("stopped stopped", states());
    EMConfig.startRACDBControl(home.toString(), "orcl");
    assertEquals("running running", states());
    String msg = new EMConfig().getRepositoryURLMessage();
    assertTrue(msg.startsWith(ResourceBundleManager.getString("DBCONTROL_URL", new String[] {"orcl"})), msg);
    Properties props = new Properties();
    props.setProperty("agentTZRegion", "UTC");
    EMConfig cfg = new EMConfig();
    cfg.clearState();
    ParamsManager.setParam("ORACLE_HOSTNAME", "host1");
    cfg.updateStateDirEMPropsCluster(home.toString(), "orcl", "10.2.0.1.0", props);
    for (String n : new String[] {"node1", "node2"})
    {
      Path sd = on(n, "host" + n.charAt(4) + "_orcl" + n.charAt(4));
      String xml = Files.readString(sd.resolve("sysman/emd/targets.xml"));
      assertTrue(xml.contains("\"ListenerOraDir\" VALUE=\"" + home + "/network/admin\""), n);
      assertTrue(xml.substring(xml.indexOf("\"L2\"")).contains("VALUE=\"" + home + "/network/admin\""), n + xml);
      assertTrue(Files.readString(sd.resolve("sysman/config/emd.properties")).contains("agentTZRegion=UTC"), n);
    }
  }

  /** setDeleteDB on a cluster removes the consoles and state dirs of every node. */
  @Test
  void deconfigureTheClusterDatabase() throws Exception
  {
    cluster("node1:orcl1 node2:orcl2", false);
    configure();
    EMConfig cfg = new EMConfig();
    cfg.setIsClusterConfig(true);
    cfg.setDeleteDB("orcl");
    // the agents of both nodes have uploaded
    SQLEngine sys = GeneralUtil.initSQLEngine(home.toString(), "orcl1", "SYS", JobFixture.SYS_PWD, "SYSDBA");
    for (String h : new String[] {"host1", "host2"})
      sys.executeSql("insert into sysman.mgmt_targets (target_name, target_type, host_name, emd_url) values (?, 'oracle_emd', ?, ?)",
          new String[] {h + ":3938", h, "http://" + h + ":3938/emd/main"});
    run(cfg);
    for (String n : new String[] {"node1", "node2"})
      for (String dir : new String[] {"host1_orcl1", "host2_orcl2", "oc4j/j2ee/OC4J_DBConsole_host1_orcl1", "oc4j/j2ee/OC4J_DBConsole_host2_orcl2"})
        assertFalse(Files.exists(on(n, dir)), n + " " + dir);
    sys = GeneralUtil.initSQLEngine(home.toString(), "orcl1", "SYS", JobFixture.SYS_PWD, "SYSDBA");
    assertEquals("0", sys.executeQuery("select count(*) from sysman.mgmt_targets")[0]);
  }
}
