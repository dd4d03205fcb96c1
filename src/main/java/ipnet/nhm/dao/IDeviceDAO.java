/*
 * Contract for device lookups over a JDBC Connection set through setConnection. It loads device
 * templates, finds a device by uuid, lists similar devices as ids or objects, finds the device
 * tied to a given id, and lists devices lacking RM or PM collection.
 */
package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.DeviceTemplate;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;

public interface IDeviceDAO {
    public void setConnection(Connection conn);

    public Connection getConnection();

    public HashMap<String, DeviceTemplate> loadDeviceTemplate();

    public Device getDeviceByUuid(String deviceId);

    public ArrayList<String> getSimilarDeviceIdList(String deviceId);

    public ArrayList<Device> getSimilarDevices(String deviceId);

    public Device getACByApId(String deviceId);

    public ArrayList<Device> loadDeviceWithoutRmCollect();

    public ArrayList<Device> loadDeviceWithoutPmCollect();
}
