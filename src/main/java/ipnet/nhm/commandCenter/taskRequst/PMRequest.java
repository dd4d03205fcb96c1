/*
 * Holds one device-bound request for the probe type this class defaults to 1. It carries task and
 * probe fields, the device identifier, address and series, a dataset number, SNMP settings,
 * timeout, retries, frequency and a map of task instances keyed by string. Each accessor reads or
 * writes one field with no checks. Apart from probeType and the enabled flag, every field starts
 * at null or 0 until set.
 */
package ipnet.nhm.commandCenter.taskRequst;

import ipnet.nhm.commandCenter.taskObject.TaskInstance;

import java.util.HashMap;

public class PMRequest implements PMRequestInf 
{
	private String taskID;
	private String probeIP;
	private int probeType = 1;
	private String deviceUUID;
	private String deviceIP;
	private String deviceSeries;
	/**
	 * A plain int, so a dataset number that was never set reads 0 and cannot be told apart from a
	 * real 0.
	 */
	private int datasetID;

	private String snmpUUID;
	/**
	 * The SNMP strings start null here, unlike in FPRequest where they start empty, so these
	 * getters return null until set.
	 */
	private String snmpVersion;
	private int snmpPort;
	private String snmpReadCommunity;
	private String snmpWriteCommunity;
	
	private String operation;
	private int timeOut;
	private int retryTimes;
	private int frequency;
	/**
	 * The setter keeps the caller's map itself, not a copy, so changes made through either
	 * reference are visible to both. The getter returns null until a map is set.
	 */
	private HashMap<String,TaskInstance> instanceMap;
	private boolean isEnabled = true;
	
	public int getDatasetID() {
		return datasetID;
	}
	public void setDatasetID(int datasetID) {
		this.datasetID = datasetID;
	}
	public String getDeviceSeries() {
		return deviceSeries;
	}
	public void setDeviceSeries(String deviceSeries) {
		this.deviceSeries = deviceSeries;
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
	public String getSnmpReadCommunity() {
		return snmpReadCommunity;
	}
	public void setSnmpReadCommunity(String snmpReadCommunity) {
		this.snmpReadCommunity = snmpReadCommunity;
	}
	public String getSnmpWriteCommunity() {
		return snmpWriteCommunity;
	}
	public void setSnmpWriteCommunity(String snmpWriteCommunity) {
		this.snmpWriteCommunity = snmpWriteCommunity;
	}
	public HashMap<String, TaskInstance> getInstanceMap() {
		return instanceMap;
	}
	public void setInstanceMap(HashMap<String, TaskInstance> instanceMap) {
		this.instanceMap = instanceMap;
	}
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean enable) {
		this.isEnabled = enable;
	}
}
