/*
 * Declares the remote RP operations that TaskMgrInf lacks, typed to RPTask, including an addTask
 * overload with an extra int force argument.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.taskObject.RPTask;

import java.rmi.RemoteException;

/**
 * The remote calls of the RP task service (rpTaskService).
 */
public interface RPTaskMgrInf extends TaskMgrInf
{
	public RPTask getBlankTask() throws RemoteException;

	public int addTask(RPTask task) throws RemoteException;

	public int addTask(RPTask task, int force) throws RemoteException;

	public int updateTask(String taskID, RPTask task) throws RemoteException;

	public RPTask loadTaskById(String taskId) throws RemoteException;
}
