/*
 * Declares what every request type shares: the operation, the probe address and type, and an
 * enabled flag.
 */
package ipnet.nhm.commandCenter.taskRequst;

public interface RequestInf 
{
	public String getOperation();
	public void setOperation(String operation);

	public String getProbeIP() ;
	public void setProbeIP(String probeIP);
	public int getProbeType();
	public void setProbeType(int probeType);
	public boolean isEnabled();
	public void setEnabled(boolean enable);
}
