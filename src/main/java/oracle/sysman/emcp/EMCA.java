package oracle.sysman.emcp;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import oracle.sysman.emcp.exception.EMConfigException;
import oracle.sysman.emcp.resource.ResourceBundleManager;
import oracle.sysman.emcp.util.EMCALogManager;

/**
 * The command-line start: reads the words of the command line into ParamsManager, runs
 * EMConfig.perform and prints the outcome.
 */
public class EMCA
{
  /** Words that set the flag of the same name. */
  private static final List FLAG_WORDS = Arrays.asList(new String[]
  {
    "-config", "-deconfig", "-addInst", "-deleteInst", "-upgrade", "-restore", "-displayConfig",
    "dbcontrol", "centralAgent", "db", "asm", "-cluster", "-silent", "-backup"
  });

  /** Help: the usage of each operation and the key of its text. */
  private static final String[][] HELP_OPERATIONS =
  {
    {"-help", "HELP_MSG"},
    {"-config dbcontrol db [-repos (create | recreate)] [-cluster] [-silent] [-backup] [parameters]", "HELP_DBCONTROL_CONFIG"},
    {"-config centralAgent (db | asm) [-cluster] [-silent] [parameters]", "HELP_CENTRAL_AGENT_CONFIG"},
    {"-config dbcontrol centralAgent db [-repos (create | recreate)] [-cluster] [-silent] [-backup] [parameters]", "HELP_DBC_CA_CONFIG"},
    {"-deconfig dbcontrol db [-repos drop] [-cluster] [-silent] [parameters]", "HELP_DBCONTROL_DECONFIG"},
    {"-deconfig centralAgent (db | asm) [-cluster] [-silent] [parameters]", "HELP_CENTRAL_AGENT_DECONFIG"},
    {"-deconfig dbcontrol centralAgent db [-repos drop] [-cluster] [-silent] [parameters]", "HELP_DBC_CA_DECONFIG"},
    {"-addInst (db | asm) [-silent] [parameters]", "HELP_ADD_INST"},
    {"-deleteInst (db | asm) [-silent] [parameters]", "HELP_DEL_INST"},
    {"-reconfig ports [-cluster] [-silent] [parameters]", "HELP_REASSIGN_DBC_PORTS"},
    {"-reconfig dbcontrol -cluster [-silent] [parameters]", "HELP_DBC_DEPLOY_RAC_DB"},
    {"-displayConfig dbcontrol -cluster [-silent] [parameters]", "HELP_DISPLAY_CONFIG_MODE"},
    {"-upgrade (db | asm | db_asm) [-cluster] [-silent] [parameters]", "HELP_UPGRADE_EM"},
    {"-restore (db | asm | db_asm) [-cluster] [-silent] [parameters]", "HELP_RESTORE_EM"},
    {"-repos create [-cluster] [-silent] [parameters]", "HELP_REPOS_CREATE"},
    {"-repos drop [-cluster] [-silent] [parameters]", "HELP_REPOS_DROP"},
    {"-repos recreate [-cluster] [-silent] [parameters]", "HELP_REPOS_RECREATE"}
  };

  /** Help: the dbType words and flags. */
  private static final String[][] HELP_OPTIONS =
  {
    {"db", "HELP_DB_OPTION"}, {"asm", "HELP_ASM_OPTION"}, {"db_asm", "HELP_DB_ASM_OPTION"},
    {"-cluster", "HELP_CLUSTER_OPTION"}, {"-silent", "HELP_SILENT_OPTION"},
    {"-backup", "HELP_BACKUP_OPTION"}
  };

