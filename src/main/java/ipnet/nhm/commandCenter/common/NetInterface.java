/*
 * Holds one network interface of a device as write-only properties: each setter stores its value,
 * and the class offers no getter for any of them.
 */
package ipnet.nhm.commandCenter.common;

/**
 * One interface of a device, as read from the inventory.
 */
public class NetInterface
{
	private String ifUuid;
	private String deviceUuid;
	private String ifDescr;
	private String ifName;
	private String instance;
	private int ifIndex;
	private int ifType;
	/**
	 * A long rather than an int, so speeds above the int range fit.
	 */
	private long ifSpeed;
	private String ifMacAddress;

	public void setIfUuid(String ifUuid) {
		this.ifUuid = ifUuid;
	}

	public void setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
	}

	public void setIfDescr(String ifDescr) {
		this.ifDescr = ifDescr;
	}

	public void setIfName(String ifName) {
		this.ifName = ifName;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public void setIfIndex(int ifIndex) {
		this.ifIndex = ifIndex;
	}

	public void setIfType(int ifType) {
		this.ifType = ifType;
	}

	public void setIfSpeed(long ifSpeed) {
		this.ifSpeed = ifSpeed;
	}

	public void setIfMacAddress(String ifMacAddress) {
		this.ifMacAddress = ifMacAddress;
	}
}
