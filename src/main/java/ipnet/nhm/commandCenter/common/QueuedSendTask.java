package ipnet.nhm.commandCenter.common;

import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;

/**
 * One request waiting in the send queue, and then for its acknowledgement. task is null for a
 * check or device-info request, which carries its kind in cheak (PM check 1, RM check 0, device
 * info 10); a task request keeps -1, so it goes out as a collect request.
 */
public class QueuedSendTask
{
	public RequestInf request;
	public RegisteredProbe probe;
	public String operation;
	public TaskInf task;
	public int cheak = -1;
}
