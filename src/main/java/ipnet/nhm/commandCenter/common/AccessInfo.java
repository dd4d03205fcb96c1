package ipnet.nhm.commandCenter.common;

import java.io.Serializable;

/**
 * How a device is reached: the address and SNMP agent to use, with retry and timeout settings.
 * Returned over RMI, so it is serializable.
 */
public class AccessInfo implements Serializable
{
	private static final long serialVersionUID = -3312436185734093547L;
	private String deviceUuid;
	private String accessAddress;
	private SnmpAgent snmpAgent;
	private int retryTimes;
	private int timeout;

	public AccessInfo(String deviceUuid)
	{
		this.deviceUuid = deviceUuid;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}

	public String getAccessAddress() {
		return accessAddress;
	}

	public void setAccessAddress(String accessAddress) {
		this.accessAddress = accessAddress;
	}

	public SnmpAgent getSnmpAgent() {
		return snmpAgent;
	}

	public void setSnmpAgent(SnmpAgent snmpAgent) {
		this.snmpAgent = snmpAgent;
	}

	public int getRetryTimes() {
		return retryTimes;
	}

	public void setRetryTimes(int retryTimes) {
		this.retryTimes = retryTimes;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
