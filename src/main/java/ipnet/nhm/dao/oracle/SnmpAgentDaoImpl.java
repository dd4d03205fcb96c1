/*
 * Reads and writes SNMP agent rows in RM.CTL_SNMP_AGENT over a JDBC connection supplied from
 * outside, through the constructor or setConnection, which must be set before any other call. Each
 * method prepares one parameterised statement, binds SnmpAgent fields by position and runs it
 * once. The class never commits, rolls back or closes the connection, so transaction control stays
 * with whoever owns it. Errors are caught and logged instead of thrown: writes report them as
 * false, and lookups return whatever agent had been built, null if none.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.commandCenter.common.SnmpAgent;
import ipnet.nhm.dao.ISnmpAgentDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * P标题:ISnmpAgentDAO
 * </p>
 */
public class SnmpAgentDaoImpl implements ISnmpAgentDAO {
	private static final Log logger = LogFactory
			.getLog(SnmpAgentDaoImpl.class);
	/**
	 * Shared by every method; with the no-argument constructor it stays null until setConnection
	 * is called.
	 */
	private Connection conn = null;

	public void setConnection(Connection c) {
		this.conn = c;
	}

	public Connection getConnection() {
		return conn;
	}

	public SnmpAgentDaoImpl(Connection con) {
		this.conn = con;
		init();
	}

	public SnmpAgentDaoImpl() {
		init();
	}

	/**
	 * Empty hook run by both constructors; nothing is initialised here.
	 */
	private void init() {

	}

	/**
	 * SQL errors are logged and not rethrown; false tells the caller that the insert failed.
	 */
	public boolean addSnmpAgent(SnmpAgent agent) {
		// The column order fixes the bind positions below: AGENT_ID is parameter 1 and NAME is
		// parameter 6.
		String sql = "INSERT INTO RM.CTL_SNMP_AGENT"
				+ "(AGENT_ID, SNMP_PORT, READ_COMMUNITY, WRITE_COMMUNITY, SNMP_VERSION, NAME)"
				+ " VALUES(?, ?, ?, ?, ?, ?)";
		try {
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setString(1, agent.getUuid());
			pst.setInt(2, agent.getPort());
			pst.setString(3, agent.getReadCommunity());
			pst.setString(4, agent.getWriteCommunity());
			pst.setString(5, agent.getVersion());
			pst.setString(6, agent.getName());
			pst.executeUpdate();
			pst.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	public boolean updateSnmpAgent(SnmpAgent agent) {
		try {
			// AGENT_ID is the last placeholder, in the WHERE clause, so the agent's uuid is bound
			// sixth after the five SET values.
			String sql = "UPDATE RM.CTL_SNMP_AGENT  SET  SNMP_PORT= ?, READ_COMMUNITY= ?, "
					+ "WRITE_COMMUNITY= ?, SNMP_VERSION= ? ,NAME = ? WHERE AGENT_ID = ?";
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setInt(1, agent.getPort());
			pst.setString(2, agent.getReadCommunity());
			pst.setString(3, agent.getWriteCommunity());
			pst.setString(4, agent.getVersion());
			pst.setString(5, agent.getName());
			pst.setString(6, agent.getUuid());
			// The update count is ignored, so an AGENT_ID with no matching row still returns true.
			pst.executeUpdate();
			pst.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	public boolean delSnmpAgent(SnmpAgent agent) {
		try {
			String sql = "DELETE FROM RM.CTL_SNMP_AGENT WHERE AGENT_ID = ?";
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, agent.getUuid());
			// As with update, deleting an id that has no row still returns true.
			st.executeUpdate();
			st.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return false;
	}

	public SnmpAgent getAgentByDevice(String devUUID) {
		// Joins the agent table to RM.RM_DEVICE on AGENT_ID, so only the agent referenced by that
		// device's row is read.
		String sql = "SELECT t1.AGENT_ID, t1.NAME ,t1.SNMP_PORT, t1.READ_COMMUNITY, t1.WRITE_COMMUNITY, t1.SNMP_VERSION "
				+

				" FROM RM.CTL_SNMP_AGENT t1 , RM.RM_DEVICE t2" +
				" where t1.AGENT_ID = t2.AGENT_ID and DEVICE_ID = ?";
		SnmpAgent agent = null;
		try {
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, devUUID);
			ResultSet rs = st.executeQuery();
			// A new SnmpAgent is built for each row, so with several rows the last one wins; with
			// none the method returns null.
			while (rs.next()) {
				agent = new SnmpAgent();
				agent.setUuid(rs.getString("AGENT_ID"));
				agent.setName(rs.getString("NAME"));
				// Per JDBC, getInt yields 0 for a NULL SNMP_PORT.
				agent.setPort(rs.getInt("SNMP_PORT"));
				agent.setReadCommunity(rs.getString("READ_COMMUNITY"));
				agent.setWriteCommunity(rs.getString("WRITE_COMMUNITY"));
				agent.setVersion(rs.getString("SNMP_VERSION"));

			}
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return agent;
	}

	public SnmpAgent getAgentById(String agentUUID) {
		String sql = "SELECT AGENT_ID, NAME ,"
				+
				"SNMP_PORT, READ_COMMUNITY, WRITE_COMMUNITY, SNMP_VERSION  FROM RM.CTL_SNMP_AGENT "
				+ "Where AGENT_ID = ?";
		SnmpAgent agent = null;
		try {
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, agentUUID);
			ResultSet rs = st.executeQuery();
			// Same mapping as getAgentByDevice: null when no row matches the id, and the last row
			// kept if several did.
			while (rs.next()) {
				agent = new SnmpAgent();
				agent.setUuid(rs.getString("AGENT_ID"));
				agent.setName(rs.getString("NAME"));
				agent.setPort(rs.getInt("SNMP_PORT"));
				agent.setReadCommunity(rs.getString("READ_COMMUNITY"));
				agent.setWriteCommunity(rs.getString("WRITE_COMMUNITY"));
				agent.setVersion(rs.getString("SNMP_VERSION"));

			}
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return agent;
	}
}
