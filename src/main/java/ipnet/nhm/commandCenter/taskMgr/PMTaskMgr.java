/*
 * Manages PM tasks on top of TaskMgr, with database lookups through the inherited manager cast to
 * PMDBMgr. compareTask treats two tasks as the same only when both their scalar settings and their
 * instance sets match. getLinkTask and getLinkTasks take, per device, the first task whose dataset
 * is 100001 or 100002, and keep it only when its status is 0, 11, 21 or 31.
 * addTaskForSimilarDevice has the database manager derive a task list from one template and then
 * hands that list to the base addTasks.
 */
package ipnet.nhm.commandCenter.taskMgr;

import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.taskObject.PMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskObject.TaskInstance;
import ipnet.nhm.db.PMDBMgr;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PMTaskMgr extends TaskMgr implements PMTaskMgrInf {
	private static final Log logger = LogFactory.getLog(PMTaskMgr.class);

	public static int MAX_UUID_COUNT = 50;

	private static final long serialVersionUID = 1234567890L;


	public PMTaskMgr(int port) throws RemoteException {
		super(port);
	}

	/**
	 * 比较两个PM任务的参数及实例是否相同
	 */
	@Override
	protected boolean compareTask(TaskInf ta, TaskInf tb)
	{
		PMTask a = (PMTask) ta;
		PMTask b = (PMTask) tb;
		
		if(a==null||b==null) return false;

		// Scalar fields must match first; a null task on either side has already given false.
		if (strEquals(a.getTaskID(),b.getTaskID())
				&&a.getDatasetID() == b.getDatasetID()
				&& strEquals(a.getDeviceUUID(),b.getDeviceUUID())
				&& a.getFrequency() == b.getFrequency()
				&& a.getRetryTimes() == b.getRetryTimes()
				&&a.getTimeOut()== b.getTimeOut()){
			
			// Both maps null counts as equal and one null does not. Otherwise the sizes must
			// agree, and each instance of a needs an entry in b under its uuid with equal instance
			// and uuid strings. For example, {u1:x} against {u1:x} is equal, but against {u2:x} it
			// is not.
			if(a.getInstanceMap()!=null){
				if(b.getInstanceMap()==null||a.getInstanceMap().size()!=b.getInstanceMap().size())
					return false;
				Iterator<TaskInstance> ita = a.getInstanceMap().values().iterator();
				while(ita.hasNext()){
					TaskInstance tia= ita.next();
					if(!b.getInstanceMap().containsKey(tia.getUuid()))
						return false;
					TaskInstance tib= b.getInstanceMap().get(tia.getUuid());
					if(strEquals(tia.getInstance(),tib.getInstance())
							&& strEquals(tia.getUuid(),tib.getUuid())) 
						continue;
					return false;
				}
				return true;
			}
			else if(b.getInstanceMap()==null){
				return true;
			}
		}
		return false;
	}

	public PMTask getBlankTask() throws RemoteException {
		return new PMTask(taskIdGenerator.getUuidInString()); 
	}

	public PMTask getLinkTask(String deviceUuid) throws RemoteException {
		// Only the first task with a 100001 or 100002 dataset is examined. If its status is not 0,
		// 11, 21 or 31, the result is null even when a later task would qualify.
		List lst= loadTasksByDevice(deviceUuid);
		if(lst!=null){
			Iterator it = lst.iterator();
			while(it.hasNext())
			{
				PMTask pt=(PMTask)it.next();
				// 链路状态数据集
				if(pt.getDatasetID()==100002
						||pt .getDatasetID()==100001)
				{
					if(pt.getStatus()==0
						||pt.getStatus()==11
						||pt.getStatus()==21
						||pt.getStatus()==31){
						return pt;
					}
					return null;
				}
			}
		}
		return null;
	}

	public HashMap<String, PMTask> getLinkTasks(ArrayList<String> deviceUuidList) throws RemoteException {
		
		HashMap<String, ArrayList<PMTask>> tasks= loadTasksByDevices(deviceUuidList);
		HashMap<String, PMTask> resultMap=new HashMap<String, PMTask>();
		// Pre-filling with null means every requested uuid appears in the result, holding null
		// when no task qualifies. A device returned by the load but not in the request list is
		// added as well.
		for(String uuid : deviceUuidList)
		{
			resultMap.put(uuid, null);
		}
		Iterator<String> it = tasks.keySet().iterator();
		while(it.hasNext())
		{
			String deviceUuid = it.next();
			ArrayList<PMTask> taskList= tasks.get(deviceUuid);
			if(taskList!=null)
			{
				Iterator<PMTask> it1 = taskList.iterator();
				while(it1.hasNext())
				{
					PMTask task=it1.next();
					// 链路状态数据集
					if(task.getDatasetID()==100002
							||task .getDatasetID()==100001)
					{
						if(task.getStatus()==0
							||task.getStatus()==11
							||task.getStatus()==21
							||task.getStatus()==31){
							resultMap.put(deviceUuid, task);
						}
						// The loop stops at the first link-dataset task for each device, whether
						// or not its status qualified.
						break;
					}
				}
			}
		}
		return resultMap;
	}
	
	/**
	 * Codes -2, -1, 0 and 1 count as non-errors; every other value counts as an error.
	 */
	private boolean judgeError(int ret) {

		switch (ret) {
			case -2:
			case -1:
			case 0:
			case 1:
				return false;
			default:
				return true;
		}
	}
	
	@Override
	protected String getErrorInfo(TaskInf taski){
		
		PMTask task = (PMTask)taski;
		// Produces id|device uuid|dataset id, for example "t1|dev9|100001".
		return task.getTaskID()+"|"+task.getDeviceUUID()+"|"+task.getDatasetID();
		
	}

	public int addTask(PMTask task) throws RemoteException {
		
		return super.addTask(task);

	}

	/**
	 * taskID is not passed on; the base update receives only the task object.
	 */
	public int updateTask(String taskID, PMTask task) throws RemoteException {

		return super.updateTask(task);

	}

    @Override
    public PMTask loadTaskById(String taskID)throws RemoteException{
		return (PMTask)getDbMgr().loadTaskById(taskID);
	}

	@Override
	public ArrayList<TaskInf> loadTasksByProbe(String probeID) {
		return  (ArrayList<TaskInf>)getDbMgr().loadTasksByProbe(probeID);
	}
	
	public HashMap<String, ArrayList<PMTask> > loadTasksByDevices(ArrayList<String> deviceUuids) throws RemoteException
	{
		return ((PMDBMgr)getDbMgr()).loadTasksByDevices(deviceUuids);
	}
	
    public ArrayList loadTasksByDevice(String deviceUuid) throws RemoteException
    {
    	return ((PMDBMgr)getDbMgr()).loadTasksByDevice(deviceUuid);
    }

    public ArrayList<PMDataset> loadDatasetListByDeviceId(String deviceId) throws RemoteException
    {
    	return ((PMDBMgr)getDbMgr()).loadDatasetListByDeviceId(deviceId);
    }
    
    public ArrayList<TaskInstance> loadInstanceInfo(String deviceId, int datasetId) throws RemoteException
    {
    	return ((PMDBMgr)getDbMgr()).loadInstanceInfo(deviceId, datasetId);
    }
   
	public String[] addTaskForSimilarDevice(PMTask task, String probeId,
			boolean newTaskOnly) throws RemoteException {
	
		// The database manager builds the list from the template, the probe id and the newTaskOnly
		// flag; the returned array comes from the base addTasks.
		ArrayList<PMTask> taskList = ((PMDBMgr) getDbMgr()).buildTaskForSimilarDevice(task, probeId, newTaskOnly);
		
		return super.addTasks(taskList);
	}
	
}
