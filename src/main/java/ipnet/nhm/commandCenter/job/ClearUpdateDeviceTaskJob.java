/*
 * Handles the tasks returned by updateTaskDataSelect in two passes. The Pm pass sets each task's
 * status to 2 in the Pm database, while the Rm pass deletes each task from the Rm database and
 * then updates a device sync flag keyed by the task ID. execute runs Pm before Rm, and each pass
 * counts and logs its successes and failures. The database managers must be set through the
 * setters before execute.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.taskMgr.PMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgr;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.db.PMDBMgr;
import ipnet.nhm.db.RMDBMgr;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ClearUpdateDeviceTaskJob {
	private final static Log logger = LogFactory.getLog(ClearUpdateDeviceTaskJob.class);

	private PMDBMgr pmDBMgr;
	private RMDBMgr rmDBMgr;
	private PMTaskMgr pmTaskMgr;
	private RMTaskMgr rmTaskMgr;

	/**
	 * Each loop catches every Exception per task, but a failure in the select or logging steps
	 * outside a loop still propagates, and one in the Pm pass stops execute before the Rm pass.
	 */
	public void execute() {
		logger.debug("开始处理资源更新的采集任务 ClearUpdateDeviceTaskJob started....");
		processUpdatePmTask();
		processUpdateRmTask();
	}

	/**------------------------------------------------------------------------
	 * Pm 将资源更新的任务状态置为 2
	 * 
	 * -------------------------------------------------------------------------
	 */
	private void processUpdatePmTask() {
		ArrayList<TaskInf> taskArray = null;
		taskArray = pmDBMgr.updateTaskDataSelect();
		logger.debug("ClearUpdateDeviceTask Pm Select rubbish data length is :" + taskArray.size());

		StringBuffer success = new StringBuffer("ClearUpdateDeviceTask Pm the success data is :(");
		StringBuffer fault = new StringBuffer("ClearUpdateDeviceTask Pm the failing data is :(");
		// A task whose update throws is logged with its stack trace and counted in neither c nor
		// f, so c plus f can fall short of the selected count.
		int c = 0, f = 0;
		for (Iterator<TaskInf> ii = taskArray.iterator(); ii.hasNext();) {
			try {
				TaskInf taskInDb = ii.next();
				// Only the boolean result decides success; the literal 2 is the new status stored
				// for the task.
				boolean status = pmDBMgr.updateTaskStatus(taskInDb, 2);
				if (status) {
					success.append(", " + taskInDb.getTaskID() + " ");
					c++;
				} else {
					fault.append(", " + taskInDb.getTaskID() + "{return fault type:" + taskInDb.getTaskID() + "} ");
					f++;
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		success.append(",)");
		fault.append(",)");
		logger.debug("ClearUpdateDeviceTask Pm 清理资源更新的任务完毕   : 总数 :" + c + ". data = " + success.toString());
		logger.debug("ClearUpdateDeviceTask Pm 清理资源更新的任务失败的  : 总数 :" + f + ". data{原因:} = " + fault.toString());
	}

	/**------------------------------------------------------------------------
	 * Rm 删除资源更新的任务，并更新对应设备的 SYNC_FLAG 属性
	 * -------------------------------------------------------------------------
	 */
	private void processUpdateRmTask() {
		ArrayList<TaskInf> taskArray = null;
		taskArray = rmDBMgr.updateTaskDataSelect();
		logger.debug("ClearUpdateDeviceTask Rm Select rubbish data length is :" + taskArray.size());

		StringBuffer success = new StringBuffer("ClearUpdateDeviceTask Rm the success data is :(");
		StringBuffer fault = new StringBuffer("ClearUpdateDeviceTask Rm the failing data is :(");
		int c = 0, f = 0;
		for (Iterator<TaskInf> ii = taskArray.iterator(); ii.hasNext();) {
			try {
				TaskInf taskInDb = ii.next();
				// The sync-flag update runs only after deleteTask returns true, so a task that
				// fails deletion never triggers updateDeviceSyngFlag.
				boolean status = rmDBMgr.deleteTask(taskInDb);
				if (status) {
					if(taskInDb.getTaskID() != null) {
						// The ID is wrapped in single quotes before the call, so task ID abc is
						// passed as 'abc'; the boolean result is only logged.
						boolean flag = rmDBMgr.updateDeviceSyngFlag("'" + taskInDb.getTaskID() + "'");
						logger.debug("updateDeviceSyngFlag Rm 更新的设备 "+taskInDb.getTaskID()+" , SYNC_FLAG属性 status  : " + flag);
					}
					// Counted as success even if the flag update returned false or was skipped; a
					// null ID is appended as the text null.
					success.append(", " + taskInDb.getTaskID() + " ");
					c++;
				} else {
					fault.append(", " + taskInDb.getTaskID() + "{return fault type:" + taskInDb.getTaskID() + "} ");
					f++;
				}
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
		}
		// Same closing as the Pm pass, so each list ends in ",)".
		success.append(",)");
		fault.append(",)");
		logger.debug("ClearUpdateDeviceTask Rm 清理资源更新的任务完毕   : 总数 :" + c + ". data = " + success.toString());
		logger.debug("ClearUpdateDeviceTask Rm 清理资源更新的任务失败的  : 总数 :" + f + ". data{原因:} = " + fault.toString());
	}

	// ~ Getter/Setter

	/**
	 * @param pmDBMgr the pmDBMgr to set
	 */
	public void setPmDBMgr(PMDBMgr pmDBMgr) {
		this.pmDBMgr = pmDBMgr;
	}

	/**
	 * @return the pmDBMgr
	 */
	public PMDBMgr getPmDBMgr() {
		return pmDBMgr;
	}

	/**
	 * @param rmDBMgr the rmDBMgr to set
	 */
	public void setRmDBMgr(RMDBMgr rmDBMgr) {
		this.rmDBMgr = rmDBMgr;
	}

	/**
	 * @return the rmDBMgr
	 */
	public RMDBMgr getRmDBMgr() {
		return rmDBMgr;
	}

	/**
	 * @param pmTaskMgr the pmTaskMgr to set
	 */
	public void setPmTaskMgr(PMTaskMgr pmTaskMgr) {
		this.pmTaskMgr = pmTaskMgr;
	}

	/**
	 * @return the pmTaskMgr
	 */
	public PMTaskMgr getPmTaskMgr() {
		return pmTaskMgr;
	}

	/**
	 * @param rmTaskMgr the rmTaskMgr to set
	 */
	public void setRmTaskMgr(RMTaskMgr rmTaskMgr) {
		this.rmTaskMgr = rmTaskMgr;
	}

	/**
	 * @return the rmTaskMgr
	 */
	public RMTaskMgr getRmTaskMgr() {
		return rmTaskMgr;
	}
}
