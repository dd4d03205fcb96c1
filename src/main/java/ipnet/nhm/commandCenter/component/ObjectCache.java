/*
 * Caches devices, probes and SNMP agents looked up through DAOs, and holds dataset and device
 * template maps loaded in bulk. Each lookup builds a prefixed key and returns a cached value
 * younger than refreshTime. Otherwise it borrows a connection from the data source, hands it to
 * the DAO, queries, caches a non-null result and closes the connection. A background RefreshGuard
 * thread, started by the constructor, sweeps stale entries out of objectMap every refreshTime and
 * then reloads the dataset and template maps. The data source and DAOs arrive through setters, so
 * lookups and preloading only work after injection.
 */
package ipnet.nhm.commandCenter.component;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.DeviceTemplate;
import ipnet.nhm.commandCenter.common.PMDataset;
import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.RMDataset;
import ipnet.nhm.commandCenter.common.SnmpAgent;
import ipnet.nhm.dao.IDatasetDAO;
import ipnet.nhm.dao.IDeviceDAO;
import ipnet.nhm.dao.IProbeDAO;
import ipnet.nhm.dao.ISnmpAgentDAO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 实体对象的本地化缓存，过期的对象由后台线程定期清除。
 */
public class ObjectCache
{
    private static Log logger = LogFactory.getLog(ObjectCache.class);
    /**
     * Entry lifetime and sweep interval in milliseconds; 600000 is ten minutes.
     */
    private int refreshTime = 600000;

    /**
     * Maps each prefixed key to a PairedValue holding the cached object and the time it was
     * stored. The prefixes GD, GP, GPBIT, GPBDT and GSBD keep different kinds of lookup apart.
     */
    private ConcurrentHashMap objectMap;

    /**
     * These three maps are replaced wholesale by preLoadDatasetInfo and stay null until it has run
     * with a data source.
     */
    private HashMap<String, PMDataset> pmDatasetMap = null;
    private HashMap<String, RMDataset> rmDatasetMap = null;
    private HashMap<String, DeviceTemplate> deviceTemplateMap = null;

    //DAO Beans area
    private DataSource dataSource;
    private IDatasetDAO datasetDao;
    private ISnmpAgentDAO snmpAgentDao;
    private IDeviceDAO deviceDao;
    private IProbeDAO probeDao;

    /**
     * 默认构造函数。产生对象缓存map，启动刷新线程
     */
    public ObjectCache()
    {
        init();
    }

    private void init()
    {
        objectMap = new ConcurrentHashMap();
        // Inside the constructor the data source has not been injected yet, so this call returns
        // at once. The first real load is the bean's init method, run once Spring has set the
        // data source and DAOs.
        preLoadDatasetInfo();
        // The thread loops until it is interrupted and is not made a daemon here.
        new RefreshGuard().start(); //启动过期刷新线程
    }

