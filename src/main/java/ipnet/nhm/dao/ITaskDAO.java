package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.taskObject.TaskInf;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Task persistence over the connection given through setConnection. insertTask, delTask,
 * updateTask and updateTaskStatus report their outcome as a boolean.
 */
public interface ITaskDAO {
	public void setConnection(Connection conn);

	public Connection getConnection();

	/**
	 * 查询指定probeId安装的任务
	 * 
	 * @param probeId
	 * @return
	 */
	public ArrayList<TaskInf> loadTasksByProbe(String probeId);

	/**
	 * 按任务taskId查询任务
	 * 
	 * @param taskId
	 * @return
	 */
	public TaskInf loadTaskById(String taskId);

	/**
	 * 查询指定设备的任务细节信息
	 * 
	 * @param deviceId
	 * @return
	 */
	public ArrayList<TaskInf> loadTasksByDevice(String deviceId);

	/**
	 * 查询需要下发到探针的任务
	 * 
	 * @return
	 */
	public ArrayList<TaskInf> loadPrepareSendTasks();

	/**
	 * 查询指定设备指定数据集的是否已经有任务
	 * 
	 * @param datasetId
	 * @param deviceId
	 * @return
	 */
	public boolean getDeviceTaskByDatasetId(String datasetId, String deviceId);

	/**
	 * 查询待清理的任务
	 * 
	 * @return
	 */
	public ArrayList<TaskInf> rubbishDataSelect();

	/**
	 * 查询需要更新的任务
	 * 
	 * @return
	 */
	public ArrayList<TaskInf> updateTaskDataSelect();

	/**
	 * 更新设备同步标志synflag
	 * 
	 * @param deviceId
	 * @return
	 */
	public boolean updateDeviceSyngFlag(String deviceId);

	/**
	 * 查询是否存在相应的数据
	 * 
	 * @return
	 */
	public ArrayList<String> checkDataSelect(String types);

	/**
	 * 通过probeId查询相应的设备信息
	 * 
	 * @param probeId
	 * @return
	 */
	public ArrayList<Device> getDeviceInfoByProbeId(String probeId);

	/**
	 * 查询Collector
	 */
	public HashMap<String, String> loadCollectorsId();

	/**
	 * 按状态查询任务
	 * 
	 * @param status
	 * @return
	 */
	public ArrayList<TaskInf> loadTasksByStatus(int status, boolean isForRm);

	/**
	 * 插入一个新任务
	 * 
	 * @param task
	 * @return
	 */
	public boolean insertTask(TaskInf task);

	/**
	 * 删除指定任务
	 * 
	 * @param task
	 * @return
	 */
	public boolean delTask(TaskInf task);

	/**
	 * 更新指定任务
	 * 
	 * @param task
	 * @return
	 */
	public boolean updateTask(TaskInf task);

	/**
	 * 更新指定任务的状态为给定值
	 * 
	 * @param task
	 * @param taskStatus
	 * @return
	 */
	public boolean updateTaskStatus(TaskInf task, int taskStatus);

	/**
	 * Interface fields are implicitly public, static and final, so every implementer shares this
	 * one value of 50.
	 */
	public static final int MAX_UUID_COUNT = 50;
}
