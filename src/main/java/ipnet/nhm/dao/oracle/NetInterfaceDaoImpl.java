/*
 * Loads network interface records from RM.RM_INTERFACE. Each lookup appends a WHERE clause to
 * selectSql, which init builds in both constructors, and sends the text to processQuery.
 * processQuery maps each row to a NetInterface using the connection given at construction or
 * through setConnection. Failures are logged and give an empty or partly filled list instead of an
 * exception.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.commandCenter.common.NetInterface;
import ipnet.nhm.dao.INetInterfaceDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 网路接口实体的数据库访问实现
 */
public class NetInterfaceDaoImpl implements INetInterfaceDAO {

	private static final Log logger = LogFactory.getLog(NetInterfaceDaoImpl.class);

	private Connection conn = null;

	// 获取接口实体的基本查询语句
	private String selectSql = null;

	public NetInterfaceDaoImpl() {
		init();

	}

	private void init() {
		this.selectSql = "SELECT DEVICE_ID , ID ,INSTANCE,IF_INDEX, IF_DESCR, IF_NAME , IF_TYPE,"
				+ "  IF_SPEED, IF_PHY_ADDRESS " + "FROM RM.RM_INTERFACE ";

	}

	// 转义单引号，用于拼接到SQL字符串常量中
	private static String quote(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	public void setConnection(Connection conn) {
		this.conn = conn;

	}

	public Connection getConnection() {
		return conn;
	}

	public NetInterfaceDaoImpl(Connection conn) {
		init();
		this.conn = conn;
	}

	/**
	 * Never returns null; getInt and getLong turn SQL NULL index, type and speed values into 0.
	 */
	private ArrayList<NetInterface> processQuery(String sql) {

		ArrayList<NetInterface> ret = new ArrayList<NetInterface>();
		logger.debug(sql);

		try {

			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);

			while (rs.next()) {
				NetInterface netIf = new NetInterface();

				netIf.setDeviceUuid(rs.getString("DEVICE_ID"));
				netIf.setIfDescr(rs.getString("IF_DESCR"));
				netIf.setInstance(rs.getString("INSTANCE"));
				netIf.setIfName(rs.getString("IF_NAME"));
				netIf.setIfIndex(rs.getInt("IF_INDEX"));
				netIf.setIfType(rs.getInt("IF_TYPE"));
				netIf.setIfUuid(rs.getString("ID"));
				netIf.setIfSpeed(rs.getLong("IF_SPEED"));
				netIf.setIfMacAddress(rs.getString("IF_PHY_ADDRESS"));

				ret.add(netIf);

			}

			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ret;
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.INetInterfaceDAO#getInterfaceById(java.lang.String)
	 */
	public NetInterface getInterfaceById(String interfaceId) {

		// Returns the first interface with that ID, or null when none is found or the query fails.
		String sql = this.selectSql + " WHERE ID = '" + quote(interfaceId) + "'";
		logger.debug(sql);
		ArrayList<NetInterface> ret = processQuery(sql);

		if (ret == null || ret.size() == 0)
			return null;

		return ret.get(0);
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.INetInterfaceDAO#getInterfaceByDeviceId(java.lang.String)
	 */
	public ArrayList<NetInterface> getInterfaceByDeviceId(String deviceId) {
		String sql = this.selectSql + " WHERE DEVICE_ID = '" + quote(deviceId) + "'";
		logger.debug(sql);

		ArrayList<NetInterface> ret = processQuery(sql);

		return ret;
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.INetInterfaceDAO#getAvailableInterfaceByDeviceId(java.lang.String, java.lang.String)
	 */
	public ArrayList<NetInterface> getAvailableInterfaceByDeviceId(String deviceId, String filter) {

		// filter is inserted as raw SQL before the device condition, so it must be a complete
		// boolean expression, e.g. "IF_NAME is not null" gives "... WHERE IF_NAME is not null and
		// DEVICE_ID = '...'".
		String sql = this.selectSql + " WHERE " + filter + " and DEVICE_ID = '" + quote(deviceId) + "'";
		logger.debug(sql);
		ArrayList<NetInterface> ret = processQuery(sql);

		return ret;
	}
}
