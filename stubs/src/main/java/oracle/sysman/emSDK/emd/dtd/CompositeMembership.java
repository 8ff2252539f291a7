// Stands in for the agent SDK's composite membership: a target is a member of composite (type, name) by an association.
package oracle.sysman.emSDK.emd.dtd;

/**
 * Membership of a target in a composite target, e.g. a host in a cluster as "cluster_member".
 */
public class CompositeMembership
{
  private String m_type;
  private String m_name;
  private String m_association;

  public CompositeMembership(String type, String name, String association)
  {
    m_type = type;
    m_name = name;
    m_association = association;
  }

  public String getType()
  {
    return m_type;
  }

  public String getName()
  {
    return m_name;
  }

  public String getAssociation()
  {
    return m_association;
  }
}
