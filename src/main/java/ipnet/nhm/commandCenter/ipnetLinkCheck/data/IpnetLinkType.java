/*
 * Integer codes for link-check requests: request actions CREATER 1, UPDATE 2, STOP 3 and START 4,
 * and task statuses WAITING 1, FAULTS 2 and FINISH 0.
 */
package ipnet.nhm.commandCenter.ipnetLinkCheck.data;

public interface IpnetLinkType {
	//请求类型
	public final static int REQUEST_ACTION_CREATER = 1;
	
	public final static int REQUEST_ACTION_UPDATE = 2;

	public final static int REQUEST_ACTION_STOP = 3;

	public final static int REQUEST_ACTION_START = 4;
	
	//任务状态
	public final static int TASK_STATUS_WAITING = 1;

	public final static int TASK_STATUS_FAULTS = 2;
	
	public final static int TASK_STATUS_FINISH = 0;
}
