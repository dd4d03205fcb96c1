/*
 * Loads devices from the RM schema over a JDBC connection given by the constructor or
 * setConnection. Most queries join RM_DEVICE to RM_DEVICE_TEMPLATE on SYS_OID and to
 * RM_SERVICE_SYSTEM on the service-system name, so a device missing either match is not returned.
 * Each such row is mapped to a Device the same way. The similar-device lookups first read a
 * device's SYS_OID and then fetch every device sharing it, and getACByApId reads an AC ID and
 * reuses getDeviceByUuid. Failures are logged; depending on the method the result is then null,
 * empty or partly filled.
 */
package ipnet.nhm.dao.oracle;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.DeviceTemplate;
import ipnet.nhm.dao.IDeviceDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DeviceDaoImpl implements IDeviceDAO {

	private static final Log logger = LogFactory.getLog(DeviceDaoImpl.class);

	
	/**
	 * Null until the constructor or setConnection sets it; every method uses it directly.
	 */
	private Connection conn = null;
	
	
	public DeviceDaoImpl()
	{
		
	}
	
	public DeviceDaoImpl(Connection conn)
	{
		setConnection(conn);
	}
	public void setConnection(Connection conn)
	{
		this.conn = conn;
	}

	public Connection getConnection()
	{
		return conn;
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.IDeviceDAO#getDeviceByUuid(java.lang.String)
	 */
	public Device getDeviceByUuid(String devUUID)
	{

		// Bound by device ID; because of the inner joins, a device without a template or
		// service-system match gives null.
		String sql = "SELECT t1.DEVICE_ID, t1.SYS_NAME, t1.IP_ADDR, t1.SYS_OID,t1.AGENT_ID,t1.COLLECTOR_ID,t2.DEVICE_TYPE ,t2.SERIES ,t2.VENDOR ,t1.SERVICE_SYSTEM_NAME , t3.SPECIALIZATIONCLASS FROM RM.RM_DEVICE t1 , RM.RM_DEVICE_TEMPLATE t2 ,RM.RM_SERVICE_SYSTEM t3 WHERE t1.SYS_OID = t2.SYS_OID and t1.SERVICE_SYSTEM_NAME = t3.NAME and DEVICE_ID = ?";
		logger.debug(sql + " |  bind DEVICE_ID = " + devUUID);
		Device device = null;
		try
		{
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setString(1, devUUID);

			ResultSet rs = pst.executeQuery();
			// If several rows come back, each one replaces device and the last one is returned.
			while (rs.next())
			{
				device = new Device();
				device.setUuid(rs.getString("DEVICE_ID"));
				device.setSystemOid(rs.getString("SYS_OID"));
				device.setName(rs.getString("SYS_NAME"));
				device.setIpAddress(rs.getString("IP_ADDR"));
				device.setCollectorId(rs.getString("COLLECTOR_ID"));
				device.setAgentId(rs.getString("AGENT_ID"));
				device.setDeviceSeries(rs.getString("SERIES"));
				device.setVendor(rs.getString("VENDOR"));
				device.setDeviceType(rs.getString("DEVICE_TYPE"));
				// Combined key, e.g. vendor V and type T give V_T; a null part appears as the text
				// null.
				device.setVendorDeviceType(device.getVendor() + "_" + device.getDeviceType());
				device.setServiceSystemName(rs.getString("SERVICE_SYSTEM_NAME"));
				device.setSpecialityClass(rs.getString("SPECIALIZATIONCLASS"));
			}

			rs.close();
			pst.close();

		} catch (Exception e)
		{
			// An exception after a row was read still returns the device built so far.
			logger.error(e.getMessage(), e);
		}

		return device;
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.IDeviceDAO#getSimilarDeviceIdList(java.lang.String)
	 */
	public ArrayList<String> getSimilarDeviceIdList(String deviceUuid)
	{
		// Empty when the device is not found or a query fails; when the device is found, the list
		// includes its own ID.
		ArrayList<String> list = new ArrayList<String>();

		String sql = "select SYS_OID from RM_DEVICE where DEVICE_ID = ?";
		logger.debug(sql + " |  bind DEVICE_ID = " + deviceUuid);
		String sysoid = null;
		try
		{
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, deviceUuid);
			ResultSet rs = st.executeQuery();

			// With several rows, the last SYS_OID read is used.
			while (rs.next())
			{
				sysoid = rs.getString("SYS_OID");
			}

			rs.close();
			rs = null;

			if (sysoid == null)
			{
				logger.error("获取设备的sysoid信息失败，无法提取同类型设备.");
			}
			else
			{
				sql = "select DEVICE_ID from RM_DEVICE where SYS_OID = ?";

				logger.debug(sql + " |  bind SYS_OID = " + sysoid.trim());
				// The first statement is closed before the second is prepared, and the single
				// close after the if closes whichever one is current.
				st.close();
				st = conn.prepareStatement(sql);
				// The OID is trimmed before binding here, while getSimilarDevices binds it as
				// read.
				st.setString(1, sysoid.trim());
				rs = st.executeQuery();

				while (rs.next())
				{
					list.add(rs.getString("DEVICE_ID"));
				}

				rs.close();
			}
			st.close();

		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		return list;
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.IDeviceDAO#getACByApId(java.lang.String)
	 */
	public Device getACByApId(String apUuid)
	{
		// Reads the AC_ID stored for the AP device and loads that device through getDeviceByUuid;
		// the result is null when no row exists, on error, or when getDeviceByUuid finds nothing.
		String sql = "select AC_ID from RM.RM_AP_CONFIG where DEVICE_ID = ?";
		try
		{
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setString(1, apUuid);
			ResultSet rs = pst.executeQuery();

			String acId = null;
			// The AC_ID of the last matching row is used.
			while (rs.next())
			{
				acId = rs.getString("AC_ID");
			}
			rs.close();
			pst.close();

			rs = null;
			pst = null;

			if (acId == null)
			{
				logger.error("未能获取瘦AP对应的AC设备uuid ,AP 的 uuid = " + apUuid);
			} else
			{
				return getDeviceByUuid(acId);
			}

		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.IDeviceDAO#getSimilarDevices(java.lang.String)
	 */
	public ArrayList<Device> getSimilarDevices(String deviceUuid)
	{
		// Returns an empty list when the device has no SYS_OID row but null on an exception, so
		// the two cases give different results.
		ArrayList<Device> list = new ArrayList<Device>();
		String sql = "select SYS_OID from RM_DEVICE where DEVICE_ID = ?";
		logger.debug(sql + " |  bind DEVICE_ID = " + deviceUuid);
		String sysoid = null;
		try
		{
			PreparedStatement st = conn.prepareStatement(sql);
			st.setString(1, deviceUuid);
			ResultSet rs = st.executeQuery();

			while (rs.next())
			{
				sysoid = rs.getString("SYS_OID");
			}

			rs.close();
			rs = null;

			if (sysoid == null)
			{
				logger.error("获取设备的sysoid信息失败，无法提取同类型设备.");
				// Closed here because this early return skips the closes at the end.
				st.close();

				return list;
			}

			// Same joined row shape as getDeviceByUuid; the result includes the starting device if
			// it has template and service-system matches.
			sql = "SELECT t1.DEVICE_ID, t1.SYS_NAME, t1.IP_ADDR, t1.SYS_OID,t1.AGENT_ID,t1.COLLECTOR_ID,t2.DEVICE_TYPE ,t2.SERIES ,t2.VENDOR ,t1.SERVICE_SYSTEM_NAME , t3.SPECIALIZATIONCLASS  FROM RM.RM_DEVICE t1 , RM.RM_DEVICE_TEMPLATE t2 ,RM.RM_SERVICE_SYSTEM t3  WHERE t1.SYS_OID = t2.SYS_OID and t1.SERVICE_SYSTEM_NAME = t3.NAME and  t1.SYS_OID = ?";
			logger.debug(sql + " |  bind t1.SYS_OID = " + sysoid);
			Device device = null;
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setString(1, sysoid);

			rs = pst.executeQuery();
			while (rs.next())
			{
				device = new Device();
				device.setUuid(rs.getString("DEVICE_ID"));
				device.setSystemOid(rs.getString("SYS_OID"));
				device.setName(rs.getString("SYS_NAME"));
				device.setIpAddress(rs.getString("IP_ADDR"));
				device.setCollectorId(rs.getString("COLLECTOR_ID"));
				device.setAgentId(rs.getString("AGENT_ID"));
				device.setDeviceSeries(rs.getString("SERIES"));
				device.setVendor(rs.getString("VENDOR"));
				device.setDeviceType(rs.getString("DEVICE_TYPE"));
				device.setVendorDeviceType(device.getVendor() + "_" + device.getDeviceType());
				device.setServiceSystemName(rs.getString("SERVICE_SYSTEM_NAME"));
				device.setSpecialityClass(rs.getString("SPECIALIZATIONCLASS"));

				list.add(device);
			}
			rs.close();
			pst.close();
			// Both statements stay open until every row has been read.
			st.close();
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			return null;
		}

		return list;

	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.IDeviceDAO#loadDeviceTemplate()
	 */
	public HashMap<String, DeviceTemplate> loadDeviceTemplate()
	{

		// Keyed by SYS_OID, so a later duplicate replaces the earlier one; the dataset lists are
		// kept as the raw column text.
		HashMap<String, DeviceTemplate> map = new HashMap<String, DeviceTemplate>();

		try
		{
			Statement st = conn.createStatement();
			ResultSet rs = st.executeQuery("select * from RM.RM_DEVICE_TEMPLATE");
			DeviceTemplate template = null;

			while (rs.next())
			{
				template = new DeviceTemplate();
				template.setSysoid(rs.getString("SYS_OID"));
				template.setDefaultPmDsList(rs.getString("DEFAULT_PM_DS_LIST"));
				template.setDefaultRmDsList(rs.getString("DEFAULT_RM_DS_LIST"));
				template.setSupportRmDsList(rs.getString("SUPPORT_RM_DS_LIST"));
				template.setSupportPmDsList(rs.getString("SUPPORT_PM_DS_LIST"));
				template.setDeviceModel(rs.getString("SYS_MODEL"));
				template.setDeviceType(rs.getString("DEVICE_TYPE"));
				template.setSeries(rs.getString("SERIES"));
				template.setVendor(rs.getString("VENDOR"));
				template.setDefaultRmSchedulePolicy(rs.getString("DEFAULT_SCHEDULE_POLICY"));
				map.put(template.getSysoid(), template);
			}

			rs.close();
			st.close();
			return map;
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);
			// A failure yields null, not the templates read so far.
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.IDeviceDAO#loadDeviceWithoutRmCollect()
	 */
	public ArrayList<Device> loadDeviceWithoutRmCollect()
	{
		String sql = null;
		ArrayList<Device> list = new ArrayList<Device>();

		try
		{
			Statement st = conn.createStatement();

			// Picks devices with collect_status 1, with both COLLECTOR_ID and AGENT_ID set, and
			// with no row in RM.CTL_RM_COLLECT_DEF.
			sql = "SELECT t1.DEVICE_ID, t1.SYS_NAME, t1.IP_ADDR, t1.SYS_OID,t1.AGENT_ID,t1.COLLECTOR_ID, t2.DEVICE_TYPE ,t2.SERIES ,t2.VENDOR ,t1.SERVICE_SYSTEM_NAME , t3.SPECIALIZATIONCLASS  FROM RM.RM_DEVICE t1 , RM.RM_DEVICE_TEMPLATE t2 , RM.RM_SERVICE_SYSTEM t3  where t1.SYS_OID =t2.SYS_OID and  t1.DEVICE_ID not in (select DEVICE_ID from RM.CTL_RM_COLLECT_DEF)  and t1.SERVICE_SYSTEM_NAME = t3.NAME and t1.COLLECTOR_ID is not NULL and t1.AGENT_ID is not null and t1.collect_status = 1";
			Device device = null;
			ResultSet rs = st.executeQuery(sql);

			while (rs.next())
			{
				device = new Device();
				device.setUuid(rs.getString("DEVICE_ID"));
				device.setSystemOid(rs.getString("SYS_OID"));
				device.setName(rs.getString("SYS_NAME"));
				device.setIpAddress(rs.getString("IP_ADDR"));
				device.setCollectorId(rs.getString("COLLECTOR_ID"));
				device.setAgentId(rs.getString("AGENT_ID"));
				device.setDeviceSeries(rs.getString("SERIES"));
				device.setVendor(rs.getString("VENDOR"));
				device.setDeviceType(rs.getString("DEVICE_TYPE"));
				device.setVendorDeviceType(device.getVendor() + "_" + device.getDeviceType());
				device.setServiceSystemName(rs.getString("SERVICE_SYSTEM_NAME"));
				device.setSpecialityClass(rs.getString("SPECIALIZATIONCLASS"));

				list.add(device);
			}

			rs.close();
			st.close();

			return list;
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);

		}

		// Reached only after an exception, since success returns the list inside the try.
		return null;
	}

	/* (non-Javadoc)
	 * @see ipnet.nhm.dao.IDeviceDAO#loadDeviceWithoutPmCollect()
	 */
	public ArrayList<Device> loadDeviceWithoutPmCollect()
	{

		String sql = null;
		ArrayList<Device> list = new ArrayList<Device>();

		try
		{
			Statement st = conn.createStatement();

			// Same filters as loadDeviceWithoutRmCollect, except that a device counts as
			// uncollected when its ID is absent from NHM.NHM_PMCOLLECT_TASK; under SQL rules, a
			// NULL DEVICE_UUID in that table makes NOT IN match no device.
			sql = 
				"SELECT t1.DEVICE_ID, t1.SYS_NAME, t1.IP_ADDR,t1.SYS_OID,t1.AGENT_ID,t1.COLLECTOR_ID,  t2.DEVICE_TYPE ,t2.SERIES ,t2.VENDOR, t1.SERVICE_SYSTEM_NAME , t1.OBJSEVERITY , t3.SPECIALIZATIONCLASS  FROM RM.RM_DEVICE t1 , RM.RM_DEVICE_TEMPLATE t2 ,RM.RM_SERVICE_SYSTEM t3   where t1.SYS_OID=t2.SYS_OID and t1.SERVICE_SYSTEM_NAME = t3.NAME  and t1.collect_status = 1  and t1.DEVICE_ID not in (select distinct(DEVICE_UUID) from NHM.NHM_PMCOLLECT_TASK) and t1.COLLECTOR_ID is not NULL and t1.AGENT_ID is not null";
			Device device = null;
			ResultSet rs = st.executeQuery(sql);

			while (rs.next())
			{
				device = new Device();
				device.setUuid(rs.getString("DEVICE_ID"));
				device.setSystemOid(rs.getString("SYS_OID"));
				device.setName(rs.getString("SYS_NAME"));
				device.setIpAddress(rs.getString("IP_ADDR"));
				device.setCollectorId(rs.getString("COLLECTOR_ID"));
				device.setAgentId(rs.getString("AGENT_ID"));
				device.setDeviceSeries(rs.getString("SERIES"));
				device.setVendor(rs.getString("VENDOR"));
				device.setDeviceType(rs.getString("DEVICE_TYPE"));
				device.setVendorDeviceType(device.getVendor() + "_" + device.getDeviceType());
				// getInt returns 0 for a NULL OBJSEVERITY.
				device.setObjseverity(rs.getInt("OBJSEVERITY"));
				device.setServiceSystemName(rs.getString("SERVICE_SYSTEM_NAME"));
				device.setSpecialityClass(rs.getString("SPECIALIZATIONCLASS"));

				list.add(device);
			}

			rs.close();
			st.close();

			return list;
		} catch (Exception e)
		{
			logger.error(e.getMessage(), e);

		}

		// Reached only after an exception, since success returns the list inside the try.
		return null;
	}


}