    /**
     * Called from init before injection, where it does nothing, and by RefreshGuard after each
     * sweep. It shares one connection between both DAOs and closes it in the finally block. If an
     * SQLException ends the load, any map not yet reassigned keeps its previous contents.
     */
    public void preLoadDatasetInfo()
    {
        if (dataSource == null)
        {
            return;
        }

        Connection conn = null;
        try
        {
            conn = dataSource.getConnection();
            if (conn == null)
            {
                logger.error("不能获取数据库连接,预加载数据集失败");
                return;
            }

            datasetDao.setConnection(conn);
            pmDatasetMap = datasetDao.loadAllPMDataset();
            rmDatasetMap = datasetDao.loadAllRMDataset();

            deviceDao.setConnection(conn);
            deviceTemplateMap = deviceDao.loadDeviceTemplate();

        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * An entry stored at time t is served until t + refreshTime. Read at t + 600001 it yields
     * null, though it stays in the map until the next sweep removes it or a fresh putValue
     * overwrites it.
     */
    private Object getValue(Object key)
    {
        PairedValue pv = (PairedValue) objectMap.get(key);
        if (pv != null)
        {
            if (System.currentTimeMillis() - pv.timestamp > refreshTime)
            {
                return null;
            }

            return pv.object;
        }
        return null;
    }

    private void putValue(Object key, Object value)
    {
        // Each store creates a fresh PairedValue stamped with the current time, which restarts the
        // entry's lifetime.
        PairedValue pv = new PairedValue();
        pv.object = value;
        pv.timestamp = System.currentTimeMillis();
        objectMap.put(key, pv);
    }

    /**
     * 根据设备ID,获取设备对象
     *
     * @param devUUID  唯一标识ID
     * @return  设备对象
     */
    public Device getDeviceByUuid(String devUUID)
    {
        String key = "GD-" + devUUID;

        Device device = (Device) getValue(key);
        if (device != null)
        {
            return device;
        }

        Connection conn = null;
        try
        {
            // A null result is never cached, so lookups for unknown devices reach the database on
            // every call. An SQLException is logged and yields null.
            conn = dataSource.getConnection();
            if (conn == null)
            {
                return null;
            }

            // The shared DAO is handed this call's connection just before the query, and the
            // connection is closed in the finally block.
            getDeviceDao().setConnection(conn);
            device = getDeviceDao().getDeviceByUuid(devUUID);
            if (device != null)
            {
                putValue(key, device);
            }
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            return null;
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return device;
    }

    /**
     * 根据唯一标识ID获取服务器对象
     *
     * @param probeUUID  唯一标识ID
     * @return  服务器对象
     */
    public Probe getProbeByUuid(String probeUUID)
    {
        String key = "GP-" + probeUUID;

        Probe probe = (Probe) getValue(key);
        if (probe != null)
        {
            return probe;
        }

        Connection conn = null;
        try
        {
            conn = dataSource.getConnection();
            // Unlike the device lookup, a null connection here falls through and returns the
            // still-null probe without caching anything.
            if (conn != null)
            {
                probeDao.setConnection(conn);
                probe = getProbeDao().getProbeByUuid(probeUUID);
            }

            if (probe != null)
            {
                putValue(key, probe);
            }
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            return null;
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return probe;
    }

    /**
     * 根据服务器IP地址以及服务器类型,获取服务器对象
     *
     * @param ip  设备IP
     * @param type  服务器类型
     * @return  服务器对象
     */
    public Probe getProbeByIpAndType(String ip, int type)
    {
        String key = "GPBIT-" + ip + "-" + type;

        Probe probe = (Probe) getValue(key);
        if (probe != null)
        {
            return probe;
        }

        Connection conn = null;
        try
        {
            conn = dataSource.getConnection();
            if (conn != null)
            {
                probeDao.setConnection(conn);
                probe = probeDao.getProbeByIpAndType(ip, type);
            }

            if (probe != null)
            {
                putValue(key, probe);
            }
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            return null;
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return probe;
    }

    /**
     * 根据设备id以及探针类型,获取服务器
     *
     * @param deviceUUID  设备的唯一标识ID
     * @param probeType  探针类型
     * @return  服务器对象
     */
    public Probe getProbeByDevAndType(String deviceUUID, int probeType)
    {
        String key = "GPBDT-" + deviceUUID + "-" + probeType;

        Probe probe = (Probe) getValue(key);
        if (probe != null)
        {
            return probe;
        }

        Connection conn = null;
        try
        {
            conn = dataSource.getConnection();
            if (conn == null)
            {
                return null;
            }

            probeDao.setConnection(conn);
            probe = probeDao.getProbeByDevAndType(deviceUUID, probeType);
            if (probe != null)
            {
                putValue(key, probe);
            }
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            return null;
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return probe;
    }

    /**
     * 根据设备唯一标识id，获取该设备对应的snmp agent
     *
     * @param deviceUUID  设备唯一标识id
     * @return  snmpAgent
     */
    public SnmpAgent getSnmpAgentByDevice(String deviceUUID)
    {
        String key = "GSBD-" + deviceUUID;

        SnmpAgent agent = (SnmpAgent) getValue(key);
        if (agent != null)
        {
            return agent;
        }

        Connection conn = null;
        try
        {
            conn = dataSource.getConnection();
            if (conn == null)
            {
                return null;
            }

            snmpAgentDao.setConnection(conn);
            // Follows the same miss path as the other lookups: the agent is cached only when
            // found, and a database error yields null.
            agent = snmpAgentDao.getAgentByDevice(deviceUUID);
            if (agent != null)
            {
                putValue(key, agent);
            }
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage(), e);
            return null;
        }
        finally
        {
            try
            {
                if (conn != null)
                {
                    conn.close();
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        return agent;
    }

    /**
     * 根据设备的sysoid，获取设备模版。直接从预加载的hashmap中获取
     *
     * @param sysoid  设备的sysoid
     * @return  设备模版
     */
    public DeviceTemplate getDeviceTemplateBySysoid(String sysoid)
    {
        // Reads only the preloaded map and never queries the database. A sysoid absent at the last
        // reload gives null until a later reload adds it.
        return deviceTemplateMap.get(sysoid);
    }

    /**
     * 根据dataset的ID,获取pmdataset对象。该方法不会从数据库中获取，直接从预加载的hashmap中获取
     *
     * @param datasetId  dataset的ID
     * @return  PM Dataset对象
     */
    public PMDataset getPmDatasetById(String datasetId)
    {
        // Served from the map replaced at each preload, so datasets added to the database become
        // visible only after the next RefreshGuard reload.
        return pmDatasetMap.get(datasetId);
    }

    /**
     * 根据dataset的ID,获取rmdataset对象。该方法不会从数据库中获取，直接从预加载的hashmap中获取
     *
     * @param datasetId  dataset的ID
     * @return  RM Dataset对象
     */
    public RMDataset getRmDatasetById(String datasetId)
    {
        return rmDatasetMap.get(datasetId);
    }

    /**
     * Spring bean setting;
     */
    public void setDataSource(DataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource()
    {
        return dataSource;
    }

    public void setDatasetDao(IDatasetDAO datasetDao)
    {
        this.datasetDao = datasetDao;
    }

    public IDatasetDAO getDatasetDao()
    {
        return datasetDao;
    }

    public void setProbeDao(IProbeDAO probeDao)
    {
        this.probeDao = probeDao;
    }

    public IProbeDAO getProbeDao()
    {
        return probeDao;
    }

    public void setSnmpAgentDao(ISnmpAgentDAO snmpAgentDao)
    {
        this.snmpAgentDao = snmpAgentDao;
    }

    public ISnmpAgentDAO getSnmpAgentDao()
    {
        return snmpAgentDao;
    }

    public void setDeviceDao(IDeviceDAO deviceDao)
    {
        this.deviceDao = deviceDao;
    }

    public IDeviceDAO getDeviceDao()
    {
        return deviceDao;
    }

    /**
     * Cache record pairing a value with the millisecond time putValue stored it. Both getValue and
     * the sweep compare that time against refreshTime.
     */
    class PairedValue
    {
        long timestamp;
        Object object;
    }

    /**
     * Repeats a sleep, sweep and reload cycle every refreshTime for as long as it is not
     * interrupted.
     */
    class RefreshGuard extends Thread
    {
        /**
         * 刷新机构,将过期的元素去除
         */
        public void run()
        {
            while (true)
            {
                try
                {
                    // The thread sleeps before sweeping, so the first sweep and the first reload
                    // come one refreshTime after construction.
                    sleep(refreshTime);

                    // Iterating a ConcurrentHashMap key set does not throw on concurrent changes.
                    // The null check skips keys removed by another thread between next and get.
                    for (Iterator it = objectMap.keySet().iterator(); it.hasNext();)
                    {
                        Object key = it.next();

                        PairedValue pv = (PairedValue) objectMap.get(key);
                        if (pv == null)
                        {
                            continue;
                        }
                        long timestamp = pv.timestamp;
                        if (System.currentTimeMillis() - timestamp > refreshTime)
                        {
                            objectMap.remove(key);
                        }
                    }

                    // Reloading after each sweep keeps the preloaded maps no older than about one
                    // refreshTime plus the load time.
                    preLoadDatasetInfo(); //刷新预加载数据集
                }
                catch (InterruptedException e)
                {
                    // An interrupt is logged and ends the thread.
                    logger.error(e.getMessage(), e);
                    return;
                }

            }
        }
    }

    public ConcurrentHashMap getObjectMap()
    {
        return objectMap;
    }

    /**
     * Replacing the map redirects all later lookups and the sweep thread, which reads this field
     * on each pass.
     */
    public void setObjectMap(ConcurrentHashMap objectMap)
    {
        this.objectMap = objectMap;
    }
}
