/*
 * Reads network device records from the RM schema over one JDBC connection, which callers set
 * through a constructor or setConnection and which every query method uses. Most lookups join
 * RM.RM_DEVICE to RM.RM_DEVICE_TEMPLATE on SYS_OID in the WHERE clause, so those queries skip a
 * device whose SYS_OID has no template row. Same-type lookups run in two steps: they first read
 * the given device's SYS_OID, then fetch every device that shares it. getACByApId reads an AP's AC
 * id from RM.RM_AP_CONFIG and passes it to getDeviceByUuid. Failures are logged and returned as
 * null, an empty list or a partly filled list, depending on the method, rather than thrown.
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

/**
 * 对网络设备实体的数据库的访问，数据库中需要连接的表为 RM.RM_DEVICE,RM.RM_DEVICE_TEMPLATE 这个类中的表连接没有使用left / right join
 * on 这些关键字
 */
public class DeviceDaoNoSystemImpl implements IDeviceDAO {

    private static final Log logger = LogFactory.getLog(DeviceDaoNoSystemImpl.class);
    /**
     * Shared by every query method and never checked for null, so it must be set before any query;
     * otherwise the call fails inside the try block, is logged, and yields that method's failure
     * result.
     */
    private Connection conn = null;

    /**
     * Leaves the connection null, so setConnection has to be called before any query method.
     */
    public DeviceDaoNoSystemImpl() {
    }

    public DeviceDaoNoSystemImpl(Connection conn) {
        setConnection(conn);
    }

    public void setConnection(Connection conn) {
        this.conn = conn;
    }

    public Connection getConnection() {
        return this.conn;
    }

