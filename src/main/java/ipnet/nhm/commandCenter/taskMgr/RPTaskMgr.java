/*
 * Manages RP tasks on top of TaskMgr. It supplies the RP equality test, the error text and blank
 * tasks with generated ids, plus typed wrappers around the base add, update and load methods.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.component.ProbeRegistry;
import ipnet.nhm.commandCenter.taskObject.RPTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RPTaskMgr extends TaskMgr implements RPTaskMgrInf {
	private static final Log logger = LogFactory.getLog(RPTaskMgr.class);
	protected ProbeRegistry probeRegistry;
	private static final long serialVersionUID = 1234567890L;
	public RPTaskMgr(int port) throws RemoteException {
		super(port);
	}

	public RPTask getBlankTask() throws RemoteException {
		return new RPTask(taskIdGenerator.getUuidInString());
	}

	@Override
	protected boolean compareTask(TaskInf ta,TaskInf tb)
	{
		RPTask a = (RPTask) ta;
		RPTask b = (RPTask) tb;
		
		// A null on either side gives false. Otherwise the tasks must match on id, device uuid,
		// target uuid, target IP, packet size and count, frequency, timeout and ping timeout.
		if(a==null||b==null) return false;

		if (strEquals(a.getTaskID(),b.getTaskID())
				&& a.getPacketSize() == b.getPacketSize()
				&& strEquals(a.getDeviceUUID(),b.getDeviceUUID())
				&& a.getFrequency() == b.getFrequency()
				&& a.getPacketCount() == b.getPacketCount()
				&&a.getTimeOut()== b.getTimeOut()
				&&a.getPingTimeOut()== b.getPingTimeOut()
				&&strEquals(a.getTargetUUID(),b.getTargetUUID())
				&&strEquals(a.getTargetIP(),b.getTargetIP())){
			return true;
		}

		return false;
		
	}
	
	@Override
	protected String getErrorInfo(TaskInf taski){
		
		RPTask task = (RPTask)taski;
		// Produces id|device uuid, for example "t1|dev9".
		return task.getTaskID()+"|"+task.getDeviceUUID();
		
	}
	
	public int addTask(RPTask task) throws RemoteException{
		
		return super.addTask(task);
		

	}
	
	public int addTask(RPTask task, int force) throws RemoteException {
	
		// The force value is passed unchanged to the base addTask.
		return super.addTask(task,force);
	}


	public int updateTask(String taskID, RPTask task) throws RemoteException {

		// taskID is not passed on; the base update receives only the task.
		return super.updateTask(task);

	}

    @Override
    public RPTask loadTaskById(String taskId) throws RemoteException
    {
        // Loads through the base method rather than calling the database manager directly, then
        // casts the result to RPTask.
        return (RPTask) super.loadTaskById(taskId);
    }

	@Override
	public ArrayList<TaskInf> loadTasksByProbe(String probeID) {
		return  (ArrayList<TaskInf>)getDbMgr().loadTasksByProbe(probeID);
	}
}
