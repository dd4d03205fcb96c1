/*
 * Task manager for FPTask records: the constructor installs FPTaskDaoImpl as the task DAO, so
 * every inherited database operation runs against it, and getRequest turns an FPTask into an
 * FPRequest for its probe. Building a request reads device, probe and SNMP agent data from the
 * object cache, which must be injected first, and fails with LoadInfoException when the probe or
 * agent cannot be resolved.
 */
package ipnet.nhm.db;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.SnmpAgent;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.taskObject.FPTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.FPRequest;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;
import ipnet.nhm.dao.oracle.FPTaskDaoImpl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <P>
 * P标题: 容量秒扫任务管理者
 * </p>
 *
 * 描述: 读取、组装、保存、更新、从数据库中读取任务管理
 */
public class FPDBMgr extends DBMgr {
	private static final Log logger = LogFactory.getLog(FPDBMgr.class);

	public FPDBMgr( ) {
		// Runs before any setter injection, so a later setTaskDao call would replace this DAO.
		this.setTaskDao(new FPTaskDaoImpl());
	}

	@Override
	public RequestInf getRequest(TaskInf task) throws LoadInfoException {
		// The cast means a task of another type fails with ClassCastException rather than
		// LoadInfoException.
		return assembleFPRequest((FPTask) task);
	}

	private RequestInf assembleFPRequest(FPTask task) throws LoadInfoException{
		FPRequest req = new FPRequest();

		req.setTaskID(task.getTaskID());
		req.setProbeUUID(task.getProbeUuid());
		req.setProbeType(3);
		req.setDeviceUUID(task.getTargetUuid());

		// The device is optional: without a cached device the speciality stays unset and assembly
		// continues.
		Device device = objectCache.getDeviceByUuid(task.getTargetUuid());
		if (device != null){
			req.setSpeciality(device.getSpecialityClass());
		}

		// The probe is required; without it no SNMP lookup happens and LoadInfoException with
		// LOAD_PROBE_INFO_ERROR is thrown.
		Probe probe = objectCache.getProbeByUuid(task.getProbeUuid());
		if (probe !=null){
			req.setProbeIP(probe.getIp());
			try {
				// Any failure here, including a null agent failing at its first getter, becomes a
				// LoadInfoException naming the device; the cause is logged only at debug level.
				SnmpAgent agent = objectCache.getSnmpAgentByDevice(req.getDeviceUUID());
				req.setSnmpUUID(agent.getUuid());
				req.setSnmpVersion(agent.getVersion());
				req.setSnmpPort(agent.getPort());
				req.setSnmpReadCommunity(agent.getReadCommunity());
				req.setTestOid(agent.getTestOid());
				logger.debug("snmp代理信息:  version["+agent.getVersion()+"],port["+
						agent.getPort()+"],community["+agent.getReadCommunity()+
						"],testoid["+agent.getTestOid()+"]");
			} catch (Exception se) {
				logger.debug(se.getMessage(),se);
				throw new LoadInfoException(
						"装载SNMP代理信息出错！devUUID:"+req.getDeviceUUID());
			}


			req.setPacketCount(task.getPacketCount());
			req.setPacketSize(task.getPacketSize());
			req.setTimeOut(task.getTimeOut());
			req.setFrequency(task.getFrequency());
			req.setFPingType("L");
			req.setTargetUuid(task.getTargetUuid());
			req.setTargetIp(task.getTargetIp());

			return req;
		}else{
			throw (new LoadInfoException(LoadInfoException.LOAD_PROBE_INFO_ERROR, "FPTask 任务["
					+ task.getTaskID()+"] 查找设备信息异常,未查找到UUID为 ["
					+ task.getProbeUuid()+"] 的probe对象."));
		}

	}

	@Override
	public RequestInf getRubbishRequest(TaskInf task) throws LoadInfoException {
		// Discarded FP tasks get no request; callers receive null.
		return null;
	}

}