    /**
     * Binds devUUID and joins the template on SYS_OID; if several rows match, each overwrites the
     * previous Device, so the last row wins, and no match returns null. SERVICE_SYSTEM_NAME is
     * selected here but not copied into the Device.
     */
    public Device getDeviceByUuid(String devUUID) {
        // Column names are held in locals so the SQL text and the ResultSet lookups below use the
        // same strings.
        String DEVICE_ID = "DEVICE_ID";
        String SYS_NAME = "SYS_NAME";
        String IP_ADDR = "IP_ADDR";
        String SYS_OID = "SYS_OID";
        String AGENT_ID = "AGENT_ID";
        String COLLECTOR_ID = "COLLECTOR_ID";
        String DEVICE_TYPE = "DEVICE_TYPE";

        String sql = "SELECT t1." + DEVICE_ID + ", t1." + SYS_NAME + ", t1." + IP_ADDR + ", t1." + SYS_OID + "," +
                "t1." + AGENT_ID + ",t1." + COLLECTOR_ID + ",t2." + DEVICE_TYPE + " ,t2.SERIES ,t2.VENDOR ,t1.SERVICE_SYSTEM_NAME" +
                " FROM RM.RM_DEVICE t1 , RM.RM_DEVICE_TEMPLATE t2  WHERE t1.SYS_OID = t2.SYS_OID  and " + DEVICE_ID + " = ?";

        logger.debug(sql + " |  bind " + DEVICE_ID + " = " + devUUID);

        Device device = null;
        try {
            PreparedStatement pst = conn.prepareStatement(sql);
            pst.setString(1, devUUID);
            ResultSet rs = pst.executeQuery();
            while (rs.next()) {

                device = new Device();
                device.setUuid(rs.getString(DEVICE_ID));
                device.setSystemOid(rs.getString(SYS_OID));
                device.setName(rs.getString(SYS_NAME));
                device.setIpAddress(rs.getString(IP_ADDR));
                device.setCollectorId(rs.getString(COLLECTOR_ID));
                device.setAgentId(rs.getString(AGENT_ID));
                device.setDeviceSeries(rs.getString("SERIES"));
                device.setVendor(rs.getString("VENDOR"));
                device.setDeviceType(rs.getString(DEVICE_TYPE));
                // Joins vendor and type with an underscore, e.g. vendor "X" and type "router" give
                // "X_router"; a null vendor becomes the text "null" through string concatenation.
                device.setVendorDeviceType(device.getVendor() + "_" + device.getDeviceType());
            }

            rs.close();
            pst.close();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        return device;
    }

    /**
     * Returns only the DEVICE_ID of every device that shares the given device's SYS_OID, including
     * the given device itself, without joining the template table.
     */
    public ArrayList<String> getSimilarDeviceIdList(String deviceUuid) {

        ArrayList<String> list = new ArrayList<String>();
        String sql = "select SYS_OID from RM_DEVICE where DEVICE_ID = ?";
        logger.debug(sql + " |  bind DEVICE_ID = " + deviceUuid);
        String sysoid = null;

        try {
            PreparedStatement pst = conn.prepareStatement(sql);
            pst.setString(1, deviceUuid);
            ResultSet rs = pst.executeQuery();
            // If several rows match, the last SYS_OID read wins.
            while (rs.next())
                sysoid = rs.getString("SYS_OID");

            rs.close();
            rs = null;
            pst.close();
            // No device row, or a null SYS_OID, ends the lookup with an empty list after logging.
            if (sysoid == null) {
                logger.error("获取设备的sysoid信息失败，无法提取同类型设备.");
                return list;
            }

            sql = "select DEVICE_ID from RM_DEVICE where SYS_OID = ?";
            // Surrounding whitespace is trimmed from the stored SYS_OID before binding, so a
            // padded stored value is compared without its padding.
            logger.debug(sql + " |  bind SYS_OID = " + sysoid.trim());
            pst = conn.prepareStatement(sql);
            pst.setString(1, sysoid.trim());
            rs = pst.executeQuery();
            while (rs.next())
                list.add(rs.getString("DEVICE_ID"));

            rs.close();
            pst.close();
        } catch (Exception e) {
            // If the second query fails partway through, the ids already added are still returned.
            logger.error(e.getMessage(), e);
        }
        return list;
    }

    /**
     * Looks up the AC that manages an AP in RM.RM_AP_CONFIG and loads it as a full Device; the
     * last AC_ID read wins if several rows match.
     */
    public Device getACByApId(String apUuid) {
        String acId = null;
        String sql = "select AC_ID from RM.RM_AP_CONFIG where DEVICE_ID = ?";

        try {
            PreparedStatement pst = conn.prepareStatement(sql);
            pst.setString(1, apUuid);
            ResultSet rs = pst.executeQuery();

            while (rs.next())
                acId = rs.getString("AC_ID");

            rs.close();
            pst.close();
            rs = null;
            pst = null;

            // A missing config row or a null AC_ID gives null after logging; a found id can still
            // give null if getDeviceByUuid finds no joined device row.
            if (acId == null) {

                logger.error("未能获取瘦AP对应的AC设备uuid ,AP 的 uuid = " + apUuid);
                return null;
            }
            return getDeviceByUuid(acId);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 根据 设备的uuid 获得 与其 相同类型 的设备列表
     */
    public ArrayList<Device> getSimilarDevices(String deviceUuid) {
        String SYS_NAME = "SYS_NAME";
        String DEVICE_ID = "DEVICE_ID";
        String IP_ADDR = "IP_ADDR";
        String SYS_OID = "SYS_OID";
        String AGENT_ID = "AGENT_ID";
        String COLLECTOR_ID = "COLLECTOR_ID";
        String DEVICE_TYPE = "DEVICE_TYPE";

        // An empty list here means no SYS_OID was found, while null means a query failed, so
        // callers have to handle both cases.
        ArrayList<Device> list = new ArrayList<Device>();
        String sql = "select SYS_OID from RM_DEVICE where DEVICE_ID = ?";
        logger.debug(sql + " |  bind DEVICE_ID = " + deviceUuid);
        String sysoid = null;

        try {
            PreparedStatement pst = conn.prepareStatement(sql);
            pst.setString(1, deviceUuid);
            ResultSet rs = pst.executeQuery();
            while (rs.next())
                sysoid = rs.getString("SYS_OID");
            rs.close();
            rs = null;
            pst.close();

            if (sysoid == null) {
                logger.error("获取设备的sysoid信息失败，无法提取同类型设备.");
                return list;
            }

            // Unlike getSimilarDeviceIdList, this binds the SYS_OID untrimmed and joins the
            // template, so only devices that have a template row are listed; the source device is
            // included.
            sql = "SELECT t1.DEVICE_ID, t1.SYS_NAME, t1.IP_ADDR, t1.SYS_OID,t1.AGENT_ID,t1.COLLECTOR_ID,t2.DEVICE_TYPE ,t2.SERIES ,t2.VENDOR ,t1.SERVICE_SYSTEM_NAME " +
                    "  FROM RM.RM_DEVICE t1 , RM.RM_DEVICE_TEMPLATE t2  WHERE t1.SYS_OID = t2.SYS_OID and  t1.SYS_OID = ?";
            logger.debug(sql + " |  bind t1.SYS_OID = " + sysoid);
            Device device = null;

            pst = conn.prepareStatement(sql);
            pst.setString(1, sysoid);

            rs = pst.executeQuery();
            while (rs.next()) {

                device = new Device();
                device.setUuid(rs.getString(DEVICE_ID));
                device.setSystemOid(rs.getString(SYS_OID));
                device.setName(rs.getString(SYS_NAME));
                device.setIpAddress(rs.getString(IP_ADDR));
                device.setCollectorId(rs.getString(COLLECTOR_ID));
                device.setAgentId(rs.getString(AGENT_ID));
                device.setDeviceSeries(rs.getString("SERIES"));
                device.setVendor(rs.getString("VENDOR"));
                device.setDeviceType(rs.getString(DEVICE_TYPE));
                device.setVendorDeviceType(device.getVendor() + "_" + device.getDeviceType());

                list.add(device);

            }

            rs.close();
            pst.close();

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }

        return list;
    }

    /**
     * Builds a SYS_OID-keyed map of every template row; if two rows share a SYS_OID, the later one
     * replaces the earlier, and a failure returns null instead of a partly filled map.
     */
    public HashMap<String, DeviceTemplate> loadDeviceTemplate() {
        HashMap<String, DeviceTemplate> map = new HashMap<String, DeviceTemplate>();

        try {
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("select * from RM.RM_DEVICE_TEMPLATE");
            DeviceTemplate template = null;
            while (rs.next()) {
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
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return null;
        }

        return map;
    }

    /**
     * 加载所有没有建立资源监控任务的设备对象
     */
    public ArrayList<Device> loadDeviceWithoutRmCollect() {
        // Returns null only when a query or mapping step throws; the list is returned from inside
        // the try block.
        String sql = null;
        ArrayList<Device> list = new ArrayList<Device>();
        try {
            Statement st = conn.createStatement();

            // Keeps devices that have a template row and a matching RM.CTL_COLLECTOR row, have no
            // row in RM.CTL_RM_COLLECT_DEF, have non-null collector and agent ids, and have
            // collect_status 1. Under SQL NOT IN rules, a NULL DEVICE_ID in RM.CTL_RM_COLLECT_DEF
            // makes the condition unknown for every device.
            sql = "SELECT t1.DEVICE_ID, t1.SYS_NAME, t1.IP_ADDR, t1.SYS_OID,t1.AGENT_ID,t1.COLLECTOR_ID, t2.DEVICE_TYPE ,t2.SERIES ,t2.VENDOR ,t1.SERVICE_SYSTEM_NAME,t3.IP_ADDR " +
                    " FROM RM.RM_DEVICE t1 , RM.RM_DEVICE_TEMPLATE t2 ,RM.CTL_COLLECTOR t3 " +
                    "where t1.SYS_OID =t2.SYS_OID and t1.COLLECTOR_ID =t3.COLLECTOR_ID "
                    + " and  t1.DEVICE_ID not in (select DEVICE_ID from RM.CTL_RM_COLLECT_DEF) "
                    + " and t1.COLLECTOR_ID is not NULL and t1.AGENT_ID is not null and t1.collect_status = 1";

            logger.debug("loadDeviceWithoutRmCollect sql " + sql);
            Device device = null;
            ResultSet rs = st.executeQuery(sql);
            // Columns are read by position because t1.IP_ADDR and t3.IP_ADDR share a name;
            // position 3 is the device IP and position 11 is the collector IP.
            while (rs.next()) {

                device = new Device();
                device.setUuid(rs.getString(1));
                device.setName(rs.getString(2));
                device.setIpAddress(rs.getString(3));
                device.setSystemOid(rs.getString(4));
                device.setAgentId(rs.getString(5));
                device.setCollectorId(rs.getString(6));
                device.setDeviceType(rs.getString(7));
                device.setDeviceSeries(rs.getString(8));
                device.setVendor(rs.getString(9));
                device.setVendorDeviceType(device.getVendor() + "_" + device.getDeviceType());

                device.setServiceSystemName(rs.getString(10));
                device.setCollectorIp(rs.getString(11));

                list.add(device);
            }

            rs.close();
            st.close();

            return list;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * 加载所有没有建立性能监控任务的设备
     */
    public ArrayList<Device> loadDeviceWithoutPmCollect() {
        // Same selection pattern as loadDeviceWithoutRmCollect, except that it excludes devices
        // with any task row in NHM.NHM_PMCOLLECT_TASK and also reads OBJSEVERITY and DEVICE_LEVEL;
        // failure returns null.
        String sql = null;
        ArrayList<Device> list = new ArrayList<Device>();
        try {
            Statement st = conn.createStatement();

            sql = "SELECT t1.DEVICE_ID, t1.SYS_NAME, t1.IP_ADDR,t1.SYS_OID,t1.AGENT_ID,t1.COLLECTOR_ID,  " +
                    "t2.DEVICE_TYPE ,t2.SERIES ,t2.VENDOR, t1.OBJSEVERITY ,t1.SERVICE_SYSTEM_NAME ,t3.IP_ADDR ,t1.DEVICE_LEVEL" +
                    " FROM RM.RM_DEVICE t1 , RM.RM_DEVICE_TEMPLATE t2 ,RM.CTL_COLLECTOR t3 " +
                    "where t1.SYS_OID=t2.SYS_OID  and t1.collect_status = 1  and t1.COLLECTOR_ID = t3.COLLECTOR_ID " +
                    " and t1.DEVICE_ID not in (select distinct(DEVICE_UUID) from NHM.NHM_PMCOLLECT_TASK) " +
                    "and t1.COLLECTOR_ID is not NULL and t1.AGENT_ID is not null";
            logger.debug("loadDeviceWithoutPmCollect sql " + sql);

            Device device = null;

            ResultSet rs = st.executeQuery(sql);
            // Positions follow the select list: 10 is OBJSEVERITY, read with getInt so SQL NULL
            // becomes 0, then 11 service system name, 12 collector IP and 13 device level.
            while (rs.next()) {
                device = new Device();
                device.setUuid(rs.getString(1));
                device.setName(rs.getString(2));
                device.setIpAddress(rs.getString(3));
                device.setSystemOid(rs.getString(4));
                device.setAgentId(rs.getString(5));
                device.setCollectorId(rs.getString(6));
                device.setDeviceType(rs.getString(7));
                device.setDeviceSeries(rs.getString(8));
                device.setVendor(rs.getString(9));
                device.setVendorDeviceType(device.getVendor() + "_" + device.getDeviceType());

                device.setObjseverity(rs.getInt(10));
                device.setServiceSystemName(rs.getString(11));
                device.setCollectorIp(rs.getString(12));
                device.setDeviceLevel(rs.getString(13));

                list.add(device);
            }

            rs.close();
            st.close();

            return list;

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
        return null;
    }

}
