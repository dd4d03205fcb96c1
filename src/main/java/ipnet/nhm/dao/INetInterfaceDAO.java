/*
 * Contract for reading network interfaces over a JDBC Connection: one interface by id, all
 * interfaces of a device, or only the available ones of a device.
 */
package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.NetInterface;

import java.sql.Connection;
import java.util.ArrayList;

public interface INetInterfaceDAO {


	public void setConnection(Connection conn);

	public Connection getConnection();

	/**
	 * 查询指定设备的接口信息
	 * 
	 * @param interfaceId
	 * @return
	 */
	public NetInterface getInterfaceById(String interfaceId);

	/**
	 * 查询指定uuid设备的所有接口
	 * 
	 * @param deviceUuid
	 * @return
	 */
	public ArrayList<NetInterface> getInterfaceByDeviceId(String deviceUuid);

	/**
	 * 查询指定uuid设备的所有状态正常接口
	 * 
	 * @param deviceUuid
	 * @return
	 */
	public ArrayList<NetInterface> getAvailableInterfaceByDeviceId(
			String deviceUuid, String svrlen);
}
