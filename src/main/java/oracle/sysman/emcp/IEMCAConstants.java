/*
 * Holds relative paths and file names as constants; ParamsManager joins some of them to a home
 * directory, such as the listener directory and the default file whose properties are updated.
 */
package oracle.sysman.emcp;

/**
 * Paths relative to the home or state dir they are joined to, and a few names.
 */
public interface IEMCAConstants
{
  /**
   * setUpdatePropsMode stores this as UPDATE_FILE when that param is unset or empty.
   */
  String EMD_PROPS = "sysman/config/emd.properties";
  String EMOMS_PROPS = "sysman/config/emoms.properties";
  String EMCA_PROPS = "sysman/config/emca.properties";
  String CONFIG_DIR = "sysman/config";
  String SYSMAN_SERVER_DIR = "sysman/config/server";
  String SYSMAN_WALLETS_DIR = "sysman/wallets";
  String B64_LOCAL_CERTIFICATE = "sysman/config/b64LocalCertificate.txt";
  String B64_INTERNET_CERTIFICATE = "sysman/config/b64InternetCertificate.txt";
  String EWALLET = "sysman/config/server/ewallet.p12";
  String REPO_CONN = "sysman/config/server/repo_conn.txt";
  String EMKEY_ORA = "sysman/config/emkey.ora";
  String TARGETS_DIR = "sysman/emd";
  String TARGETS_XML = "sysman/emd/targets.xml";
  String CENTRALAGENTS_LST = "sysman/emd/centralagents.lst";
  String AGNTSTMP_TXT = "sysman/emd/agntstmp.txt";
  String RECV_DIR = "sysman/recv";
  String OC4J_RELATIVE_PATH = "oc4j/j2ee";
  String HTTP_WEB_SITE_XML_RELATIVE_PATH = "config/http-web-site.xml";
  String JMS_XML_RELATIVE_PATH = "config/jms.xml";
  String RMI_XML_RELATIVE_PATH = "config/rmi.xml";
  String SERVER_XML_RELATIVE_PATH = "config/server.xml";
  String OC4J_DBCONSOLE_SERVER_DIR = "config/server";
  String OC4J_SERVER_DIR_RELATIVE_PATH = "config/server";
  String KEYSTORE_RELATIVE_PATH = "config/server/keystore.test";
  /**
   * getListenerOraDir appends this to the listener home with File.separator only when TNS_ADMIN is
   * empty; for example, home /u01/db gives /u01/db/network/admin where the separator is a slash.
   */
  String LISTENER_DIR = "network/admin";
  String LOG_DIR = "cfgtoollogs/emca";
  String JAVA_EXEC = "bin/java";
  /**
   * Written with a backslash, unlike the forward slashes of the other paths.
   */
  String EMCTL_WINDOWS = "bin\\emctl.bat";
}
