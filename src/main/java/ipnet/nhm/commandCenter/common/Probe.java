package ipnet.nhm.commandCenter.common;

/**
 * A collector as defined in the database: its address, its probe type (0 RM, 1 PM, 2 RP, 3 FP),
 * its uuid and its name.
 */
public class Probe
{
	private String uuid;
	private String name;
	private String ip;
	private int type;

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

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
