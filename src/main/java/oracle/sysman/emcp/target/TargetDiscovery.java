package oracle.sysman.emcp.target;

/**
 * Names of the listener target type and of the target properties the discovery fills.
 */
public class TargetDiscovery
{
  public static final String ORACLE_LSNR = "oracle_listener";
  public static final String PORT = "Port";
  public static final String ORACLE_HOME = "OracleHome";
  public static final String LSNR_NAME = "ListenerName";
  public static final String LSNR_ORA_DIR = "ListenerOraDir";
}
