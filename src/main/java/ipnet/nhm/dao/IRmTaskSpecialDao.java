/*
 * Contract listing the RM datasets a device supports, looked up by device uuid.
 */
package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.RMDataset;

import java.util.ArrayList;

public interface IRmTaskSpecialDao {

	/**
	 * 查询指定uuid设备的所有可选数据集
	 * 
	 * @param deviceUuid
	 * @return
	 */
	public ArrayList<RMDataset> loadSupportDatasetListByDeviceId(
			String deviceUuid);

}
