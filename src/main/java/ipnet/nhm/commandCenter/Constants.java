/*
 * Shared string constants: two attribute names and the type codes of PM and RM probes.
 */
package ipnet.nhm.commandCenter;

public class Constants {

	public static final String ATTR_PROBE_TYPE = "ProbeType";
	public static final String ATTR_PROBE = "Probe";
	
	public static final String PM_PROBE_TYPE = "1";
	public static final String RM_PROBE_TYPE = "0";
}
