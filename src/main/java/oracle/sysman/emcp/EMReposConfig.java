package oracle.sysman.emcp;

// SKELETON: to be filled in.
public class EMReposConfig
{
  public EMReposConfig() {}
  public EMReposConfig(Object obj) {}
  public int getWeight() { return 0; }
  public void abort() {}
  public boolean invoke() throws Exception { return invoke(null, 0, 0, null); }
  public boolean invoke(String s, int i, int j, String s1) throws Exception { return true; }
}
