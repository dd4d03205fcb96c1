/*
 * Sends each collector a list of its tasks so the collector can check them, first for PM and then
 * for RM. Each pass loads a map of collectors from its DB manager, selects the task data for each
 * map value, logs it through arrToString and hands it to the matching task manager. PM sends are
 * tagged with 1 and RM sends with 0, and the result count is only logged.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.taskMgr.PMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgr;
import ipnet.nhm.db.PMDBMgr;
import ipnet.nhm.db.RMDBMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * 性能/资源(PM/RM)同步数据校验定时器
 * 
 */
public class DCDataCheckTeakJob {

	private static final Log logger = LogFactory
			.getLog(DCDataCheckTeakJob.class);
	private PMDBMgr pmDBMgr;
	private RMDBMgr rmDBMgr;
	private PMTaskMgr pmTaskMgr;
	private RMTaskMgr rmTaskMgr;

	public void execute() {
		logger.debug("开始发送效验任务列表任务 DCDataCheckTeakJob started....");
		// An exception in the PM pass, such as a null collector map, also stops the RM pass.
		this.processPmTask();
		this.processRmTask();
	}

	private void processPmTask() {
		HashMap<String, String> probe_uuids = null;
		// size() is called on the result right away, so a null map ends the job with a
		// NullPointerException; an empty map ends this pass.
		probe_uuids = pmDBMgr.loadCollectorsId();
		logger.debug("DCDataCheckTeakJob PM loadCollectorsId length is :"
				+ probe_uuids.size());
		if (probe_uuids.size() == 0) {
			return;
		}

		// Each key is the id given to sendCheackTaskMsg (logged as the ip), and its value is the
		// UUID the task data is selected by.
		for (String id : probe_uuids.keySet()) {
			ArrayList<String> taskArray = null;
			// The list must not be null, because arrToString iterates it straight away.
			taskArray = pmDBMgr.checkDataSelect(probe_uuids.get(id));
			logger.debug(this.arrToString(taskArray, probe_uuids.get(id),
					"性能任务列表同步数据列表:"));

			// 1 tags this as the PM check; the returned int is only logged.
			int i = pmTaskMgr.sendCheackTaskMsg(id, 1, taskArray);

			logger.debug("性能任务列表同步数据列表PM sendCheackTaskMsg int:" + i);
			logger.debug("性能任务列表同步数据列表PM sendCheackTaskMsg ip:" + id
					+ "  Probe:" + 1);
		}

	}

	private void processRmTask() {
		HashMap<String, String> probe_uuids = null;
		probe_uuids = rmDBMgr.loadCollectorsId();
		logger.debug("DCDataCheckTeakJob RM loadCollectorsId length is :"
				+ probe_uuids.size());
		if (probe_uuids.size() == 0) {
			return;
		}
		for (String id : probe_uuids.keySet()) {
			ArrayList<String> taskArray = null;
			taskArray = rmDBMgr.checkDataSelect(probe_uuids.get(id));
			logger.debug(this.arrToString(taskArray, probe_uuids.get(id),
					"资源任务列表同步数据列表:"));

			// 0 tags this as the RM check; otherwise it is the same as the PM pass.
			int i = rmTaskMgr.sendCheackTaskMsg(id, 0, taskArray);

			logger.debug("资源任务列表同步数据列表RM sendCheackTaskMsg int:" + i);
			logger.debug("资源任务列表同步数据列表RM sendCheackTaskMsg ip:" + id
					+ "  Probe:" + 0);
		}

	}

	/**
	 * The string is built even when debug logging is off, because it is the argument to
	 * logger.debug. For describe "D", uuid "u" and tasks [t1, t2] it gives "D CheckDatas
	 * probe_uuid:u : datas is :(, t1 , t2 ,)", and for an empty list it ends in "(,)".
	 */
	private String arrToString(ArrayList<String> taskArray, String probe_uuid,
			String describe) {
		StringBuffer datas = new StringBuffer(describe
				+ " CheckDatas probe_uuid:" + probe_uuid + " : datas is :" + "(");
		Iterator<String> ii = taskArray.iterator();
		while (ii.hasNext()) {
			String s = ii.next();
			datas.append(", " + s + " ");
		}
		datas.append(",)");
		return datas.toString();

	}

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
