// Stand-in for the IDTech uniMag SDK's reader profile, handed to onReceiveMsgAutoConfigCompleted.
package IDTech.MSR.XMLManager;

public class StructConfigParameters {
}
