/*
 * Queues collection requests for registered probes and sends them from one background thread, in
 * the order they arrive. Callers use sendRequest to wrap a request, its probe, an operation code
 * and either the owning task or a check code into a QueuedSendTask on an unbounded queue. The
 * runner thread started at construction takes each item and picks a message type from the probe
 * type and check code. It attaches the request and writes the message to the probe's registered
 * MINA session. Items that carry a task are then handed to the ack processor to await
 * acknowledgement.
 */
package ipnet.nhm.commandCenter.component;

import ipnet.nhm.commandCenter.common.QueuedSendTask;
import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.message.CmdMessage;
import ipnet.nhm.commandCenter.message.ErrorMessageTypeException;
import ipnet.nhm.commandCenter.message.MessageType;
import ipnet.nhm.commandCenter.taskObject.TaskInf;
import ipnet.nhm.commandCenter.taskRequst.RequestInf;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.session.IoSession;

/**
 * TaskSender，管理采集任务的发送。
 */
public class TaskSender {

	private static final Log logger = LogFactory.getLog(TaskSender.class);
	/** 任务增加 operation 值 */
	public static final String OPERATION_ADD = "A";
	/** 任务更新 operation 值 */
	public static final String OPERATION_UPDATE = "U";
	/** 任务删除 operation 值*/
	public static final String OPERATION_DELETE = "D";
	/** 立刻采集 operation 值 */
	public static final String OPERATION_IMMIDIATE = "I";
	/** 任务检查 operation 值 */
	public static final String OPERATION_CHEACK = "C";
	/** 刷新采集 operation 值 */
	public static final String OPERATION_DEVICE = "F";
	/** 初始化 operation 值 */
	public static final String OPERATION_INITIAL = "S";

	private ProbeRegistry probeRegistry;

	private BlockingQueue<QueuedSendTask> sendQueue = null;

	/**
	 * Must be set before any item with a task is dequeued, since the runner calls it after each
	 * such send.
	 */
	private CollectAckProcessor ackProcessor;

	/**
	 * The sender thread starts here, before any collaborators are injected, and sits blocked on
	 * the empty queue until the first request arrives.
	 */
	private TaskSender() {
		init();
	}

	private void init() {
		sendQueue = new LinkedBlockingQueue<QueuedSendTask>();
		new runner().start();
	}

	/**
	 * 通过请求对象，得到已注册的采集执行器。
	 * 
	 * @param req
	 *            要发送的任务请求
	 */
	public RegisteredProbe getRegistedProbe(RequestInf req) {
		return getProbeRegistry().get(req.getProbeIP(), req.getProbeType());
	}

