/*
 * Maps rows of RM.CTL_RM_COLLECT_DEF, keyed by DEVICE_ID, to RMTask objects and back, using the
 * inherited JDBC connection conn. The constructors set the inherited selectSql base query.
 * loadTaskById adds a WHERE clause to it and passes it to processQuery, which turns each row into
 * a task. Write methods bind task fields into prepared statements and let the database stamp times
 * with SYSDATE; on error they log and return false instead of throwing. Other queries join
 * RM.RM_DEVICE to find tasks whose device is not collecting, devices still collecting under a
 * probe, and tasks awaiting resync, and updateDeviceSyngFlag clears the sync flag for a
 * comma-separated id list.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.application.common.Application;
import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.RMDataset;
import ipnet.nhm.commandCenter.component.ObjectCache;
import ipnet.nhm.commandCenter.taskObject.RMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.dao.IRmTaskSpecialDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RMTaskDaoImpl extends AbstractTaskDAO implements IRmTaskSpecialDao {
	private final static Log logger = LogFactory.getLog(RMTaskDaoImpl.class);
	
	/**
	 * Only prepares the query text; no connection is assigned in this constructor.
	 */
	public RMTaskDaoImpl() {
		init();
	}
	
	public RMTaskDaoImpl(Connection conn) {
		this.conn = conn;
		init();
	}
	
	//初始化执行查询的SQL语句字符串
	private void init() {
		// The query has no WHERE and ends with a space, so callers can append a filter clause
		// directly.
		selectSql = "SELECT DEVICE_ID,PROBE_UUID, TIMEOUT, RETRY_TIMES,ACTUAL_SET_LIST, SCHEDULE_POLICY, TASK_STATUS, LAST_TIMESTAMP  FROM RM.CTL_RM_COLLECT_DEF ";

	}
	
	@Override
	protected String buildUpdateStatusSql(){
		// Parameter 1 is the new status and parameter 2 the device id; the acknowledgement time is
		// also refreshed from the database clock.
		return "UPDATE RM.CTL_RM_COLLECT_DEF  set TASK_STATUS = ? ,LAST_ACK_TIME=SYSDATE where DEVICE_ID = ?";
				
	}

	//根据设备UUID加载一个指定的任务对象
	@Override
	public TaskInf loadTaskById(String deviceUuid) {
		//单引号转义，防止SQL注入
		String sql = selectSql + " WHERE DEVICE_ID = '" + String.valueOf(deviceUuid).replace("'", "''") + "'";
		// processQuery turns a failed query into an empty list, so both "no such device" and a
		// query error end up returning null here; if DEVICE_ID repeats, only the first row is
		// used.
		ArrayList<TaskInf> ret = processQuery(sql);
		if(ret == null || ret.size() == 0) {
			return null;
		}
		return ret.get(0);
	}

	//插入任务记录
	public boolean insertTask(TaskInf taski) {
		// The cast runs before the try block, so a task that is not an RMTask throws
		// ClassCastException instead of returning false.
		RMTask task = (RMTask)taski;
		// LAST_TIMESTAMP takes SYSDATE and has no placeholder, so PROBE_UUID, the last column,
		// binds at index 7.
		String sql = "INSERT INTO RM.CTL_RM_COLLECT_DEF(DEVICE_ID, TIMEOUT, RETRY_TIMES,ACTUAL_SET_LIST,  SCHEDULE_POLICY, TASK_STATUS, LAST_TIMESTAMP ,PROBE_UUID) "+ " VALUES( ?, ?, ?, ?, ?, ?, SYSDATE ,?) ";
		logger.debug("RMTaskDaoImpl sql " + sql);
		logger.debug("RMTaskDaoImpl task.getDeviceUUID() " + task.getDeviceUUID());
		logger.debug("RMTaskDaoImpl task.getTimeOut() " + task.getTimeOut());
		logger.debug("RMTaskDaoImpl task.getRetryTimes() " + task.getRetryTimes());
		logger.debug("RMTaskDaoImpl task.getDatasetList() " + task.getDatasetList());
		logger.debug("RMTaskDaoImpl task.getSchedulePolicy() " + task.getSchedulePolicy());
		logger.debug("RMTaskDaoImpl task.getStatus() " + task.getStatus());
		logger.debug("RMTaskDaoImpl task.getProbeUuid() " + task.getProbeUuid());
		try {
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setString(1, task.getDeviceUUID());
			pst.setInt(2, task.getTimeOut());
			pst.setInt(3, task.getRetryTimes());
			pst.setString(4, task.getDatasetList());
			pst.setString(5, task.getSchedulePolicy());
			pst.setInt(6, task.getStatus());
			pst.setString(7,task.getProbeUuid());
			pst.executeUpdate();
			pst.close();
			// true means only that the insert ran without an exception.
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	//删除任务对象
	public boolean delTask(TaskInf task) {
		try {
			String sql = "DELETE FROM RM.CTL_RM_COLLECT_DEF WHERE DEVICE_ID = ?";
			PreparedStatement st = conn.prepareStatement(sql);
			// The task id is bound as DEVICE_ID; tasks loaded by processQuery carry the same value
			// in both fields.
			st.setString(1, task.getTaskID());
			
			logger.debug(sql);
			// Deleting zero rows still counts as success.
			st.executeUpdate();
			st.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	//更新任务对象
	public boolean updateTask(TaskInf taski) {
		RMTask task = (RMTask)taski;//转换类型
		try {
			// The row is found by device UUID, not task id; PROBE_UUID and DEVICE_ID are left
			// unchanged.
			String sql = "UPDATE RM.CTL_RM_COLLECT_DEF SET TIMEOUT= ?, " +
			"RETRY_TIMES= ? , ACTUAL_SET_LIST= ?, SCHEDULE_POLICY= ? , TASK_STATUS = ? , "+
			"LAST_TIMESTAMP = SYSDATE WHERE DEVICE_ID= ?";
			logger.info("更新任务:" + sql.toString());
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setInt(1, task.getTimeOut());
			pst.setInt(2, task.getRetryTimes());
			pst.setString(3, task.getDatasetList());
			pst.setString(4, task.getSchedulePolicy());
			pst.setInt(5, task.getStatus());
			pst.setString(6, task.getDeviceUUID());
			// The affected-row count is only logged, so an update that matches no row still
			// returns true.
			int status = pst.executeUpdate();
			logger.info("return preparedStatment is " + status + "  and timeout is" + task.getTimeOut());
			pst.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	//执行SQL语句并返回任务对象列表
	@Override
	protected ArrayList<TaskInf> processQuery(String sql) {
		// Runs the given SQL as a plain Statement and expects the selectSql column set. Each row
		// is converted inside its own try, so a bad row is logged and skipped while later rows
		// still load. An outer failure returns the rows gathered so far, possibly none.
		ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
		logger.debug(sql);//打印SQL语句
		try {
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while(rs.next())
			{
				try {
					RMTask task = new RMTask();//创建响应任务
					// DEVICE_ID fills both the task id and the device UUID, which makes the device
					// the task key.
					task.setTaskID(rs.getString("DEVICE_ID"));//任务ID
					task.setDeviceUUID(rs.getString("DEVICE_ID"));//设备id(UUID)
					task.setDatasetList(rs.getString("ACTUAL_SET_LIST"));//所监视的指标UUID列表
					task.setSchedulePolicy(rs.getString("SCHEDULE_POLICY"));//调度策略
					task.setModifyTime(rs.getTimestamp("LAST_TIMESTAMP"));//修改时间
					// getInt gives 0 for SQL NULL, so a missing TIMEOUT, RETRY_TIMES or
					// TASK_STATUS reads as 0.
					task.setTimeOut(rs.getInt("TIMEOUT"));//超时时间
					task.setRetryTimes(rs.getInt("RETRY_TIMES"));//重试次数
					task.setStatus(rs.getInt("TASK_STATUS"));//任务状态
					task.setProbeUuid(rs.getString("PROBE_UUID"));
					// Every loaded task is marked enabled, whatever its TASK_STATUS.
					task.setEnabled(true);
					ret.add(task);
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
				}
			}
			rs.close();
			st.close();			
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
		return ret;
	}
	
	//根据设备id获取其支持的性能采集项列表
	public ArrayList<RMDataset> loadSupportDatasetListByDeviceId(String deviceId){
		// The device is matched to its template through SYS_OID; if several rows match, the loop
		// below keeps only the last value.
		String sql = "select t1.SUPPORT_RM_DS_LIST from RM.RM_DEVICE_TEMPLATE t1 , RM.RM_DEVICE t2 " +
				" where t1.SYS_OID = t2.SYS_OID and t2.DEVICE_ID = ?";
		logger.info(sql);
		String datasetList = null;
		ArrayList<RMDataset> result = new ArrayList<RMDataset>();
		try {
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, deviceId);
			ResultSet rs = st.executeQuery();
			while(rs.next()) {
				datasetList = rs.getString("SUPPORT_RM_DS_LIST");
			}
			rs.close();
			rs = null;
			// An empty list, not null, is returned when no template row exists or its list column
			// is NULL.
			if(datasetList == null) {
				logger.error("未能获取设备相关的缺省数据集列表");
				st.close();
				return result;
			}
			// Dataset objects come from the Spring objectCache bean, not from the database, and
			// ids the cache does not know are dropped; for "a,b,c" with b unknown, the result is
			// [a, c].
			ObjectCache cache = (ObjectCache)Application.getSpringCtx().getBean("objectCache");
			String[] datasetIdList = datasetList.split(",");
			for(String datasetId : datasetIdList) {
				RMDataset ds = cache.getRmDatasetById(datasetId);
				if(ds != null) {
					result.add(ds);
				}
			}
			st.close();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		return result;
	}
	
	//查询设备已不在采集中的任务
	public ArrayList<TaskInf> rubbishDataSelect()
	{
		ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
		// 不在设备的设备task
		String sql = "SELECT DEVICE_ID FROM RM.CTL_RM_COLLECT_DEF WHERE DEVICE_ID NOT IN( SELECT DEVICE_ID FROM RM.RM_DEVICE WHERE COLLECT_STATUS !=0 )";
		// Matches tasks whose device is absent from RM_DEVICE or has COLLECT_STATUS 0; only the
		// task id is filled in.
		try
		{
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while(rs.next())
			{
				RMTask task = new RMTask();
				task.setTaskID(rs.getString("DEVICE_ID"));//UUID任务ID
				ret.add(task);
			}
			rs.close();
			st.close();			
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(),e);
		}
		return ret;
	}
	
	//查询指定探针下仍在采集的设备id
	public ArrayList<String> checkDataSelect(String probe_uuid)
	{
		ArrayList<String> ret = new ArrayList<String>();
		// The opposite filter to rubbishDataSelect, limited to one probe; it returns bare device
		// id strings.
		String sql = "SELECT DEVICE_ID FROM RM.CTL_RM_COLLECT_DEF WHERE DEVICE_ID IN" +
				"( SELECT DEVICE_ID FROM RM.RM_DEVICE WHERE COLLECT_STATUS !=0 ) AND PROBE_UUID = ? ";
		logger.debug("checkDataSelect sql " + sql);
		try
		{
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, probe_uuid);
			ResultSet rs = st.executeQuery();
			while(rs.next())
			{
				ret.add(rs.getString("DEVICE_ID"));
			}
			rs.close();
			st.close();			
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(),e);
		}
		return ret;
	}
	
	public ArrayList<Device> getDeviceInfoByProbeId(String probe_uuid)
	{
		return null;
	}
	
	public boolean getDeviceTaskByDatasetId(String deviceId,String datasetId)
	{
		return false;
	}
	
	public ArrayList<TaskInf> updateTaskDataSelect()
	{
		// Finds tasks with TASK_STATUS 0 whose device has SYNC_FLAG 1; only the task id is set on
		// each result.
		ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
		//更新查询
		String sql = "select t.device_id from rm.rm_device d,rm.ctl_rm_collect_def  t "+
				"where d.device_id  = t.device_id and "+
				"d.sync_flag = 1 and t.task_status = 0";
		logger.debug("ClearUpdateDeviceTask updateTaskDataSelect sql " + sql);
		try
		{
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while(rs.next())
			{
				RMTask task = new RMTask();
				task.setTaskID(rs.getString("DEVICE_ID"));
				ret.add(task);
			}
			rs.close();
			st.close();			
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(),e);
		}
		return ret;
	}
		//将指定设备的同步标志清零
		public boolean updateDeviceSyngFlag(String device_id)
		{
			try {
				// String.valueOf turns a null argument into the text "null", which is then parsed
				// as one id.
				ArrayList<String> ids = parseIdList(String.valueOf(device_id));
				StringBuilder marks = new StringBuilder();
				for (int i = 0; i < ids.size(); i++) {
					if (i > 0) {
						marks.append(",");
					}
					marks.append("?");
				}
				// There is one placeholder per parsed id, and parseIdList always returns at least
				// one, so the IN list is never empty; "'a','b'" gives "in (?,?)".
				String sql = "UPDATE RM.RM_DEVICE SET SYNC_FLAG = 0 "+ "WHERE DEVICE_ID in (" + marks +")";
				logger.info("updateDeviceSyngFlag sql " + sql.toString() + " " + device_id);
				PreparedStatement statement = conn.prepareStatement(sql);
				for (int i = 0; i < ids.size(); i++) {
					statement.setString(i + 1, ids.get(i));
				}
				statement.executeUpdate();
				statement.close();
				return true;
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
					return false;			
				}
		}

		//将逗号分隔的设备id列表（可带单引号）拆分为id值
		private static ArrayList<String> parseIdList(String list) {
			// Commas split ids only outside single quotes, and whitespace is dropped only outside
			// quotes. Inside quotes, a doubled quote becomes one literal quote. Example: "'a''b',
			// c" yields [a'b, c]. An unclosed quote keeps the rest of the input, commas included,
			// as one id.
			ArrayList<String> ids = new ArrayList<String>();
			StringBuilder cur = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < list.length(); i++) {
				char c = list.charAt(i);
				if (c == '\'') {
					if (quoted && i + 1 < list.length() && list.charAt(i + 1) == '\'') {
						cur.append(c);
						i++;
					} else {
						quoted = !quoted;
					}
				} else if (c == ',' && !quoted) {
					ids.add(cur.toString());
					cur.setLength(0);
				} else if (quoted || !Character.isWhitespace(c)) {
					cur.append(c);
				}
			}
			// The last segment is always added, so a trailing comma yields a trailing empty id.
			ids.add(cur.toString());
			return ids;
		}

}
