/*
 * Holds one FP ping task as a serializable bean. It records the probe that runs it, the target
 * device's uuid, address, name, alias and type, and the id of its parameter row. It also holds the
 * ping settings: frequency, packet count, packet size and timeout. Because it implements TaskInf,
 * task services handle it through the shared id, status and probe-uuid accessors.
 */
package ipnet.nhm.commandCenter.taskObject;

/**
 * An FP collection task: pings from a probe to one target device.
 */
public class FPTask implements TaskInf
{
	private static final long serialVersionUID = -2059345861290176314L;
	/**
	 * The test data stores an FP task under its target device's uuid, so taskID and targetUuid can
	 * hold the same value.
	 */
	private String taskID;
	private String probeUuid;
	private int status;
	private String targetUuid;
	private String targetIp;
	private String targetName;
	private String targetAlias;
	private String devType;
	private String paramId;
	/**
	 * frequency, packetCount, packetSize and timeOut hold the ping settings on the task itself;
	 * nothing in this class keeps them in step with the row named by paramId.
	 */
	private int frequency;
	private int packetCount;
	private int packetSize;
	private int timeOut;

	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public String getProbeUuid() {
		return probeUuid;
	}
	public void setProbeUuid(String probeUuid) {
		this.probeUuid = probeUuid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTargetUuid() {
		return targetUuid;
	}
	public void setTargetUuid(String targetUuid) {
		this.targetUuid = targetUuid;
	}
	public String getTargetIp() {
		return targetIp;
	}
	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}
	public String getTargetName() {
		return targetName;
	}
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	public String getTargetAlias() {
		return targetAlias;
	}
	public void setTargetAlias(String targetAlias) {
		this.targetAlias = targetAlias;
	}
	public String getDevType() {
		return devType;
	}
	public void setDevType(String devType) {
		this.devType = devType;
	}
	/**
	 * The id of the NHM_FPCOLLECT_TASK_PARAM row that holds the ping settings.
	 */
	public String getParamId() {
		return paramId;
	}
	public void setParamId(String paramId) {
		this.paramId = paramId;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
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
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
}
