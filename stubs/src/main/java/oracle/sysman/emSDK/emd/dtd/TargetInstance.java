// Stands in for the agent SDK's target instance: a target's type, name, properties, memberships and associations.
package oracle.sysman.emSDK.emd.dtd;

import java.util.ArrayList;
import java.util.List;

/**
 * One target of a targets.xml, held in memory.
 */
public class TargetInstance
{
  private String m_type;
  private String m_name;
  private TargetProperties m_props = new TargetProperties();
  private ArrayList m_memberships = new ArrayList();
  private ArrayList m_assocs = new ArrayList();

  public TargetInstance(String type, String name)
  {
    m_type = type;
    m_name = name;
  }

  public String getName()
  {
    return m_name;
  }

  public String getType()
  {
    return m_type;
  }

  /**
   * The property value in clear, or null when it is not set.
   */
  public String getProperty(String name)
  {
    return m_props.getValue(name);
  }

  /**
   * The live property set: changes to it are what modifyTarget writes.
   */
  public TargetProperties getProperties()
  {
    return m_props;
  }

  public void setProperties(TargetProperties props)
  {
    m_props = (props == null) ? new TargetProperties() : props;
  }

  public void addMembership(CompositeMembership m)
  {
    m_memberships.add(m);
  }

  public List getMemberships()
  {
    return m_memberships;
  }

  public void addAssocTargetInstance(AssocTargetInstance a)
  {
    m_assocs.add(a);
  }

  public List getAssocTargetInstances()
  {
    return m_assocs;
  }
}
