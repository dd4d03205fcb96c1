/*
 * Carries a check request for a probe: the operation, the probe address and type, an enabled flag,
 * a list of strings and a list of Device entries. probeType has no initializer, so it reads 0
 * until set, and both lists are null until set.
 */
package ipnet.nhm.commandCenter.taskRequst;

import ipnet.nhm.commandCenter.common.Device;

import java.util.ArrayList;

public class DCCheackRequest implements DCCheackRequestInf 
{
	private String probeIP;
	private int probeType;
	private String operation;
	private boolean isEnabled = true;
	private ArrayList<String> instanceMap;
	private ArrayList<Device> deviceList;
	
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
	public boolean isEnabled() {
		return isEnabled;
	}
	public void setEnabled(boolean enable) {
		this.isEnabled = enable;
	}
	public ArrayList<String> getInstanceMap() {
		return instanceMap;
	}
	/**
	 * Stores the caller's list itself, so later changes made on either side are seen by both.
	 */
	public void setInstanceMap(ArrayList<String> instanceMap) {
		this.instanceMap = instanceMap;
	}
	public ArrayList<Device> getDeviceList() {
		return deviceList;
	}
	public void setDeviceList(
			ArrayList<Device> deviceList) {
		this.deviceList = deviceList;
	}
	
	
}
