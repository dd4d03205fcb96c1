/*
 * Declares the remote RM operations added to TaskMgrInf, typed to RMTask. They cover loading,
 * adding and updating tasks singly or in batches, reading a device's default RM datasets and its
 * AccessInfo, and sending tasks immediately.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.common.AccessInfo;
import ipnet.nhm.commandCenter.common.RMDataset;
import ipnet.nhm.commandCenter.taskObject.RMTask;

import java.rmi.RemoteException;
import java.util.ArrayList;

/**
 * The remote calls of the RM task service (rmTaskService).
 */
public interface RMTaskMgrInf extends TaskMgrInf
{
	public RMTask loadTaskById(String taskID) throws RemoteException;

	public int addTask(RMTask task) throws RemoteException;

	public int updateTask(RMTask task) throws RemoteException;

	public ArrayList<RMDataset> loadDefaultDatasetListByDeviceId(String deviceId) throws RemoteException;

	public String[] addTaskForSimilarDevice(RMTask task, boolean immediate) throws RemoteException;

	public String[] addBatchTask(ArrayList<RMTask> taskList, boolean immediate) throws RemoteException;

	/**
	 * AccessInfo is Serializable, which lets it be returned across the RMI boundary.
	 */
	public AccessInfo loadDeviceAccessInfo(String deviceUuid) throws RemoteException;

	public int sendBatchTaskImmediately(ArrayList<RMTask> tasks) throws RemoteException;

	public int sendTaskImmediately(RMTask task) throws RemoteException;
}
