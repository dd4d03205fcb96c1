/*
 * Pairs one instance UUID with one link UUID in a plain mutable bean. Both fields start null, the
 * setters accept any value including null, and toString prints both for logs.
 */
package ipnet.nhm.commandCenter.ipnetLinkCheck.data;

/**
 * 专线实例与链路关系
 */
public class NhmLinkCollectMap {
	private String instance_uuid;
	private String link_uuid;

	public String getInstance_uuid() {
		return instance_uuid;
	}

	public void setInstance_uuid(String instance_uuid) {
		this.instance_uuid = instance_uuid;
	}

	public String getLink_uuid() {
		return link_uuid;
	}

	public void setLink_uuid(String link_uuid) {
		this.link_uuid = link_uuid;
	}

	@Override
	public String toString() {
		return "NhmLinkCollectMap [instance_uuid=" + instance_uuid
				+ ", link_uuid=" + link_uuid + "]";
	}
	
	
}
