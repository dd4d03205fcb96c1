/*
 * Sends pending resource tasks (RMDBMgr) and performance tasks (PMDBMgr) to registered collectors
 * on a schedule. execute empties the object cache's map, then runs processRmTask before
 * processPmTask. Each loads tasks ready to send and builds the request. The task status decides
 * the operation and the status recorded after sending. The collector is found by uuid in
 * ObjectCache and then in ProbeRegistry. The message is written to the collector's session, the
 * task status is updated, and the send is registered with CollectAckProcessor to await its
 * acknowledgement.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.QueuedSendTask;
import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.component.CollectAckProcessor;
import ipnet.nhm.commandCenter.component.ObjectCache;
import ipnet.nhm.commandCenter.component.ProbeRegistry;
import ipnet.nhm.commandCenter.exception.LoadInfoException;
import ipnet.nhm.commandCenter.message.CmdMessage;
import ipnet.nhm.commandCenter.message.ErrorMessageTypeException;
import ipnet.nhm.commandCenter.message.MessageType;
import ipnet.nhm.commandCenter.message.PMCollectReqMessage;
import ipnet.nhm.commandCenter.message.RMCollectReqMessage;
import ipnet.nhm.commandCenter.taskObject.PMTask;
import ipnet.nhm.commandCenter.taskObject.RMTask;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.PMRequest;
import ipnet.nhm.commandCenter.taskRequst.RMRequest;
import ipnet.nhm.db.PMDBMgr;
import ipnet.nhm.db.RMDBMgr;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.session.IoSession;

/**
 * 定时从数据库加载需要下发的资源及性能采集任务信息，
 * 定时调用
 */
public class ScanTaskJob {

    private static final Log logger = LogFactory.getLog(ScanTaskJob.class);
    private ProbeRegistry probeRegistry;
    private PMDBMgr pmDBMgr;
    private RMDBMgr rmDBMgr;
    private ObjectCache objectCache;
    private CollectAckProcessor ackProcessor;

    /**
     * 扫描是否存在待执行的下发任务
     * 定时调度执行
     */
    public void execute() {
        logger.debug("ScanTaskJob  started....");
        // The cache's object map is emptied before this run's task lookups; a null cache or map
        // only skips the clearing.
        if ((objectCache != null) && (objectCache.getObjectMap() != null))
            objectCache.getObjectMap().clear();

        processRmTask();
        processPmTask();
    }

    private void processRmTask() {
        ArrayList<TaskInf> taskArray = null;
        taskArray = getRmDBMgr().loadPrepareSendTasks();
        logger.debug("开始下发变更的资源采集任务，共" + taskArray.size() + "个");
        for (int i = 0; i < taskArray.size(); i++) {
            RMTask task = (RMTask) taskArray.get(i);
            RMRequest req = null;
            try {
                req = (RMRequest) getRmDBMgr().getRequest(task);
            } catch (LoadInfoException e) {
                // A task whose request cannot be loaded is logged and skipped, and its status is
                // not changed in this run.
                logger.error(e.getMessage());
                continue;
            }
            int sendFinishStatus;
            //任务状态1/2/3分别对应下发完成后的状态11/21/31
            switch (task.getStatus()) {
                case 1:
                    req.setOperation("A");
                    sendFinishStatus = 11;
                    break;
                case 2:
                    req.setOperation("U");
                    sendFinishStatus = 21;
                    break;
                case 3:
                    req.setOperation("U");
                    sendFinishStatus = 31;
                    break;
                default:
                    continue;
            }
            Probe probe = objectCache.getProbeByUuid(task.getProbeUuid());
            if (probe != null) {
                // Resource tasks go only to a collector registered under type 0 for the probe's
                // IP; with no cached probe or no registration, the task is skipped and its status
                // is not changed.
                RegisteredProbe regProbe = probeRegistry.get(probe.getIp(), 0);
                if (regProbe != null) {
                    RMCollectReqMessage msg = null;
                    try {
                        msg = (RMCollectReqMessage) CmdMessage.getInstance(MessageType.RM_COMMON_COLLECT_REQ);
                    } catch (ErrorMessageTypeException e) {
                        // If no message object can be made for the type, the task is skipped
                        // before anything is sent.
                        continue;
                    }
                    msg.addField("task", req);

                    // The queued send holds the request, target collector, operation and task
                    // together, for CollectAckProcessor to receive after the write.
                    QueuedSendTask sendTask = new QueuedSendTask();
                    sendTask.request = req;
                    sendTask.probe = regProbe;
                    sendTask.operation = req.getOperation();

                    sendTask.task = task;
                    IoSession ss = sendTask.probe.getRegisterSession();
                    // Write, status update and ack registration run in this order inside one try:
                    // if the write throws, the status is not updated and the task is not
                    // registered for acknowledgement; the error is logged and the loop goes on.
                    try {
                        if (msg != null) {
                            ss.write(msg);
                        } else {
                            logger.warn("ScanTaskJob is " + msg);
                        }
                        getRmDBMgr().updateTaskStatus(task, sendFinishStatus);
                        ackProcessor.putWaitAckMap(sendTask);
                    } catch (Exception e) {
                        logger.error("msg " + msg + "," + e.getMessage());
                    }
                }
            }
        }
    }

