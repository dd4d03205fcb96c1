/*
 * Contract for PM-side lookups without connection accessors. It covers the datasets of a device,
 * the tasks of a dataset, the task instances installed for a device and dataset, a single PMTask
 * for a device and dataset pair, and a batch load for a list of device uuids.
 */
package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.taskObject.PMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskObject.TaskInstance;

import java.util.ArrayList;
import java.util.HashMap;

public interface IPmTaskSpecialDao {

	/**
	 * 查询指定uuid设备的系统负载数据集
	 * 
	 * @param deviceUuid
	 * @return
	 */
	public ArrayList<PMDataset> loadDatasetListByDeviceId(String deviceUuid);

	/**
	 * 查询指定数据集的系统负载相关任务
	 * 
	 * @param datasetId
	 * @return
	 */
	public ArrayList<TaskInf> loadTasksByDatasetId(int datasetId);

	/**
	 * 查询已经安装的Task的底层任务实例
	 * 
	 * @param deviceUuid
	 * @param dataset
	 * @return
	 */
	public ArrayList<TaskInstance> loadInstanceInfo(String deviceUuid,
			PMDataset dataset);

	public PMTask loadTaskByDeviceIdAndDatasetId(String deviceUuid, int datasetId);

	/**
	 * The batch form returns lists of PMTask grouped under String keys.
	 */
	public HashMap<String, ArrayList<PMTask>> loadTasksByDeviceUuidList(
			ArrayList<String> deviceUuidList);

}
