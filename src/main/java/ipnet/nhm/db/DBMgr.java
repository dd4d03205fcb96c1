/*
 * Abstract manager for tasks kept in the database: subclasses supply the task DAO and build the
 * probe request for a task, while this class wraps each DAO call in its own connection lifecycle.
 * Each task operation takes a fresh connection from the injected DataSource, hands it to the
 * shared task DAO with setConnection, makes one DAO call and closes the connection in finally.
 * Writes commit when the DAO returns true and roll back otherwise; reads return the DAO result
 * directly. Failures are logged and become false for writes and null for reads, with syslog
 * entries prefixed A1 for a failed connection and A2 for errors afterwards.
 */
package ipnet.nhm.db;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.component.ObjectCache;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.DCCheackRequest;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;
import ipnet.nhm.commandCenter.util.TaskIDGenerator;
import ipnet.nhm.dao.IDeviceDAO;
import ipnet.nhm.dao.ISnmpAgentDAO;
import ipnet.nhm.dao.ITaskDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * P标题: 任务管理者
 * </p>
 * 
 * 描述: 组装、保存、更新、从数据库中读取任务管理。抽象基类，具体的请求组装由子类实现。
 */
public abstract class DBMgr {
	private static final Log logger = LogFactory.getLog(DBMgr.class);
	/**
	 * Separate named logger that carries the A1 and A2 prefixes; logger gets the plain message.
	 */
	private static Log syslog = LogFactory.getLog("syslog");

	// 数据库访问接口
	protected ITaskDAO taskDao;
	protected IDeviceDAO deviceDao;
	/**
	 * Private, unlike the other DAOs, so subclasses reach it only through getAgentDao.
	 */
	private ISnmpAgentDAO agentDao;

	// 不同的数据库提供不同的DataSource
	private DataSource dataSource;
	// 对象缓存
	protected ObjectCache objectCache;
	// 任务编号生成
	protected TaskIDGenerator taskIdGenerator;

	/**
	 * Implementations turn one stored task into the request sent to its probe and report missing
	 * lookup data with LoadInfoException.
	 */
	public abstract RequestInf getRequest(TaskInf task)
			throws LoadInfoException;

	/**
	 * Builds the request for a discarded task; an implementation may return null.
	 */
	public abstract RequestInf getRubbishRequest(TaskInf task)
			throws LoadInfoException;

	/*
	 * 获取与UI与Probe交互的取得Task数量时封装发送的Request对象
	 */
	public RequestInf getRequest(String ip, int type, ArrayList<String> instMap)
			throws LoadInfoException {
		// Only the probe address, type and instance list are set; no task data is involved and
		// nothing here throws, despite the declared exception.
		DCCheackRequest req = new DCCheackRequest();
		req.setProbeIP(ip);
		req.setProbeType(type);
		req.setInstanceMap(instMap);
		return req;
	}

	/*
	 * 获取与UI与Probe交互的取得Device更新信息时封装发送的Request对象
	 */
	public RequestInf getDeviceInfoRequest(String ip, int type,
			ArrayList<Device> deviceList) throws LoadInfoException {
		// Same request type as getRequest above, filled with a device list instead of an instance
		// list.
		DCCheackRequest req = new DCCheackRequest();
		req.setProbeIP(ip);
		req.setProbeType(type);
		req.setDeviceList(deviceList);
		return req;
	}

	public boolean insertTask(TaskInf task) {
		Connection conn = null;
		try {
			conn = this.getConnection();
			// With no connection this returns false without calling the DAO; the only trace is the
			// A1 entry from getConnection.
			if (conn == null)
				return false;

			// The DAO keeps this connection in its own state, so it must be set before the DAO
			// call; each operation replaces it with a new one.
			getTaskDao().setConnection(conn);

			if (getTaskDao().insertTask(task)) {

				// Commit only on a true result; a false result rolls back so nothing the DAO
				// changed stays in the database once the connection is closed.
				conn.commit();
				return true;
			}

			conn.rollback();
			return false;
		} catch (SQLException e) {
			// Only SQLException is caught in the write methods; any other exception from the DAO
			// reaches the caller, though finally still closes the connection.
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return false;
		} finally {
			// Runs on every path, including the early null return, which freeConnection tolerates.
			this.freeConnection(conn);
		}
	}

	protected void freeConnection(Connection conn){
		// A null connection means getConnection failed, so there is nothing to close.
		if (conn == null)
			return;
		try {
			conn.close();
		} catch (SQLException e) {
			syslog.error("A2/"+e.getMessage(), e);
			logger.error(e.getMessage(), e);
		}
	}
	
	protected Connection getConnection() {
		Connection conn = null;
		try {

			// 获得一个数据库连接
			conn = dataSource.getConnection();

		} catch (SQLException e) {
			// On failure only syslog records it, with A1, and null is returned; each caller checks
			// for null before using the connection.
			syslog.error("A1/"+"获取数据库连接异常："+e.getMessage(), e);
			return null;
		}

		return conn;
	}
	
	public boolean updateTaskStatus(TaskInf task, int status) {
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn == null)
				return false;

			getTaskDao().setConnection(conn);

