/*
 * Publishes four task managers over Java RMI and keeps them published until told to stop. The
 * exporter is its own thread, and the setters must be called before start(), because run() reads
 * the fields when it binds. run() creates a registry on the port, rebinds each manager under a
 * fixed service name, and blocks on waitObject until shutdown() sets the flag. It then unexports
 * the registry and the managers. Any failure along the way ends the whole JVM.
 */
package ipnet.nhm.commandCenter.component;

import ipnet.nhm.commandCenter.taskMgr.FPTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.PMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RPTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.TaskMgr;

import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RmiServiceExporter extends Thread {

	private static Log logger = LogFactory.getLog(RmiServiceExporter.class);

	private String rmiServiceAddr;
	private int rmiServicePort;

	private PMTaskMgr pmTaskMgr;
	private FPTaskMgr fpTaskMgr;
	private RPTaskMgr rpTaskMgr;
	private RMTaskMgr rmTaskMgr;
	
	/**
	 * Monitor that guards the shutdown flag: run() waits on it and shutdown() notifies it, both
	 * while holding it.
	 */
	private Object waitObject = new Object();
	private boolean shutdown = false;

	@Override
	public void run() {
		try {
			// 创建并导出远程对象，到指定端口
			Registry registry = LocateRegistry.createRegistry(rmiServicePort);
			Naming.rebind("rmi://" + rmiServiceAddr + ":" + rmiServicePort
					+ "/pmTaskService", getPmTaskMgr());
			Naming.rebind("rmi://" + rmiServiceAddr + ":" + rmiServicePort
					+ "/rmTaskService", getRmTaskMgr());
			Naming.rebind("rmi://" + rmiServiceAddr + ":" + rmiServicePort
					+ "/rpTaskService", getRpTaskMgr());
			Naming.rebind("rmi://" + rmiServiceAddr + ":" + rmiServicePort
					+ "/fpTaskService", getFpTaskMgr());
			
			logger
					.info("Server bind in registry: URL=" + rmiServiceAddr
							+ ",Port=" + rmiServicePort
							+ ",Service='pmTaskService|rmTaskService|rpTaskService|fpTaskService'......");
			logger.info("采集请求远程服务启动完毕......");
			// Parks the thread after binding so run() does not return until shutdown() is called,
			// then releases the registry and the four services.
			synchronized (waitObject) {
				while (!shutdown) waitObject.wait();
			}
			// Passing true forces the unexport even while remote calls are still running, which
			// releases the registry's port and each manager.
			UnicastRemoteObject.unexportObject(registry, true);
			for (TaskMgr mgr : new TaskMgr[] { pmTaskMgr, rmTaskMgr, rpTaskMgr, fpTaskMgr }) {
				UnicastRemoteObject.unexportObject(mgr, true);
			}
		} catch (Exception ex) {
			logger.error(ex.getLocalizedMessage());
			ex.printStackTrace();
			// A port that is already taken, a failed bind or an interrupted wait all end up here
			// and stop the process with exit status -1.
			System.exit(-1);
		}
	}
	
	/**
	 * Wakes the thread parked in run(), which then returns, also when called before run() parks.
	 */
	public void shutdown(){
		synchronized (waitObject) {
			shutdown = true;
			waitObject.notify();
		}
	}

	public void setRmiServiceAddr(String rmiServiceAddr) {
		this.rmiServiceAddr = rmiServiceAddr;
	}

	public String getRmiServiceAddr() {
		return rmiServiceAddr;
	}

	public void setRmiServicePort(int rmiServicePort) {
		this.rmiServicePort = rmiServicePort;
	}

	public int getRmiServicePort() {
		return rmiServicePort;
	}

	public void setPmTaskMgr(PMTaskMgr pmTaskMgr) {
		this.pmTaskMgr = pmTaskMgr;
	}

	public PMTaskMgr getPmTaskMgr() {
		return pmTaskMgr;
	}

	public void setFpTaskMgr(FPTaskMgr fpTaskMgr) {
		this.fpTaskMgr = fpTaskMgr;
	}

	public FPTaskMgr getFpTaskMgr() {
		return fpTaskMgr;
	}

	public void setRpTaskMgr(RPTaskMgr rpTaskMgr) {
		this.rpTaskMgr = rpTaskMgr;
	}

	public RPTaskMgr getRpTaskMgr() {
		return rpTaskMgr;
	}

	public void setRmTaskMgr(RMTaskMgr rmTaskMgr) {
		this.rmTaskMgr = rmTaskMgr;
	}

	public RMTaskMgr getRmTaskMgr() {
		return rmTaskMgr;
	}

}