  /** Help: the parameters with the key of their prompt label. */
  private static final String[][] HELP_SINGLE_INST_PARAMS =
  {
    {"-ORACLE_HOME", "DATABASE_ORACLE_HOME"}, {"-SID", "DATABASE_SID"},
    {"-PORT", "LISTENER_PORT"}, {"-HOST", "DATABASE_INSTANCE_HOSTNAME"},
    {"-SERVICE_NAME", "SERVICE_NAME"}, {"-SYS_PWD", "SYS_PASSWORD"},
    {"-DBSNMP_PWD", "DBSNMP_PASSWORD"}, {"-SYSMAN_PWD", "SYSMAN_PASSWORD"},
    {"-EMAIL_ADDRESS", "EMAIL_ADD"}, {"-MAIL_SERVER_NAME", "EMAIL_GATEWAY"},
    {"-BACKUP_SCHEDULE", "BACKUP_SCHEDULE"}, {"-HOST_USER", "BACKUP_HOST_USER"},
    {"-HOST_USER_PWD", "BACKUP_USER_PASSWORD"}, {"-ASM_OH", "ASM_ORACLE_HOME"},
    {"-ASM_SID", "ASM_SID"}, {"-ASM_PORT", "ASM_PORT"}, {"-ASM_USER_ROLE", "ASM_USER_ROLE"},
    {"-ASM_USER_NAME", "ASM_USER_NAME"}, {"-ASM_USER_PWD", "ASM_USER_PASSWORD"},
    {"-SRC_OH", "EM_SRC_OH"}, {"-CENTRAL_AGT_HOME", "CENTRAL_AGENT_HOME"},
    {"-DBCONTROL_HTTP_PORT", "DBCONTROL_HTTP_PORT"}, {"-AGENT_PORT", "AGENT_PORT"},
    {"-RMI_PORT", "RMI_PORT"}, {"-JMS_PORT", "JMS_PORT"}, {"-PORTS_FILE", "PORTS_FILE"}
  };

  private static final String[][] HELP_CLUSTER_PARAMS =
  {
    {"-CLUSTER_NAME", "CLUSTER_NAME"}, {"-DB_UNIQUE_NAME", "DATABASE_UNIQUE_NAME"},
    {"-NODE_LIST", "NODE_LIST"}, {"-SID_LIST", "SID_LIST"},
    {"-ASM_NODE_LIST", "ASM_NODE_LIST"}, {"-ASM_SID_LIST", "ASM_SID_LIST"},
    {"-EM_NODE", "DBC_NODE"}, {"-EM_SID_LIST", "AGENT_SID_LIST"},
    {"-MODIFY_NODE", "NODE_NAME"}, {"-MODIFY_SID", "DATABASE_SID"}
  };

  public static void main(String[] args)
  {
    System.exit(run(args));
  }

  /**
   * Runs one command line in standalone mode and returns the exit code: 0 when the operation
   * completed (also with a warning) or help was asked for, 1 otherwise.
   */
  static int run(String[] args)
  {
    ParamsManager.setFlag("STANDALONE_MODE", true);
    EMCALogManager.setConsoleLogging(true);
    if (Arrays.asList(args).contains("-help"))
    {
      printHelp();
      return 0;
    }
    if (!readArgs(args))
    {
      System.out.println(ResourceBundleManager.getString("INCORRECT_USAGE"));
      return 1;
    }
    boolean deconfig = ParamsManager.getFlag("-deconfig");
    System.out.println(ResourceBundleManager.getString("EMCA_STARTED") + " " + new Date());
    EMConfig config = new EMConfig();
    int code = 0;
    try
    {
      // Before any check, perform looks up the database's unique name for its log dir as SYS (as
      // the ASM user for asm alone to -config, -deconfig, -addInst or -deleteInst; -repos and
      // -reconfig count as db), and a failed login there ends the run: ask first for what that
      // lookup needs. In a cluster it logs in to a local instance of the node/SID lists.
      boolean db = ParamsManager.getFlag("db") || ParamsManager.getFlag("-repos") || ParamsManager.getFlag("-reconfig");
      boolean asm = !db && ParamsManager.getFlag("asm");
      boolean addDel = ParamsManager.getFlag("-addInst") || ParamsManager.getFlag("-deleteInst");
      String unique = ParamsManager.getParam("DB_UNIQUE_NAME");
      ParamsManager.checkParams(new String[]{ "ORACLE_HOME" });
      // adding and deleting instances are cluster operations (checkAddDelInstParams sets -cluster
      // too): the lookup picks a local ASM instance other than MODIFY_SID
      if (asm && addDel)
        ParamsManager.setFlag("-cluster", true);
      boolean cluster = ParamsManager.getFlag("-cluster");
      if (asm && cluster)
        ParamsManager.checkParams(new String[]{ "ASM_NODE_LIST", "ASM_SID_LIST" });
      if (asm && (addDel || ParamsManager.getFlag("-config") || ParamsManager.getFlag("-deconfig")))
        ParamsManager.checkParams(new String[]{ "ASM_USER_PWD" });
      else if (asm && (unique == null || unique.length() == 0))
      {
        // -upgrade and -restore: SYS to ASM_SID, whose default the checks set only later
        ParamsManager.checkParams(new String[]{ "SYS_PWD" });
        String asmSid = ParamsManager.getParam("ASM_SID");
        if (!cluster && (asmSid == null || asmSid.length() == 0))
          ParamsManager.setParam("ASM_SID", "+ASM");
      }
      if (db && cluster)
        ParamsManager.checkParams(new String[]{ "DB_UNIQUE_NAME" });
      else if (db && !addDel && (unique == null || unique.length() == 0))
        ParamsManager.checkParams(new String[]{ "SID", "SYS_PWD" });
      config.perform();
      printSuccess(config, deconfig);
    }
    catch (EMConfigException e)
    {
      if (e.isWarning())
      {
        System.out.println(e.getMessage());
        printSuccess(config, deconfig);
      }
      else
      {
        System.out.println(ResourceBundleManager.getString("EM_CONFIG_FAILURE"));
        // through the console logger, which leaves out what it has shown already
        EMCALogManager.getLogger().log(Level.SEVERE, e.getMessage());
        code = 1;
      }
    }
    System.out.println(ResourceBundleManager.getString("EMCA_FINISHED") + " " + new Date());
    return code;
  }

