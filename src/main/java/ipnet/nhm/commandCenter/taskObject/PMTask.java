/*
 * Stores the collection settings of one PM task as a serializable bean: device, dataset id,
 * frequency, timeout, retry count, status, modify time, running probe and an enabled flag.
 * Instances are added by changing the map that getInstanceMap returns, because the map has no
 * setter.
 */
package ipnet.nhm.commandCenter.taskObject;

import java.util.Date;
import java.util.HashMap;

/**
 * A PM collection task: one dataset of one device, with its instances keyed by instance uuid.
 */
public class PMTask implements TaskInf
{
	private static final long serialVersionUID = -4417021786529730781L;
	private String taskID;
	private String deviceUUID;
	private int datasetID;
	private int frequency;
	private int timeOut;
	private int retryTimes;
	private int status;
	private Date modifyTime;
	private String probeUuid;
	/**
	 * Tasks start enabled; within this class only setEnabled(false) turns one off.
	 */
	private boolean isEnabled = true;
	/**
	 * Created together with the object, so getInstanceMap never returns null, and every caller
	 * works on this same map rather than a copy.
	 */
	private HashMap<String, TaskInstance> instanceMap = new HashMap<String, TaskInstance>();

	/**
	 * Leaves taskID null, so the caller sets it later with setTaskID.
	 */
	public PMTask(){}

	/**
	 * Only the task ID is set here. Every other field keeps its declared default.
	 */
	public PMTask(String taskId)
	{
		this.taskID = taskId;
	}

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
	public int getDatasetID() {
		return datasetID;
	}
	public void setDatasetID(int datasetID) {
		this.datasetID = datasetID;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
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
	public HashMap<String, TaskInstance> getInstanceMap() {
		return instanceMap;
	}
}
