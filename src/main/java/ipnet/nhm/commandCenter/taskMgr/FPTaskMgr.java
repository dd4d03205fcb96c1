/*
 * Manages FP tasks on top of TaskMgr. It supplies the FP equality test, the error text and a blank
 * task, and it adds typed wrappers that pass adding to the base class and loading to the inherited
 * database manager.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.taskObject.FPTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FPTaskMgr extends TaskMgr implements FPTaskMgrInf{

	private static final long serialVersionUID = -6094195767257627895L;
	@SuppressWarnings("unused")
	private static final Log logger = LogFactory.getLog(FPTaskMgr.class);
	
	public FPTaskMgr(int port) throws  RemoteException {
		super(port);
	}
	
	@Override
	protected boolean compareTask(TaskInf ta,TaskInf tb)
	{
		FPTask a = (FPTask) ta;
		FPTask b = (FPTask) tb;
		// A null on either side gives false. Otherwise the tasks are equal when they share id,
		// target uuid, target IP, parameter id, packet size and count, frequency and timeout, with
		// strings compared through strEquals.
		if(a==null||b==null) return false;
		
		if (strEquals(a.getTaskID(),b.getTaskID())
				&& a.getPacketSize() == b.getPacketSize()
				&& strEquals(a.getTargetUuid(),b.getTargetUuid())
				&& strEquals(a.getTargetIp(),b.getTargetIp())
				&& a.getFrequency() == b.getFrequency()
				&& a.getPacketCount() == b.getPacketCount()
				&& a.getPacketSize() == b.getPacketSize()
				&&a.getTimeOut()== b.getTimeOut()
				&&strEquals(a.getTargetIp(),b.getTargetIp())
				&&strEquals(a.getParamId(),b.getParamId())
				){
			return true;
		}

		return false;
		
	}

	@Override
	protected String getErrorInfo(TaskInf task){
		// Error text here is just the task id.
		return task.getTaskID();
	}

	public int addTask(FPTask task) throws RemoteException{
		return super.addTask(task);
	}

	public FPTask getBlankTask() throws RemoteException {
		// Built with the no-argument constructor, so no task id is assigned here.
		return new FPTask();
	}

	@Override
	public ArrayList<TaskInf> loadTasksByProbe(String probeID) {
		// The unchecked cast relies on the database manager returning an ArrayList.
		return  (ArrayList<TaskInf>)getDbMgr().loadTasksByProbe(probeID);
	}

    @Override
    public FPTask loadTaskById(String taskID)throws RemoteException{
		return (FPTask)getDbMgr().loadTaskById(taskID);
	}

}
