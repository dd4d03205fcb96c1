package ipnet.nhm.commandCenter.taskObject;

/**
 * An RP task: a task with the source address and interface index that its pings go out from.
 */
public interface RPTaskInf extends TaskInf
{
	public void setSourceIP(String sourceIP);
	public String getSourceIP();
	public void setIfIndex(int ifIndex);
	public int getIfIndex();
}
