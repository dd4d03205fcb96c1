/*
 * A plain mutable holder for the parameters of one traceroute request: identifiers of the task,
 * device, target, probe and collector, the device and target addresses, SNMP settings, timing
 * values and two flags. Every field is read and written only through its own getter and setter,
 * and none of them checks or converts its value. Number fields start at 0 and object fields at
 * null until set, so a caller must fill in whatever the consumer of the request reads.
 */
package ipnet.nhm.commandCenter.taskRequst;

public class TracerouteRequest implements RequestInf 
{
	private String   taskID;
	private int      status;
	private int      timeOutMs;
	private String   deviceUUID;
    private String   targetUUID;
	private String   deviceIp;
	private String   targetIp;
	private int      snmpPort;
	private int 	 frequency;
	private String   operation;
    private String   version;
    private String 	 community;
	private String 	 objclass;
	private int 	 datasetid;
    private String    snmpobjid;
	private int retryTime;
    private String probeIP;
    private String collectorID;
	
	
    
    /**
     * isQuickTrac returns false until setQuickTrac(true) is called.
     */
    private boolean quickTrac = false;
	
	/**
	 * setProbeType can assign this field without "this." because its parameter is spelled
	 * probeType with a lowercase p, so the two names do not clash.
	 */
	private int ProbeType;
	/**
	 * Starts true, so a new request reports itself enabled unless setEnabled(false) is called.
	 */
	private boolean isEnabled = true;
	
	public void setProbeIP(String probeIP) {
		this.probeIP = probeIP;
	}

	

	public int getRetryTime() {
		return retryTime;
	}
	public void setRetryTime(int retryTime) {
		this.retryTime = retryTime;
	}


	
    public String getCommunity() {
		return community;
	}

	public void setCommunity(String community) {
		this.community = community;
	}

	public String getObjclass()
	{
		return objclass;
	}

	public void setObjclass(String objclass)
	{
		this.objclass = objclass;
	}

	public String getSnmpobjid()
	{
		return snmpobjid;
	}

	public void setSnmpobjid(String snmpobjid)
	{
		this.snmpobjid = snmpobjid;
	}
	
	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}


	public String getDeviceUUID() {
		return deviceUUID;
	}
	/**
	 * The value arrives in a parameter named deviceId but is stored and returned as deviceUUID,
	 * unchanged.
	 */
	public void setDeviceUUID(String deviceId) {
		this.deviceUUID = deviceId;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getTargetIp() {
		return targetIp;
	}
	/**
	 * Stores the parameter named dstIP as targetIp; setDeviceIp below likewise stores srcIP as
	 * deviceIp.
	 */
	public void setTargetIp(String dstIP) {
		this.targetIp = dstIP;
	}
	public String getDeviceIp() {
		return deviceIp;
	}
	public void setDeviceIp(String srcIP) {
		this.deviceIp = srcIP;
	}
	public int getSnmpPort() {
		return snmpPort;
	}
	public void setSnmpPort(int snmpPort) {
		this.snmpPort = snmpPort;
	}
	public String getTaskID() {
		return taskID;
	}
	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}
	public int getTimeOutMs() {
		return timeOutMs;
	}
	public void setTimeOutMs(int timeOutMs) {
		this.timeOutMs = timeOutMs;
	}
	
	
	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}



	public int getDatasetid() {
		return datasetid;
	}

	public void setDatasetid(int datasetid) {
		this.datasetid = datasetid;
	}

	public String getProbeIP() {
		return probeIP;
	}

	

	public int getProbeType() {
		return ProbeType;
	}

	public void setProbeType(int probeType) {
		ProbeType = probeType;
	}

	public boolean isQuickTrac() {
		return quickTrac;
	}
	public void setQuickTrac(boolean quick) {
		this.quickTrac = quick;
	}

	public String getTargetUUID() {
		return targetUUID;
	}

	public void setTargetUUID(String targetUUID) {
		this.targetUUID = targetUUID;
	}

	public String getCollectorID() {
		return collectorID;
	}

	public void setCollectorID(String collectorID) {
		this.collectorID = collectorID;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean enable) {
		this.isEnabled = enable;
	}
	
  
    
  

	
	
}