    private void processPmTask() {
        ArrayList<TaskInf> taskArray = null;
        taskArray = pmDBMgr.loadPrepareSendTasks();
        logger.debug("开始下发变更的性能采集任务，共" + taskArray.size() + "个");
        for (int i = 0; i < taskArray.size(); i++) {
            PMTask task = (PMTask) taskArray.get(i);
            PMRequest req = null;
            try {
                req = (PMRequest) pmDBMgr.getRequest(task);
            } catch (LoadInfoException e) {
                logger.error(e.getMessage());
                continue;
            }
            int sendFinishStatus;
            //任务状态1/2/3分别对应下发完成后的状态11/21/31
            switch (task.getStatus()) {
                case 1:
                    req.setOperation("A");
                    sendFinishStatus = 11;
                    break;
                case 2:
                    req.setOperation("U");
                    sendFinishStatus = 21;
                    break;
                case 3:
                    req.setOperation("U");
                    sendFinishStatus = 31;
                    break;
                default:
                    continue;
            }
            Probe probe = objectCache.getProbeByUuid(task.getProbeUuid());
            if (probe != null) {
                // Performance tasks use the collector registered under type 1 for the same IP.
                RegisteredProbe regProbe = probeRegistry.get(probe.getIp(), 1);
                if (regProbe != null) {
                    PMCollectReqMessage msg = null;
                    try {
                        msg = (PMCollectReqMessage) CmdMessage.getInstance(MessageType.PM_COMMON_COLLECT_REQ);
                    } catch (ErrorMessageTypeException e) {
                        continue;
                    }
                    msg.addField("task", req);

                    QueuedSendTask sendTask = new QueuedSendTask();
                    sendTask.request = req;
                    sendTask.probe = regProbe;
                    sendTask.operation = req.getOperation();

                    sendTask.task = task;
                    IoSession ss = sendTask.probe.getRegisterSession();
                    // Unlike the resource path, this write, status update and ack registration
                    // have no try/catch, so an exception here stops the rest of this pass and
                    // propagates out of execute.
                    ss.write(msg);
                    pmDBMgr.updateTaskStatus(task, sendFinishStatus);
                    ackProcessor.putWaitAckMap(sendTask);
                }
            }
        }
    }

    public void setProbeRegistry(ProbeRegistry probeRegistry) {
        this.probeRegistry = probeRegistry;
    }

    public ProbeRegistry getProbeRegistry() {
        return probeRegistry;
    }

    public void setPmDBMgr(PMDBMgr pmDBMgr) {
        this.pmDBMgr = pmDBMgr;
    }

    public PMDBMgr getPmDBMgr() {
        return pmDBMgr;
    }

    public void setObjectCache(ObjectCache objectCache) {
        this.objectCache = objectCache;
    }

    public ObjectCache getObjectCache() {
        return objectCache;
    }

    public void setAckProcessor(CollectAckProcessor ackProcessor) {
        this.ackProcessor = ackProcessor;
    }

    public CollectAckProcessor getAckProcessor() {
        return ackProcessor;
    }

    public void setRmDBMgr(RMDBMgr rmDBMgr) {
        this.rmDBMgr = rmDBMgr;
    }

    public RMDBMgr getRmDBMgr() {
        return rmDBMgr;
    }
}
