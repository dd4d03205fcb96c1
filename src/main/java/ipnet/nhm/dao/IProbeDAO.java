package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.Probe;

import java.sql.Connection;

/**
 * Each lookup returns one Probe, not a list.
 */
public interface IProbeDAO {
    public void setConnection(Connection conn);

    public Connection getConnection();

	/**
	 * 查询设备关联的指定类型的探针
	 * 
	 * @param deviceId
	 * @param probeType
	 * @return
	 */
	public Probe getProbeByDevAndType(String deviceId, int probeType);

	/**
	 * 按IP地址和探针类型查询探针
	 * 
	 * @param ipAddress
	 * @param probeType
	 * @return
	 */
	public Probe getProbeByIpAndType(String ipAddress, int probeType);

	/**
	 * 按探针uuid查询
	 * 
	 * @param probeId
	 * @return
	 */
	public Probe getProbeByUuid(String probeId);

}
