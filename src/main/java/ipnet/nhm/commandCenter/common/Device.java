/*
 * Serializable record of one device: identifiers, names, collector, type and vendor data, agent,
 * IP address, system OID, severity, level and an attached SnmpAgent. Every property has a plain
 * getter and setter without checks, so all String fields start null and objseverity starts at 0.
 * equals and hashCode are not overridden, so two Devices with the same uuid are still different
 * keys in sets and maps.
 */
package ipnet.nhm.commandCenter.common;

import java.io.Serializable;

public class Device implements Serializable
{
	/**
	 * Kept fixed so serialized Devices stay readable. Changing it makes existing streams fail with
	 * InvalidClassException, while added fields are tolerated.
	 */
	private static final long serialVersionUID = 4785125990925458220L;
	private String uuid;
	private String name;
	private String alias;
	private String collectorId;
	private String collectorIp;
	private String deviceType;
	private String vendorDeviceType;
	private String vendor;
	private String deviceSeries;
	private String agentId;
	private String ipAddress;
	private String systemOid;
	private String serviceSystemName;
	private String specialityClass;
	private int objseverity;
	private String deviceLevel;
	/**
	 * Serialized along with the device, so writing a Device whose snmpAgent is non-null requires
	 * SnmpAgent to be Serializable, or NotSerializableException is thrown.
	 */
	private SnmpAgent snmpAgent;
	
	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String devType) {
		this.deviceType = devType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCollectorId() {
		return collectorId;
	}

	public void setCollectorId(String collectorID) {
		this.collectorId = collectorID;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setVendorDeviceType(String vendorDeviceType) {
		this.vendorDeviceType = vendorDeviceType;
	}

	public String getVendorDeviceType() {
		return vendorDeviceType;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getVendor() {
		return vendor;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setSystemOid(String systemOid) {
		this.systemOid = systemOid;
	}

	public String getSystemOid() {
		return systemOid;
	}

	public void setDeviceSeries(String deviceSeries) {
		this.deviceSeries = deviceSeries;
	}

	public String getDeviceSeries() {
		return deviceSeries;
	}

		
	public void setSpecialityClass(String specialityClass) {
		this.specialityClass = specialityClass;
	}

	public String getSpecialityClass() {
		return specialityClass;
	}

	public void setServiceSystemName(String serviceSystemName) {
		this.serviceSystemName = serviceSystemName;
	}

	public String getServiceSystemName() {
		return serviceSystemName;
	}
	
	public int getObjseverity() {
		return objseverity;
	}

	/**
	 * No range check: any int, negative values included, is stored.
	 */
	public void setObjseverity(int objseverity) {
		this.objseverity = objseverity;
	}

	public String getCollectorIp() {
		return collectorIp;
	}

	public void setCollectorIp(String collectorIp) {
		this.collectorIp = collectorIp;
	}

	public String getDeviceLevel() {
		return deviceLevel;
	}

	public void setDeviceLevel(String deviceLevel) {
		this.deviceLevel = deviceLevel;
	}

	/**
	 * Returns the stored reference, so changes made through it are visible from this Device.
	 */
	public SnmpAgent getSnmpAgent() {
		return snmpAgent;
	}

	public void setSnmpAgent(SnmpAgent snmpAgent) {
		this.snmpAgent = snmpAgent;
	}
}
