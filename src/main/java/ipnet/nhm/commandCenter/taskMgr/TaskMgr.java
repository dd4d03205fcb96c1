/*
 * Accepts tasks over RMI, stores them through DBMgr, and pushes add, update, delete, check and
 * device-info requests to registered probes through TaskSender. addTask uses the force mode and
 * the stored copy to choose between inserting, updating or only sending. The private helpers then
 * build a RequestInf from the database, look up the probe and send it with an operation letter
 * ("A", "U", "D", "C" or "F"). Results are int codes: 0 success, -1 refused probe change, -2 probe
 * not registered, -3 database failure, and -51 to -54 request-loading failures. dbMgr, taskSender
 * and taskIdGenerator must be set through the setters before any task call.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.component.TaskSender;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;
import ipnet.nhm.commandCenter.util.CommonUtil;
import ipnet.nhm.commandCenter.util.TaskIDGenerator;
import ipnet.nhm.db.DBMgr;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class TaskMgr extends UnicastRemoteObject implements TaskMgrInf {
	private static final Log logger = LogFactory.getLog(TaskMgr.class);

	/**
	 * Modes for the force argument of addTask and addTasks. Any value other than FORCE_ADD,
	 * FORCE_UPDATE or SEND_ONLY follows the same path as NORMAL.
	 */
	public static final int NORMAL = 0;

	public static final int FORCE_ADD = 1;

	public static final int FORCE_UPDATE = 2;

	public static final int SEND_ONLY = 3;

	protected int mgrType;

	protected DBMgr dbMgr;

	protected TaskIDGenerator taskIdGenerator;

	protected TaskSender taskSender;

	private static Object sLock = new Object();

	/**
	 * The object is exported for RMI on the given port as soon as it is constructed.
	 */
	protected TaskMgr(int port) throws RemoteException {
		super(port);
	}

	/**
	 * 添加一个任务到系统
	 * 
	 * @param task
	 * @return
	 * @throws RemoteException
	 */
	public int addTask(TaskInf task) throws RemoteException {
		return addTask(task, NORMAL);
	}

	/**
	 * 添加一个任务到系统
	 * 
	 * @param task
	 * @param force
	 * @return
	 * @throws RemoteException
	 */
	public int addTask(TaskInf task, int force) throws RemoteException {
		logger.info("force is " + force);
		/*
		 * 判断任务信息是否为空
		 */
		if (task == null) {
			throw new RemoteException("任务为空, 无法下发任务");
		}

		logger.debug("call addtask() taskId = " + task.getTaskID() + " taskStatus = " + task.getStatus()
				+ " probeuuid = " + task.getProbeUuid());

		/*
		 * 1. 获取任务信息 2. 判断是否存在任务编号
		 */
		TaskInf taskInDb = null;
		// The stored copy is looked up for every mode, though only the non-forced branches read
		// it, so a missing dbMgr returns -3 even for SEND_ONLY.
		if (getDbMgr() != null) {
			taskInDb = getDbMgr().loadTaskById(task.getTaskID());
		} else {
			logger.error("dbMgr is null");
			return -3;
		}
		int ret = 0;
		// SEND_ONLY writes nothing to the database and sends the task as an add.
		if (force == SEND_ONLY) {
			ret = sendTask(task, null, "A");
			logger.info("只发送任务 。。。。");
		} else if (force == FORCE_ADD) {
			logger.info("添加任务 ....");
			ret = addNewTask(task);
		} else {
			/*
			 * 如果不存在，新建任务
			 */
			if (taskInDb == null) {
				logger.info("任务不存在    添加任务 ....");
				ret = addNewTask(task);
			} else if (force == FORCE_UPDATE) { // 强制更新任务
				ret = _updateTask(task, taskInDb);
			} else {
				// 任务存在，比较信息
				if (task.getProbeUuid().equalsIgnoreCase(taskInDb.getProbeUuid())) {
					// The task is updated when the incoming status is nonzero or compareTask
					// reports a difference. With status 0 and an equal configuration, ret stays 0
					// and nothing is sent.
					if (task.getStatus() != 0 || !compareTask(task, taskInDb)) {
						ret = _updateTask(task, taskInDb);
					} else {
						logger.info(task.getTaskID() + " 任务配置未发生变化，放弃更新Probe");
					}
				} else {
					logger.warn("任务所属probe信息变更,不能直接更改任务所属probe,必须先删除原有probe上的任务，放弃更新。");
					// Refused, so the caller is not given the success code.
					return -1;
				}
			}
		}
		return ret;
	}

	/**
	 * Sets status 21, writes the new task, then sends a "U" request carrying the old task. Only
	 * after a successful send is status 21 written again; a failed status write is only logged and
	 * still returns 0. A failed task write returns -3 without sending.
	 */
	private int _updateTask(TaskInf task, TaskInf oldtask) {
		task.setStatus(21);
		if (getDbMgr().updateTask(task)) {
			int ret = sendTask(task, oldtask, "U");
			if (ret == 0) {
				boolean updateStatus = getDbMgr().updateTaskStatus(task, 21);
				if (!updateStatus) {
					logger.warn("Task [" + task.getTaskID() + "] update status to UPDATE_PAUSE  failed  {"
							+ task.getClass().getName() + "}");
				}
			}
			return ret;
		} else {
			logger.error("Task [" + task.getTaskID() + " update  failed  {" + task.getClass().getName() + "}");
			return -3;
		}
	}

	/**
	 * 添加新任务
	 * @param task
	 * @return
	 */
	private int addNewTask(TaskInf task) {
		/*
		 * 如果传入的任务编号不存在，为任务编号赋值
		 */
		try {
			// An ID supplied by the caller is kept; only a null ID gets a generated UUID.
			if (task.getTaskID() == null) {
				task.setTaskID(taskIdGenerator.getUuidInString());
			}
			task.setStatus(11);
			// The row is inserted with status 11 before sending, so a later -2 leaves it in the
			// database at status 11. deleteTask then removes such a row directly.
			if (!getDbMgr().insertTask(task)) {
				return -3;
			}
		} catch (Exception e) {
			logger.error(e.getMessage() + " " + task.getTaskID(), e);
			return -3;
		}
		return sendTask(task, null, "A");
	}

	/**
	 * Builds the request from the database and maps each LoadInfoException code to its own
	 * negative result. It returns -2 without sending when taskSender has no registered probe for
	 * the request.
	 */
	private int sendTask(TaskInf task, TaskInf oldtask, String op) {
		RequestInf req = null;
		try {
			req = dbMgr.getRequest(task);
		} catch (LoadInfoException e) {
			logger.error(e.getMessage(), e);
			switch (e.getErrorCode()) {
			case LoadInfoException.LOAD_SNMP_INFO_ERROR:
				return -53;
			case LoadInfoException.LOAD_DEVICE_INFO_ERROR:
				return -51;
			case LoadInfoException.LOAD_PROBE_INFO_ERROR:
				return -52;
			default:
				return -54;
			}
		}
		RegisteredProbe probe = taskSender.getRegistedProbe(req);
		if (probe != null) { // 探针存在，直接下发请求
			// For updates the old task is passed alongside a request built from the new task.
			taskSender.sendRequest(oldtask == null ? task : oldtask, req, probe, op);
		} else {
			logger.debug("Probe [" + req.getProbeIP() + "] type[" + req.getProbeType()
					+ "]  is not found in Probe Registry.");
			return -2; // 探针未启动
		}
		return 0;
	}

	/**
	 * Null-safe string equality: two nulls are equal, and one null is unequal to anything.
	 */
	protected boolean strEquals(String first, String second) {
		if (first == null && second == null) {
			return true;
		} else if (first == null && second != null) {
			return false;
		} else if (first != null && second == null) {
			return false;
		} else {
			return first.equals(second);
		}
	}

	public String[] addTasks(ArrayList tts) throws RemoteException {
		return addTasks(tts, NORMAL);
	}

	/**
	 * Failures are collected as getErrorInfo(task)+"|"+code; for example, three tasks where only
	 * the second returns -2 yield one entry ending in "|-2". An empty or null list returns {"0"}.
	 * A RemoteException from addTask ends the loop and discards the entries already collected.
	 */
	public String[] addTasks(ArrayList taskList, int force) throws RemoteException {
		if (taskList == null || taskList.size() == 0) {
			return new String[] { "0" };
		}
		ArrayList ret = new ArrayList();
		for (int i = 0; i < taskList.size(); i++) {
			TaskInf task = (TaskInf)taskList.get(i);
			int rs = this.addTask(task, force);
			if (rs != 0) {
				ret.add(this.getErrorInfo(task) + "|" + rs);
			}
		}
		String[] retTemp = new String[ret.size()];
		for (int i = 0; i < ret.size(); i++) {
			retTemp[i] = (String)ret.get(i);
		}
		return CommonUtil.procResultStr(retTemp, retTemp.length);
	}

	/**
	 * Same as addTask in NORMAL mode, so an unchanged task with status 0 is not resent.
	 */
	public int updateTask(TaskInf task) throws RemoteException {
		return this.addTask(task);
	}

	public String[] updateTasks(ArrayList tts) throws RemoteException {
		return this.addTasks(tts);
	}

	/**
	 * 删除一个任务
	 * 
	 * @param taskID
	 * @return
	 * @throws RemoteException
	 */
	public int deleteTask(String taskID) throws RemoteException {
		logger.debug("进入deleteTask(String taskID)方法中,任务编号:" + (taskID == null ? "任务ID为空" : taskID));
		if (taskID == null) {
			throw new RemoteException("任务ID为空, 无法删除任务");
		}

		/*
		 * 1. 获取任务信息 2. 判断是否存在任务编号
		 */
		TaskInf taskInDb = getDbMgr().loadTaskById(taskID);
		if (taskInDb != null) {
			// A task still at status 11 is deleted from the database directly. Any other status
			// goes through the probe.
			if (taskInDb.getStatus() == 11) {
				boolean delstatus = getDbMgr().deleteTask(taskInDb);
				if (delstatus) { // 直接删除任务
					logger.debug("Task [" + taskInDb.getTaskID() + " directly delete success {"
							+ taskInDb.getClass().getName() + "}");
					return 0;
				} else {
					logger.error("Task [" + taskInDb.getTaskID() + " directly delete  failed  {"
							+ taskInDb.getClass().getName() + "}");
					return -3;
				}
			} else {
				return sendDelTaskMsg(taskInDb);
			}
		} else {
			logger.error("任务ID不存在 [" + taskID + "]");
			// An unknown ID is reported as an exception rather than a return code.
			throw new RemoteException("任务ID不存在[" + taskID + "]");
		}
	}

	public int deleteRubbishTask(String taskID) throws RemoteException {
		logger.debug("进入deleteTask(String taskID)方法中,任务编号:" + (taskID == null ? "任务ID为空" : taskID));
		if (taskID == null) {
			throw new RemoteException("任务ID为空, 无法删除任务");
		}

		/*
		 * 1. 获取任务信息 2. 判断是否存在任务编号
		 */
		TaskInf taskInDb = getDbMgr().loadTaskById(taskID);
		if (taskInDb != null) {
			// Unlike deleteTask, status 31 is also deleted directly here, so a second call after a
			// probe-side delete request removes the row.
			if (taskInDb.getStatus() == 11
					|| taskInDb.getStatus() == 31) {
				boolean delstatus = getDbMgr().deleteTask(taskInDb);
				if (delstatus) { // 直接删除任务
					logger.debug("Task [" + taskInDb.getTaskID() + " directly delete success {"
							+ taskInDb.getClass().getName() + "}");
					return 0;
				} else {
					logger.error("Task [" + taskInDb.getTaskID() + " directly delete  failed  {"
							+ taskInDb.getClass().getName() + "}");
					return -3;
				}
			} else {
				return sendRubbishTaskMsg(taskInDb);
			}
		} else {
			logger.error("任务ID不存在 [" + taskID + "]");
			throw new RemoteException("任务ID不存在[" + taskID + "]");
		}
	}

	private int sendRubbishTaskMsg(TaskInf taskInDb) {
		// Status 31 is written before the request is built, and a failed write is only logged. The
		// row therefore stays at 31 even when the request cannot be loaded or the probe is absent.
		boolean updateStatus = getDbMgr().updateTaskStatus(taskInDb, 31);

		if (!updateStatus) {
			logger.warn("Task [" + taskInDb.getTaskID() + " ] update status to DEL_PAUSE  failed  {"
					+ taskInDb.getClass().getName() + "}");
		}
		RequestInf req = null;
		try {
			// Uses getRubbishRequest rather than getRequest; the rest matches sendDelTaskMsg.
			req = dbMgr.getRubbishRequest(taskInDb);
		} catch (LoadInfoException e) {
			logger.error(e.getMessage(), e);
			switch (e.getErrorCode()) {
			case LoadInfoException.LOAD_SNMP_INFO_ERROR:
				return -53;
			case LoadInfoException.LOAD_DEVICE_INFO_ERROR:
				return -51;
			case LoadInfoException.LOAD_PROBE_INFO_ERROR:
				return -52;
			default:
				return -54;
			}
		}
		RegisteredProbe probe = taskSender.getRegistedProbe(req);
		if (probe != null) { // 探针存在，直接下发请求
			taskSender.sendRequest(taskInDb, req, probe, "D");
		} else {
			logger.error("Send " + taskInDb.getClass().getName() + " task [" + taskInDb.getTaskID()
					+ "] for delete , but  probe [" + req.getProbeIP() + "] is nor running.");
			return -2; // 探针未启动
		}
		return 0;
	}

	private int sendDelTaskMsg(TaskInf taskInDb) {
		// Marks the task with status 31, then sends a "D" request built by getRequest for the
		// stored task.
		boolean updateStatus = getDbMgr().updateTaskStatus(taskInDb, 31);

		if (!updateStatus) {
			logger.warn("Task [" + taskInDb.getTaskID() + " ] update status to DEL_PAUSE  failed  {"
					+ taskInDb.getClass().getName() + "}");
		}
		RequestInf req = null;
		try {
			req = dbMgr.getRequest(taskInDb);
		} catch (LoadInfoException e) {
			logger.error(e.getMessage(), e);
			switch (e.getErrorCode()) {
			case LoadInfoException.LOAD_SNMP_INFO_ERROR:
				return -53;
			case LoadInfoException.LOAD_DEVICE_INFO_ERROR:
				return -51;
			case LoadInfoException.LOAD_PROBE_INFO_ERROR:
				return -52;
			default:
				return -54;
			}
		}
		RegisteredProbe probe = taskSender.getRegistedProbe(req);
		if (probe != null) { // 探针存在，直接下发请求
			taskSender.sendRequest(taskInDb, req, probe, "D");
		} else {
			logger.error("Send " + taskInDb.getClass().getName() + " task [" + taskInDb.getTaskID()
					+ "] for delete , but  probe [" + req.getProbeIP() + "] is nor running.");
			return -2; // 探针未启动
		}
		return 0;
	}

	/**
	 * 根据taskids 中数据来删除多个任务
	 * 
	 * @param taskIDs
	 * @throws RemoteException
	 */
	public String[] deleteTasks(HashSet taskIDs) throws RemoteException {
		// Entries use "|||" as the separator, unlike addTasks. An unknown ID throws out of the
		// loop, so the remaining IDs are not processed and earlier results are lost.
		if (taskIDs == null || taskIDs.size() == 0) {
			return new String[] { "0" };
		}
		ArrayList ret = new ArrayList();
		Iterator ii = taskIDs.iterator();
		while (ii.hasNext()) {
			// toString is called on each element, so the set may hold non-String IDs.
			String taskID = ii.next().toString();
			int rs = this.deleteTask(taskID);
			if (rs != 0) {
				ret.add(taskID + "|||" + rs);
			}
		}
		String[] retTemp = new String[ret.size()];
		for (int i = 0; i < retTemp.length; i++) {
			retTemp[i] = (String)ret.get(i);
		}
		return CommonUtil.procResultStr(retTemp, retTemp.length);
	}

	public abstract ArrayList<TaskInf> loadTasksByProbe(String probeUuid);

	/**
	 * Sends a "C" request listing taskIds to the probe at ip, built by dbMgr from ip, type and the
	 * list.
	 */
	public int sendCheackTaskMsg(String ip, int type, ArrayList<String> taskIds) {
		RequestInf req = null;
		try {
			req = dbMgr.getRequest(ip, type, taskIds);
		} catch (LoadInfoException e) {
			logger.error(e.getMessage(), e);
			switch (e.getErrorCode()) {
			case LoadInfoException.LOAD_SNMP_INFO_ERROR:
				return -53;
			case LoadInfoException.LOAD_DEVICE_INFO_ERROR:
				return -51;
			case LoadInfoException.LOAD_PROBE_INFO_ERROR:
				return -52;
			default:
				return -54;
			}
		}
		RegisteredProbe probe = taskSender.getRegistedProbe(req);
		if (probe != null) { // 探针存在，直接下发请求
			// Probe type 1 maps to 1, type 0 to 0, and any other type to -1. This value goes to
			// sendRequest in place of a task.
			int i = -1;
			if (req.getProbeType() == 1)
				i = 1;
			else if (req.getProbeType() == 0)
				i = 0;
			logger.debug("TaskMgr sendCheackTaskMsg ip:" + req.getProbeIP() + "  Probe:" + i + "  Operation:"
					+ req.getOperation() + "   ProbeType:" + req.getProbeType() + "   probeid:" + probe.getIp()
					+ "  probetype:" + probe.getType());
			taskSender.sendRequest(i, req, probe, "C");
		} else {
			logger.error("Send CheackTaskMsg , but  probe [" + req.getProbeIP() + "] is nor running.");
			return -2; // 探针未启动
		}
		return 0;
	}

	public int sendDeviceInfoMsg(String ip, int type, ArrayList<Device> list) {
		RequestInf req = null;
		try {
			// The request is always built with 1 as its type argument; the caller's type is passed
			// only to sendRequest.
			req = dbMgr.getDeviceInfoRequest(ip, 1, list);
		} catch (LoadInfoException e) {
			logger.error(e.getMessage(), e);
			switch (e.getErrorCode()) {
			case LoadInfoException.LOAD_SNMP_INFO_ERROR:
				return -53;
			case LoadInfoException.LOAD_DEVICE_INFO_ERROR:
				return -51;
			case LoadInfoException.LOAD_PROBE_INFO_ERROR:
				return -52;
			default:
				return -54;
			}
		}
		RegisteredProbe probe = taskSender.getRegistedProbe(req);
		if (probe != null) { // 探针存在，直接下发请求
			taskSender.sendRequest(type, req, probe, "F");
		} else {
			logger.error("sendDeviceInfoMsg , but  probe [" + req.getProbeIP() + "] is nor running.");
			return -2; // 探针未启动
		}
		return 0;

	}

	public void sendPausedTasks() throws RemoteException {
		// Reloads every task with status 0 (the flag true is passed through to DBMgr) and resends
		// each as SEND_ONLY, so nothing is written back. Per-task failures returned by addTasks
		// are dropped.
		ArrayList taskList = getDbMgr().loadTasksByStatus(0, true);
		addTasks(taskList, SEND_ONLY);
	}

	protected TaskInf loadTaskById(String taskID) throws RemoteException {
		return getDbMgr().loadTaskById(taskID);
	}

	/**
	 * addTask treats true as "unchanged" and skips the update when the incoming status is also 0.
	 */
	protected abstract boolean compareTask(TaskInf task, TaskInf oldTask);

	/**
	 * Its text prefixes each failure entry returned by addTasks.
	 */
	protected abstract String getErrorInfo(TaskInf task);

	public void setTaskIdGenerator(TaskIDGenerator taskIdGenerator) {
		this.taskIdGenerator = taskIdGenerator;
	}

	public TaskIDGenerator getTaskIdGenerator() {
		return this.taskIdGenerator;
	}

	public void setTaskSender(TaskSender taskSender) {
		this.taskSender = taskSender;
	}

	public TaskSender getTaskSender() {
		return this.taskSender;
	}

	public void setDbMgr(DBMgr dbMgr) {
		this.dbMgr = dbMgr;
	}

	public DBMgr getDbMgr() {
		return this.dbMgr;
	}

}
