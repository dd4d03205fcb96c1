/*
 * Fetches rubbish tasks from the Pm and Rm databases and asks the matching task manager to delete
 * each one by task ID. execute runs the Pm pass and then the Rm pass, and both follow the same
 * pattern: select, delete each item, count, then log. The four collaborators must be injected
 * through the setters before execute, since nothing else assigns them.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.taskMgr.PMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgr;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.db.PMDBMgr;
import ipnet.nhm.db.RMDBMgr;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 清理数据库中无用的任务
 */

public class ClearRubbishTeakJob {
	private final static Log logger = LogFactory.getLog(ClearRubbishTeakJob.class);

	private PMDBMgr pmDBMgr;
	private RMDBMgr rmDBMgr;
	private PMTaskMgr pmTaskMgr;
	private RMTaskMgr rmTaskMgr;

	/**
	 * Only RemoteException is caught inside the loops, so any other exception thrown during the Pm
	 * pass ends execute before the Rm pass starts.
	 */
	public void execute() {
		logger.debug("开始清理垃圾任务 ClearRubbishTask started....");
		processPmTask();
		processRmTask();
	}

	/**
	 * 删除 Pm 中的垃圾任务，并记录成功与失败的任务
	 */
	private void processPmTask() {
		ArrayList<TaskInf> taskArray = null;
		taskArray = pmDBMgr.rubbishDataSelect();
		logger.debug("ClearRubbishTask Pm Select rubbish data length is :"
				+ taskArray.size());

		StringBuffer success = new StringBuffer(
				"ClearRubbishTask Pm the success data is :(");
		StringBuffer fault = new StringBuffer(
				"ClearRubbishTask Pm the failing data is :(");
		// c counts deletions that returned 0 and f counts those that returned anything else. A
		// task whose call throws RemoteException lands in neither, so with 5 selected tasks, 3
		// zeros, 1 return of 2 and 1 exception, the logs show 3 and 1.
		int c = 0, f = 0;
		for (Iterator<TaskInf> ii = taskArray.iterator(); ii.hasNext();) {
			try {
				String s = ii.next().getTaskID();
				// A return of 0 is treated as success; any other value is recorded beside the task
				// ID as its fault type.
				int i = pmTaskMgr.deleteRubbishTask(s);
				if (0 == i) {
					success.append(", " + s + " ");
					c++;
				} else {
					fault.append(", " + s + "{return fault type:" + i + "} ");
					f++;
				}
			} catch (RemoteException e) {
				logger.error(e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		// Closes both lists. With IDs A and B the success text ends in "(, A , B ,)", and with no
		// IDs it is just "(,)".
		success.append(",)");
		fault.append(",)");
		logger.debug("ClearRubbishTask Pm 清理性能垃圾任务完毕 : 总数 :" + c
				+ ". data = " + success.toString());
		logger.debug("ClearRubbishTask Pm 清理性能垃圾任务失败的 : 总数 :" + f
				+ ". data{原因:} = " + fault.toString());
	}

	/**
	 * 删除 Rm 中的垃圾任务，并记录成功与失败的任务
	 */
	private void processRmTask() {
		// Same steps as processPmTask, but reads from rmDBMgr and deletes through rmTaskMgr.
		ArrayList<TaskInf> taskArray = null;
		taskArray = rmDBMgr.rubbishDataSelect();
		logger.debug("ClearRubbishTask Rm Select rubbish data length is :"
				+ taskArray.size());

		StringBuffer success = new StringBuffer(
				"ClearRubbishTask Rm the success data is :(");
		StringBuffer fault = new StringBuffer(
				"ClearRubbishTask Rm the failing data is :(");
		int c = 0, f = 0;
		for (Iterator<TaskInf> ii = taskArray.iterator(); ii.hasNext();) {
			try {
				String s = ii.next().getTaskID();
				int i = rmTaskMgr.deleteRubbishTask(s);
				if (0 == i) {
					success.append(", " + s + " ");
					c++;
				} else {
					fault.append(", " + s + "{return fault type:" + i + "} ");
					f++;
				}
			} catch (RemoteException e) {
				logger.error(e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		success.append(",)");
		fault.append(",)");
		logger.debug("ClearRubbishTask Rm 清理资源垃圾任务完毕   : 总数 :" + c
				+ ". data = " + success.toString());
		logger.debug("ClearRubbishTask Rm 清理资源垃圾任务失败的  : 总数 :" + f
				+ ". data{原因:} = " + fault.toString());
	}

	// ~ Getter/Setter

	/**
	 * @param pmDBMgr
	 *            the pmDBMgr to set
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
	 * @param rmDBMgr
	 *            the rmDBMgr to set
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
	 * @param pmTaskMgr
	 *            the pmTaskMgr to set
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
	 * @param rmTaskMgr
	 *            the rmTaskMgr to set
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
