/*
 * Builds performance-collection requests and tasks on top of DBMgr. getRequest turns a PMTask into
 * a full PMRequest by looking up the task's device, its type-1 probe and its SNMP agent in
 * objectCache, while getRubbishRequest needs only the probe. Other methods create PMTask rows,
 * either in batches for devices similar to a template task or per dataset from a device template.
 * Most database methods borrow a connection, bind it to the shared DAO before querying, and free
 * it in finally. Failures are logged and turned into null, false or a partial list. The task DAO
 * is cast to IPmTaskSpecialDao for the PM-specific queries, so it must implement that interface.
 */
package ipnet.nhm.db;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.DeviceTemplate;
import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.SnmpAgent;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.taskObject.PMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskObject.TaskInstance;
import ipnet.nhm.commandCenter.taskRequst.PMRequest;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;
import ipnet.nhm.dao.INetInterfaceDAO;
import ipnet.nhm.dao.IPmTaskSpecialDao;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PMDBMgr extends DBMgr {
	
	private static final Log logger = LogFactory.getLog(PMDBMgr.class);

	/**
	 * Frequency given to every task made by createOneTask; settable through
	 * setDefaultPmTaskInterval.
	 */
	private int defaultPmTaskInterval = 300;
	
	/**
	 * Timeout given to every task made by createOneTask.
	 */
	private int defaultPmTaskTimeOut = 1000;
	
	public int getDefaultPmTaskTimeOut() {
		return defaultPmTaskTimeOut;
	}

	public void setDefaultPmTaskTimeOut(int defaultPmTaskTimeOut) {
		this.defaultPmTaskTimeOut = defaultPmTaskTimeOut;
	}

	/**
	 * Bound to the borrowed connection in createOneTask; supplied through setInterfaceDao.
	 */
	private INetInterfaceDAO interfaceDao;
	
	@Override
	public RequestInf getRequest(TaskInf task) throws LoadInfoException {
		// The cast means any TaskInf that is not a PMTask fails here with ClassCastException.
		return assemblePMRequest((PMTask) task);
	}

	/**
	 * Returns null both when no connection is available and when the query throws, so null does
	 * not distinguish the two cases.
	 */
	public ArrayList<Device> loadDeviceWithoutPmCollect() {
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn != null) {
				getDeviceDao().setConnection(conn);
				return getDeviceDao().loadDeviceWithoutPmCollect();
			}
			return null;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			freeConnection(conn);
		}
	}
	
	/**
	 * The lookups run in order, and the first missing piece decides the error: no cached device
	 * gives LOAD_DEVICE_INFO_ERROR, no type-1 probe gives LOAD_PROBE_INFO_ERROR, and no SNMP agent
	 * gives LOAD_SNMP_INFO_ERROR. A request is returned only when all three are found.
	 */
	private PMRequest assemblePMRequest(PMTask task) throws LoadInfoException {
		PMRequest req = new PMRequest();
		req.setTaskID(task.getTaskID());
		req.setDeviceUUID(task.getDeviceUUID());
		Device device = objectCache.getDeviceByUuid(req.getDeviceUUID());
		if (device != null) {
			req.setDeviceSeries(device.getDeviceSeries());
			req.setDeviceIP(device.getIpAddress());
			// Only probes of type 1 are looked up, and the same type is written into the request
			// below.
			Probe probe = objectCache.getProbeByDevAndType(req.getDeviceUUID(),
					1);
			if (probe != null) {
				req.setProbeIP(probe.getIp());
				req.setProbeType(1);
				req.setDatasetID(task.getDatasetID());
				SnmpAgent agent = objectCache.getSnmpAgentByDevice(req
						.getDeviceUUID());
				if (agent != null) {
					req.setSnmpUUID(agent.getUuid());
					req.setSnmpVersion(agent.getVersion());
					req.setSnmpPort(agent.getPort());
					req.setSnmpReadCommunity(agent.getReadCommunity());
					req.setTimeOut(task.getTimeOut());
					req.setFrequency(task.getFrequency());
					req.setRetryTimes(task.getRetryTimes());
					req.setInstanceMap(task.getInstanceMap());
					return req;
				}
				throw new LoadInfoException(
						LoadInfoException.LOAD_SNMP_INFO_ERROR,
						"PMTask任务号[" + task.getTaskID()
								+ "] 查找设备包含的 SNMP代理信息异常，该任务相关设备UUID为 ["
								+ req.getDeviceUUID() + "]");
			}
			throw new LoadInfoException(
					LoadInfoException.LOAD_PROBE_INFO_ERROR,
					"PMTask任务["
							+ task.getTaskID()
							+ "] 查找所属采集机信息异常，该任务相关设备UUID为 ["
							+ req.getDeviceUUID() + "]");
		}
		throw new LoadInfoException(
				LoadInfoException.LOAD_DEVICE_INFO_ERROR, "PMTask任务["
						+ task.getTaskID() + "] 未查找到设备UUID为 ["
						+ req.getDeviceUUID() + "]的设备对象信息");
	}
	
	/**
	 * Unlike assemblePMRequest, this does not look up the device or its SNMP agent. The request
	 * can be built while the device is absent from the cache, and it carries only task, device,
	 * probe and dataset IDs and the task's instances.
	 */
	private PMRequest rubbishPMRequest(PMTask task) throws LoadInfoException {
		PMRequest req = new PMRequest();
		req.setTaskID(task.getTaskID());
		req.setDeviceUUID(task.getDeviceUUID());
		// The probe lookup is the only check here; a device without a cached type-1 probe raises
		// LOAD_PROBE_INFO_ERROR.
		Probe probe = objectCache.getProbeByDevAndType(req.getDeviceUUID(),
				1);
		if (probe != null) {
			req.setProbeIP(probe.getIp());
			req.setProbeType(1);
			req.setDatasetID(task.getDatasetID());
			req.setInstanceMap(task.getInstanceMap());
			return req;
		}
		throw new LoadInfoException(
				LoadInfoException.LOAD_PROBE_INFO_ERROR,
				"PMTask任务["
						+ task.getTaskID()
						+ "] 查找所属采集机信息异常，该任务相关设备UUID为 ["
						+ req.getDeviceUUID() + "]");
	}
	
	/**
	 * When newTaskOnly is true, new tasks with fresh IDs are made for similar devices that lack a
	 * task for the dataset. Otherwise the dataset's existing tasks are rebuilt with their IDs. A
	 * null probeId disables probe filtering in both paths.
	 */
	public ArrayList<PMTask> buildTaskForSimilarDevice(PMTask task,String probeId, boolean newTaskOnly){
		
		if(newTaskOnly){
			return this.buildBatchNewTasks(task, probeId);
		}else{
			return this.buildBatchExistTasks(task, probeId);
		}
	
	}
	
	
	/**
	 * Each rebuilt task keeps the old task's ID, device and probe but takes dataset, modify time,
	 * retries, frequency and timeout from the template task. If an exception occurs, the tasks
	 * built so far are returned; the result is never null.
	 */
	private ArrayList<PMTask> buildBatchExistTasks(PMTask task,String probeId){
		ArrayList<PMTask> taskList = new ArrayList<PMTask>();
		Connection conn = null;
		HashSet<String> filterDevicesSet = null;
		
		try {
			conn = this.getConnection();
			if (conn != null) {
				this.getTaskDao().setConnection(conn);
				ArrayList<TaskInf> oldTasks = ((IPmTaskSpecialDao)this.getTaskDao()).loadTasksByDatasetId(task.getDatasetID());
				
				// An old task is kept when probeId is null or equals its probe UUID; the cast
				// assumes the DAO returns PMTask objects.
				for (TaskInf oldTask : oldTasks) {
					if ((probeId == null) || (probeId.equals(((PMTask) oldTask).getProbeUuid()))) {
						//create new task
						 PMTask newTask = new PMTask();
						 newTask.setTaskID(oldTask.getTaskID());
						 newTask.setDatasetID(task.getDatasetID());
						 newTask.setDeviceUUID(((PMTask)oldTask).getDeviceUUID());
						 newTask.setEnabled(true);
						 newTask.setModifyTime(task.getModifyTime());
						 newTask.setRetryTimes(task.getRetryTimes());
						 newTask.setFrequency(task.getFrequency());
						 newTask.setTimeOut(task.getTimeOut());
						 newTask.setProbeUuid(((PMTask)oldTask).getProbeUuid());
						
						taskList.add(newTask);
					}
				}
				
				this.logger.debug("build total " + taskList.size() + " old tasks with dataset id =  " + task.getDatasetID());
				
				if(filterDevicesSet != null){
					filterDevicesSet.clear();
					filterDevicesSet = null;
				}
				
			}
		} catch (Exception oe) {
			logger.error(oe.getMessage(), oe);
		} finally {
			this.freeConnection(conn);
		}
		return taskList;
	}
	
	
	/**
	 * Example: similar devices A, B and C, where B already has a task for the dataset and probeId
	 * is "p1". If A's collector is "p1" and C's is "p2", only A gets a new task. A device with a
	 * null collector ID passes the probe filter and gets a null probe UUID.
	 */
	private ArrayList<PMTask> buildBatchNewTasks(PMTask task, String probeId){
		ArrayList<PMTask> taskList = new ArrayList<PMTask>();
		Connection conn = null;
		HashSet<String> filterDevicesSet = null;
		
		try {
			conn = this.getConnection();
			if (conn != null) {
				// Both DAOs are bound to the same borrowed connection before their queries.
				this.deviceDao.setConnection(conn);
				ArrayList<Device> deviceList = this.deviceDao.getSimilarDevices(task.getDeviceUUID());
				
				this.getTaskDao().setConnection(conn);
				ArrayList<TaskInf> existsTasks = ((IPmTaskSpecialDao)this.getTaskDao()).loadTasksByDatasetId(task.getDatasetID());
				
				filterDevicesSet = new HashSet<String>();
				
				// Collects the UUID of each device that already has a task for this dataset, so
				// the loop below skips those devices.
				for (TaskInf etask : existsTasks) {
					filterDevicesSet.add(((PMTask) etask).getDeviceUUID());
				}	
			
				// The DAO's list is emptied once its device UUIDs are copied into the set.
				existsTasks.clear();
				
				this.logger.debug("Filter applied : " + filterDevicesSet.size()
						+ " devices already have task with dataset id =  " + task.getDatasetID());
				
				for (Device device : deviceList) {
				
					// A device is skipped only when both probeId and its collector ID are non-null
					// and they differ.
					if (probeId != null) {
						if (device.getCollectorId() != null) {
							if (!device.getCollectorId().equals(probeId)) {
								continue;
							}
						}
					}
				
					if (filterDevicesSet.contains(device.getUuid())) {
						continue;
					}
			
					
					//create new task
					 PMTask newTask = new PMTask();
					 // New tasks get generated IDs, unlike buildBatchExistTasks, which reuses the
					 // old IDs.
					 newTask.setTaskID(this.getTaskIdGenerator().getUuidInString());
					 newTask.setDatasetID(task.getDatasetID());
					 newTask.setDeviceUUID(device.getUuid());
					 newTask.setEnabled(true);
					 newTask.setModifyTime(task.getModifyTime());
					 newTask.setRetryTimes(task.getRetryTimes());
					 newTask.setFrequency(task.getFrequency());
					 newTask.setTimeOut(task.getTimeOut());
					 newTask.setProbeUuid(device.getCollectorId());
					
					taskList.add(newTask);
				}
				
				this.logger.debug("build total " + taskList.size() + " tasks with dataset id =  " + task.getDatasetID());
				
				if(filterDevicesSet != null){
					filterDevicesSet.clear();
					filterDevicesSet = null;
				}
			}
		} catch (Exception oe) {
			logger.error(oe.getMessage(), oe);
		} finally {
			this.freeConnection(conn);
		}
		return taskList;
	}
	
	
	public ArrayList<TaskInf> loadTasksByDevice(String deviceUuid){
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn != null) {
				getTaskDao().setConnection(conn);
				return getTaskDao().loadTasksByDevice(deviceUuid);
				
			}
			return null;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			freeConnection(conn);
		}
	}
	
	@Override
	public boolean insertTask(TaskInf task) {
		// Fills in a missing probe UUID from the device's cached type-1 probe, which changes the
		// caller's task object. Without such a probe, nothing is inserted and false is returned.
		if(((PMTask)task).getProbeUuid() == null){
			Probe probe = objectCache.getProbeByDevAndType(((PMTask)task).getDeviceUUID(), 1);
			if (probe != null) {
				((PMTask)task).setProbeUuid(probe.getUuid());
			}else{
				logger.error("不能找到该设备所属的probe信息,添加任务失败");
				return false;
			}
		}
		return super.insertTask(task);
	}
	
	
	public HashMap<String,ArrayList<PMTask>> loadTasksByDevices(ArrayList<String> deviceUuidList){
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn != null) {
				this.getTaskDao().setConnection(conn);
				// The map is returned exactly as the DAO builds it; null comes back on no
				// connection or an error.
				return ((IPmTaskSpecialDao)this.getTaskDao()).loadTasksByDeviceUuidList(deviceUuidList);
				
			}
			return null;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			freeConnection(conn);
		}
	
	}
	
	public ArrayList<PMDataset> loadDatasetListByDeviceId(String deviceId){
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn != null) {
				this.getTaskDao().setConnection(conn);
				return ((IPmTaskSpecialDao)this.getTaskDao()).loadDatasetListByDeviceId(deviceId);
			}
			return null;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			freeConnection(conn);
		}
	}
	
	
	
	public ArrayList<TaskInstance>  loadInstanceInfo(String deviceId,int datasetId){
		Connection conn = null;
		try {
			conn = this.getConnection();
			if (conn != null) {
				this.getTaskDao().setConnection(conn);
				// The int ID is looked up as a string in objectCache; if the dataset is not
				// cached, null is passed to the DAO.
				PMDataset ds = this.objectCache.getPmDatasetById(String.valueOf(datasetId));
				return ((IPmTaskSpecialDao)this.getTaskDao()).loadInstanceInfo(deviceId, ds);
			}
			return null;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			return null;
		} finally {
			freeConnection(conn);
		}
	
	}
	
	
	/**
	 * Does not borrow or bind a connection and uses whatever connection the task DAO currently
	 * holds. Example: instances {i1, i2, i3} for dataset 100001 with a 100002 task whose instance
	 * map has key i2 yields {i1, i3}. Any other dataset ID returns null.
	 */
	private  ArrayList<TaskInstance> filterInterfaceInstance(String deviceId,int datasetId){
		ArrayList<TaskInstance> result = null;
		ArrayList<TaskInstance> excludeResult = null;
		
		// datasets 100001 and 100002 exclude the instances already held by each other's task
		if(datasetId == 100001){

			result = ((IPmTaskSpecialDao)this.getTaskDao()).loadInstanceInfo(deviceId, this.objectCache.getPmDatasetById(String.valueOf(datasetId)));
			PMTask task = ((IPmTaskSpecialDao)this.getTaskDao()).loadTaskByDeviceIdAndDatasetId(deviceId, 100002);
			if(task == null){
				return result;
			}
			// No partner task, or one with an empty instance map, leaves the loaded list
			// unfiltered.
			if( task.getInstanceMap().size() == 0){
				return result;
			}else{
				Iterator<TaskInstance> it = result.iterator();
				while(it.hasNext()){
					if(task.getInstanceMap().containsKey(it.next().getUuid())){
						it.remove();
					}
					
				}
			}
			
		}else if(datasetId == 100002){
			result = ((IPmTaskSpecialDao)this.getTaskDao()).loadInstanceInfo(deviceId, this.objectCache.getPmDatasetById(String.valueOf(datasetId)));
			PMTask task = ((IPmTaskSpecialDao)this.getTaskDao()).loadTaskByDeviceIdAndDatasetId(deviceId, 100001);
			if(task == null){
				return result;
			}
			if( task.getInstanceMap().size() == 0){
				return result;
			}else{
				// Removal goes through the iterator so the list can shrink during the loop.
				Iterator<TaskInstance> it = result.iterator();
				while(it.hasNext()){
					if(task.getInstanceMap().containsKey(it.next().getUuid())){
						it.remove();
					}
					
				}
			}
			
		}
		
		return result;
	
	}
	
	/**
	 * Looks up the device template by system OID; a missing template or an empty PM dataset set
	 * logs an error and creates nothing. Example: a set {100001, 5} for a device with objseverity
	 * 1 creates a task only for dataset 5. Each dataset is handled by a separate createOneTask
	 * call with its own connection.
	 */
	public void createNewTaskToDB(Device device){
		DeviceTemplate template = this.objectCache.getDeviceTemplateBySysoid(device.getSystemOid());
		if (template == null || (template.getPmDsSet().size() == 0)) {
			this.logger.error("设备模板未找到，或缺省性能数据集未定义" +  "   -- " + device.getName() + " [" + device.getSystemOid() + "]");
			return ;
		}
		for (Iterator<Integer> it = template.getPmDsSet().iterator(); it.hasNext(); ){
			int datasetId = it.next();
			this.logger.debug("createNewTaskToDB deviceuuid "+ device.getUuid()+"|Objseverity " + device.getObjseverity());	
			// devices with objseverity 1 or at the access layer get no tasks for datasets 100001/100002
			if (device.getObjseverity() == 1) {
				if (!((datasetId == 100001)
						|| (datasetId == 100002))) {
					this.createOneTask(device, datasetId);
				}
			} else if (device.getDeviceLevel() != null
					&& device.getDeviceLevel().equals("接入层")) {
				if (!((datasetId == 100001)
						|| (datasetId == 100002))) {
					this.createOneTask(device, datasetId);
				}
			} else {
				this.createOneTask(device, datasetId);
			}

		}
	}
	
	 /**
	  * Nothing is inserted when the device already has a task for the dataset, when the dataset is
	  * not cached, or when the dataset needs instances and none are found. The insert goes
	  * straight to taskDao, so the probe fill-in in insertTask is not applied and a null collector
	  * ID stays null. Errors are logged and not rethrown.
	  */
	 private void createOneTask(Device device, int datasetId)
	 {
		logger.info("dataset ID is :" + datasetId);
		Connection conn = null;
		try {
			conn = getConnection();
			if (conn != null) {
				((INetInterfaceDAO) this.interfaceDao).setConnection(conn);
				this.taskDao.setConnection(conn);
					boolean haveTask = this.taskDao
							.getDeviceTaskByDatasetId(device.getUuid(),
									(String.valueOf(datasetId)));

					if (haveTask) {
						return;
					} else {
						PMDataset ds = this.objectCache.getPmDatasetById(String
								.valueOf(datasetId));
						if (ds == null) {
							this.logger.error(datasetId + " is null !");
							return;
						}
						PMTask newTask = new PMTask();
						newTask.setDatasetID(ds.getDatasetId());
						newTask.setDeviceUUID(device.getUuid());
						newTask.setEnabled(true);
						// New tasks get the configured interval and timeout, two retries, status 1
						// and the current time as modify time.
						newTask.setFrequency(defaultPmTaskInterval);
						newTask.setTimeOut(defaultPmTaskTimeOut);
						newTask.setModifyTime(new java.util.Date());
						newTask.setProbeUuid(device.getCollectorId());
						newTask.setRetryTimes(2);
						newTask.setStatus(1);

						if (ds.isNeedInstance()) {
							// Runs on the task DAO already bound above; a dataset that needs
							// instances but has none yields no task.
							this.prepareTaskInstance(device, ds, newTask);
							if (newTask.getInstanceMap().size() == 0) {
								return;
							}
						}

						// The ID is generated only after every skip check has passed, so skipped
						// datasets do not use up IDs.
						newTask.setTaskID(this.taskIdGenerator
								.getUuidInString());
						this.taskDao.insertTask(newTask);
					}
				
			}

		} catch (Exception e) {
			logger.error(e.getMessage(), e);

		} finally {

			freeConnection(conn);

		}
	}

	/**
	 * Instances are keyed by UUID, so a UUID that appears twice keeps the last instance; the
	 * task's instance map must already exist.
	 */
	private void prepareTaskInstance(Device device,PMDataset ds,PMTask newTask)
	 {
		ArrayList<TaskInstance> instanceArray = ((IPmTaskSpecialDao)this.taskDao).loadInstanceInfo(device.getUuid(), ds);

	  for (TaskInstance instance : instanceArray)
	  {
		newTask.getInstanceMap().put(instance.getUuid(), instance);
	  }
	}

	public void setDefaultPmTaskInterval(int defaultPmTaskInterval) {
		this.defaultPmTaskInterval = defaultPmTaskInterval;
	}

	public int  getDefaultPmTaskInterval() {
		return defaultPmTaskInterval;
	}

	public void setInterfaceDao(INetInterfaceDAO interfaceDao) {
		this.interfaceDao = interfaceDao;
	}

	public INetInterfaceDAO getInterfaceDao() {
		return interfaceDao;
	}

	@Override
	public RequestInf getRubbishRequest(TaskInf task)
			throws LoadInfoException {
		// Uses the probe-only builder, so a device missing from the cache still produces a
		// request.
		return rubbishPMRequest((PMTask) task);
	}


}
