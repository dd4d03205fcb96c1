package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.SnmpAgent;

import java.sql.Connection;

/**
 * Agents can be looked up by device uuid or by their own id.
 */
public interface ISnmpAgentDAO {
	public void setConnection(Connection conn);

	public Connection getConnection();

	/**
	 * 按照设备uuid查询snmpagent对象
	 * 
	 * @param deviceId
	 * @return
	 */
	public SnmpAgent getAgentByDevice(String deviceId);

	/**
	 * 按照snmpagentId获取snmpagent的对象
	 * 
	 * @param snmpId
	 * @return
	 */
	public SnmpAgent getAgentById(String snmpId);

	/**
	 * 插入新的snmpagent记录
	 * 
	 * @param agent
	 */
	public boolean addSnmpAgent(SnmpAgent agent);

	/**
	 * 删除snmpagent记录
	 * 
	 * @param agent
	 */
	public boolean delSnmpAgent(SnmpAgent agent);

	/**
	 * 更新snmpagent记录
	 * 
	 * @param agent
	 */
	public boolean updateSnmpAgent(SnmpAgent agent);

}
