/*
 * Provides the shared task queries, while subclasses supply the table-specific parts: selectSql,
 * the row mapping in processQuery and the status update statement. Each loader appends a WHERE
 * condition to selectSql and passes the finished text to processQuery. updateTaskStatus binds its
 * parameters into the subclass statement on the shared connection, which setConnection must supply
 * first. SQL failures are logged and become false or a partly filled map rather than being thrown.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.dao.ITaskDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTaskDAO implements ITaskDAO {

	private static final Log logger = LogFactory.getLog(AbstractTaskDAO.class);

	/**
	 * Runs the finished SQL and maps the rows to tasks; loadTaskById treats a null or empty list
	 * as no task.
	 */
	protected abstract ArrayList<TaskInf> processQuery(String sql);

	/**
	 * The returned statement must take the int status as parameter 1 and the task ID string as
	 * parameter 2, the order in which updateTaskStatus binds them.
	 */
	protected abstract String buildUpdateStatusSql();

	/**
	 * Select text without a WHERE clause, since every loader appends one; a subclass must set it
	 * before any load call.
	 */
	protected String selectSql;


	/**
	 * Stays null until setConnection; updateTaskStatus and loadCollectorsId use it directly.
	 */
	protected Connection conn = null;

	/*
	 * Doubles single quotes so the value cannot end the SQL string literal it is placed in.
	 */
	private static String escapeSqlLiteral(String value)
	{
		return value == null ? null : value.replace("'", "''");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ipnet.nhm.dao.ITaskDAO#setConnection(java.sql.Connection)
	 */
	public void setConnection(Connection conn)
	{
		this.conn = conn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ipnet.nhm.dao.ITaskDAO#getConnection()
	 */
	public Connection getConnection()
	{
		return conn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ipnet.nhm.dao.ITaskDAO#loadTaskById(java.lang.String)
	 */
	public TaskInf loadTaskById(String taskID)
	{
		// Example: taskID a'b gives WHERE TASK_ID = 'a''b'.
		String sql = selectSql + " WHERE TASK_ID = '" + escapeSqlLiteral(taskID) + "'";

		ArrayList<TaskInf> ret = processQuery(sql);

		if (ret == null || ret.size() == 0)
		{
			return null;
		}

		// When several rows match, only the first mapped task is returned.
		return ret.get(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ipnet.nhm.dao.ITaskDAO#loadTasksByDevice(java.lang.String)
	 */
	public ArrayList<TaskInf> loadTasksByDevice(String deviceUuid)
	{
		String sql = selectSql + " WHERE DEVICE_UUID = '" + escapeSqlLiteral(deviceUuid) + "'";

		return processQuery(sql);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ipnet.nhm.dao.ITaskDAO#loadTasksByProbe(java.lang.String)
	 */
	public ArrayList<TaskInf> loadTasksByProbe(String probeID)
	{
		String sql = selectSql + " WHERE PROBE_UUID = '" + escapeSqlLiteral(probeID) + "'";

		return processQuery(sql);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ipnet.nhm.dao.ITaskDAO#loadTasksByStatus(int, boolean)
	 */
	public ArrayList<TaskInf> loadTasksByStatus(int status, boolean reverse)
	{
		String sql = null;

		// Status is an int and goes into the text unquoted; status 3 with reverse set gives WHERE
		// TASK_STATUS <>3, which selects every other status.
		if (reverse)
		{
			sql = selectSql + " WHERE TASK_STATUS <>" + status;

		} else
		{
			sql = selectSql + " WHERE TASK_STATUS =" + status;

		}

		return processQuery(sql);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * ipnet.nhm.dao.ITaskDAO#updateTaskStatus(ipnet.nhm.commandCenter.taskObject
	 * .TaskInf, int)
	 */
	public boolean updateTaskStatus(TaskInf task, int status)
	{
		String sql = buildUpdateStatusSql();
		PreparedStatement pst;
		try
		{
			pst = conn.prepareStatement(sql);
			logger.debug("buildUpdateStatusSql " + sql + ", status " + status + ", task_id " + task.getTaskID());
			pst.setInt(1, status);
			pst.setString(2, task.getTaskID());
			// True means the statement ran, even if no row had that task ID; a null task fails
			// with an exception that is not caught here, because only SQLException is handled.
			pst.executeUpdate();
			pst.close();

			return true;
		} catch (SQLException e)
		{
			logger.error(e.getMessage(), e);
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ipnet.nhm.dao.ITaskDAO#loadPrepareSendTasks()
	 */
	public ArrayList<TaskInf> loadPrepareSendTasks()
	{
		// Both bounds are inclusive, so statuses 1, 2 and 3 are selected.
		String sql = this.selectSql + " WHERE TASK_STATUS >= 1 and TASK_STATUS<= 3";

		return processQuery(sql);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see ipnet.nhm.dao.ITaskDAO#loadCollectorsId()
	 */
	public HashMap<String, String> loadCollectorsId()
	{
		HashMap<String, String> ret = new HashMap<String, String>();
		String sql = "SELECT COLLECTOR_ID,IP_ADDR FROM RM.CTL_COLLECTOR";
		logger.debug("loadCollectorsId sql " + sql);
		Statement st;
		try
		{
			st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next())
			{
				// Keyed by IP address, so a later row with the same address replaces the earlier
				// collector ID; a failure leaves only the rows read so far.
				ret.put(rs.getString("IP_ADDR"), rs.getString("COLLECTOR_ID"));
			}
			rs.close();
			st.close();
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}
		return ret;
	}

}
