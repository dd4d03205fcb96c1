/*
 * Holds one request for the probe type this class defaults to 2, bound to both a device and a
 * target. It carries task, probe and operation fields, the device identifier, address and series,
 * SNMP settings, target identifier and address, source address, packet count and size, ping and
 * overall timeouts, frequency, interface index and VRF name. Each accessor reads or writes one
 * field without checks.
 */
package ipnet.nhm.commandCenter.taskRequst;

public class RPRequest implements RPRequestInf 
{
	private String taskID;
	private String probeIP;
	private int probeType = 2;
	private String operation;
	
	private String deviceUUID;
	private String deviceIP;
	/**
	 * Backs getDeviceSeries and setDeviceSeries from DeviceInf despite its different name.
	 */
	private String deviceClass;
	/**
	 * The SNMP strings start null; unlike FPRequest, there is no empty-string default.
	 */
	private String snmpUUID;
	private String snmpVersion;
	private int snmpPort;
	private String snmpReadCommunity;
	private String snmpWriteCommunity;
	
	private String targetUUID;
	private String targetIP;
	private String sourceIP;
	private int packetCount;
	private int packetSize;
	private int pingTimeOut;
	/**
	 * Among the numbers, only timeOut (50) and ifIndex (0) have initializers. Packet count, packet
	 * size, ping timeout and frequency start at 0, not at RPTask's 10, 56, 1000 and 300, so each
	 * must be copied across explicitly.
	 */
	private int timeOut = 50;
	private int frequency;
	private int ifIndex = 0;
	/**
	 * Declared public, so it can be read or written directly as well as through getVrfName and
	 * setVrfName. Both routes touch the same field.
	 */
	public String vrfName;
	private boolean isEnabled = true;

	public int getIfIndex() {
		return ifIndex;
	}

	public void setIfIndex(int ifIndex) {
		this.ifIndex = ifIndex;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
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


	public String getProbeIP() {
		return probeIP;
	}

	public void setProbeIP(String probeIP) {
		this.probeIP = probeIP;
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

	public String getSourceIP() {
		return sourceIP;
	}

	/**
	 * RPRequestInf declares the source address and interface index itself, on top of the shared
	 * interfaces.
	 */
	public void setSourceIP(String sourceIP) {
		this.sourceIP = sourceIP;
	}
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean enable) {
		this.isEnabled = enable;
	}

	public String getVrfName() {
		return vrfName;
	}

	public void setVrfName(String vrfName) {
		this.vrfName = vrfName;
	}
}