	/**
	 * 将采集请求放入发送队列，等待发送。
	 * 
	 * @param task
	 *            请求所属的任务
	 * @param req
	 *            要发送的任务请求
	 * @param probe
	 *            已注册的采集执行器
	 * @param operation
	 *            {@link TaskSender}
	 */
	public void sendRequest(TaskInf task,RequestInf req, RegisteredProbe probe, String operation) {
		// A null request is logged and dropped, so nothing is sent or awaited for it.
		if (req == null) {
			logger.error(" Request object is null with taskId ["
					+ task.getTaskID() + "] , can't put in send queue.");
			return;
		}
		QueuedSendTask sendTask = new QueuedSendTask();
		sendTask.request = req;
		sendTask.probe = probe;
		sendTask.operation = operation;
		sendTask.task = task;
		try {
			// The queue is unbounded, so put never waits for space. If the calling thread is
			// interrupted, the request is logged and lost.
			sendQueue.put(sendTask);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
	}
	
	/**
	 * Variant for requests without a task: cheak chooses a check or device message in the runner,
	 * and with task left null no acknowledgement is awaited.
	 */
	public void sendRequest( int cheak, RequestInf req, RegisteredProbe probe, String operation) {
		if (req == null) {
			logger.error(" Request object is null , can't put in send queue cheak.");
			return;
		}
		QueuedSendTask sendTask = new QueuedSendTask();
		sendTask.request = req;
		sendTask.probe = probe;
		sendTask.operation = operation;
		sendTask.task = null;
		sendTask.cheak= cheak;

		try {
			sendQueue.put(sendTask);
		} catch (InterruptedException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void setAckProcessor(CollectAckProcessor ackProcessor) {
		this.ackProcessor = ackProcessor;
	}

	public CollectAckProcessor getAckProcessor() {
		return ackProcessor;
	}

	public void setProbeRegistry(ProbeRegistry probeRegistry) {
		this.probeRegistry = probeRegistry;
	}

	public ProbeRegistry getProbeRegistry() {
		return probeRegistry;
	}

	class runner extends Thread {

		public void run() {

			while (true) {
				QueuedSendTask sendTask = null;
				try {
					sendTask = sendQueue.take();

					int probeType = sendTask.probe.getType();
					logger.debug("TaskSender probeType:" + probeType);

					CmdMessage mm = null;

					switch (probeType) {

					// For PM probes, cheak 1 gives a check request, 10 a device request and any
					// other value a collect request. For example, cheak 10 yields
					// PM_COMMON_DEVICE_REQ.
					case 1: { // PM probe
						logger.debug("TaskSender Probe.PM_PROBE");
						if (sendTask.cheak == 1) {
							logger.debug("TaskSender MessageType.PM_COMMON_CHEACK_REQ");
							mm = CmdMessage
									.getInstance(MessageType.PM_COMMON_CHEACK_REQ);
						}
						else if (sendTask.cheak == 10) {
							mm = CmdMessage
									.getInstance(MessageType.PM_COMMON_DEVICE_REQ);
						}
						else {
						mm = CmdMessage
								.getInstance(MessageType.PM_COMMON_COLLECT_REQ);
						}
						
						break;
					}
					// For RM probes, cheak 0 gives a check request and any other value a collect
					// request.
					case 0: { // RM probe
						logger.debug("TaskSender Probe.RM_PROBE");
						if (sendTask.cheak == 0) {
							logger.debug("TaskSender MessageType.RM_COMMON_CHEACK_REQ");
							mm = CmdMessage
									.getInstance(MessageType.RM_COMMON_CHEACK_REQ);
						}
						else {
						mm = CmdMessage
								.getInstance(MessageType.RM_COMMON_COLLECT_REQ);
						}
						
						break;
					}

					case 2: // RP probe
						mm = CmdMessage
								.getInstance(MessageType.RP_COMMON_COLLECT_REQ);
						break;

					case 3: // FP probe
						mm = CmdMessage
								.getInstance(MessageType.FP_COMMON_COLLECT_REQ);
						break;

					// A probe type other than 0 to 3 is skipped: nothing is sent and no ack is
					// registered.
					default:
						continue; // 接受该包，但不处理
					}

					// The operation code is stored on the request itself before the request is
					// embedded as the message's "task" field.
					sendTask.request.setOperation(sendTask.operation);
					mm.addField("task", sendTask.request);
					sendMessage(sendTask, mm);
					// Registration follows the write call, whose message may still be in flight.
					if (sendTask.task != null) {
						ackProcessor.putWaitAckMap(sendTask);
					}
				} catch (ErrorMessageTypeException e) {
					logger.error(e.getMessage(), e);
				} catch (InterruptedException e) {
					logger.error(e.getMessage(), e);
					// Each failure is logged and the loop moves on to the next item, so the thread
					// never leaves the loop, even when interrupted.
					continue;
				} catch (Exception e){
					logger.error(e.getMessage(), e);
					continue;
				}
			}

		}

		private void sendMessage(QueuedSendTask sendTask, CmdMessage mm) {
			logger.debug("TaskSender sendMessage:" + sendTask.request
					+ "  cmdMessage:" + mm.getMessageType());

			logger.debug("TaskSender sendMessage: toxml :" + mm.toXml());

			logger.debug("TaskSender sendMessage: sendTask.probe :"
					+ sendTask.probe.getIp() + "|" + sendTask.probe.getType());
			IoSession ss = sendTask.probe.getRegisterSession();

			logger.debug("TaskSender sendMessage: ss :" + ss);
			// write only queues the message on the session, and its WriteFuture is ignored, so
			// delivery failures do not show up here. A null session throws, and the run loop logs
			// it.
			ss.write(mm);
		}
	}

}
