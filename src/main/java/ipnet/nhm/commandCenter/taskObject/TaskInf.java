package ipnet.nhm.commandCenter.taskObject;

import java.io.Serializable;

/**
 * What every task has: its id, its status and the uuid of the probe that runs it. Tasks travel
 * over RMI, so they are serializable.
 */
public interface TaskInf extends Serializable
{
	public String getTaskID();
	public void setTaskID(String taskID);
	public int getStatus();
	public void setStatus(int status);
	public String getProbeUuid();
}
