/*
 * Holds one link group record: an id, the group's own name and its parent group's name, with plain
 * getters and setters and a toString for logs.
 */
package ipnet.nhm.commandCenter.ipnetLinkCheck.data;

/**
 * 链路对象所设定的分组
 */
public class RmLinkGroup {
	private String id;
	/**
	 * Starts empty rather than null, so a group built without setting a parent returns an empty
	 * name, not null.
	 */
	private String parent_group_name = "";//上级分组名称
	private String link_group_name;//链路所属的组信息

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParent_group_name() {
		return parent_group_name;
	}

	public void setParent_group_name(String parent_group_name) {
		this.parent_group_name = parent_group_name;
	}

	public String getLink_group_name() {
		return link_group_name;
	}

	public void setLink_group_name(String link_group_name) {
		this.link_group_name = link_group_name;
	}

	@Override
	public String toString() {
		return "RmLinkGroup [id=" + id + ", parent_group_name="
				+ parent_group_name + ", link_group_name=" + link_group_name
				+ "]";
	}
}
