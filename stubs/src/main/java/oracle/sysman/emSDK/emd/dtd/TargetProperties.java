package oracle.sysman.emSDK.emd.dtd;

// SKELETON
public class TargetProperties
{
  public TargetProperties() {}
  public void setValue(String name, String value) {}
  public void setValue(String name, String value, boolean encrypt) {}
  public String getValue(String name) { return null; }
}
