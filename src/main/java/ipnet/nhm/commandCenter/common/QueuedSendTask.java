package ipnet.nhm.commandCenter.common;

import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;

/**
 * One request waiting in the send queue, and then for its acknowledgement. task is null for a
 * check request, which carries the probe type in cheak.
 */
public class QueuedSendTask
{
	public RequestInf request;
	public RegisteredProbe probe;
	public String operation;
	public TaskInf task;
	public int cheak;
}
