/*
 * Declares the RMI operations shared by every task service: adding, updating and deleting tasks
 * one at a time or in batches, plus sendPausedTasks. Single-task calls return an int and batch
 * calls return a String array.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.taskObject.TaskInf;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The remote calls that every task service offers; TaskMgr implements them.
 */
public interface TaskMgrInf extends Remote
{
	public int addTask(TaskInf task) throws RemoteException;

	public int addTask(TaskInf task, int force) throws RemoteException;

	public String[] addTasks(ArrayList tts) throws RemoteException;

	public String[] addTasks(ArrayList taskList, int force) throws RemoteException;

	public int updateTask(TaskInf task) throws RemoteException;

	public String[] updateTasks(ArrayList tts) throws RemoteException;

	public int deleteTask(String taskID) throws RemoteException;

	public int deleteRubbishTask(String taskID) throws RemoteException;

	public String[] deleteTasks(HashSet taskIDs) throws RemoteException;

	public void sendPausedTasks() throws RemoteException;
}
