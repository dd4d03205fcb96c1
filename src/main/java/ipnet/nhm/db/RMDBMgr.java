/*
 * Turns RM tasks into RM requests using cached device, probe and SNMP agent data, and runs the RM
 * task and device database work through the inherited DAOs. getRequest and getRubbishRequest cast
 * the task to RMTask and fill a request, throwing LoadInfoException as soon as a needed cache
 * lookup returns null. Each database method takes a connection from getConnection, sets it on the
 * DAO it uses before calling that DAO, and frees it in a finally block. Exceptions are logged and
 * never rethrown, so callers see them only as a null, empty or partly filled result.
 */
package ipnet.nhm.db;

import ipnet.nhm.commandCenter.common.AccessInfo;
import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.DeviceTemplate;
import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.RMDataset;
import ipnet.nhm.commandCenter.common.SnmpAgent;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.taskObject.RMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.RMRequest;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;
import ipnet.nhm.dao.IRmTaskSpecialDao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RMDBMgr extends DBMgr {
	private static final Log logger = LogFactory.getLog(RMDBMgr.class);

	/**
	 * Timeout given to tasks built by createNewTaskToDB; it stays 10000 unless setDefaultTimeout
	 * changes it.
	 */
	private int defaultTimeout = 10000;

	public RMDBMgr() {
	}

	@Override
	public RequestInf getRequest(TaskInf task) throws LoadInfoException {
		return this.assembleRMRequest((RMTask) task);
	}

	/**
	 * Both the request's task id and its device UUID come from the task's device UUID. The lookups
	 * run in the order device, type 0 probe, SNMP agent. The first one that is missing throws with
	 * its own error code, and the later ones are not tried.
	 */
	private RMRequest assembleRMRequest(RMTask task) throws LoadInfoException {
		RMRequest req = new RMRequest();
		req.setTaskID(task.getDeviceUUID());
		req.setDeviceUUID(task.getDeviceUUID());
		// The device comes from the in-memory objectCache, not from the database.
		Device device = objectCache.getDeviceByUuid(req.getDeviceUUID());
		if (device != null) {
			req.setDeviceSeries(device.getDeviceType());
			req.setDeviceIP(device.getIpAddress());
			Probe probe = objectCache.getProbeByDevAndType(
					req.getDeviceUUID(), 0);
			if (probe != null) {
				req.setProbeIP(probe.getIp());
				req.setProbeType(0);
			} else {// 如果为null代表装载数据有误，员工取消任务执行
				throw new LoadInfoException(LoadInfoException.LOAD_PROBE_INFO_ERROR, "RMTask 任务[" + task.getTaskID()
						+ "] 查找设备信息异常,未查找到设备 [" + req.getDeviceUUID()
						+ "] 所属的probe对象.");
			}

			// Schedule, retry and timeout settings are copied only after a probe has been found,
			// so a failed probe lookup leaves them unset.
			req.setDatasetList(task.getDatasetList());
			req.setSchedulePolicy(task.getSchedulePolicy());
			req.setEnabled(task.isEnabled());
			req.setRetryTimes(task.getRetryTimes());
			req.setTimeOut(task.getTimeOut());
			SnmpAgent agent = objectCache.getSnmpAgentByDevice(req
					.getDeviceUUID());
			if (agent != null) {
				req.setSnmpUUID(agent.getUuid());
				req.setSnmpVersion(agent.getVersion());
				req.setSnmpPort(agent.getPort());
				req.setSnmpReadCommunity(agent.getReadCommunity());
			} else {// 如果为null代表装载数据有误，员工取消任务执行
				throw new LoadInfoException(LoadInfoException.LOAD_SNMP_INFO_ERROR, "RMTask任务[" + task.getTaskID()
						+ "] 查找设备包含的SNMP代理信息异常，该任务相关设备UUID为 ["
						+ req.getDeviceUUID() + "]");
			}
		} else {
			throw new LoadInfoException(LoadInfoException.LOAD_DEVICE_INFO_ERROR, "RMTask 任务[" + task.getTaskID()
					+ "] 查找设备信息异常,未查找到uuid为 [" + req.getDeviceUUID()
					+ "]的设备对象.");
		}
		return req;
	}

	/**
	 * Builds a reduced request that carries only the ids, the probe IP and type, and the dataset
	 * list. It does no device or SNMP lookup, so a missing probe is the only case that throws.
	 */
	private RMRequest rubbishRMRequest(RMTask task) throws LoadInfoException {
		RMRequest req = new RMRequest();
		req.setTaskID(task.getDeviceUUID());
		req.setDeviceUUID(task.getDeviceUUID());
		Probe probe = objectCache.getProbeByDevAndType(req.getDeviceUUID(),
				0);
		if (probe != null) {
			req.setProbeIP(probe.getIp());
			req.setProbeType(0);
		} else {// 如果为null代表装载数据有误，员工取消任务执行
			throw new LoadInfoException(LoadInfoException.LOAD_PROBE_INFO_ERROR, "RMTask 任务[" + task.getTaskID()
					+ "] 查找设备信息异常,未查找到设备 [" + req.getDeviceUUID()
					+ "] 所属的probe对象.");
		}

		req.setDatasetList(task.getDatasetList());
		return req;
	}

	@Override
	public RequestInf getRubbishRequest(TaskInf task) throws LoadInfoException {
		return rubbishRMRequest((RMTask) task);
	}

	/**
	 * Returns null both when no connection is available and when anything throws. The cast to
	 * IRmTaskSpecialDao means a task DAO of another type also ends here as null.
	 */
	public ArrayList<RMDataset> loadSupportDatasetListByDeviceId(String deviceId) {
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn == null)
				return null;
			this.getTaskDao().setConnection(conn);
			return ((IRmTaskSpecialDao) this.getTaskDao())
					.loadSupportDatasetListByDeviceId(deviceId);
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/**
	 * Sets the probe UUID of each task in place to the collector id of its device as read from the
	 * database. An exception stops the loop, so tasks after the failing one keep their earlier
	 * probe UUID.
	 */
	public void buildImmdiateTask(ArrayList<RMTask> taskList) {
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn != null) {
				this.deviceDao.setConnection(conn);
				for (RMTask task : taskList) {
					Device device = this.deviceDao.getDeviceByUuid(task
							.getDeviceUUID());
					task.setProbeUuid(device.getCollectorId());
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			this.freeConnection(conn);
		}
	}

	/**
	 * Builds one new task for each device returned by getSimilarDevices, copying the given task's
	 * settings. Each copy gets the similar device's UUID as both task id and device UUID, and is
	 * always enabled. Gives an empty list when no connection is available. On an error mid-loop,
	 * it returns the tasks built so far.
	 */
	public ArrayList<RMTask> buildTaskForSimilarDevice(RMTask task) {
		ArrayList<RMTask> taskList = new ArrayList<RMTask>();
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn != null) {
				this.deviceDao.setConnection(conn);
				ArrayList<Device> deviceList = this.getDeviceDao()
						.getSimilarDevices(task.getDeviceUUID());
				for (Device device : deviceList) {
					RMTask newTask = new RMTask();
					newTask.setDatasetList(task.getDatasetList());
					newTask.setDeviceUUID(device.getUuid());
					newTask.setEnabled(true);
					newTask.setModifyTime(task.getModifyTime());
					newTask.setRetryTimes(task.getRetryTimes());
					newTask.setSchedulePolicy(task.getSchedulePolicy());
					newTask.setTimeOut(task.getTimeOut());
					newTask.setTaskID(device.getUuid());
					newTask.setProbeUuid(device.getCollectorId());

					taskList.add(newTask);
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			this.freeConnection(conn);
		}
		return taskList;
	}

	/**
	 * Returns null when no connection is available or when the DAO call throws.
	 */
	public ArrayList<Device> loadDeviceWithoutRmCollect() {
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn == null)
				return null;
			this.deviceDao.setConnection(conn);
			return this.deviceDao.loadDeviceWithoutRmCollect();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	/**
	 * Does no database work and returns null when the cache has no template for the device's
	 * system OID or the template's default dataset list is null or blank. For example, "  " trims
	 * to "" and gives null.
	 */
	public RMTask createNewTaskToDB(Device device) {
		DeviceTemplate template = objectCache.getDeviceTemplateBySysoid(device
				.getSystemOid());
		if (template == null || template.getDefaultRmDsList() == null
				|| template.getDefaultRmDsList().trim().equals("")) {
			return null;
		}
		Connection conn = null;
		RMTask newTask = null;
		try {
			// With no connection, newTask is never created, so the method returns null.
			conn = getConnection();
			if (conn != null) {
				this.taskDao.setConnection(conn);
				newTask = new RMTask();
				newTask.setDatasetList(template.getDefaultRmDsList());
				newTask.setDeviceUUID(device.getUuid());
				newTask.setEnabled(true);
				newTask.setModifyTime(new Date());
				// New tasks always get 3 retries and status 1, and their timeout comes from the
				// defaultTimeout field.
				newTask.setRetryTimes(3);
				newTask.setSchedulePolicy(template
						.getDefaultRmSchedulePolicy());
				newTask.setTimeOut(this.defaultTimeout);
				newTask.setTaskID(device.getUuid());
				newTask.setProbeUuid(device.getCollectorId());
				newTask.setStatus(1);
				// A task that was not stored is not handed back.
				if (!this.taskDao.insertTask(newTask)) {
					newTask = null;
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		} finally {
			this.freeConnection(conn);
		}
		return newTask;
	}

	/**
	 * Reads the device from the database, not the cache. Every result gets 1 retry and a timeout
	 * of 2000, independent of defaultTimeout.
	 */
	public AccessInfo loadDeviceAccessInfo(String deviceUuid) {
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn == null)
				return null;
			this.deviceDao.setConnection(conn);
			Device device = this.deviceDao.getDeviceByUuid(deviceUuid);
			if (device == null) {
				logger.error("不能加载uuid为 " + deviceUuid + " 的设备信息.");
				return null;
			}
			this.getAgentDao().setConnection(conn);
			AccessInfo info = new AccessInfo(deviceUuid);
			// The type check ignores case. A null device type throws inside the try, so the method
			// returns null.
			if (!device.getDeviceType().equalsIgnoreCase("FIT_AP")) {
				info.setAccessAddress(device.getIpAddress());
				info.setSnmpAgent(this.getAgentDao().getAgentById(
						device.getAgentId()));
			} else {
				// For "FIT_AP" devices, both the access address and the SNMP agent come from the
				// device that getACByApId returns, not from the AP itself.
				Device acDevice = this.deviceDao.getACByApId(deviceUuid);
				if (acDevice == null) {
					logger.error("瘦AP设备未能找到对应的AC设备信息");
					return null;
				}
				info.setAccessAddress(acDevice.getIpAddress());
				info.setSnmpAgent(this.getAgentDao().getAgentById(
						acDevice.getAgentId()));
			}
			info.setRetryTimes(1);
			info.setTimeout(2000);
			return info;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			this.freeConnection(conn);
		}
	}

	public void setDefaultTimeout(int defaultTimeout) {
		this.defaultTimeout = defaultTimeout;
	}

	public int getDefaultTimeout() {
		return defaultTimeout;
	}
}
