/*
 * Holds the settings of one probing task aimed at a target from a device: packet count and size,
 * ping and overall timeouts, repeat frequency, source address and interface index, VRF name, probe
 * and path identifiers, status and an enabled flag. Each accessor only reads or writes its own
 * field, with no checks, so any value is kept as given, including null or a negative number.
 * Fields that are never set keep the defaults declared below.
 */
package ipnet.nhm.commandCenter.taskObject;

import java.util.Date;

public class RPTask implements RPTaskInf 
{
	/**
	 * Java serialization compares this value when it reads an object back, so keep it unchanged
	 * across compatible field changes.
	 */
	private static final long serialVersionUID = 1822900763082089538L;
	private String taskID;
	private String taskName;
	private String deviceUUID;
	private String deviceName;
	private String targetUUID;
	private String targetIP;
	private String sourceIP;
	/**
	 * Defaults are interface index 0, 10 packets of size 56, both timeouts 1000 and frequency 300.
	 * RPRequest differs: its numeric fields start at 0 except a timeout of 50, so values moved
	 * between the two must be set explicitly.
	 */
	private int ifIndex = 0;
	private int packetCount = 10;
	private int packetSize = 56;
	private int pingTimeOut = 1000;
	private int timeOut = 1000;
	private int frequency = 300;
	private Date modifyTime;
	private int status;
	private String slamPathUuid;	
	private String vrfName;
	/**
	 * The probe identifier starts null and the task starts enabled.
	 */
	private String probeUuid = null;
	private boolean isEnabled = true;
	
	
	/**
	 * Leaves taskID null. The other constructor sets only taskID, and every other field keeps its
	 * default.
	 */
	public RPTask(){}
	public String getSlamPathUuid() {
		return slamPathUuid;
	}
	public void setSlamPathUuid(String slamPathUuid) {
		this.slamPathUuid = slamPathUuid;
	}
	public RPTask(String taskId)
	{
		this.taskID = taskId;
	}
	
	public String getDeviceUUID() {
		return deviceUUID;
	}
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public Date getModifyTime() {
		return modifyTime;
	}
	public void setModifyTime(Date modifyTime) {
		this.modifyTime = modifyTime;
	}
	public int getPacketCount() {
		return packetCount;
	}
	public void setPacketCount(int packetCount) {
		this.packetCount = packetCount;
	}
	public int getPacketSize() {
		return packetSize;
	}
	public void setPacketSize(int packetSize) {
		this.packetSize = packetSize;
	}
	public int getPingTimeOut() {
		return pingTimeOut;
	}
	public void setPingTimeOut(int pingTimeOut) {
		this.pingTimeOut = pingTimeOut;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTargetIP() {
		return targetIP;
	}
	public void setTargetIP(String targetIP) {
		this.targetIP = targetIP;
	}
	public String getTargetUUID() {
		return targetUUID;
	}
	public void setTargetUUID(String targetUUID) {
		this.targetUUID = targetUUID;
	}
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	@Override
	public void setSourceIP(String sourceIP) {
		this.sourceIP = sourceIP;
	}
	@Override
	public String getSourceIP() {
		return sourceIP;
	}
	@Override
	public void setIfIndex(int ifIndex) {
		this.ifIndex = ifIndex;
	}
	@Override
	public int getIfIndex() {
		return ifIndex;
	}
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean enable) {
		this.isEnabled = enable;
	}
	public String getProbeUuid() {
		return probeUuid;
	}
	public void setProbeUuid(String probeUuid) {
		this.probeUuid = probeUuid;
	}
	public String getVrfName() {
		return vrfName;
	}
	public void setVrfName(String vrfName) {
		this.vrfName = vrfName;
	}
	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}
	public String getTaskName() {
		return taskName;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	
}
