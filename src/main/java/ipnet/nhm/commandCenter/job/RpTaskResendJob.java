/*
 * Re-sends RPing collection tasks on a schedule. execute runs fetchRPTask, which reads every task
 * id and status from NHM_RPCOLLECT_TASK. Status 0 rows are skipped. Status 31 rows are gathered
 * and deleted again through reDelTasks once the connection is closed. Every other row is re-sent
 * one by one through reSendRPingTask while the result set is still open.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.taskMgr.RPTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.TaskMgr;
import ipnet.nhm.commandCenter.taskObject.RPTask;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定时从数据库加载需要重新下发的RPING任务信息
 */
public class RpTaskResendJob {
	private static final Log logger = LogFactory.getLog(RpTaskResendJob.class);

	private DataSource dataSource;
	private RPTaskMgr rpTaskMgr;

	/**
	 * Any of the four checked exceptions ends this run, and only a fixed description is logged,
	 * without the exception itself.
	 */
	public void execute() {
		try {
			fetchRPTask();
        } catch (SQLException e) {
			logger.error("错误描述:任务重新下发:数据库操作异常");
        }catch (InstantiationException e) {
			logger.error("错误描述:任务重新下发异常");
        } catch (IllegalAccessException e) {
			logger.error("错误描述:任务重新下发异常");
        } catch (ClassNotFoundException e) {
			logger.error("错误描述:任务重新下发类未找到异常");
        }
	}

	public void fetchRPTask() throws SQLException , InstantiationException, IllegalAccessException, ClassNotFoundException {
		//<TASK_ID,TASK_STATUS>
		String sql = "SELECT TASK_ID , TASK_STATUS FROM NHM_RPCOLLECT_TASK ";
		logger.debug("sql:"+sql);
		// Tasks whose delete was sent but not confirmed (31) are deleted again as one set; every
		// other task not in status 0 is sent again.
		HashSet<String> delSet = new HashSet<String>();
		Connection conn = dataSource.getConnection();
		try {
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery(sql);
			while (rs.next()) {
				String taskId = rs.getString("TASK_ID");
				int status = rs.getInt("TASK_STATUS");
				// Example: rows (A,0), (B,31), (C,11), (D,31) re-send C during the scan and then
				// delete {B, D} in a single call.
				if (status == 31) {
					delSet.add(taskId);
				} else if (status != 0) {
					reSendRPingTask(taskId);
				}
			}
			rs.close();
			st.close();
		} finally {
			conn.close();
		}
		if (delSet.size() > 0) {
			reDelTasks(delSet);
		}
	}

    public boolean reSendRPingTask(String taskid){
		boolean rlt = true;
		try {
			RPTask task = rpTaskMgr.loadTaskById(taskid);
			// A task id with no stored task, or a non-zero addTask result, counts as a failure.
			rlt = task != null && rpTaskMgr.addTask(task, TaskMgr.SEND_ONLY) == 0;
		} catch (RemoteException e) {
			logger.error(e.getMessage(), e);
			rlt = false;
		}
		if (!rlt) {
			logger.error("错误描述:任务重新下发失败 taskId[" + taskid + "]");
		}
		return rlt;
	}

    public boolean reDelTasks(HashSet<String> set){
		boolean rlt = true;
		try {
			// deleteTasks answers with the count of failed tasks first, then the failures
			String[] ret = rpTaskMgr.deleteTasks(set);
			// Success only when the failure count is the string "0"; any other first entry marks
			// the whole set as failed.
			rlt = "0".equals(ret[0]);
		} catch (RemoteException e) {
			logger.error(e.getMessage(), e);
			rlt = false;
		}
		if (!rlt) {
			logger.error("错误描述:任务重新删除失败 " + set);
		}
		return rlt;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void setRpTaskMgr(RPTaskMgr rpTaskMgr) {
		this.rpTaskMgr = rpTaskMgr;
	}
}
