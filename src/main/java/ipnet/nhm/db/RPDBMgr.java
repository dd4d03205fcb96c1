/*
 * Turns RP tasks into RP requests using cached device, probe and SNMP agent data, and gives an RP
 * task a probe before it is stored. getRequest casts the task to RPTask and fills an RPRequest,
 * throwing LoadInfoException at the first missing device, type 2 probe or SNMP agent.
 * getRubbishRequest builds nothing and returns null. insertTask assigns a type 2 probe when the
 * task has none, then passes the task to the inherited insert.
 */
package ipnet.nhm.db;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.SnmpAgent;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.taskObject.RPTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.RPRequest;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;
import ipnet.nhm.commandCenter.util.TaskIDGenerator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RPDBMgr extends DBMgr {
	private static final Log logger = LogFactory.getLog(RPDBMgr.class);

	private TaskIDGenerator taskIdGenerator;

	public RPDBMgr() {

	}

	@Override
	public RequestInf getRequest(TaskInf task) throws LoadInfoException {
		return assembleRPRequest((RPTask) task);
	}

	/**
	 * Unlike the RM request, the task id here is the task's own id, the device series is the
	 * vendor device type, and the SNMP write community is copied as well. Lookups run in the order
	 * device, type 2 probe, agent, and the first one that is missing throws.
	 */
	private RPRequest assembleRPRequest(RPTask task) throws LoadInfoException {
		RPRequest req = new RPRequest();
		req.setTaskID(task.getTaskID());
		req.setDeviceUUID(task.getDeviceUUID());
		// 查找设备
		Device device = null;
		device = objectCache.getDeviceByUuid(task.getDeviceUUID());
		if (device != null) {
			req.setDeviceSeries(device.getVendorDeviceType());
			req.setDeviceIP(device.getIpAddress());
		} else {// 如果为null代表装载数据有误，员工取消任务执行
			throw new LoadInfoException(LoadInfoException.LOAD_DEVICE_INFO_ERROR, "RPTask 任务[" + task.getTaskID()
					+ "] 查找设备信息异常,未查找到uuid为 [" + req.getDeviceUUID()
					+ "]的设备对象.");
		}
		logger.debug("task.getTargetUUID():" + task.getTargetUUID());
		logger.debug("task.getSlamPathUuid():" + task.getSlamPathUuid());
		req.setTargetUUID(task.getTargetUUID());
		req.setTargetIP(task.getTargetIP());
		// 查找与task相关的probe
		Probe probe = objectCache.getProbeByDevAndType(task.getDeviceUUID(),
				2);
		if (probe != null) {
			req.setProbeIP(probe.getIp());
			req.setProbeType(2);
		} else {// 如果为null代表装载数据有误，员工取消任务执行
			throw new LoadInfoException(LoadInfoException.LOAD_PROBE_INFO_ERROR, "RPTask 任务[" + task.getTaskID()
					+ "] 查找设备信息异常,未查找到设备 [" + req.getDeviceUUID()
					+ "] 所属的probe对象.");
		}
		SnmpAgent agent = objectCache.getSnmpAgentByDevice(req.getDeviceUUID());
		if (agent != null) {// 如果为null代表装载数据有误，员工取消任务执行
			req.setSnmpUUID(agent.getUuid());
			req.setSnmpVersion(agent.getVersion());
			req.setSnmpPort(agent.getPort());
			req.setSnmpReadCommunity(agent.getReadCommunity());
			req.setSnmpWriteCommunity(agent.getWriteCommunity());
		} else {
			throw new LoadInfoException(LoadInfoException.LOAD_SNMP_INFO_ERROR, "RPTask任务[" + task.getTaskID()
					+ "] 查找设备包含的SNMP代理信息异常，该任务相关设备UUID为 ["
					+ req.getDeviceUUID() + "]");
		}
		// The ping and interface parameters are copied as they are, and only after all three
		// lookups succeed.
		req.setPacketCount(task.getPacketCount());
		req.setPacketSize(task.getPacketSize());
		req.setPingTimeOut(task.getPingTimeOut());
		req.setTimeOut(task.getTimeOut());
		req.setFrequency(task.getFrequency());
		req.setIfIndex(task.getIfIndex());
		req.setSourceIP(task.getSourceIP());
		req.setVrfName(task.getVrfName());
		return req;
	}

	/**
	 * RP tasks have no reduced request, so callers always get null.
	 */
	@Override
	public RequestInf getRubbishRequest(TaskInf task) throws LoadInfoException {
		return null;
	}

	/**
	 * A task that already has a probe UUID keeps it, and that UUID is not checked against the
	 * cache. When none is set and the cache has no type 2 probe for the device, the method returns
	 * false without calling the inherited insert.
	 */
	@Override
	public boolean insertTask(TaskInf task) {
		// 创建任务,首先要设定探针
		if (((RPTask) task).getProbeUuid() == null) {// 没有设定探针,需要为其设定探针
			Probe probe = objectCache.getProbeByDevAndType(
					((RPTask) task).getDeviceUUID(), 2);
			if (probe != null) {
				((RPTask) task).setProbeUuid(probe.getUuid());
			} else {
				logger.error("不能找到该设备所属的probe信息,添加任务失败");
				return false;
			}
		}
		return super.insertTask(task);
	}
}
