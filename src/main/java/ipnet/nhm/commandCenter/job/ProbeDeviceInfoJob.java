/*
 * Pushes device information to each collector on a schedule: execute calls processPmTask, which
 * loads the collector map from PMDBMgr, fetches each collector's devices and hands them to
 * PMTaskMgr.sendDeviceInfoMsg.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.taskMgr.PMTaskMgr;
import ipnet.nhm.db.PMDBMgr;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定时发送最新的资源信息给数据采集端
 */
public class ProbeDeviceInfoJob {

    private static final Log logger = LogFactory.getLog(ProbeDeviceInfoJob.class);
    private PMDBMgr pmDBMgr;
    private PMTaskMgr pmTaskMgr;

    /**
     * 发送最新的设备信息给客户端
     * 定时调用
     */
    public void execute() {
        logger.debug("ProbeDeviceInfoJob started....");
        processPmTask();
    }

    /**
     * 向各采集机发送设备信息
     */
    private void processPmTask() {
        HashMap<String, String> probe_uuids = null;
        //获取各个采集机的id，以及IP
        probe_uuids = pmDBMgr.loadCollectorsId();
        // An empty collector map ends the run without sending anything.
        if (probe_uuids.size() == 0) {
            return;
        }

        //给各个采集机发送其对应的设备信息
        for (String ipadrr : probe_uuids.keySet()) {
            ArrayList<Device> taskArray = null;
            // Map keys are passed to the send call as the address, and map values are used as the
            // probe id for the device query.
            taskArray = pmDBMgr.getDeviceInfoByProbeId(probe_uuids.get(ipadrr));
            logger.debug("probe_uuid " + ipadrr + " , taskArray " + taskArray.size());
            // The return code is only logged, so a failure for one collector does not stop the
            // loop; the fixed 10 is the same value the debug line below reports as Probe.
            int i = pmTaskMgr.sendDeviceInfoMsg(ipadrr, 10, taskArray);
            logger.debug("sendDeviceInfoMsg int:" + i);
            logger.debug("sendDeviceInfoMsg ip:" + ipadrr + "  Probe:" + 10);
        }
    }

    public void setPmDBMgr(PMDBMgr pmDBMgr) {
        this.pmDBMgr = pmDBMgr;
    }

    public PMDBMgr getPmDBMgr() {
        return pmDBMgr;
    }

    public void setPmTaskMgr(PMTaskMgr pmTaskMgr) {
        this.pmTaskMgr = pmTaskMgr;
    }

    public PMTaskMgr getPmTaskMgr() {
        return pmTaskMgr;
    }
}
