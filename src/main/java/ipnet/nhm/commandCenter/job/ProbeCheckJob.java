/*
 * Checks collector heartbeats in the probe registry on a schedule. execute compares each
 * registered probe's time since its last beat with probeAlarmLimitTime. A probe past the limit is
 * removed, its ip.type key goes into alarmedProbes, and an outage alarm from buildAlertMsg is
 * handed to the JMS sender. A probe whose session is missing or disconnected is also removed. A
 * recovery alarm from buildRecoveryMsg goes out only for a key still in alarmedProbes whose probe
 * is registered and within the limit, and that key is then dropped.
 */
package ipnet.nhm.commandCenter.job;

import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.component.ProbeRegistry;
import ipnet.nhm.commandCenter.util.AlarmJmsSender;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 定时检测数据采集端的心跳工作类
 */
public class ProbeCheckJob {

    private static final Log logger = LogFactory.getLog(ProbeCheckJob.class);
    private ProbeRegistry probeRegistry;
    /**
     * Heartbeat timeout in milliseconds, compared with System.currentTimeMillis minus the probe's
     * last beat time; with a limit of 60000, a gap of 60001 raises an outage alarm.
     */
    private int probeAlarmLimitTime;
    /**
     * May be left unset; when null, alarms are still built and logged but not sent.
     */
    private AlarmJmsSender alarmSender;
    /**
     * The ip.type of each probe that a heartbeat alarm was sent for and that has not recovered yet.
     */
    private Set<String> alarmedProbes = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    /**
     * 检测采集机心跳状态的接口
     * 定时调用
     * 对客户端如果超过probeAlarmLimitTime毫秒没有心跳
     * 则将其从注册表中清除
     */
    public void execute() {
        logger.debug("ProbeCheckJob  started....");
        // One timestamp serves the whole pass, so every probe's gap is measured against the same
        // moment.
        long currTime = System.currentTimeMillis();
        Iterator<RegisteredProbe> probes = probeRegistry.getProbes();
        while (probes.hasNext()) {
            RegisteredProbe probe = probes.next();
            logger.info("采集机心跳告警中断检测：[" + probe.getIp() + "." + probe.getType() + "] 时间差" + (currTime - probe.getLastBeatTime()) + "毫秒");
            if (currTime - probe.getLastBeatTime() > probeAlarmLimitTime) {
                logger.info("Not receive message from probe for " + probeAlarmLimitTime + "(ms),probeName:" + probe.getName() + ",probeIP:" + probe.getIp() + ",probeType:" + probe.getType());
                probeRegistry.remove(probe.getIp(), probe.getType());
                // The key is recorded before sending, so a failed send still allows a later
                // recovery alarm; the set keeps a single entry per ip.type.
                alarmedProbes.add(probe.getIp() + "." + probe.getType());
                // A build or send failure is logged and does not stop the checks for the remaining
                // probes.
                try {
                    String msg = buildAlertMsg(probe);
                    if (alarmSender != null) {
                        alarmSender.doSend(msg);
                    }
                    logger.info("向FM发送告警消息：" + msg);
                } catch (Exception e) {
                    logger.error(Thread.currentThread().getName() + ":发送告警失败:", e);
                }
            }

            /*
             * 通过通道的状态来检查客户端当前是否连接
             */
            if ((probe.getRegisterSession() == null) || !probe.getRegisterSession().isConnected()) {
                // Reached independently of the timeout branch: a probe still within the limit is
                // removed here too when its session is null or disconnected.
                logger.info("Check socket,find probe (" + probe.getIp() + ") is closed,the information of probe(" + probe.getIp() + ") is deleted!!");
                probeRegistry.remove(probe.getIp(), probe.getType());
            }

            //重新获取数据是否存在就可以知道此采集机是否失去心跳
            logger.info("采集机心跳告警恢复测试：[" + probe.getIp() + "." + probe.getType() + "]" + (currTime - probe.getLastBeatTime()) + "/" + probeRegistry.get(probe.getIp(), probe.getType()));
            // Recovery needs a probe that had a heartbeat alarm to be registered again with a gap
            // under the limit. A gap exactly equal to the limit sends neither alarm nor recovery.
            if (probeRegistry.get(probe.getIp(), probe.getType()) != null && (currTime - probe.getLastBeatTime() < probeAlarmLimitTime)
                    && alarmedProbes.remove(probe.getIp() + "." + probe.getType())) {
                // The remove call on alarmedProbes is last in the condition, so the key is
                // consumed only when the probe is registered and within the limit; with limit
                // 60000 and gap 59999, one recovery alarm goes out and the next pass sends none.
                logger.info("!!!!!!!!!!!!!!!have received message from probe for " + probeAlarmLimitTime + "(ms),probeName:" + probe.getName() + ",probeIP:" + probe.getIp() + ",probeType:" + probe.getType());
                try {
                    String msg = buildRecoveryMsg(probe);
                    logger.info("向FM发送告警消息：" + msg);
                    if (alarmSender != null) {
                        alarmSender.doSend(msg);
                    }
                } catch (Exception e) {
                    logger.error(Thread.currentThread().getName() + ":发送告警失败:", e);
                }
            }

        }
    }

    /**
     * Same XML layout as buildAlertMsg (agentType 4, the probe's uuid as agent), differing only in
     * message text, title and the RPOBE_RECOVERY event id; values are concatenated into the XML as
     * they are.
     */
    private String buildRecoveryMsg(RegisteredProbe probe) {
        String message = "采集机心跳恢复告警：" + probeAlarmLimitTime + "(ms),probeName:" + probe.getName() + ",probeIP:" + probe.getIp() + ",probeType:" + probe.getType();
        String msg = ("<?xml version=\"1.0\" encoding=\"GB2312\"?><pdu>" + "<agentType>4</agentType>"
                + "<agent>" + probe.getUuid() + "</agent>"
                + "<message>" + message + "</message>"
                + "<eventId>IPNET-NHMCC-ERROR-RPOBE_RECOVERY</eventId> <title>采集机心跳恢复告警</title>"
                + "</pdu>");
        return msg;
    }

    /**
     * Builds the outage PDU used when the heartbeat gap exceeds the limit.
     */
    private String buildAlertMsg(RegisteredProbe probe) {
        String message = "采集机心跳中断告警：" + probeAlarmLimitTime + "(ms),probeName:" + probe.getName() + ",probeIP:" + probe.getIp() + ",probeType:" + probe.getType();
        String msg = ("<?xml version=\"1.0\" encoding=\"GB2312\"?><pdu>" + "<agentType>4</agentType>"
                + "<agent>" + probe.getUuid() + "</agent>"
                + "<message>" + message + "</message>"
                + "<eventId>IPNET-NHMCC-ERROR-RPOBE_BERAKOFF</eventId> <title>采集机心跳中断告警</title>"
                + "</pdu>");
        return msg;
    }

    public void setProbeRegistry(ProbeRegistry probeRegistry) {
        this.probeRegistry = probeRegistry;
    }

    public ProbeRegistry getProbeRegistry() {
        return probeRegistry;
    }


    public void setProbeAlarmLimitTime(int probeAlarmLimitTime) {
        this.probeAlarmLimitTime = probeAlarmLimitTime;
    }

    public int getProbeAlarmLimitTime() {
        return probeAlarmLimitTime;
    }

    public void setAlarmSender(AlarmJmsSender sender) {
        this.alarmSender = sender;
    }

    public AlarmJmsSender getAlarmSender() {
        return alarmSender;
    }
}
