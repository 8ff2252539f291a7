package oracle.sysman.emSDK.emd.dtd;

// SKELETON
public class AssocTargetInstance
{
}
