/*
 * Supplies the configuration assistant's user-facing text as key/value pairs: error and progress
 * messages, interactive prompts, help lines and confirmation questions. The resources table is the
 * only data. getContents hands it to the ListResourceBundle machinery, which turns a key into its
 * text when a caller asks the bundle for a string. getResBundle asks ResourceBundle.getBundle for
 * this class under the default locale on first use and keeps the result in a static field, so
 * later calls skip the lookup. Callers use getResBundle, or a bundle instance, and pass one of the
 * keys below.
 */
package oracle.sysman.emcp.resource;

import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Class representing the resourceBundle
 *
 */
public class EMCAResourceBundle
  extends ListResourceBundle
{
  /**
   * Lazily filled cache for getResBundle, shared by every caller in the JVM. Null means either
   * that no lookup has been done yet or that the last lookup threw, so getResBundle retries each
   * time it sees null. It is neither final nor private, so other code in this package can
   * overwrite it or reset it to null. A reset makes the next getResBundle call load the bundle
   * again. Once set, it pins the locale that was the default at that moment, because later calls
   * return it without another lookup.
   */
  static ResourceBundle ms_rbBundle = null;

  final static Object resources[][] =
  {
  /*
   ********************************************************************
  EMCA Utility Errors
   ********************************************************************
  */
    {"CREATE_DIR", "Create directory {0}"}
    ,

    {"DELETING_FILE", "Deleting file {0}"}
    ,

    {"COPYING_FILE", "Copying file {0} to {1}"}
    ,

    {"ERROR_WRITE_FILE", "Error writing file {0}"}
    ,

    {"COMPLETE_COPYING_FILE", "Completed copying file {0} to {1}"}
    ,

    {"FILE_NOT_EXIST", "File/directory {0} does not exist"}
    ,

    {"CANNOT_READ_FILE", "Cannot read file {0}"}
    ,

    {"DELETING_DIRECTORY", "Deleting directory {0}"}
    ,

    {"FILE_EXISTS_NOT_COPIED", "File {0} already exists. File was not copied."}
    ,

    {"EXPAND_WILDCARD", "Error expanding wildcard specification: {0} "}
    ,

    {"BACKUP_ERROR", "Could not backup file {0}"}
    ,

    {"BACKUP_FILE", "The original file {0} has been copied to {1}"}
    ,

    {"UPDATE_FILE", "Updating file {0} ..."}
    ,

    {"ERROR_READ_FILE", "Error reading file {0}"}
    ,

    {"COMMAND", "command"}
    ,

    {"UPDATE_COMPLETE", "File {0} is successfully updated"}
    ,

    {"COMMAND_COMPLETE", "Execution of {0} completed successfully"}
    ,

    {"START_COMMAND", "Starting execution: {0}"}
    ,

    {"CREATE_REPOS", "Creating the EM repository (this may take a while) ..."}
    ,

    {"DROP_REPOS", "Dropping the EM repository (this may take a while) ..."}
    ,

    {"ERROR_GET_VERSION", "Error getting version from the XML. The default version will be used"}
    ,

    {"ERROR_GET_HOSTNAME", "Error getting hostname"}
    ,

    {"START_OMS", "Starting Database Control (this may take a while) ..."}
    ,

    {"DISPLAY_REPOS_URL", ">>>>>>>>>>> The Database Control URL is {0} <<<<<<<<<<<"}
    ,

    {"SECURE_DBC_START", "Securing Database Control (this may take a while) ..."}
    ,

    {"SECURE_DBC_SUCC", "Securing Database Control completed successfully ."}
    ,

    {"SECURE_DBC_RAC_SUCC", "Securing Database Control completed successfully for node {0}."}
    ,

    {"DBCONTROL_URL", "Enterprise Manager Database Control URL - {0}:"}
    ,

    {"ERROR_CREATE_REPOS", "Error creating the repository"}
    ,

    {"ERROR_CENTRAL_REPOS_EXISTS", "The existing database you have specified has Grid Control repository. This operation is not supported.\n"}
    ,

    {"CREATE_REPOS_SUCC", "Repository successfully created"}
    ,

    {"ERROR_DROP_REPOS", "Error dropping the repository"}
    ,

    {"DROP_REPOS_SUCC", "Repository successfully dropped"}
    ,

    {"DATABASE_QUIESCE_MODE", "WARNING : While repository is dropped the database will be put in quiesce mode."}
    ,

    {"ERROR_SET_AUTO_BACKUP", "Error setting up automatic backup"}
    ,

    {"SET_AUTO_BACKUP_SUCC", "Automatic backup job submitted successfully"}
    ,

    {"ERROR_START_OMS", "Error starting Database Control"}
    ,

    {"ERROR_STOP_OMS", "Error stopping Database Control"}
    ,
    {"ERROR_CANNOT_START_OMS", "Cannot start Database Control."}
    ,
    {"START_OMS_SUCC", "Database Control started successfully"}
    ,

    {"ERROR_DEPLOY_CLASSES", "Error deploying EM classes. EM deployment could not be completed successfully"}
    ,

    {"DEPLOY_CLASSES_SUCC", "EM deployment completed successfully"}
    ,

    {"START_DEPLOY", "Deploying EM classes..."}
    ,

    {"ERROR_GETTING_HOSTNAME", "Error getting hostname for the cluster node {0}. This node may not be configured correctly"}
    ,

    {"NO_NODE_LIST_FOUND", "No cluster nodes found when configuring the RAC database for EM"}
    ,

    {"NO_SID_FOUND", "No SID specified"}
    ,

    {"PROPAGATE_FILES", "Propagating {0} to remote nodes ..."}
    ,

    {"ERROR_GETTING_LOCALNODE", "Error retrieving the local node for the cluster"}
    ,

    {"NO_PARAM_VALUE", "No value was set for the parameter {0}."}
    ,

    {"UPDATE_PROPS_NOT_SET", "Properties to update not specified"}
    ,

    {"ERROR_INIT_SQLENGINE", "Error initializing SQL connection. SQL operations cannot be performed"}
    ,

    {"ERROR_CENTRAL_SETUP", "Error configuring central management. This target will not be centrally managed"}
    ,

    {"CENTRAL_SETUP_SUCC", "Central management configuration completed successully"}
    ,

    {"NO_UNIQUE_DB_NAME", "Could not set database unique name correctly"}
    ,
    
    {"ERROR_UPDATE_CONFIG_FILES", "Error updating the necessary EM configuration files."}
    ,
    
    {"INCORRECT_USAGE", "Incorrect usage.  Run 'emca -help' for more details."}
    ,
    
    {"ERROR_GETTING_ON_NODE", "Error retrieving {0} for node {1}"}
    ,    
 
    {"REMOVE_DBMS_JOBS_SUC", "DBMS jobs removed successfully."}
    ,
    {"ERROR_REMOVE_DBMS_JOBS" , "Unable to remove DBMS jobs."}
    ,
    
  /*
   ********************************************************************
  Interview Errors
   ********************************************************************
   */
    
    {"ERROR_INCOMPLETE_EM_CONFIG", "Incomplete EM configuration detected in file {0}."}
    ,
    {"EM_DB_CONTROL_ALREADY_CONFIGURED", "Database Control is already configured for the database {0}"}
    ,
    {"EM_CENTRAL_ALREADY_CONFIGURED", "The database {0} is already being monitored by central agent(s)"}
    ,
    {"EM_DB_CONTROL_CONFIG_CHOSEN", "You have chosen to configure Database Control for managing the database {0}"}
    ,
    {"EM_CENTRAL_CONFIG_CHOSEN", "You have chosen the central agent {0} for monitoring the database {1}"}
    ,
    {"REMOVE_EXISTING_CONFIG", "This will remove the existing configuration and the default settings and perform a fresh configuration"}
    ,
    {"DB_CONTROL_MONITOR_EXISTING_TARGETS", "Database Control will monitor the exisiting targets"}
    ,
    {"CENTRAL_MONITOR_EXISTING_TARGETS", "Central agent {0} will monitor the existing targets"}
    ,
    {"INVALID_OH", "Invalid ORACLE_HOME."}
    ,
    {"INVALID_HOSTNAME", " Invalid Hostname {0}. Hostname should not contain underscore '_' in it and it should not be longer than 32 characters. "}
    ,
    {"EMCA_STARTED", "STARTED EMCA at"}
    ,
    {"EMCA_FINISHED", "FINISHED EMCA at"}
    ,
    {"ERROR_LOADING_PARAM_FILE", "Error loading parameter file"}
    ,
    {"INTERVIEW_INTRO", "Enter the following information:"}
    ,
    {"PARAMS_OPTIONS", "Parameters and Options"}
    ,
    {"PARAMETERS", "parameters"}
    ,
    {"FILENAME", "fileName"}
    ,
    {"PARAM_NAME_VALUE", "-paramName paramValue"}
    ,
  /*
   Prompts
   */
    {"DATABASE_INSTANCE_HOSTNAME", "Database instance hostname"}
    ,
    {"ORACLE_HOSTNAME", "Local hostname"}
    ,
    {"LISTENER_PORT", "Listener port number"}
    ,
    {"LISTENER_NAME", "Listener name"}
    ,
    {"LISTENER_OH", "Listener ORACLE_HOME"}
    ,
    {"DATABASE_SID", "Database SID"}
    ,
    {"CLUSTER_NAME", "Cluster name"}
    ,
    {"DATABASE_NAME", "Database name"}
    ,
    {"DATABASE_UNIQUE_NAME", "Database unique name"}
    ,
    {"NODE_NAME", "Node name"}
    ,
    {"ASM_NODE_LIST", "ASM node list [comma separated]"}
    ,
    {"ASM_SID_LIST", "ASM SID list [comma separated]"}
    ,
    {"NODE_LIST", "Database node list [comma separated]"}
    ,
    {"SID_LIST", "Database SID list [comma separated]"}
    ,
    {"SERVICE_NAME", "Service name"}
    ,
    {"DBC_NODE", "Database Control node name"}
    ,
    {"AGENT_SID_LIST", "Agent SID list [comma separated]"}
    ,
    {"EMAIL_ADD", "Email address for notifications"}
    ,
    {"EMAIL_GATEWAY", "Outgoing Mail (SMTP) server for notifications"}
    ,
    {"SPECIFY_BACKUP_SCHEDULE", "Specify automatic backup schedule (HH:MM)"}
    ,
    {"BACKUP_SCHEDULE", "Automatic backup schedule (HH:MM)"}
    ,
    {"YES", "YES"}
    ,
    {"NO", "NO"}
    ,
    {"yes", "yes"}
    ,
    {"no", "no"}
    ,
    {"BACKUP_HOST_USER", "Host username for automatic backup"}
    ,
    {"BACKUP_USER_PASSWORD", "Host user password for automatic backup"}
    ,
    {"ASM_ORACLE_HOME", "ASM ORACLE_HOME"}
    ,
    {"ASM_SID", "ASM SID"}
    ,
    {"ASM_PORT", "ASM port"}
    ,    
    {"ASM_USER_ROLE", "ASM user role"}
    ,
    {"ASM_USER_NAME", "ASM username"}
    ,
    {"ASM_USER_PASSWORD", "ASM user password"}
    ,
    {"DBSNMP_PASSWORD", "Password for DBSNMP user"}
    ,
    {"SYSMAN_PASSWORD", "Password for SYSMAN user"}
    ,
    {"SYS_PASSWORD", "Password for SYS user"}
    ,
    {"AGENT_REGISTRATION_PWD", "Agent registration password"}
    ,    
    {"DATABASE_ORACLE_HOME", "Database ORACLE_HOME"}
    ,
    {"EM_SRC_OH", "ORACLE_HOME for the database to be upgraded"}
    ,
    {"EM_RESTORE_OH", "ORACLE_HOME for the database to be restored"}
    ,
    {"DBCONTROL_HTTP_PORT", "Database Control HTTP port"}
    ,
    {"AGENT_PORT", "EM agent port"}
    ,
    {"RMI_PORT", "RMI port for Database Control"}
    ,
    {"JMS_PORT", "JMS port for Database Control"}
    ,
    {"PORTS_FILE", "Path to a static file specifying the ports to use (Default value : ${ORACLE_HOME}/install/staticports.ini)."}
    ,
    {"CONFIRMATION_INTRO", "You have specified the following settings"}
    ,
    {"CONFIRMATION_QUESTION", "Do you wish to continue?"}
    ,
    {"RECONFIGURATION_QUESTION", "Would you like to re-configure Database Control for the specified database?"}
    ,
    {"CENTRAL_RECONFIGURATION_QUESTION", "Would you like to re-configure the central agent's management of this database?"}
    ,
    {"RECONFIGURATION_READY", "When you are ready to continue, press <Enter>"}
    ,  
 /*
  **********************************************************************
  Help messages
  **********************************************************************
  */    
    {"HELP_GENERAL_FORMAT", "[operation] [mode] [dbType] [flags] [parameters]"}
    ,
    {"HELP_MSG", "prints this help message "}
    ,
    {"HELP_VERSION_MSG", "prints the version"}
    ,  
    {"HELP_DBCONTROL_CONFIG", "configure Database Control for a database"}
    ,
    {"HELP_CENTRAL_AGENT_CONFIG", "configure central agent management"}
    ,  
    {"HELP_DBC_CA_CONFIG", "configure both Database Control and central agent management"}
    ,      
    {"HELP_DBCONTROL_DECONFIG", "de-configure Database Control"}
    ,
    {"HELP_CENTRAL_AGENT_DECONFIG", "de-configure central agent management"}
    ,
    {"HELP_DBC_CA_DECONFIG", "de-configure both Database Control and central agent management"}
    ,
    {"HELP_ADD_INST", "configure EM for a new RAC instance"}
    ,
    {"HELP_DEL_INST", "de-configure EM for a specified RAC instance"}
    ,
    {"HELP_REASSIGN_DBC_PORTS", "explicitly reassign Database Control ports"}
    ,
    {"HELP_DBC_DEPLOY_RAC_DB", "reconfigures RAC Database Control deployment"}
    ,
    {"HELP_UPGRADE_EM", "upgrades an earlier version of the EM configuration to the current version"}
    ,
    {"HELP_RESTORE_EM", "restores the current version of the EM configuration to an earlier version"}
    ,
    {"HELP_DISPLAY_CONFIG_MODE", "displays information about the RAC Database Control configuration"}
    ,
    {"HELP_DB_OPTION", "perform configuration operation for a database (including databases that use ASM)"}
    ,
    {"HELP_ASM_OPTION", "perform configuration operation for an ASM-only instance"}
    ,    
    {"HELP_DB_ASM_OPTION", "perform upgrade/restore operation for a database and an ASM instance"}
    ,
    {"HELP_REPOS_CREATE", "create a new Database Control repository"}
    ,
    {"HELP_REPOS_DROP", "drop the current Database Control repository"}
    ,
    {"HELP_REPOS_RECREATE", "drop the current Database Control repository and recreate a new one"}
    ,
    {"HELP_CLUSTER_OPTION", "perform configuration operation for a RAC database"}
    ,
    {"HELP_SILENT_OPTION", "perform configuration operation without prompting for parameters"}
    ,
    {"HELP_BACKUP_OPTION", "configure automatic backup for a database"}
    ,
    {"SINGLE_INST_PARAMS", "Parameters for single instance databases"}
    ,
    {"CLUSTER_PARAMS", "Additional Parameters for cluster databases"}
    ,
  /*
  **************************************************************************
    This sections contains messages specific to the interview operation
  **************************************************************************
   */
    {"EM_CONFIG_SUCCESS", "Enterprise Manager configuration completed successfully"}
    ,
    {"EM_CONFIG_FAILURE", "Could not complete the configuration."}
    ,
    {"REFER_LOG_FILE", "Refer to the log file at {0} for more details."}
    ,
    {"OPERATION_LOGGED_AT", "This operation is being logged at {0}."}
    ,
    {"ERROR_READING_INPUT", "Error reading input"}
    ,
    {"ERROR_READING_PASSWORD", "Error reading password"}
    ,
    {"OPTIONAL", "optional"}
    ,
    {"ERROR_INSTANTIATING_EM_CONFIG", "Error instantiating EM configuration files"}
    ,
    {"ERROR_INSTANTIATING_OC4J_CONFIG", "Error instantiating OC4J configuration files"}
    ,
    {"ERROR_GETTING_FREE_PORTS", "Failed to allocate port(s) in the specified range(s) for the following process(es): {0}. Fix the error(s) and re-run EM Configuration Assistant.\n\nSome of the possible reasons may be:\n\n1) Firewall may be on. Turn it off. \n2) Port is already in use by some other process. Either free the port or re-run emca script by providing free ports as command line options.\n "}
    ,
    {"PORT_IN_USE", "Specified port {0} is already in use."}
    ,
    {"PORTS_STILL_IN_USE", "The following ports are already in use: {0}."}
    ,
    {"ERROR_UPDATE", "Error updating {0}"}
    ,
    {"COPY_OC4J_FILES_START", "Copying OC4J config files from {0} to {1}"}
    ,
    {"COPY_OC4J_FILES_FINISH", "Finished copying OC4J config files"}
    ,
    {"ERROR_COPY_OC4J_FILES", "Error copying OC4J config files from {0} to {1}"}
    ,
    {"ERROR_CREATE_OC4J_SUBIDRS", "Error creating OC4J subdirectories under {0}"}
    ,
    {"ERROR_PARSE_XML", "Error parsing XML file {0}"}
    ,
    {"ERROR_RUNNING", "Error executing {0}"}
    ,
    {"ERROR_INVALID_NODE_SID_SPECIFIED", "Invalid node ({0}) or SID ({1}) specified."}
    ,
    {"ERROR_DBC_CONFIGURED_ON_NODE", "Database Control is already running on node {0}"}
    ,
    {"STOP_OMS", "Stopping Database Control (this may take a while) ..."}
    ,
    {"REGISTER_CENTRAL_AGENT", "Registering target(s) with central agent(s) (this may take a while)..."}
    ,
    {"UNREGISTER_CENTRAL_AGENT", "Unregistering target(s) with central agent(s) (this may take a while)..."}
    ,
    {"ERROR_RETRIEVING_LISTENER", "Error retrieving listener for {0}"}
    ,
    {"ERROR_LISTENER_NOT_UP", "\n\nDatabase connection through listener failed. Fix the error and run EM Configuration Assistant again.\n\nSome of the possible reasons may be: \n\n1) Listener port {1} provided is incorrect. Provide the correct port.\n2) Listener is not up. Start the Listener.\n3) Database service {2} is not registered with listener. Register the database service. \n4) Listener is up on physical host and ORACLE_HOSTNAME environment variable is set to virtual host. Unset ORACLE_HOSTNAME environment variable. \n5) Listener is up on virtual host. Set environment variable ORACLE_HOSTNAME=<virtual host>.\n6) /etc/hosts does not have correct entry for hostname. \n"}
    ,
    {"ERROR_PWD_FILE_NOT_EXISTS", "Password file may be missing or configured incorrectly."}
    ,
    {"CENTRAL_AGENT_HOME", "Central agent home"}
    ,
    {"ERROR_REPOS_EXISTS", "Dbcontrol Repository already exists."}
    ,
    {"ERROR_REPOS_DOESNOT_EXIST", "Repository does not exist."}
    ,
    {"ERROR_REPOS_INCORRECT_COMPS", "Incorrect number of EM components in repository."}
    ,
    {"ERROR_SHARED_POOL_SIZE", "'shared_pool_size' must be greater than or equal to 80 MB."}
    ,
    {"ERROR_DB_BLOCK_SIZE", "'db_block_size' must be greater than or equal to 8192."}
    ,
    {"ERROR_JOB_QUEUE", "'job_queue_processes' must be greater than or equal to 1."}
    ,
    {"ERROR_DB_RECOVERY_FILE_DEST", "'db_recovery_file_dest' does not exist."}
    ,
    {"ERROR_DB_RECOVERY_FILE_SIZE", "'db_recovery_file_dest_size' must be greater than 0."}
    ,
    {"ERROR_RUN_EMCA", "Fix the error(s) and run EM Configuration Assistant again in standalone mode."}
    ,
    {"ERROR_DECONFIGURE_DB", "Error de-configuring EM for database {0}."}
    ,
    {"ERROR_UPDATE_NODE", "Error updating EM configuration for node {0}"}
    ,
    {"ERROR_EM_NOT_CONFIGURED_RAC", "EM is not configured for this cluster. No EM-specific actions can be performed."}
    ,
    {"ERROR_EM_NOT_CONFIGURED", "EM is not configured for this database. No EM-specific actions can be performed. Some of the possible reasons may be: \n 1) EM is configured with different hostname then physical host. Set environment variable ORACLE_HOSTNAME=<hostname> and re-run EMCA script \n 2) ORACLE_HOSTNAME is set. Unset it and re-run EMCA script"}
    ,
    {"ERROR_DB_CONTROL_NOT_CONFIGURED", "Database Control is not configured for this database."}
    ,
    {"EM_HTTP_PORT", "Enterprise Manager Console HTTP Port ({0})"}
    ,
    {"EM_AGENT_PORT", "Enterprise Manager Agent Port ({0})"}
    ,
    {"VERSION", "EM Configuration Assistant, Version {0} Production"}
    ,
    {"COPYRIGHT", "Copyright (c) {0}, {1}, Oracle.  All rights reserved.\n"}
    ,
    {"INVALID_INPUT", "Invalid input."}
    ,
    {"INVALID_PASSWORD", "Password validation failed. Some of the possible reasons may be:\n \n1) Invalid username/password. \n2) Password file may be missing or configured incorrectly."}
    ,    
    {"INVALID_NUMBER", "Invalid number."}
    ,
    {"INVALID_EMAIL", "Invalid email."}
    ,
    {"INVALID_MAIL_GATEWAY", "Invalid SMTP server."}
    ,
    {"INVALID_PORT", "Invalid port."}
    ,
    {"INVALID_PARAM_VALUE", "Invalid value {0} for parameter {1}"}
    ,
    {"DATABASE_UNAVAILABLE", "\nDatabase instance is unavailable. Fix the ORA error thrown and run EM Configuration Assistant again.\n\nSome of the possible reasons may be : \n\n1) Database may not be up. \n2) Database is started setting environment variable ORACLE_HOME with trailing '/'. Reset ORACLE_HOME and bounce the database. \n\nFor eg. Database is started setting environment variable ORACLE_HOME=/scratch/db/ . Reset ORACLE_HOME=/scratch/db  and bounce the database.\n" }
    ,
    {"DATE", "date"}
    ,

    {"SELECTED_DB_CONSOLE", "You have chosen to configure Database Control for managing the specified database. This will undo the existing Enterprise Manager configuration."}
    ,

    {"SELECTED_CENTRAL_AGENT", "You have chosen to configure the specified central agent to monitor this database. This will remove the existing Enterprise Manager configuration."}
    ,

    {"EM_DECONFIG_SUCCESS", "Enterprise Manager de-configuration completed successfully."}
    ,

    {"CENTRAL_RAC_WINDOWS_NOT_SUPPORTED", "Central agent configuration through this utility for RAC databases in Windows is not supported in this release"}
    ,
    {"DATABASE_RESTRICTED_MODE_NOT_SUPPORTED", "Enterprise Manager Configuration is not supported in database restricted mode."}
    ,
    {"RELOAD_AGENT_ON_NODES", "For the changes to be reflected in Enterprise Manager, reload the agents in the following Oracle Homes on the hosts in the cluster: {0}"}
    ,
    {"HOST", "Host"}
    ,
    {"UNLOCK_ACCOUNTS_FAILURE", "Failed to unlock all EM-related accounts"}
    ,
    {"ERROR_DETERMINING_NODELIST", "Error determining the nodes associated with cluster database {0}"}
    ,
    {"ERROR_INIT_EMCA_LOG_SETTING", "Error initializing EMCA logger settings. Default settings will be used"}
    ,
    {"EMCA_LOG_PROPERTY_FILE_NOT_FOUND", "The properties file {0} needed to initialize the EMCA logger was not found.  Default settings will be used"}
    ,
    {"ERROR_INVALID_LOG_DIR", "Invalid log directory {0} specified. Messages will not be logged in this directory"}
    ,
    {"ERROR_ADDING_LOG_FILE", "Adding log file {0} failed. Messages will not be logged in this file."}
    ,  
    {"CANNOT_DELETE_NODE_FROM_SAME_NODE", "Cannot de-configure EM for a RAC instance from the same node that the instance is on."}
    ,  

    {"CANNOT_ADD_NODE_FROM_SAME_NODE", "Cannot configure EM for a RAC instance from the same node that the instance is on."}
    ,  
    {"DBC_SHORTCUT_CREATION_SUCCESS", "Database Control shortcut created successfully"}
    ,  
    {"DBC_SHORTCUT_CREATION_FAILURE", "Unable to create Database Control shortcut"}
    ,  
    {"DBC_SHORTCUT_REMOVAL_SUCCESS", "Database Control shortcut removed successfully"}
    ,  
    {"DBC_SHORTCUT_REMOVAL_FAILURE", "Unable to remove Database Control shortcut"}
    , 
    {"EMCA_PROP_FILE_NOT_FOUND", "The EMCA properties file {0} was not found. Default values will be used."}
    , 
    {"FAILED_TO_CREATE_SERVICE_ON_WINDOWS", "Failed to create services and registry entries on Windows"}
    , 
    {"SET_NULL_VALUE", "Trying to set {0} to a value of null"}
    ,
    {"INVALID_DECONFIGURE_DB", "Invalid database specified to be de-configured: {0}"}
    ,  
    {"INVALID_NODE", "Invalid node specified: {0}"}
    ,  
    {"INVALID_SID", "Invalid SID specified: {0}"}
    ,  
    {"INVALID_DB", "Invalid database specified: {0}"}
    ,  
    {"FLAG_NOT_SET", "Flag {0} not set"}
    ,    
    {"ERROR_RETRIEVE_EXISTING_PORTS", "Error retrieving existing Database Control ports."}
    ,    
    {"ERROR_UNREGISTER_CENTRAL_AGENT", "Error unregistering database targets from the central agent(s)."}
    ,    
    {"SUCCESS_UNREGISTER_CENTRAL_AGENT", "Successfully unregistered database targets from the central agent(s)."}  
    ,  
    {"ERROR_REGISTER_CENTRAL_AGENT", "Error registering database targets with the central agent(s)."}
    ,    
    {"SUCCESS_REGISTER_CENTRAL_AGENT", "Successfully registered database targets with the central agent(s)."}  
    ,
    {"ERROR_UPDATE_AGENT_CONFIG_FILES", "Error updating agent configuration files."}
    ,    
    {"ERROR_REPOSITORY_NOT_UPGRADED", "Database Control repository not upgraded to current version: {0}."}
    ,   
    {"ERROR_RETRIEVE_EXISTING_VALUES", "Error retrieving existing EM configuration values."}
    ,    
     {"ERROR_UPGRADE_EM_CONFIG", "Error upgrading EM configuration to the latest version."}
    ,    
     {"ERROR_UPDATE_TARGETS", "Error updating EM targets."}
    ,    
     {"ERROR_MERGING_FILES", "Error merging configuration files."}
    ,
     {"ERROR_INPLACE_RAC_UPGRADE_NOT_SUPPORTED", "In-place upgrade of Enterprise Manager for RAC databases is not supported in this release."}
    ,
     {"ERROR_INPLACE_RESTORE_NOT_SUPPORTED", "In-place restore of Enterprise Manager is not supported in this release."}
    ,
     {"ERROR_RESTORE_EM_CONFIG", "Error restoring EM configuration to the previous version."}
    ,
    {"CURRENT_CONFIGURATION", "****************  Current Configuration  ****************"}
    ,
    {"INSTANCE", " INSTANCE "}
    ,
    {"NODE", "   NODE   "}
    ,
    {"DBCONTROL_UPLOAD_HOST", "DBCONTROL_UPLOAD_HOST"}
    ,
    {"NOT_CONFIGURED", "<not configured>"}
    ,
    {"NODE_MAY_BE_DOWN", "Node may be down. Information is based on local copies of the file."}
    ,
    {"ERROR_SECURE_DBCONTROL",  "Error securing Database Control."}  
    ,
    {"SUCC_SECURE_DBC",  "Database Control secured successfully."}  
    , 
    {"NODES_UNAVAILABLE",  "The following cluster nodes are unavailable: {0}."}  
    , 
    {"NO_PERFORM_OP_ON_INSTS",  "The requested operation will not be performed for the following instances: {0}."}  
    , 
    {"EM_CONFIG_COMPLETE", "Enterprise Manager Database Control configuration has been completed, execute the following command(s) on host: {0}. {1}"}
    ,
    {"SET_ENV_VARIABLE", "{0} Set the environment variable {1} to {2}"}
    ,
    {"EM_SECURE_DBC_RAC_FAILED", "Error securing Database Control. Database Control has not been brought-up on nodes {0}. Please execute the following command(s) on nodes: {0}. \n \n 1) Set the environment variable ORACLE_SID to {1} \n 2) {2} config emkey -repos -sysman_pwd < {3} > -host <node> -sid < {1} > \n 3) {2} secure dbconsole -sysman_pwd < {3} > -host <node> -sid < {1} > \n 4) {2} start dbconsole \n \n To secure Em Key, run {2} config emkey -remove_from_repos -sysman_pwd < {3} >" }
    ,
    {"EM_SECURE_DBC_RAC_FAIL", "Error securing Database Control for node {0}." }
    , 
    {"EXECUTE", "{0} Execute {1}"}
    ,
    {"EM_SECURE_DBC_SI_FAIL", "Error securing Database control."}
    ,
    {"EM_SECURE_DBC_SI_FAILED", "Error securing Database Control. Database Control has been brought-up in non-secure mode. To secure the Database Control execute the following command(s): \n \n 1) Set the environment variable ORACLE_SID to {0} \n 2) {1} stop dbconsole \n 3) {1} config emkey -repos -sysman_pwd < {2} >  \n 4) {1} secure dbconsole -sysman_pwd < {2} >  \n 5) {1} start dbconsole \n \n To secure Em Key, run {1} config emkey -remove_from_repos -sysman_pwd < {2} >" }
    ,
    {"CONFIG_EMKEY_SI_FAIL", "Configuring EM-Key failed."}
    ,
    {"CONFIG_EMKEY_RAC_FAIL", "Configuring EM-Key failed for node {0}."}
    
  };

  /**
   * Overrides the single method a ListResourceBundle subclass must provide. The superclass calls
   * it when it builds its key-to-value lookup for this instance, which is why no lookup code
   * appears in this class.
   */
  protected Object[][] getContents()
  {
    // Hands back the one static array itself rather than a copy. Every instance of this class
    // therefore shares the same rows, and a change to an element of the array is visible to anyone
    // who later reads it through this method.
    return resources;
  }

  /**
   * Returns a ResourceBundle that has local messages in it.
   *
   * @returns The the ResourceBundle that has local messages in it.
   */
  public static ResourceBundle getResBundle()
  {
    /** If the bundle is already allocated, then return it */
    if (ms_rbBundle != null)
    {
      // Fast path. Once a load has succeeded, every later call returns this same object, with no
      // synchronization and no further locale resolution. A change to Locale.getDefault after that
      // point has no effect on what callers get here.
      return ms_rbBundle;
    }

    /** Allocate the bundle and return it */
    try
    {
      // The base name must be the fully qualified name of this class. If the class or package is
      // renamed without updating the string, getBundle cannot find it, the exception is swallowed
      // below, and callers get null. getBundle searches from the most specific name for the
      // default locale, for example a base name with a language and country suffix, down to the
      // plain base name. It uses the first one it finds and chains the more general ones behind it
      // as parents, so keys missing from a localized bundle fall back to this table.
      ms_rbBundle = java.util.ResourceBundle.getBundle("oracle.sysman.emcp.resource.EMCAResourceBundle",
                                                       Locale.getDefault());
    } catch (Exception e)
    {
      // Any failure, including the MissingResourceException that getBundle throws when no bundle
      // can be found, leaves the cache null instead of propagating. The exception is discarded
      // without logging, and the next call tries the lookup again from scratch.
      ms_rbBundle = null;
    }

    // The result can be null after a failed load, so a caller that goes straight to getString on
    // it will throw a NullPointerException instead of getting the message. Code that must still
    // report errors when the bundle is missing has to check for null here.
    return ms_rbBundle;
  }

}
