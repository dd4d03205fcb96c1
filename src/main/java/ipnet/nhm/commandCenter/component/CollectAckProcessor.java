/*
 * Matches acknowledgements from probe-side components to the send tasks awaiting them, then
 * updates or deletes each task through the task manager for its probe type. putWaitAckMap files a
 * sent task under the key "taskID-probeType", and processAckMsg later removes it using the
 * message's requestID and probeType fields, so the two key formats must stay identical. The
 * pending map is a ConcurrentHashMap, so senders and the ack handler can use it from different
 * threads. The remove lets each pending entry be answered only once.
 */
package ipnet.nhm.commandCenter.component;

import ipnet.nhm.application.common.Application;
import ipnet.nhm.commandCenter.common.QueuedSendTask;
import ipnet.nhm.commandCenter.message.CollectAckMessage;
import ipnet.nhm.commandCenter.taskMgr.FPTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.PMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RPTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.TaskMgr;

import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 收集请求ACK消息处理器。主要维护未确认请求消息Map,并处理ACK消息
 */
public class CollectAckProcessor
{
    private static final Log logger = LogFactory.getLog(CollectAckProcessor.class);

    /**
     * Keyed "taskID-probeType". An entry lives from putWaitAckMap until a matching ack removes it,
     * and nothing here expires entries.
     */
    private ConcurrentHashMap<String, QueuedSendTask> requestConfirmMap;

    public CollectAckProcessor()
    {
        init();
    }

    private void init()
    {
        requestConfirmMap = new ConcurrentHashMap<String, QueuedSendTask>();
    }

    /**
     * 组件返回确认消息处理函数
     */
    public boolean processAckMsg(CollectAckMessage message)
    {
        String reqId = (String) message.getField("requestID");
        // These parses run outside the try block, so a missing or non-numeric responseCode or
        // probeType throws to the caller before the pending map is touched.
        int retCode = Integer.parseInt((String) message.getField("responseCode"));
        int probeType = Integer.parseInt((String) message.getField("probeType"));

        // Removing rather than reading consumes the entry: with request "T100" and probe type 1
        // the key is "T100-1", and a repeated ack for it finds nothing and returns false.
        QueuedSendTask sendTask = requestConfirmMap.remove(reqId + "-" + probeType);
        if (sendTask == null)
        {
            logger.error("未在待确认请求map中找到该请求    reqId = " + reqId + "  probetype = " + probeType + " retCode = " + retCode);
            return false;
        }

        //根据探针类型得到对应的taskMgr
        TaskMgr taskMgr = null;
        try
        {
            // Probe types 0 to 3 select the rm, pm, rp and fp task manager beans from the Spring
            // context. Any other type returns false, with the pending entry already removed and
            // the task left as it was.
            switch (probeType)
            {
            case 0:
                taskMgr = (RMTaskMgr) Application.getSpringCtx().getBean("rmTaskMgr");
                break;
            case 1:
                taskMgr = (PMTaskMgr) Application.getSpringCtx().getBean("pmTaskMgr");
                break;
            case 2:
                taskMgr = (RPTaskMgr) Application.getSpringCtx().getBean("rpTaskMgr");
                break;
            case 3:
                taskMgr = (FPTaskMgr) Application.getSpringCtx().getBean("fpTaskMgr");
                break;
            default:
                return false;
            }

            switch (retCode)
                {

                // Codes 0 and 10 both count as success. A task sent with operation "D" is now
                // deleted from the database, and any other operation has its status set to the
                // returned code itself.
                case 0:
                case 10:

                    if (sendTask.operation.equals("D"))
                    {
                        if (taskMgr.getDbMgr().deleteTask(sendTask.task))
                        {
                            logger.debug(" Task real delete success taskid [" + sendTask.task.getTaskID() + "]"
                                    + "{" + sendTask.task.getClass().getName() + "}");
                        }
                        else
                        {
                            logger.error("Task real delete failed, taskid [ " + sendTask.task.getTaskID() + " ]"
                                    + "{" + sendTask.task.getClass().getName() + "}");
                        }
                    }
                    else
                    {
                        if (!taskMgr.getDbMgr().updateTaskStatus(sendTask.task, retCode))
                        {
                            logger.warn("Task [" + sendTask.task.getTaskID() + "] update status to OK  failed  {"
                                    + sendTask.task.getClass().getName() + "}");
                        }
                    }
                    break;

                // Code 1 requeues with FORCE_UPDATE and resets the status to 0. Code 2 requeues with
                // SEND_ONLY and sets status 11.
                case 1:
                    {
                    taskMgr.addTask(sendTask.task, TaskMgr.FORCE_UPDATE);  //将任务放进等待队列
                    taskMgr.getDbMgr().updateTaskStatus(sendTask.task, 0);
                    break;
                    }

                case 2:
                    {
                    taskMgr.addTask(sendTask.task, TaskMgr.SEND_ONLY);  //将任务放进等待队列
                    taskMgr.getDbMgr().updateTaskStatus(sendTask.task, 11);
                    break;
                    }
                // These codes, and any unknown code in the default branch, drop the task from the
                // database without requeueing it. Only unknown codes are logged.
                case 3:

                case 6:
                case 9:
                case 11:
                case 12:
                    taskMgr.getDbMgr().deleteTask(sendTask.task);
                    break;
                default:
                    logger.warn("收到未知类型返回码<" + retCode + ">");
                    taskMgr.getDbMgr().deleteTask(sendTask.task);  //默认从数据库删除任务
                    break;
                }


        }
        catch (Exception e)
        {
            // Exceptions from the bean lookup or the database are logged and swallowed, so the
            // method still returns true once the pending entry has been found.
            logger.error(e.getMessage(), e);
        }

        return true;
    }

    /**
     * The key is built from the task's ID and its probe's type so that processAckMsg can rebuild
     * it from the ack fields. A second send of the same task and probe type replaces the earlier
     * entry.
     */
    public void putWaitAckMap(QueuedSendTask sendTask)
    {
        requestConfirmMap.put(sendTask.task.getTaskID() + "-" + sendTask.probe.getType(), sendTask);
        logger.debug("put wait ack task id = " + sendTask.task.getTaskID() + "-" + sendTask.probe.getType());
    }
}
