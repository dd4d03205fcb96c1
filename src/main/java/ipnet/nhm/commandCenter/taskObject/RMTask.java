/*
 * Holds one RM task as a serializable bean: device, dataset list, schedule policy string, timeout,
 * retry count, status, modify time, running probe and an enabled flag. Because it implements
 * TaskInf, task services handle it through the shared id, status and probe-uuid methods. Unlike
 * PMTask it has no frequency field and no instance map.
 */
package ipnet.nhm.commandCenter.taskObject;

import java.util.Date;

/**
 * An RM collection task: the comma-separated dataset list of one device and its schedule policy.
 * Its id is the device's uuid.
 */
public class RMTask implements TaskInf
{
	private static final long serialVersionUID = 3640715187734520617L;
	private String taskID;
	private String deviceUUID;
	/**
	 * Kept as one string, for example R1,R2 in the test data. This class never splits it, unlike
	 * DeviceTemplate.getPmDsSet.
	 */
	private String datasetList;
	private String schedulePolicy;
	private int timeOut;
	private int retryTimes;
	private int status;
	private Date modifyTime;
	private String probeUuid;
	/**
	 * New tasks start enabled until setEnabled(false) is called.
	 */
	private boolean isEnabled = true;

	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public String getDeviceUUID() {
		return deviceUUID;
	}
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
	public String getDatasetList() {
		return datasetList;
	}
	public void setDatasetList(String datasetList) {
		this.datasetList = datasetList;
	}
	public String getSchedulePolicy() {
		return schedulePolicy;
	}
	public void setSchedulePolicy(String schedulePolicy) {
		this.schedulePolicy = schedulePolicy;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	public int getRetryTimes() {
		return retryTimes;
	}
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public Date getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
	public String getProbeUuid() {
		return probeUuid;
	}
	public void setProbeUuid(String probeUuid) {
		this.probeUuid = probeUuid;
	}
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean enable) {
		this.isEnabled = enable;
	}
}
