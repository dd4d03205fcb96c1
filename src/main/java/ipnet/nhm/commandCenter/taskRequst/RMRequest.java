/*
 * Holds one device-bound request for the probe type this class defaults to 0. It carries task and
 * probe fields, the device identifier, address and series, SNMP settings, a dataset list held as
 * one string, an operation, timeout, retries and a schedule policy. Accessors read or write single
 * fields with no checks. The enabled flag starts true, and the other accessed fields start null or
 * 0.
 */
package ipnet.nhm.commandCenter.taskRequst;

public class RMRequest implements RMRequestInf 
{
	private String taskID;
	private String probeIP;
	/**
	 * Zero is also the int default, so an RMRequest and a request whose probeType was never set,
	 * such as DCCheackRequest, both read 0.
	 */
	private int probeType = 0;
	private String deviceUUID;
	private String deviceIP;
	/**
	 * Backs the deviceSeries accessors that DeviceInf requires. getDeviceSeries and
	 * setDeviceSeries read and write this field despite the different name.
	 */
	private String deviceClass;
	private String snmpUUID;
	private String snmpVersion;
	private int snmpPort;
	private String snmpReadCommunity;
	private String snmpWriteCommunity;
	
	/**
	 * Kept as the single string passed in; nothing here parses or splits it.
	 */
	private String datasetList;
	private String operation;
	private int needIndex = 1;
	
	private int timeOut;
	private int retryTimes;
	
	private String schedulePolicy;
	private boolean isEnabled = true;

	
	
	public int getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public String getDatasetList() {
		return datasetList;
	}

	public void setDatasetList(String dsList) {
		this.datasetList = dsList;
	}

	public String getDeviceSeries() {
		return deviceClass;
	}

	public void setDeviceSeries(String deviceClass) {
		this.deviceClass = deviceClass;
	}

	public String getDeviceIP() {
		return deviceIP;
	}

	public void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public String getDeviceUUID() {
		return deviceUUID;
	}

	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	
	public int getProbeType() {
		return probeType;
	}

	public void setProbeType(int probeType) {
		this.probeType = probeType;
	}

	
	public int getSnmpPort() {
		return snmpPort;
	}

	public void setSnmpPort(int snmpPort) {
		this.snmpPort = snmpPort;
	}

	public String getSnmpReadCommunity() {
		return snmpReadCommunity;
	}

	public void setSnmpReadCommunity(String snmpReadCommunity) {
		this.snmpReadCommunity = snmpReadCommunity;
	}

	@Override
	public String getSnmpUUID() {
		return snmpUUID;
	}

	public void setSnmpUUID(String snmpUUID) {
		this.snmpUUID = snmpUUID;
	}

	public String getSnmpVersion() {
		return snmpVersion;
	}

	public void setSnmpVersion(String snmpVersion) {
		this.snmpVersion = snmpVersion;
	}

	public String getSnmpWriteCommunity() {
		return snmpWriteCommunity;
	}

	public void setSnmpWriteCommunity(String snmpWriteCommunity) {
		this.snmpWriteCommunity = snmpWriteCommunity;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getProbeIP() {
		return probeIP;
	}

	public void setProbeIP(String probeIP) {
		this.probeIP = probeIP;
	}

	public String getSchedulePolicy() {
		return schedulePolicy;
	}

	public void setSchedulePolicy(String policy) {
		this.schedulePolicy = policy;
	}

	@Override
	public boolean isEnabled() {
		return isEnabled;
	}

	@Override
	public void setEnabled(boolean enable) {
		this.isEnabled = enable;
	}
	
	
}
