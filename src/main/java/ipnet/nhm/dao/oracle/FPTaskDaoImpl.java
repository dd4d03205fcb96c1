/*
 * Stores and loads FP collect tasks in NHM.NHM_FPCOLLECT_TASK on the connection held in the conn
 * field inherited from AbstractTaskDAO. Insert, update and delete bind their values through
 * prepared statements. The load methods append a condition to selectSql, which init builds in both
 * constructors, and send the text to processQuery. selectSql joins each task to its
 * NHM.NHM_FPCOLLECT_TASK_PARAM row by PARAM_ID, so a task whose PARAM_ID has no parameter row is
 * never loaded. Write methods return false on failure, and the last six methods return a fixed
 * null or false without touching the database.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.taskObject.FPTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FPTaskDaoImpl extends AbstractTaskDAO  {

    private static final Log logger = LogFactory.getLog(FPTaskDaoImpl.class);


    public FPTaskDaoImpl(){
        init();
    }

    public FPTaskDaoImpl(Connection conn){
        this.conn = conn;
        init();
    }

    @Override
    protected String buildUpdateStatusSql() {
        // Status update statement for the FP task table; the status is bound as the first
        // parameter and the task id as the second.
        return "update NHM.NHM_FPCOLLECT_TASK set TASK_STATUS = ?  where TASK_ID = ?";
    }

    /**
     * The base query already ends in a WHERE clause, so every load method appends its filter
     * starting with AND.
     */
    private void init(){
        this.selectSql = "SELECT t1.TASK_ID, DEVICE_UUID , IP,ALIAS, DEV_TYPE, NAME, t1.PARAM_ID , TASK_STATUS ,PROBE_UUID , PACKET_COUNT , PACKET_SIZE , TIMEOUT , FREQUENCY  from NHM.NHM_FPCOLLECT_TASK t1 , NHM.NHM_FPCOLLECT_TASK_PARAM t2  where t1.PARAM_ID = t2.PARAM_ID ";
    }

    // 转义单引号，用于拼接到SQL字符串常量中
    private static String quote(String value) {
        // Doubles each single quote so the value stays inside a quoted SQL literal, e.g. a'b
        // becomes a''b; null stays null and is concatenated as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    public boolean insertTask(TaskInf taski) {
        // The cast sits outside the try block, so a task that is not an FPTask throws
        // ClassCastException to the caller instead of returning false.
        FPTask task = (FPTask) taski;
        String sql = "insert into NHM.NHM_FPCOLLECT_TASK (TASK_ID, DEVICE_UUID, IP, ALIAS, DEV_TYPE, TASK_START_TIME, NAME, PARAM_ID, TASK_STATUS, PROBE_UUID) " +
                "VALUES(?, ?, ?, ?, ?, ?, ?, ?,?,?)";

        try {
            PreparedStatement pst = conn.prepareStatement(sql);
            pst.setString(1, task.getTaskID());
            pst.setString(2, task.getTargetUuid());
            pst.setString(3, task.getTargetIp());
            pst.setString(4, task.getTargetAlias());
            pst.setString(5, task.getDevType());
            // The start time is always the current time, not a value taken from the task.
            pst.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
            pst.setString(7, task.getTargetName());
            pst.setString(8, task.getParamId());
            // Every new row gets TASK_STATUS 11, whatever status the task object holds.
            pst.setInt(9, 11);
            pst.setString(10, task.getProbeUuid());
            pst.executeUpdate();
            pst.close();
        } catch (Exception e) {

            logger.error(e.getMessage(), e);
            return false;
        }

        return true;
    }

    /**
     * Returns true even when no row matched, because the update count is not checked.
     */
    public boolean delTask(TaskInf task) {
        try {

            String sql = "DELETE FROM NHM.NHM_FPCOLLECT_TASK WHERE TASK_ID = ?";
            PreparedStatement pst = conn.prepareStatement(sql);
            pst.setString(1, task.getTaskID());
            pst.executeUpdate();

            pst.close();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    /**
     * Returns the first matching task, or null when none is found or the query fails.
     */
    @Override
    public TaskInf loadTaskById(String taskID) {
        String sql = this.selectSql + " AND t1.TASK_ID = '" + quote(taskID) + "'";
        ArrayList<TaskInf> ret = processQuery(sql);
        if (ret == null || ret.size() == 0)
            return null;

        return ret.get(0);
    }

    @Override
    public ArrayList<TaskInf> loadTasksByDevice(String deviceUuid) {
        String sql = this.selectSql + " AND t1.DEVICE_UUID = '" + quote(deviceUuid) + "'";
        return processQuery(sql);
    }

    @Override
    public ArrayList<TaskInf> loadTasksByProbe(String probeID) {
        String sql = this.selectSql + " AND t1.PROBE_UUID = '" + quote(probeID) + "'";
        return processQuery(sql);
    }

    /**
     * The cast is inside the try block, so a wrong task type returns false here; DEVICE_UUID and
     * PROBE_UUID are not changed, and TASK_START_TIME is reset to now.
     */
    public boolean updateTask(TaskInf taski) {
        try {
            FPTask task = (FPTask) taski;
            String sql = "UPDATE NHM.NHM_FPCOLLECT_TASK SET IP = ?, ALIAS = ?, DEV_TYPE = ?, " +
                    "TASK_START_TIME = ?, NAME = ?, PARAM_ID = ?, TASK_STATUS = ? where TASK_ID = ?";

            PreparedStatement pst = conn.prepareStatement(sql);

            pst.setString(1, task.getTargetIp());
            pst.setString(2, task.getTargetAlias());
            pst.setString(3, task.getDevType());
            pst.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            pst.setString(5, task.getTargetName());
            pst.setString(6, task.getParamId());
            pst.setInt(7, task.getStatus());
            pst.setString(8, task.getTaskID());
            pst.executeUpdate();
            pst.close();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return false;
        }
        return true;
    }

    @Override
    protected ArrayList<TaskInf> processQuery(String sql) {
        ArrayList<TaskInf> ret = new ArrayList<TaskInf>();
        logger.debug(sql);

        try {

            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(sql);
            while (rs.next()) {
                try {
                    FPTask task = new FPTask();

                    task.setTaskID(rs.getString("TASK_ID"));
                    task.setTargetUuid(rs.getString("DEVICE_UUID"));
                    task.setTargetIp(rs.getString("IP"));
                    task.setTargetAlias(rs.getString("ALIAS"));
                    task.setDevType(rs.getString("DEV_TYPE"));
                    task.setTargetName(rs.getString("NAME"));
                    task.setParamId(rs.getString("PARAM_ID"));
                    task.setProbeUuid(rs.getString("PROBE_UUID"));
                    task.setPacketCount(rs.getInt("PACKET_COUNT"));
                    task.setPacketSize(rs.getInt("PACKET_SIZE"));
                    task.setTimeOut(rs.getInt("TIMEOUT"));
                    task.setFrequency(rs.getInt("FREQUENCY"));
                    task.setStatus(rs.getInt("TASK_STATUS"));

                    ret.add(task);
                } catch (Exception e) {
                    logger.error(e.getMessage(), e);
                }
            }

            rs.close();
            st.close();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return ret;
    }

@Override
public ArrayList<TaskInf> loadTasksByStatus(int status, boolean reverse) {
	String sql=null;
	// reverse picks every status except the given one, e.g. status 3 with reverse true appends
	// "AND TASK_STATUS <>3".
	if (reverse)
	{
		 sql = selectSql + " AND TASK_STATUS <>" + status;
	}
	else
	{
		 sql = selectSql + " AND TASK_STATUS =" + status;
	}

		return processQuery(sql);
}

/**
 * Returns null without querying.
 */
public ArrayList<TaskInf> rubbishDataSelect() {
	return null;
}

/**
 * Returns null without querying.
 */
public ArrayList<String> checkDataSelect(String probe_uuid) {
	return null;
}

/**
 * Returns null without querying.
 */
public ArrayList<Device> getDeviceInfoByProbeId(String probe_uuid) {
	return null;
}

/**
 * Returns false without querying.
 */
public boolean getDeviceTaskByDatasetId(String deviceId, String datasetId) {
 return false;
}

/**
 * Returns null without querying.
 */
public ArrayList<TaskInf> updateTaskDataSelect() {
	 return null;
}

/**
 * Returns false without querying.
 */
public boolean updateDeviceSyngFlag(String device_id){
  return false;
 }

}
