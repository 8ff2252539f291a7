package oracle.sysman.emSDK.emd.dtd;

import java.util.List;

// SKELETON
public class TargetInstance
{
  public String getName() { return null; }
  public String getType() { return null; }
  public String getProperty(String name) { return null; }
  public TargetProperties getProperties() { return null; }
  public void setProperties(TargetProperties props) {}
  public void addMembership(CompositeMembership m) {}
  public void addAssocTargetInstance(AssocTargetInstance a) {}
  public List getAssocTargetInstances() { return null; }
}
