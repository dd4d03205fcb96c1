/*
 * Declares the remote PM operations added to the common TaskMgrInf set, typed to PMTask. They
 * create and update tasks, load them singly or grouped by device, and look up the datasets and
 * instances a device offers. Each method is called through RMI and so declares RemoteException.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.taskObject.PMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInstance;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The remote calls of the PM task service (pmTaskService).
 */
public interface PMTaskMgrInf extends TaskMgrInf
{
	public PMTask getBlankTask() throws RemoteException;

	public PMTask getLinkTask(String deviceUuid) throws RemoteException;

	public HashMap<String, PMTask> getLinkTasks(ArrayList<String> deviceUuidList) throws RemoteException;

	public int addTask(PMTask task) throws RemoteException;

	/**
	 * Unlike TaskMgrInf.updateTask, this takes the task id as a separate argument from the task
	 * object.
	 */
	public int updateTask(String taskID, PMTask task) throws RemoteException;

	public PMTask loadTaskById(String taskID) throws RemoteException;

	public HashMap<String, ArrayList<PMTask>> loadTasksByDevices(ArrayList<String> deviceUuids) throws RemoteException;

	/**
	 * Returns a raw ArrayList, so callers must cast its elements.
	 */
	public ArrayList loadTasksByDevice(String deviceUuid) throws RemoteException;

	public ArrayList<PMDataset> loadDatasetListByDeviceId(String deviceId) throws RemoteException;

	public ArrayList<TaskInstance> loadInstanceInfo(String deviceId, int datasetId) throws RemoteException;

	public String[] addTaskForSimilarDevice(PMTask task, String probeId, boolean newTaskOnly) throws RemoteException;
}