			// Same lifecycle as insertTask; status is passed to the DAO unchanged.
			if (getTaskDao().updateTaskStatus(task, status)) {

				conn.commit();
				return true;
			}

			conn.rollback();
			return false;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return false;
		} finally {
			this.freeConnection(conn);
		}
	}

	public boolean deleteTask(TaskInf task) {
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn == null)
				return false;

			getTaskDao().setConnection(conn);

			if (getTaskDao().delTask(task)) {

				conn.commit();
				return true;
			}

			conn.rollback();
			return false;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return false;
		} finally {
			this.freeConnection(conn);
		}
	}
	
	public boolean updateTask(TaskInf task){
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn == null)
				return false;

			getTaskDao().setConnection(conn);

			if (getTaskDao().updateTask(task)) {

				conn.commit();
				return true;
			}

			conn.rollback();
			return false;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return false;
		} finally {
			this.freeConnection(conn);
		}
	}

	public boolean updateDeviceSyngFlag(String device_id) {
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn == null)
				return false;

			getTaskDao().setConnection(conn);

			// Goes through the task DAO rather than deviceDao, with the same commit-or-rollback
			// rule.
			if (getTaskDao().updateDeviceSyngFlag(device_id)) {

				conn.commit();
				return true;
			}

			conn.rollback();
			return false;
		} catch (SQLException e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return false;
		} finally {
			this.freeConnection(conn);
		}
	}

	/*
	 * 装载所有准备下发的任务
	 */
	public ArrayList<TaskInf> loadPrepareSendTasks() {
		Connection conn = null;

		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			// Reads neither commit nor roll back, and the result is returned before finally closes
			// the connection, so the DAO must have read everything into the list by then. Any
			// Exception, not only SQLException, is turned into null here.
			return getTaskDao().loadPrepareSendTasks();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/*
	 * 装载Collectors与Id的对应关系
	 */
	public HashMap<String, String> loadCollectorsId() {
		Connection conn = null;

		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			// A null result also covers a failed connection or query, so callers cannot tell those
			// apart from a DAO that returned null.
			return getTaskDao().loadCollectorsId();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/*
	 * 获取数据库中的废弃任务
	 */
	public ArrayList<TaskInf> rubbishDataSelect() {
		Connection conn = null;

		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			return getTaskDao().rubbishDataSelect();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/*
	 * 获取需要更新的任务
	 */
	public ArrayList<TaskInf> updateTaskDataSelect() {
		Connection conn = null;

		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			return getTaskDao().updateTaskDataSelect();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/*
	 * 根据probe获取到的所有的Task的Id，获取到与Probe不一致的需要删除的Task的ID
	 */
	public ArrayList<String> checkDataSelect(String probe_uuid) {
		Connection conn = null;

		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			return getTaskDao().checkDataSelect(probe_uuid);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/*
	 * 根据probe的uuid获取到与该probe有关的device信息
	 */
	public ArrayList<Device> getDeviceInfoByProbeId(String probe_uuid) {
		Connection conn = null;

		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			// Device rows come through the task DAO here, not deviceDao.
			return getTaskDao().getDeviceInfoByProbeId(probe_uuid);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/*
	 * 根据探针Id 装载探针所管理的所有的性能任务
	 */
	public ArrayList<TaskInf> loadTasksByProbe(String probeID) {
		Connection conn = null;

		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			return getTaskDao().loadTasksByProbe(probeID);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	public TaskInf loadTaskById(String taskID) {
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			// A single task or null; null also results from a missing connection or any exception.
			return getTaskDao().loadTaskById(taskID);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	public ArrayList<TaskInf> loadTasksByStatus(int status,
			boolean fp_orderByCollectorsid) {
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn == null)
				return null;

			getTaskDao().setConnection(conn);

			// Both arguments pass through unchanged; the ordering flag is applied inside the DAO.
			return getTaskDao().loadTasksByStatus(status, fp_orderByCollectorsid);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			syslog.error("A2/" + e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/**
	 * Must be set before any task operation, since getConnection dereferences it on every call.
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	/**
	 * Subclasses set this in their constructor, as FPDBMgr does.
	 */
	public void setTaskDao(ITaskDAO taskDao) {
		this.taskDao = taskDao;
	}

	public ITaskDAO getTaskDao() {
		return taskDao;
	}

	/**
	 * Read by subclasses when building requests, as in FPDBMgr's device, probe and agent lookups.
	 */
	public void setObjectCache(ObjectCache objectCache) {
		this.objectCache = objectCache;
	}

	public ObjectCache getObjectCache() {
		return objectCache;
	}

	public void setDeviceDao(IDeviceDAO deviceDao) {
		this.deviceDao = deviceDao;
	}

	public IDeviceDAO getDeviceDao() {
		return deviceDao;
	}

	public void setAgentDao(ISnmpAgentDAO agentDao) {
		this.agentDao = agentDao;
	}

	public ISnmpAgentDAO getAgentDao() {
		return agentDao;
	}

	public void setTaskIdGenerator(TaskIDGenerator taskIdGenerator) {
		this.taskIdGenerator = taskIdGenerator;
	}

	public TaskIDGenerator getTaskIdGenerator() {
		return taskIdGenerator;
	}
}
