package ipnet.nhm.commandCenter.ipnetLinkCheck.data;

/**
 * 链路对象的实体
 */
public class RmInterfaceLink {
	private String id;
	private String link_group_name;
	private String link_descr;// 链路描述
	private String name;// 链路名
	
	/**
	 * Both bandwidth fields are long and start at 0, so a value of 0 cannot be told apart from one
	 * that was never set.
	 */
	private long bandwidth;//总带宽
	private String if_display_speed;//接口速率
    private long real_bandwidth;//真实带宽
    
    /**
     * 默认拓扑结构
     */
    private String deault_topo;

	/**
	 * 链路左边设置
	 */
    private String left_if_name;
    private String left_if_ip_addr;
	/**
	 * The left-side fields start as null, unlike the right side below.
	 */
	private String left_device_ip_addr;
	private String left_id;
	private String left_device_name;

	/**
	 * 链路右边设置
	 */
	private String right_if_name = "UNKOWN_INTERFACE_NAME";// 接口名称
	private String right_if_ip_addr = "INTERFACE00000000000000000000000";// 接口IP地址
	private String right_device_ip_addr = "UNKOWN_DEVICE_NAME";// IP地址
	private String right_id;
	private String right_device_name;
	
	/**
	 * Starts at 0 when never set.
	 */
	private long objseverity;
	private String link_area;// 区域
	
	public long getBandwidth() {
		return bandwidth;
	}
	public void setBandwidth(long bandwidth) {
		this.bandwidth = bandwidth;
	}
	/**
	 * @return the deault_topo
	 */
	public String getDeault_topo() {
		return deault_topo;
	}
	/**
	 * @param deault_topo the deault_topo to set
	 */
	public void setDeault_topo(String deault_topo) {
		this.deault_topo = deault_topo;
	}
	/**
	 * @return the right_device_ip_addr
	 */
	public String getRight_device_ip_addr() {
		return right_device_ip_addr;
	}
	/**
	 * @param right_device_ip_addr the right_device_ip_addr to set
	 */
	public void setRight_device_ip_addr(String right_device_ip_addr) {
		this.right_device_ip_addr = right_device_ip_addr;
	}
	/**
	 * @return the right_device_name
	 */
	public String getRight_device_name() {
		return right_device_name;
	}
	/**
	 * @param right_device_name the right_device_name to set
	 */
	public void setRight_device_name(String right_device_name) {
		this.right_device_name = right_device_name;
	}
	/**
	 * @return the right_id
	 */
	public String getRight_id() {
		return right_id;
	}
	/**
	 * @param right_id the right_id to set
	 */
	public void setRight_id(String right_id) {
		this.right_id = right_id;
	}
	/**
	 * @return the right_if_ip_addr
	 */
	public String getRight_if_ip_addr() {
		return right_if_ip_addr;
	}
	/**
	 * @param right_if_ip_addr the right_if_ip_addr to set
	 */
	public void setRight_if_ip_addr(String right_if_ip_addr) {
		this.right_if_ip_addr = right_if_ip_addr;
	}
	/**
	 * @return the right_if_name
	 */
	public String getRight_if_name() {
		return right_if_name;
	}
	/**
	 * @param right_if_name the right_if_name to set
	 */
	public void setRight_if_name(String right_if_name) {
		this.right_if_name = right_if_name;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * @return the if_display_speed
	 */
	public String getIf_display_speed() {
		return if_display_speed;
	}
	/**
	 * @param if_display_speed the if_display_speed to set
	 */
	public void setIf_display_speed(String if_display_speed) {
		this.if_display_speed = if_display_speed;
	}
	/**
	 * @return the left_device_ip_addr
	 */
	public String getLeft_device_ip_addr() {
		return left_device_ip_addr;
	}
	/**
	 * @param left_device_ip_addr the left_device_ip_addr to set
	 */
	public void setLeft_device_ip_addr(String left_device_ip_addr) {
		this.left_device_ip_addr = left_device_ip_addr;
	}
	/**
	 * @return the left_device_name
	 */
	public String getLeft_device_name() {
		return left_device_name;
	}
	/**
	 * @param left_device_name the left_device_name to set
	 */
	public void setLeft_device_name(String left_device_name) {
		this.left_device_name = left_device_name;
	}
	/**
	 * @return the left_id
	 */
	public String getLeft_id() {
		return left_id;
	}
	/**
	 * @param left_id the left_id to set
	 */
	public void setLeft_id(String left_id) {
		this.left_id = left_id;
	}
	/**
	 * @return the left_if_ip_addr
	 */
	public String getLeft_if_ip_addr() {
		return left_if_ip_addr;
	}
	/**
	 * @param left_if_ip_addr the left_if_ip_addr to set
	 */
	public void setLeft_if_ip_addr(String left_if_ip_addr) {
		this.left_if_ip_addr = left_if_ip_addr;
	}
	/**
	 * @return the left_if_name
	 */
	public String getLeft_if_name() {
		return left_if_name;
	}
	/**
	 * @param left_if_name the left_if_name to set
	 */
	public void setLeft_if_name(String left_if_name) {
		this.left_if_name = left_if_name;
	}
	/**
	 * @return the link_area
	 */
	public String getLink_area() {
		return link_area;
	}
	/**
	 * @param link_area the link_area to set
	 */
	public void setLink_area(String link_area) {
		this.link_area = link_area;
	}
	/**
	 * @return the link_descr
	 */
	public String getLink_descr() {
		return link_descr;
	}
	/**
	 * @param link_descr the link_descr to set
	 */
	public void setLink_descr(String link_descr) {
		this.link_descr = link_descr;
	}
	/**
	 * @return the link_group_name
	 */
	public String getLink_group_name() {
		return link_group_name;
	}
	/**
	 * @param link_group_name the link_group_name to set
	 */
	public void setLink_group_name(String link_group_name) {
		this.link_group_name = link_group_name;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the objseverity
	 */
	public long getObjseverity() {
		return objseverity;
	}
	/**
	 * @param objseverity the objseverity to set
	 */
	public void setObjseverity(long objseverity) {
		this.objseverity = objseverity;
	}
	/**
	 * @return the real_bandwidth
	 */
	public long getReal_bandwidth() {
		return real_bandwidth;
	}
	/**
	 * @param real_bandwidth the real_bandwidth to set
	 */
	public void setReal_bandwidth(long real_bandwidth) {
		this.real_bandwidth = real_bandwidth;
	}
	@Override
	public String toString() {
		// Prints every field. A link whose right end was never set shows the UNKOWN_...
		// placeholder text rather than null for those three fields.
		return "RmInterfaceLink [bandwidth=" + bandwidth + ", deault_topo="
				+ deault_topo + ", right_device_ip_addr="
				+ right_device_ip_addr + ", right_device_name="
				+ right_device_name + ", right_id=" + right_id
				+ ", right_if_ip_addr=" + right_if_ip_addr + ", right_if_name="
				+ right_if_name + ", id=" + id + ", if_display_speed="
				+ if_display_speed + ", left_device_ip_addr="
				+ left_device_ip_addr + ", left_device_name="
				+ left_device_name + ", left_id=" + left_id
				+ ", left_if_ip_addr=" + left_if_ip_addr + ", left_if_name="
				+ left_if_name + ", link_area=" + link_area + ", link_descr="
				+ link_descr + ", link_group_name=" + link_group_name
				+ ", name=" + name + ", objseverity=" + objseverity
				+ ", real_bandwidth=" + real_bandwidth + "]";
	}
	
}
