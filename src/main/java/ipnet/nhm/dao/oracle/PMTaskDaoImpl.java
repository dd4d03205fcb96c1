/*
 * Stores and reads performance-collection tasks for devices over the JDBC connection held in the
 * inherited conn field, and looks up related device, dataset and instance data. Each task is one
 * NHM_PMCOLLECT_TASK row with child NHM_PMCOLLECT_INSTANCE rows. Tasks for dataset 109999 also get
 * one NHM_POLLING_LIST_TASK row per instance, which insertTask and updateTask write and delTask
 * and updateTask remove. Task loads start from the selectSql column list set by init, and
 * readTasks then builds one PMTask per row and fills its instance map with a second query per
 * task. Most methods catch errors, log them and return false, null or whatever list was built so
 * far.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.application.common.Application;
import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.common.SnmpAgent;
import ipnet.nhm.commandCenter.component.ObjectCache;
import ipnet.nhm.commandCenter.taskObject.PMTask;
import ipnet.nhm.commandCenter.taskObject.RMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskObject.TaskInstance;
import ipnet.nhm.dao.IPmTaskSpecialDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PMTaskDaoImpl extends AbstractTaskDAO implements IPmTaskSpecialDao {

	private static final Log logger = LogFactory.getLog(PMTaskDaoImpl.class);

	/**
	 * Does not assign conn, so a connection has to be in place before any database method runs.
	 */
	public PMTaskDaoImpl() {
		super();
		this.init();
	}

	public PMTaskDaoImpl(Connection conn) {
		super();
		this.conn = conn;
		this.init();
	}

	@Override
	protected String buildUpdateStatusSql() {
		return "update NHM.NHM_PMCOLLECT_TASK set TASK_STATUS = ?  where TASK_ID = ?";
	}

	/**
	 * Sets the column list that every task load starts from, with a trailing space so a WHERE
	 * clause can be appended. readTasks reads these columns by name, so each one it reads must
	 * stay in this list.
	 */
	private void init() {
		this.selectSql = "SELECT TASK_ID,PROBE_UUID,DEVICE_UUID,DATASET_ID,TIMEOUT,RETRY_TIMES,FREQUENCY,MODIFY_TIME,TASK_STATUS FROM NHM.NHM_PMCOLLECT_TASK ";
	}

	/**
	 * Writes the task row, then batches one instance row per entry of the instance map and, for
	 * dataset 109999, one polling-list row per instance whose IF_INDEX is the instance id.
	 * MODIFY_TIME is set to the current time rather than taken from the task. It returns true when
	 * every statement ran and false after logging any exception.
	 */
	public boolean insertTask(TaskInf taskinf) {
		PMTask task = (PMTask) taskinf;

		String sql = "INSERT INTO NHM.NHM_PMCOLLECT_TASK(TASK_ID,DEVICE_UUID,DATASET_ID,TIMEOUT,RETRY_TIMES,FREQUENCY,MODIFY_TIME,TASK_STATUS,PROBE_UUID) VALUES(?, ?, ?, ?, ?, ?, ?, ? ,?)";
		logger.debug(sql + " | bind getDeviceUUID = " + task.getDeviceUUID() + " DatasetID =  " + task.getDatasetID());
		try {

			PreparedStatement pst = this.conn.prepareStatement(sql);
			pst.setString(1, task.getTaskID());
			pst.setString(2, task.getDeviceUUID());
			pst.setInt(3, task.getDatasetID());
			pst.setInt(4, task.getTimeOut());
			pst.setInt(5, task.getRetryTimes());
			pst.setInt(6, task.getFrequency());
			pst.setTimestamp(7, new java.sql.Timestamp(System.currentTimeMillis()));
			pst.setInt(8, task.getStatus());
			pst.setString(9, task.getProbeUuid());
			pst.executeUpdate();
			pst.close();

			HashMap<String, TaskInstance> instanceMap = task.getInstanceMap();
			if (instanceMap != null && instanceMap.size() > 0) {
				String instanceSql = "INSERT INTO NHM.NHM_PMCOLLECT_INSTANCE(TASK_ID,INSTANCE_ID,INSTANCE_UUID) VALUES( ?,?,?)";
				String pollingSql = "INSERT INTO NHM.NHM_POLLING_LIST_TASK (DEVICE_UUID,INSTANCE_UUID, TASK_ID,IF_INDEX) VALUES( ?,?,?,?)";

				PreparedStatement pst1 = this.conn.prepareStatement(instanceSql);
				PreparedStatement pst2 = this.conn.prepareStatement(pollingSql);

				Iterator<TaskInstance> it = instanceMap.values().iterator();
				while (it.hasNext()) {
					TaskInstance instance = it.next();
					pst1.setString(1, task.getTaskID());
					pst1.setString(2, instance.getInstance());
					pst1.setString(3, instance.getUuid());
					pst1.addBatch();
					// 接口轮询数据集同时登记轮询列表
					if (task.getDatasetID() == 109999) {
						pst2.setString(1, task.getDeviceUUID());
						pst2.setString(2, instance.getUuid());
						pst2.setString(3, task.getTaskID());
						pst2.setString(4, instance.getInstance());
						pst2.addBatch();
					}
				}
				// pst2 is executed for every dataset; for datasets other than 109999 its batch
				// holds nothing.
				pst1.executeBatch();
				pst1.close();
				pst2.executeBatch();
				pst2.close();
			}

			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Removes the polling-list rows first when the dataset is 109999, then the task row; instance
	 * rows in NHM_PMCOLLECT_INSTANCE are not deleted by this method. The passed task needs its
	 * dataset id, device UUID and task id filled in for the deletes to match.
	 */
	public boolean delTask(TaskInf task) {
		try {
			String sql = null;

			if (((PMTask) task).getDatasetID() == 109999) {
				sql = "DELETE FROM NHM.NHM_POLLING_LIST_TASK where DEVICE_UUID = ? and TASK_ID = ?";
				logger.debug(sql);
				PreparedStatement pollingSt = this.conn.prepareStatement(sql);
				pollingSt.setString(1, ((PMTask) task).getDeviceUUID());
				pollingSt.setString(2, ((PMTask) task).getTaskID());
				pollingSt.executeUpdate();
				pollingSt.close();
			}

			sql = "DELETE FROM NHM.NHM_PMCOLLECT_TASK where TASK_ID = ?";
			logger.debug(sql);
			PreparedStatement st = this.conn.prepareStatement(sql);
			st.setString(1, ((PMTask) task).getTaskID());
			st.executeUpdate();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * 判定数据采集项是否存在
	 * 
	 * @param deviceId
	 *            设备ID
	 * @param datasetId
	 *            数据采集项ID
	 */
	public boolean getDeviceTaskByDatasetId(String deviceId, String datasetId) {
		// 拼装sql
		String sql = "SELECT TASK_ID " + "FROM NHM.NHM_PMCOLLECT_TASK " + "WHERE DEVICE_UUID = ? AND DATASET_ID = ?";
		logger.debug("getDeviceTaskByDatasetId sql " + sql);
		try {
			// Returns true as soon as one matching row exists; no rows and a query error both give
			// false.
			PreparedStatement st = this.conn.prepareStatement(sql);
			st.setString(1, deviceId);
			st.setString(2, datasetId);
			ResultSet rs = st.executeQuery();
			// 查到记录 表示数据集已存在
			if (rs.next()) {
				rs.close();
				st.close();
				return true;
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Selects tasks whose device is not among the RM_DEVICE rows with COLLECT_STATUS other than 0,
	 * which covers devices with status 0 and devices absent from RM_DEVICE. Only the task id is
	 * set on each returned PMTask.
	 */
	public ArrayList<TaskInf> rubbishDataSelect() {
		ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
		String sql = "SELECT TASK_ID FROM NHM.NHM_PMCOLLECT_TASK WHERE DEVICE_UUID NOT IN( SELECT DEVICE_ID FROM RM.RM_DEVICE  WHERE COLLECT_STATUS !=0 )";
		try {

			Statement st = this.conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				PMTask task = new PMTask();
				task.setTaskID(rs.getString("TASK_ID"));
				ret.add(task);
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ret;
	}

	@Override
	protected ArrayList<TaskInf> processQuery(String sql) {
		ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
		logger.debug(sql);
		try {
			Statement st = this.conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			this.readTasks(rs, ret);
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Binds params to the placeholders in order: Integer values through setInt and everything else
	 * cast to String. For example, (109999, "dev1") binds setInt(1, 109999) and setString(2,
	 * "dev1"). A value of any other type throws ClassCastException before the query runs, which is
	 * logged and yields an empty list.
	 */
	private ArrayList<TaskInf> queryTasks(String sql, Object... params) {
		ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
		logger.debug(sql);
		try {
			PreparedStatement st = this.conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				if (params[i] instanceof Integer) {
					st.setInt(i + 1, ((Integer) params[i]).intValue());
				} else {
					st.setString(i + 1, (String) params[i]);
				}
			}
			ResultSet rs = st.executeQuery();
			this.readTasks(rs, ret);
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ret;
	}

	/**
	 * Runs a separate instance query for each task row, so n tasks cost n + 1 queries. Instances
	 * are keyed by INSTANCE_UUID, so two instance rows with the same uuid leave only the later one
	 * in the map. Exceptions go to the caller, whose list keeps the tasks already added.
	 */
	private void readTasks(ResultSet rs, ArrayList<TaskInf> ret) throws Exception {
			while (rs.next()) {
				PMTask task = new PMTask();
				task.setTaskID(rs.getString("TASK_ID"));
				task.setDatasetID(rs.getInt("DATASET_ID"));
				task.setProbeUuid(rs.getString("PROBE_UUID"));
				task.setDeviceUUID(rs.getString("DEVICE_UUID"));
				task.setTimeOut(rs.getInt("TIMEOUT"));
				task.setRetryTimes(rs.getInt("RETRY_TIMES"));
				task.setFrequency(rs.getInt("FREQUENCY"));
				// Read back as the Timestamp it was written as, with its time of day.
				task.setModifyTime(rs.getTimestamp("MODIFY_TIME"));
				task.setStatus(rs.getInt("TASK_STATUS"));

				String subSql = "SELECT TASK_ID,INSTANCE_ID,INSTANCE_UUID FROM NHM.NHM_PMCOLLECT_INSTANCE  WHERE TASK_ID=?";
				PreparedStatement st1 = this.conn.prepareStatement(subSql);
				st1.setString(1, task.getTaskID());
				ResultSet rs1 = st1.executeQuery();

				while (rs1.next()) {
					TaskInstance instance = new TaskInstance();
					instance.setInstance(rs1.getString("INSTANCE_ID"));
					instance.setUuid(rs1.getString("INSTANCE_UUID"));
					task.getInstanceMap().put(instance.getUuid(), instance);
				}
				rs1.close();
				st1.close();

				ret.add(task);

			}
	}

	/**
	 * Returns null when no task matches; with several matches it returns the first row, and since
	 * the query has no ORDER BY, which row that is depends on the database.
	 */
	public PMTask loadTaskByDeviceIdAndDatasetId(String deviceId, int datasetId) {
		String sql = this.selectSql + " WHERE DATASET_ID = ? and DEVICE_UUID = ?";
		ArrayList<TaskInf> list = this.queryTasks(sql, Integer.valueOf(datasetId), deviceId);
		if (list.size() == 0) {
			return null;
		}
		return (PMTask) list.get(0);
	}

	public ArrayList<TaskInf> loadTasksByDatasetId(int datasetId) {
		// The int is concatenated straight into the SQL, so the text needs no binding and can go
		// through processQuery.
		String sql = this.selectSql + " WHERE DATASET_ID = " + datasetId;
		return this.processQuery(sql);
	}

	public ArrayList<TaskInf> loadInterfaceTask() {
		// Tasks of datasets 100001 and 100002 come back together in one list, with nothing marking
		// which dataset each came from apart from its own datasetID.
		String sql = this.selectSql + " WHERE DATASET_ID = 100001 OR DATASET_ID = 100002";
		logger.debug(sql);
		return this.processQuery(sql);
	}

	/**
	 * Updates the task row's timeout, retry count, frequency, status and MODIFY_TIME (set to now),
	 * then replaces its instance rows. Old instance rows, and for dataset 109999 the polling-list
	 * rows, are deleted before the current instance map is inserted one row at a time.
	 * DEVICE_UUID, DATASET_ID and PROBE_UUID are not changed, and an empty instance map leaves the
	 * task with no instance rows.
	 */
	public boolean updateTask(TaskInf taski) {
		PMTask task = (PMTask) taski;
		String sql = "UPDATE NHM.NHM_PMCOLLECT_TASK SET TIMEOUT=?,RETRY_TIMES=?,FREQUENCY=?,MODIFY_TIME=?,TASK_STATUS=? WHERE TASK_ID=?";
		logger.debug(sql);
		try {
			PreparedStatement pst = this.conn.prepareStatement(sql);
			pst.setInt(1, task.getTimeOut());
			pst.setInt(2, task.getRetryTimes());
			pst.setInt(3, task.getFrequency());
			pst.setTimestamp(4, new java.sql.Timestamp(System.currentTimeMillis()));
			pst.setInt(5, task.getStatus());
			pst.setString(6, task.getTaskID());
			pst.executeUpdate();
			pst.close();

			if (task.getDatasetID() == 109999) {
				sql = "DELETE FROM NHM.NHM_POLLING_LIST_TASK where DEVICE_UUID = ? and TASK_ID = ?";
				logger.debug(sql);
				PreparedStatement pollingSt = this.conn.prepareStatement(sql);
				pollingSt.setString(1, task.getDeviceUUID());
				pollingSt.setString(2, task.getTaskID());
				pollingSt.executeUpdate();
				pollingSt.close();
			}
			// Deleting before inserting means instances dropped from the map disappear, and the
			// ones still present are written again without leaving old copies.
			sql = "DELETE FROM NHM.NHM_PMCOLLECT_INSTANCE WHERE TASK_ID=?";
			logger.debug(sql);
			PreparedStatement st = this.conn.prepareStatement(sql);
			st.setString(1, task.getTaskID());
			st.executeUpdate();
			st.close();
			HashMap<String, TaskInstance> instanceMap = task.getInstanceMap();
			Iterator<TaskInstance> it = instanceMap.values().iterator();
			String instanceSql = "INSERT INTO NHM.NHM_PMCOLLECT_INSTANCE(TASK_ID,INSTANCE_ID,INSTANCE_UUID) VALUES(?,?,?)";
			String pollingSql = "INSERT INTO NHM.NHM_POLLING_LIST_TASK (DEVICE_UUID,INSTANCE_UUID, TASK_ID,IF_INDEX) values (?,?,?,?)";
			PreparedStatement instanceSt = this.conn.prepareStatement(instanceSql);
			PreparedStatement pollingInsertSt = this.conn.prepareStatement(pollingSql);
			while (it.hasNext()) {
				TaskInstance instance = it.next();
				logger.debug(instanceSql);
				instanceSt.setString(1, task.getTaskID());
				instanceSt.setString(2, instance.getInstance());
				instanceSt.setString(3, instance.getUuid());
				instanceSt.executeUpdate();
				// 接口轮询数据集同时登记轮询列表
				if (task.getDatasetID() == 109999) {
					logger.debug(pollingSql);
					pollingInsertSt.setString(1, task.getDeviceUUID());
					pollingInsertSt.setString(2, instance.getUuid());
					pollingInsertSt.setString(3, task.getTaskID());
					pollingInsertSt.setString(4, instance.getInstance());
					pollingInsertSt.executeUpdate();
				}

			}

			instanceSt.close();
			pollingInsertSt.close();

		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
		return true;
	}

	/**
	 * Splits the device ids into groups of at most MAX_UUID_COUNT so each IN list stays bounded.
	 * It collects all returned tasks into one map keyed by device UUID, and devices without tasks
	 * get no key.
	 */
	public HashMap<String, ArrayList<PMTask>> loadTasksByDeviceUuidList(ArrayList<String> deviceUuidList) {
		HashMap<String, ArrayList<PMTask>> resultMap = new HashMap<String, ArrayList<PMTask>>();
		ArrayList<String> uuidList = new ArrayList<String>();
		for (int i = 0; i < deviceUuidList.size(); i++) {
			/*
			 * 每50个一批次查询
			 */
			if (i != 0 && i % MAX_UUID_COUNT == 0) {
				this.batchQueryDeviceTask(uuidList, resultMap);
				uuidList = new ArrayList<String>();
			}
			uuidList.add(deviceUuidList.get(i));
		}
		// Queries the remaining partial group, which is empty only for an empty input list.
		if (!uuidList.isEmpty()) {
			this.batchQueryDeviceTask(uuidList, resultMap);
		}
		return resultMap;
	}

	private void batchQueryDeviceTask(ArrayList<String> uuidList, HashMap<String, ArrayList<PMTask>> resultMap) {
		// Builds one placeholder per id, so three ids give "in (?,?,?)", and the ids are bound as
		// strings through queryTasks. Tasks are appended to any list already in resultMap for
		// their device, so results from earlier groups are kept.
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < uuidList.size(); i++) {
			placeholders.append(i == 0 ? "?" : ",?");
		}
		String sql = this.selectSql + " WHERE DEVICE_UUID in (" + placeholders + ")";
		ArrayList<TaskInf> tempRet = this.queryTasks(sql, uuidList.toArray());

		if (tempRet != null && tempRet.size() > 0) {
			for (TaskInf task : tempRet) {
				ArrayList<PMTask> deviceTaskList = resultMap.get(((PMTask) task).getDeviceUUID());
				if (deviceTaskList == null) {
					deviceTaskList = new ArrayList<PMTask>();
					resultMap.put(((PMTask) task).getDeviceUUID(), deviceTaskList);
				}

				deviceTaskList.add((PMTask) task);
			}
		}
	}

	public ArrayList<PMDataset> loadDatasetListByDeviceId(String deviceId) {
		// Reads the comma-separated SUPPORT_PM_DS_LIST from the device's template and resolves
		// each id through the objectCache bean in the Spring context, skipping ids the cache
		// returns null for. If several rows match, the last row's list wins. A missing list gives
		// an empty result and an error log.
		String sql = "select t1.SUPPORT_PM_DS_LIST from RM.RM_DEVICE_TEMPLATE t1 , RM.RM_DEVICE t2  where t1.SYS_OID = t2.SYS_OID and t2.DEVICE_ID = ?";
		logger.info(sql);
		String datasetList = null;
		ArrayList<PMDataset> result = new ArrayList<PMDataset>();
		try {
			PreparedStatement st = this.conn.prepareStatement(sql);
			st.setString(1, deviceId);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				datasetList = rs.getString("SUPPORT_PM_DS_LIST");
			}

			rs.close();
			rs = null;

			if (datasetList == null) {
				logger.error("未能获取设备相关的性能数据集列表");
				st.close();
				return result;
			}

			ObjectCache cache = (ObjectCache) Application.getSpringCtx().getBean("objectCache");
			// Splits only on commas, so "101, 102" passes " 102" to the cache with its leading
			// space.
			String[] datasetIdList = datasetList.split(",");
			for (String datasetId : datasetIdList) {
				PMDataset ds = cache.getPmDatasetById(datasetId);
				if (ds != null) {
					result.add(ds);
				}
			}
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * 根据指定设备的性能数据集取对应的实例列表
	 * 
	 * @param deviceId
	 *            String 设备ID
	 * @param ds
	 *            PMDataset 性能数据集对象
	 * @return ArrayList&lt;TaskInstance&gt; 实例信息列表
	 */
	public ArrayList<TaskInstance> loadInstanceInfo(String deviceId, PMDataset ds) {
		// The dataset's fetch method text is the start of the SQL, with a WHERE clause appended.
		// The clause is just DEVICE_ID = ? when the instance filter is null, blank or the text
		// "null", and otherwise it is the filter ANDed with that test. The fetch text must
		// therefore accept a following WHERE, and it must return uuid, instance id and description
		// as its first three columns, since they are read by position.
		String fetchSql = ds.getFetchMethod();
		if (ds.getInstanceFilter() == null || ds.getInstanceFilter().trim().equals("") || ds.getInstanceFilter().trim().equals("null")) {
			fetchSql = fetchSql + " where " + " DEVICE_ID = ? ";
		} else {
			fetchSql = fetchSql + " where " + ds.getInstanceFilter() + " AND DEVICE_ID = ? ";
		}
		logger.debug("获取实例:" + fetchSql);
		ArrayList<TaskInstance> result = new ArrayList<TaskInstance>();

		try {
			PreparedStatement st = this.conn.prepareStatement(fetchSql);
			st.setString(1, deviceId);
			ResultSet rs = st.executeQuery();

			rs = st.executeQuery();
			while (rs.next()) {
				TaskInstance instance = new TaskInstance();
				instance.setUuid(rs.getString(1));
				instance.setInstance(rs.getString(2));
				instance.setDescription(rs.getString(3));
				result.add(instance);
			}

			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return result;
	}

	public ArrayList<String> checkDataSelect(String probe_uuid) {
		ArrayList<String> ret = new ArrayList<String>();
		// Uses the opposite device test to rubbishDataSelect, limited to one probe: tasks whose
		// device has COLLECT_STATUS other than 0.
		String sql = "SELECT TASK_ID FROM NHM.NHM_PMCOLLECT_TASK WHERE DEVICE_UUID IN( SELECT DEVICE_ID FROM RM.RM_DEVICE  WHERE COLLECT_STATUS !=0 ) AND PROBE_UUID = ? ";
		logger.debug("checkDataSelect sql " + sql);
		try {

			PreparedStatement st = this.conn.prepareStatement(sql);
			st.setString(1, probe_uuid);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				ret.add(rs.getString("TASK_ID"));
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ret;
	}

	public ArrayList<Device> getDeviceInfoByProbeId(String probe_uuid) {
		ArrayList<Device> ret = new ArrayList<Device>();

		// Joins each device to its collector and SNMP agent, so devices lacking either row are
		// left out. The parameter is matched against collector_id. Columns are read by position,
		// so the select order must stay: device id, IP, sys OID, read community, SNMP version,
		// write community, collector IP.
		String sql = "select rm.device_id,rm.ip_addr,rm.sys_oid ,snmp.read_community,snmp.snmp_version,snmp.write_community,ctl.ip_addr " + "from RM.Rm_Device rm ,RM.CTL_COLLECTOR ctl ,RM.CTL_SNMP_AGENT snmp "
				+ "where rm.collector_id=ctl.collector_id " + "and rm.agent_id=snmp.agent_id " + "and ctl.collector_id=?";
		logger.debug("getDeviceInfoByProbeId sql " + sql);
		try {
			PreparedStatement st = this.conn.prepareStatement(sql);
			st.setString(1, probe_uuid);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				Device device = new Device();
				device.setUuid(rs.getString(1));
				device.setIpAddress(rs.getString(2));
				device.setSystemOid(rs.getString(3));

				SnmpAgent snmpAgent = new SnmpAgent();
				snmpAgent.setReadCommunity(rs.getString(4));
				snmpAgent.setVersion(rs.getString(5));
				snmpAgent.setWriteCommunity(rs.getString(6));
				device.setSnmpAgent(snmpAgent);

				device.setCollectorIp(rs.getString(7));
				ret.add(device);
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return ret;

	}

	public ArrayList<TaskInf> updateTaskDataSelect() {
		ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
		// Finds tasks with TASK_STATUS 0 on devices whose sync_flag is 1 and returns them as
		// RMTask objects carrying only the task id.
		String sql = "select t.task_id from rm.rm_device d, nhm.nhm_pmcollect_task t where d.device_id = t.device_uuid and d.sync_flag = 1 and t.task_status = 0";
		logger.debug("ClearUpdateDeviceTask updateTaskDataSelect sql " + sql);
		try {

			Statement st = this.conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				RMTask task = new RMTask();
				task.setTaskID(rs.getString("TASK_ID"));
				ret.add(task);
			}
			rs.close();
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return ret;
	}

	public boolean updateDeviceSyngFlag(String device_id) {
		return false;
	}

}