  /**
   * Stores the command-line words in ParamsManager: operation, mode and dbType words and flags
   * as flags, <code>-NAME value</code> as parameter NAME. Returns false at a word it does not
   * know.
   */
  static boolean readArgs(String[] args)
  {
    boolean repos = false;
    for (int i = 0; i < args.length; i++)
    {
      String word = args[i];
      String next = (i + 1 < args.length) ? args[i + 1] : null;
      if (FLAG_WORDS.contains(word))
        ParamsManager.setFlag(word, true);
      else if ("db_asm".equals(word))
      {
        ParamsManager.setFlag("db", true);
        ParamsManager.setFlag("asm", true);
      }
      else if ("-reconfig".equals(word) && ("ports".equals(next) || "dbcontrol".equals(next)))
      {
        ParamsManager.setFlag(word, true);
        ParamsManager.setFlag(args[++i], true);
      }
      else if ("-repos".equals(word) && Arrays.asList(new String[]{"create", "drop", "recreate"}).contains(next))
      {
        // recreate drops the repository and creates it again
        repos = true;
        ParamsManager.setFlag("create", !"drop".equals(next));
        ParamsManager.setFlag("drop", !"create".equals(next));
        i++;
      }
      else if (word.matches("-[A-Z][A-Z0-9_]*") && next != null)
        ParamsManager.setParam(word.substring(1), args[++i]);
      else
        return false;
    }
    // After -config or -deconfig, -repos only says what to do with the repository: the -repos
    // operation flag would outrank them in EMDBPreConfig.checkParameters.
    if (repos && !ParamsManager.getFlag("-config") && !ParamsManager.getFlag("-deconfig"))
      ParamsManager.setFlag("-repos", true);
    if (ParamsManager.getParam("EMAIL_ADDRESS") != null || ParamsManager.getParam("MAIL_SERVER_NAME") != null)
      ParamsManager.setFlag("UPDATE_EMAIL", true);
    return true;
  }

  /**
   * Prints the success text of the operation and the repository URL message, if any.
   */
  private static void printSuccess(EMConfig config, boolean deconfig)
  {
    System.out.println(ResourceBundleManager.getString(deconfig ? "EM_DECONFIG_SUCCESS" : "EM_CONFIG_SUCCESS"));
    String url = config.getRepositoryURLMessage();
    if (url != null)
      System.out.println(url);
  }

  /**
   * Prints the usage, the operations, options and parameters with their help texts.
   */
  private static void printHelp()
  {
    System.out.println("emca " + ResourceBundleManager.getString("HELP_GENERAL_FORMAT"));
    printRows(null, HELP_OPERATIONS);
    printRows("PARAMS_OPTIONS", HELP_OPTIONS);
    System.out.println("  " + ResourceBundleManager.getString("PARAM_NAME_VALUE"));
    printRows("SINGLE_INST_PARAMS", HELP_SINGLE_INST_PARAMS);
    printRows("CLUSTER_PARAMS", HELP_CLUSTER_PARAMS);
  }

  private static void printRows(String headingKey, String[][] rows)
  {
    System.out.println();
    if (headingKey != null)
      System.out.println(ResourceBundleManager.getString(headingKey) + ":");
    for (int i = 0; i < rows.length; i++)
      System.out.println("  " + rows[i][0] + " : " + ResourceBundleManager.getString(rows[i][1]));
  }
}
