/*
 * Carries the SNMP settings of a device (version, port, read and write community strings) as a
 * serializable bean, so it can travel inside the objects that contain it. Every field except
 * testOid has both a getter and a setter.
 */
package ipnet.nhm.commandCenter.common;

import java.io.Serializable;

/**
 * SNMP access settings of a device. Travels inside Device and AccessInfo, so it is serializable.
 */
public class SnmpAgent implements Serializable
{
	/**
	 * A fixed value keeps serialized copies readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 2917035577036391854L;
	private String uuid;
	private String name;
	private String version;
	private int port;
	private String readCommunity;
	private String writeCommunity;
	private String testOid;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getReadCommunity() {
		return readCommunity;
	}

	public void setReadCommunity(String readCommunity) {
		this.readCommunity = readCommunity;
	}

	public String getWriteCommunity() {
		return writeCommunity;
	}

	public void setWriteCommunity(String writeCommunity) {
		this.writeCommunity = writeCommunity;
	}

	/**
	 * Nothing sets it, so it reads null.
	 */
	public String getTestOid() {
		return testOid;
	}
}
