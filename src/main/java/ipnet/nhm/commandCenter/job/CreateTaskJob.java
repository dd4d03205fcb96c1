/*
 * Creates collection tasks for devices that have none yet, first for RM and then for PM, but only
 * when the device's collector IP is registered in the probe registry under that kind's type. Each
 * pass loads its devices from its own DB manager and writes one task row per device. A new RM task
 * is also pushed at once: its request is loaded, the probe is found by UUID in the object cache,
 * and a collect request with operation "S" is written to the probe's registered session. PM tasks
 * are only written to the DB. All four collaborators come in through setters and must be set
 * before execute runs.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.Constants;
import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.component.ObjectCache;
import ipnet.nhm.commandCenter.component.ProbeRegistry;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.message.CmdMessage;
import ipnet.nhm.commandCenter.message.ErrorMessageTypeException;
import ipnet.nhm.commandCenter.message.MessageType;
import ipnet.nhm.commandCenter.message.RMCollectReqMessage;
import ipnet.nhm.commandCenter.taskObject.RMTask;
import ipnet.nhm.commandCenter.taskRequst.RMRequest;
import ipnet.nhm.db.PMDBMgr;
import ipnet.nhm.db.RMDBMgr;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.session.IoSession;

public class CreateTaskJob {

	private static final Log logger = LogFactory.getLog(CreateTaskJob.class);
	/**
	 * Dereferenced without null checks, so all four fields must be injected before execute is
	 * called.
	 */
	private ProbeRegistry probeRegistry;
	private PMDBMgr pmDBMgr;
	private RMDBMgr rmDBMgr;
	private ObjectCache objectCache;

	public void execute() {
		logger.debug("CreateTaskJob  started....");
		// An exception thrown out of the RM pass also stops the PM pass for this run.
		this.processRmTask();
		this.processPmTask();
	}

	private void processPmTask() {

		// A null list means nothing to create, and the loop is skipped.
		ArrayList<Device> deviceArray = pmDBMgr.loadDeviceWithoutPmCollect();

		if (deviceArray != null) {
			for (Device device : deviceArray) {
				String probeIp = device.getCollectorIp();
				// The registry is keyed by collector IP and a numeric probe type, so the type
				// constant must parse as an int or a NumberFormatException ends the pass.
				if (getProbeRegistry().get(probeIp, Integer
						.parseInt(Constants.PM_PROBE_TYPE)) != null) {
					// create a task
					pmDBMgr.createNewTaskToDB(device);
				} else {
					// No task row is written for a device whose collector is not registered.
					logger.warn("采集机" + probeIp + ", 类型为 ["
							+ Constants.PM_PROBE_TYPE + "]在cc中未注册");
				}
			}
		}
	}

	private void processRmTask() {

		ArrayList<Device> deviceArray = rmDBMgr.loadDeviceWithoutRmCollect();

		if (deviceArray != null) {
			for (Device device : deviceArray) {
				String probeIp = device.getCollectorIp();
				if (getProbeRegistry().get(probeIp, Integer
						.parseInt(Constants.RM_PROBE_TYPE)) != null) {
					// create a task
					RMTask newTask = rmDBMgr.createNewTaskToDB(device);
					// createNewTaskToDB can return null, and only a task that was actually created
					// is sent.
					if(newTask != null) {
						this.sendRMTaskImmediatly(newTask);
					}
				} else {
					logger.warn("采集机" + probeIp + ", 类型为 ["
							+ Constants.RM_PROBE_TYPE + "]在cc中未注册");
				}
			}
		}
	}

	/**
	 * Every failure here ends the send but leaves the task row in place; only a failed request
	 * load is logged, and a missing probe, registration or message type returns silently.
	 */
	private void sendRMTaskImmediatly(RMTask newTask) {

		RMRequest req = null;
		try {
			req = (RMRequest) rmDBMgr.getRequest(newTask);
		} catch (LoadInfoException e) {
			logger.error(e.getMessage());
			return;
		}

		Probe probe = objectCache.getProbeByUuid(newTask.getProbeUuid());
		if (probe == null)
			return;
		// Looked up by the cached probe's IP with type 0, unlike the type constant used in
		// processRmTask.
		RegisteredProbe regProbe = probeRegistry.get(probe.getIp(), 0);
		if (regProbe == null)
			return;
		RMCollectReqMessage msg = null;
		try {
			msg = (RMCollectReqMessage) CmdMessage
					.getInstance(MessageType.RM_COMMON_COLLECT_REQ);
		} catch (ErrorMessageTypeException e) {
			return;
		}
		// 立即发送
		req.setOperation("S");
		msg.addField("task", req);
		// If the probe has no session, the write below throws a NullPointerException, which the
		// catch logs.
		IoSession ss = regProbe.getRegisterSession();
		try {
			if (msg != null) {
				ss.write(msg);
			} else {
				logger.warn("RMCollectReqMessage is " + msg);
			}
		} catch (Exception e) {
			// A failed write is only logged; nothing here retries it.
			logger.error("msg " + msg + "," + e.getMessage());
		}

	}

	/**
	 * @param probeRegistry
	 *            the probeRegistry to set
	 */
	public void setProbeRegistry(ProbeRegistry probeRegistry) {
		this.probeRegistry = probeRegistry;
	}

	/**
	 * @return the probeRegistry
	 */
	public ProbeRegistry getProbeRegistry() {
		return probeRegistry;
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
	 * @param objectCache
	 *            the objectCache to set
	 */
	public void setObjectCache(ObjectCache objectCache) {
		this.objectCache = objectCache;
	}

	/**
	 * @return the objectCache
	 */
	public ObjectCache getObjectCache() {
		return objectCache;
	}
}
