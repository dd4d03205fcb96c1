/*
 * Carries one line request: customer name and IP, office-side IP, link id, the requested action, a
 * task status and a link group name. All are set and read through plain accessors with no checks,
 * and toString lists every field.
 */
package ipnet.nhm.commandCenter.ipnetLinkCheck.data;

/**
 * 专线请求管理
 */
public class RmLinkIpManager {
	private String customer_name;// 用户名称
	private String customer_ip;// 用户IP
	private String office_ip;// 局端IP
	private String link_id;// 链路ID
	/**
	 * The codes 1 to 4 match the REQUEST_ACTION_* constants in IpnetLinkType, but the setter
	 * stores any int.
	 */
	private int request_action;// 请求序号，1：新增，2：变更，3：停用，4：启用
	/**
	 * Left unset, this reads 0, the same value as IpnetLinkType.TASK_STATUS_FINISH.
	 */
	private int task_status;// 任务是否执行标志
	private String link_group_name;
	
	public String getCustomer_ip() {
		return customer_ip;
	}
	public void setCustomer_ip(String customer_ip) {
		this.customer_ip = customer_ip;
	}
	public String getCustomer_name() {
		return customer_name;
	}
	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}
	public String getLink_id() {
		return link_id;
	}
	public void setLink_id(String link_id) {
		this.link_id = link_id;
	}
	public String getOffice_ip() {
		return office_ip;
	}
	public void setOffice_ip(String office_ip) {
		this.office_ip = office_ip;
	}
	public int getRequest_action() {
		return request_action;
	}
	public void setRequest_action(int request_action) {
		this.request_action = request_action;
	}
	public int getTask_status() {
		return task_status;
	}
	public void setTask_status(int task_status) {
		this.task_status = task_status;
	}
	public String getLink_group_name() {
		return link_group_name;
	}
	public void setLink_group_name(String link_group_name) {
		this.link_group_name = link_group_name;
	}
	@Override
	public String toString() {
		return "RmLinkIpManager [customer_ip=" + customer_ip
				+ ", customer_name=" + customer_name + ", link_id=" + link_id
				+ ", office_ip=" + office_ip + ", request_action="
				+ request_action + ", task_status=" + task_status
				+ ", link_group_name=" + link_group_name + "]";
	}
	
	
}
