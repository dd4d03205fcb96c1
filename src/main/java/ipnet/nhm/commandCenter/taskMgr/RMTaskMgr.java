/*
 * Manages RM tasks on top of TaskMgr, with database access through the inherited manager cast to
 * RMDBMgr. Tasks can also be pushed straight to a probe. sendTaskAtOnce builds a request from the
 * task, looks up the registered probe and sends with operation "I", turning each failure into a
 * negative code. The batch and similar-device methods send first when immediate is set, then add
 * the same list through the base addTasks.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.common.AccessInfo;
import ipnet.nhm.commandCenter.common.RMDataset;
import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.taskObject.RMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.RMRequest;
import ipnet.nhm.db.RMDBMgr;

import java.rmi.RemoteException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RMTaskMgr extends TaskMgr implements RMTaskMgrInf {

	private static final long serialVersionUID = -5460436961772283812L;
	
	private static final Log logger = LogFactory.getLog(RMTaskMgr.class);
	
	public RMTaskMgr(int port) throws RemoteException {
		super(port);
	
	}
	
	@Override
	protected boolean compareTask(TaskInf a,TaskInf b)
	{
		// Always returns false, so no two RM tasks are ever reported as the same here.
		return false;
	}
	
	@Override
	public RMTask loadTaskById(String taskID)throws RemoteException{
		return (RMTask)getDbMgr().loadTaskById(taskID);
	}

	@Override
	protected String getErrorInfo(TaskInf taski){
		RMTask task = (RMTask)taski;
		// The dataset list is appended through its string conversion.
		return task.getTaskID()+"|"+task.getDeviceUUID()+"|"+task.getDatasetList();
	}
	
	@Override
	public ArrayList<TaskInf> loadTasksByProbe(String probeID) {
		return  (ArrayList<TaskInf>)getDbMgr().loadTasksByProbe(probeID);
	}
	
	public int addTask(RMTask task) throws RemoteException{
		
		return super.addTask(task);
	}
	
	public int updateTask(RMTask task) throws RemoteException {
		return super.updateTask(task);

	}
	
    public ArrayList<RMDataset>  loadDefaultDatasetListByDeviceId(String deviceId) throws RemoteException
    {
    	return ((RMDBMgr)getDbMgr()).loadSupportDatasetListByDeviceId(deviceId);
    }

    public String[] addTaskForSimilarDevice(RMTask task, boolean immediate) throws RemoteException
    {
		ArrayList<RMTask> taskList = ((RMDBMgr) getDbMgr()).buildTaskForSimilarDevice(task);
		// Sending happens before the tasks are added, and both use the list the database manager
		// built.
		if(immediate){
			sendBatchTaskImmediately(taskList);
		}
		return super.addTasks(taskList);
    }

	/**
	 * The list is first passed to the database manager's buildImmdiateTask, before any sending or
	 * adding.
	 */
	public  String[] addBatchTask(ArrayList<RMTask> taskList,
			boolean immediate) throws RemoteException {
		((RMDBMgr) getDbMgr()).buildImmdiateTask(taskList);
		if(immediate){
			sendBatchTaskImmediately(taskList);
		}
		return super.addTasks(taskList);
	}
	
	public AccessInfo loadDeviceAccessInfo(String deviceUuid) throws RemoteException
	{
		return ((RMDBMgr)getDbMgr()).loadDeviceAccessInfo(deviceUuid);
	}
	
    private int sendTaskAtOnce(TaskInf task){
    	RMRequest req = null;
		// A LoadInfoException gives -53, -51 or -52 according to its error code, or -54 for any
		// other code; nothing is sent in that case.
		try {
			//生成一个请求对象 
			 req= (RMRequest)dbMgr.getRequest(task);
		} catch (LoadInfoException e1) {
			logger.error( e1.getMessage(),e1);
			logger.error("bulid RMTask id ["+task.getTaskID()+"] OP[I] failure ");
			
			switch(e1.getErrorCode()){
				case LoadInfoException.LOAD_SNMP_INFO_ERROR:
					return -53;
				case LoadInfoException.LOAD_DEVICE_INFO_ERROR:
					return -51;
				case LoadInfoException.LOAD_PROBE_INFO_ERROR:
					return -52;
				default:
					return -54;
			}
		}
	
		req.setOperation("I");
		RegisteredProbe probe = taskSender.getRegistedProbe(req);
		// With no registered probe for the request the method returns -2 without sending;
		// otherwise it returns 0 once sendRequest has been called.
		if (probe==null) {
			logger.debug("Probe ["+ req.getProbeIP()+ "] type[" + req.getProbeType() +  "]  is not found in Probe Registry.");
			return -2;
		} else {
			taskSender.sendRequest(task,req,probe,"I");
		}
		return 0;    	
    }
    /**
     * 立即向探针发送一批任务
     * 
     * @param tasks
     */
    public int sendBatchTaskImmediately(ArrayList<RMTask> tasks) throws RemoteException{
    	
		for(RMTask task:tasks)
    	{
			// Null entries are skipped and each task's return code is discarded, so the batch
			// result is always 0.
			if(task!=null)
				sendTaskAtOnce(task);
    	}
    	return 0;
    }

	public int sendTaskImmediately(RMTask task) throws RemoteException {
		return sendTaskAtOnce(task);
	}
}
