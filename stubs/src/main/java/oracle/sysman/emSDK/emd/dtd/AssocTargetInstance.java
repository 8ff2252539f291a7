// Stands in for the agent SDK's associated target instance: a target refers to another target (type, name) under an association name.
package oracle.sysman.emSDK.emd.dtd;

/**
 * An association of a target with another target, e.g. a rac_database with its instance.
 */
public class AssocTargetInstance
{
  private String m_assocName;
  private String m_targetType;
  private String m_targetName;

  public AssocTargetInstance(String assocName, String targetType, String targetName)
  {
    m_assocName = assocName;
    m_targetType = targetType;
    m_targetName = targetName;
  }

  public String getAssocName()
  {
    return m_assocName;
  }

  public String getTargetType()
  {
    return m_targetType;
  }

  public String getTargetName()
  {
    return m_targetName;
  }
}
