package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.taskObject.FPTask;

import java.rmi.RemoteException;

/**
 * The remote calls of the FP task service (fpTaskService).
 */
public interface FPTaskMgrInf extends TaskMgrInf
{
	public int addTask(FPTask task) throws RemoteException;

	public FPTask getBlankTask() throws RemoteException;

	public FPTask loadTaskById(String taskID) throws RemoteException;
}
