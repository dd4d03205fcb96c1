/*
 * Holds one request for the probe type this class defaults to 3: task and probe identifiers,
 * packet settings, intervals, timeout, frequency, target identity, a ping type and a speciality,
 * plus SNMP settings and a device identifier. Each accessor reads or writes one field without
 * checks, except the SNMP identifier pair, which stores nothing. The SNMP strings, the test OID
 * and the device identifier start as empty strings, so their getters return "" rather than null
 * until set. The other strings start null.
 */
package ipnet.nhm.commandCenter.taskRequst;

public class FPRequest implements FPRequestInf 
{
	private String taskID;
	private String probeUUID;
	private String probeIP;
	private int probeType = 3;
	private String operation;
	
	private int packetCount;
	private int packetSize;
	/**
	 * Only these two intervals have non-zero defaults, 25 and 1000. Packet count, packet size,
	 * timeout, frequency, SNMP port and retries read 0 until set.
	 */
	private int pingInterval = 25;
	private int targetInterval = 1000;
	private int timeOut;
	private int frequency;
	private boolean isEnabled = true;
	/**
	 * Target uuid and IP start null, unlike the empty-string SNMP fields below.
	 */
	private String targetUuid;
	private String targetIp;
	private String FPingType;
	private String speciality;
	
	private String snmpVersion = "";
	private int snmpPort;
	private String snmpReadCommunity = "";
	private String snmpWriteCommunity = "";
	private int retryTimes;
	private String testOid = "";
	
	private String deviceUUID = "";
	
	public String getFPingType() {
		return FPingType;
	}
	/**
	 * The parameter name differs from the field, so this assignment writes FPingType directly.
	 */
	public void setFPingType(String pingType) {
		FPingType = pingType;
	}
	public int getFrequency() {
		return frequency;
	}
	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}
	public String getOperation() {
		return operation;
	}
	public void setOperation(String operation) {
		this.operation = operation;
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
	public int getPingInterval() {
		return pingInterval;
	}
	public void setPingInterval(int pingInterval) {
		this.pingInterval = pingInterval;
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
	public String getProbeUUID() {
		return probeUUID;
	}
	public void setProbeUUID(String probeUUID) {
		this.probeUUID = probeUUID;
	}
	public int getTargetInterval() {
		return targetInterval;
	}
	public void setTargetInterval(int targetInterval) {
		this.targetInterval = targetInterval;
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
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean enable) {
		this.isEnabled = enable;
	}
	public int getRetryTimes() {
		return retryTimes;
	}
	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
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
	public String getTestOid() {
		return testOid;
	}
	public void setTestOid(String testOid) {
		this.testOid = testOid;
	}
	/**
	 * Always returns null, and the matching setter discards its argument, so a value set through
	 * SnmpInf cannot be read back from this class.
	 */
	@Override
	public String getSnmpUUID() {
		return null;
	}
	@Override
	public void setSnmpUUID(String snmpUUID) {
	}
	/**
	 * Passing null replaces the empty-string default, after which the getter returns null.
	 */
	public void setDeviceUUID(String deviceUUID) {
		this.deviceUUID = deviceUUID;
	}
	public String getDeviceUUID() {
		return deviceUUID;
	}
	public void setTargetUuid(String targetUuid){
		this.targetUuid = targetUuid;
	}
	public String getTargetUuid() {
		return targetUuid;
	}
	public void setTargetIp(String targetIp) {
		this.targetIp = targetIp;
	}
	public String getTargetIp(){
		return targetIp;
	}
	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}
	
	public String getSpeciality() {
		return speciality;
	}
}
