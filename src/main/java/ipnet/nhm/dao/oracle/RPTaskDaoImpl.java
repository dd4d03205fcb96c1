/*
 * Persists RPTask objects in NHM.NHM_RPCOLLECT_TASK, keyed by TASK_ID. Each insert, update and
 * delete is mirrored onto the matching NHM.TM_SLAM_PATH row. The constructors set the inherited
 * selectSql, whose rows processQuery turns into RPTask objects. buildUpdateStatusSql supplies the
 * status-update statement. Write methods run their two statements one after another on conn, and
 * on error they log and return false.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.taskObject.RPTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RPTaskDaoImpl extends AbstractTaskDAO {
	private final static Log logger = LogFactory.getLog(RPTaskDaoImpl.class);
	
	public RPTaskDaoImpl(Connection conn) {
		this.conn = conn;
		init();
	}
	
	public RPTaskDaoImpl() {
		init();
	}
	
	private void init() {
		// The trailing space lets callers append a WHERE clause directly.
		selectSql = "SELECT TASK_ID,PROBE_UUID,DEVICE_UUID,TARGET_UUID,TARGET_IP,PACKET_COUNT,"+
			"PACKET_SIZE,PING_TIMEOUT,TIMEOUT,FREQUENCY,MODIFY_TIME,TASK_STATUS,SOURCE_IP,IF_INDEX,VRF_NAME,TASK_DESC FROM NHM.NHM_RPCOLLECT_TASK ";
	}
	
	@Override
	protected String buildUpdateStatusSql(){
		// Parameter 1 is the new status and parameter 2 the task id; no timestamp column is
		// touched.
		return "update NHM.NHM_RPCOLLECT_TASK set TASK_STATUS = ?  where TASK_ID = ?";
	}

	public boolean insertTask(TaskInf taski) {
		// The cast runs before the try block, so a task that is not an RPTask throws instead of
		// returning false.
		RPTask task = (RPTask)taski;
		// Sixteen columns match sixteen placeholders; TASK_DESC is filled from the task name.
		String sql = "INSERT INTO NHM.NHM_RPCOLLECT_TASK(" +
				"TASK_ID,DEVICE_UUID,TARGET_UUID,TARGET_IP,PACKET_COUNT," +
				"PACKET_SIZE,PING_TIMEOUT,TIMEOUT,FREQUENCY,MODIFY_TIME,TASK_STATUS,SOURCE_IP,IF_INDEX,PROBE_UUID," +
				"VRF_NAME,TASK_DESC) " +
				"VALUES(?, ?, ?, ?, ?, ?, ?, ?,?,?,?,?,?,?,?,?)";
		try {
			logger.debug(sql);
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setString(1, task.getTaskID());
			pst.setString(2, task.getDeviceUUID());
			pst.setString(3, task.getTargetUUID());
			pst.setString(4, task.getTargetIP());			
			pst.setInt(5, task.getPacketCount());
			pst.setInt(6, task.getPacketSize());
			pst.setInt(7, task.getPingTimeOut());
			pst.setInt(8, task.getTimeOut());
			pst.setInt(9, task.getFrequency());
			// MODIFY_TIME comes from the JVM clock, not the database clock.
			pst.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			// The task's own status is ignored on insert; updateTask later writes getStatus().
			pst.setInt(11, 11);//任务开始状态
			pst.setString(12, task.getSourceIP());
			pst.setInt(13, task.getIfIndex());
			pst.setString(14, task.getProbeUuid());
			pst.setString(15, task.getVrfName());
			pst.setString(16, task.getTaskName());
			pst.executeUpdate();
			pst.close();
			// PATH_ID is set from the target UUID, the same value processQuery later reads back as
			// the slam path UUID.
			String sql1 = "INSERT INTO NHM.TM_SLAM_PATH(" +
			"PATH_ID,COLLECTOR_ID,DEST_IP,SRC_UUID,SRC_DISPALY," +
			"TASK_ID,TASK_NAME,TASK_TYPE) " +
			"VALUES(?, ?, ?, ?, ?, ?, ?, ?)";
			logger.debug(sql1);
			PreparedStatement pst1 = conn.prepareStatement(sql1);
			pst1.setString(1, task.getTargetUUID());
			pst1.setString(2, task.getProbeUuid());
			pst1.setString(3, task.getTargetIP());
			pst1.setString(4, task.getDeviceUUID());
			pst1.setString(5, task.getDeviceName());
			pst1.setString(6, task.getTaskID());
			pst1.setString(7, task.getTaskName());
			// TASK_TYPE is always stored as the string "0".
			pst1.setString(8, "0");
			// If this insert fails, the task row above has already been executed, and the method
			// still returns false.
			pst1.executeUpdate();
			pst1.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;
		}
	}

	public boolean delTask(TaskInf task) {
		try {
			String sql = "DELETE FROM NHM.NHM_RPCOLLECT_TASK WHERE TASK_ID = ?";
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, task.getTaskID());
			st.executeUpdate();
			st.close();
			// The path row is removed by the same TASK_ID, after the task row; zero matching rows
			// is not an error.
			String sql2 = "DELETE FROM NHM.TM_SLAM_PATH WHERE TASK_ID = ?";
			PreparedStatement st2 = conn.prepareStatement(sql2);
			st2.setString(1, task.getTaskID());
			st2.executeUpdate();
			st2.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;			
		}
	}

	public boolean updateTask(TaskInf	taski) {
		RPTask task =(RPTask) taski;
		try {
			// Target, device and probe columns are not rewritten in the task table, yet the path
			// update below writes them.
			String sql = "UPDATE NHM.NHM_RPCOLLECT_TASK SET " +
			"PACKET_COUNT = ?,PACKET_SIZE = ?,PING_TIMEOUT = ?,TIMEOUT = ?,FREQUENCY = ?,MODIFY_TIME = ?,TASK_STATUS = ?," +
			"SOURCE_IP = ?,IF_INDEX = ?,VRF_NAME = ?,TASK_DESC = ? " +
					"where TASK_ID = ?";
			logger.debug(sql);
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setInt(1, task.getPacketCount());
			pst.setInt(2, task.getPacketSize());
			pst.setInt(3, task.getPingTimeOut());
			pst.setInt(4, task.getTimeOut());
			pst.setInt(5, task.getFrequency());
			pst.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
			pst.setInt(7, task.getStatus());
			pst.setString(8, task.getSourceIP());
			pst.setInt(9, task.getIfIndex());
			pst.setString(10, task.getVrfName());
			pst.setString(11, task.getTaskName());
			pst.setString(12, task.getTaskID());
			pst.executeUpdate();
			pst.close();
			// TASK_TYPE is left unchanged; a task with no path row updates nothing here and still
			// returns true.
			String sql1 = "UPDATE NHM.TM_SLAM_PATH SET PATH_ID = ?,COLLECTOR_ID = ?,DEST_IP = ?," +
					"SRC_UUID = ?,SRC_DISPALY = ?,TASK_NAME = ? where TASK_ID = ?";
			logger.debug(sql1);
			PreparedStatement pst1 = conn.prepareStatement(sql1);
			pst1.setString(1, task.getTargetUUID());
			pst1.setString(2, task.getProbeUuid());
			pst1.setString(3, task.getTargetIP());
			pst1.setString(4, task.getDeviceUUID());
			pst1.setString(5, task.getDeviceName());
			pst1.setString(6, task.getTaskName());
			pst1.setString(7, task.getTaskID());
			pst1.executeUpdate();
			pst1.close();
			return true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return false;			
		}
	}

	@Override
	protected ArrayList<TaskInf> processQuery(String sql) {
		// Each row is converted inside its own try, so a bad row is logged and skipped; an outer
		// failure returns the rows collected so far.
		ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
		logger.debug(sql);
		try {
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while(rs.next())
			{
				try {
					RPTask task = new RPTask();
					task.setTaskID(rs.getString("TASK_ID"));
					task.setDeviceUUID(rs.getString("DEVICE_UUID"));
					task.setProbeUuid(rs.getString("PROBE_UUID"));
					task.setPacketCount(rs.getInt("PACKET_COUNT"));
					task.setPacketSize(rs.getInt("PACKET_SIZE"));
					task.setPingTimeOut(rs.getInt("PING_TIMEOUT"));
					task.setTimeOut(rs.getInt("TIMEOUT"));
					task.setFrequency(rs.getInt("FREQUENCY"));
					task.setModifyTime(rs.getTimestamp("MODIFY_TIME"));
					task.setStatus(rs.getInt("TASK_STATUS"));
					task.setTargetIP(rs.getString("TARGET_IP"));
					task.setTargetUUID(rs.getString("TARGET_UUID"));
					// The slam path UUID is taken from TARGET_UUID, matching the PATH_ID written
					// on insert.
					task.setSlamPathUuid(rs.getString("TARGET_UUID"));
					task.setIfIndex(rs.getInt("IF_INDEX"));
					task.setSourceIP(rs.getString("SOURCE_IP"));
					task.setVrfName(rs.getString("VRF_NAME"));
					// The device name is not read, so a task loaded here and passed to updateTask
					// writes RPTask's default device name into SRC_DISPALY.
					task.setTaskName(rs.getString("TASK_DESC"));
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

	public ArrayList<TaskInf> rubbishDataSelect() {
		return null;
	}

	public ArrayList<String> checkDataSelect(String probe_uuid) {
		return null;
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
		return null;
	}

	public boolean updateDeviceSyngFlag(String device_id)
	{
		return false;
	}

}
