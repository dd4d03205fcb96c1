/*
 * Receives decoded command messages from probes over MINA sessions and routes each one by type:
 * registration, heartbeat, task re-dispatch request or collection acknowledgement. Registration
 * checks the probe against the object cache and the probe registry. It then records the probe in
 * the registry and on the session, and replies with the probe's message server queue and JNDI
 * settings. Heartbeats refresh the registered probe's last beat time. Closing a session removes
 * the probe stored on it from the registry. The four collaborators are injected through setters
 * and must be set before any message arrives.
 */
package ipnet.nhm.commandCenter.socket;

import ipnet.nhm.application.common.Application;
import ipnet.nhm.commandCenter.JmsJndiConfig;
import ipnet.nhm.commandCenter.common.MSServer;
import ipnet.nhm.commandCenter.common.Probe;
import ipnet.nhm.commandCenter.common.RegisteredProbe;
import ipnet.nhm.commandCenter.component.CollectAckProcessor;
import ipnet.nhm.commandCenter.component.MSServerManager;
import ipnet.nhm.commandCenter.component.ObjectCache;
import ipnet.nhm.commandCenter.component.ProbeRegistry;
import ipnet.nhm.commandCenter.message.CmdMessage;
import ipnet.nhm.commandCenter.message.CollectAckMessage;
import ipnet.nhm.commandCenter.message.ErrorMessageTypeException;
import ipnet.nhm.commandCenter.message.MessageType;
import ipnet.nhm.commandCenter.taskMgr.FPTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.PMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RMTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.RPTaskMgr;
import ipnet.nhm.commandCenter.taskMgr.TaskMgr;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

//handles the messages received on the command channel
public class ServerCommandIoHandler extends IoHandlerAdapter
{
  private static Log logger = LogFactory.getLog(ServerCommandIoHandler.class);
  private static Log syslog = LogFactory.getLog("syslog"); //日志对象
  
  /**
   * Holds the currently registered probes, keyed by IP and type; it is filled by dealRegister and
   * emptied by sessionClosed.
   */
  private ProbeRegistry probeRegistry;
  private ObjectCache objectCache;
  private MSServerManager msManager;
  /**
   * Receives every COLLECT_ACK message unchanged.
   */
  private CollectAckProcessor taskAckProcessor;
  
  public void setProbeRegistry(ProbeRegistry probeRegistry)
  {
    this.probeRegistry = probeRegistry;
  }

  public ProbeRegistry getProbeRegistry()
  {
    return probeRegistry;
  }
  
  public void exceptionCaught(IoSession session, Throwable cause) throws Exception 
  {
    super.exceptionCaught(session, cause);
  }

  public void sessionClosed(IoSession session) throws Exception 
  {
    super.sessionClosed(session);
    
    // The attribute is set only after a successful registration, so sessions that were rejected or
    // never registered skip the removal.
    RegisteredProbe regProbe = (RegisteredProbe) session.getAttribute("Probe");
    if ( regProbe != null )
    {
      logger.debug(regProbe.getIp() + "." + regProbe.getType() + " removed from probeRegistry .");
      
      probeRegistry.remove(regProbe.getIp(), regProbe.getType());  
    }
  }

  public void sessionCreated(IoSession session) throws Exception 
  {
    super.sessionCreated(session);
  }

  public void sessionIdle(IoSession session, IdleStatus status)throws Exception 
  {
    super.sessionIdle(session, status);
  }

  public void sessionOpened(IoSession session) throws Exception 
  {
    super.sessionOpened(session);
  }
  
  public void messageReceived(IoSession session, Object message)throws Exception 
  {
      // The codec factory's decoder is expected to produce CmdMessage objects; any other object
      // fails this cast, and the exception goes to MINA's exceptionCaught.
      CmdMessage msg = (CmdMessage) message;
      logger.debug("Recived msg : " + msg.toXml());
      
      switch ( msg.getMessageType() )
      {
        case MessageType.PROBE_HEARTBEAT:
          dealHeartBeat(msg,session);
          break;
          
        case MessageType.REGISTER_REQ:
          dealRegister(msg,session);
          break;
          
        case MessageType.REINIT_REQ:
          dealReinitRequest(msg);
          break;
          
        case MessageType.COLLECT_ACK:
          dealCollectAck(msg);
          break;
          
        default:
          // Unknown message types are not answered; the exception propagates to MINA's exception
          // handling.
          throw new ErrorMessageTypeException (
              "Error Message Type:" + msg.getMessageType() );
      }
  }
  
  private void dealCollectAck(CmdMessage msg)
  {
    // The cast relies on COLLECT_ACK messages being built as CollectAckMessage instances.
    taskAckProcessor.processAckMsg( (CollectAckMessage)msg);
  }
  
  /**
   * 分析探针注册请求，为该Probe分配MessageServer并返回相关信息给它
   *
   */
  private void dealRegister(CmdMessage mm, IoSession session)
  {
    String probeIp = (String) mm.getField("probeIp");
    String probeType = (String) mm.getField("probeType");
    logger.info("接收到来自 "+probeIp+", 类型为 ["+probeType+"] 的probe注册请求" 
        + "   SocketPeer = [" + session.getRemoteAddress() + "]");
    syslog.info("A4/probe ["+probeIp+"] 的注册请求 , 类型为 ["+probeType+"] , SocketPeer = ["+session.getRemoteAddress()+"]"); 
      
    /* 根据该 probeIP 和 probeType 是否在注册表中已经存在，决定是否允许重复注册　*/
    /* 1. 查找要注册的probe是否在系统中已经定义了。 */
    Probe probe = objectCache.getProbeByIpAndType( probeIp, Integer.parseInt(probeType) );
    if ( probe == null )
    {
      logger.warn("来自"+probeIp+", 类型为 [" + probeType + "]的probe注册请求被拒绝，该probe在系统中未定义");
      syslog.warn("A2/来自"+probeIp+", 类型为 [" + probeType + "]的probe注册请求被拒绝，该probe在系统中未定义");
      
      sendRegisterRejectMessage(probeIp, probeType, session);
      
      return; //退出
    }
    
    /* 2. 查看该probe是否已经注册。　*/
    if ( getProbeRegistry().get(probeIp, Integer.parseInt(probeType)) != null )
    {
      logger.warn("来自"+probeIp+", 类型为 [" + probeType + "] 的probe注册请求失败，该probe已经注册，不允许重复注册......");
      syslog.warn("A2/来自"+probeIp+", 类型为 [" + probeType + "] 的probe注册请求失败，该probe已经注册，不允许重复注册");
      
      sendRegisterRejectMessage(probeIp, probeType, session);
      
      return; //直接返回
    }  
    
    /**
     * 将Probe加入到注册表。
     */
    RegisteredProbe regProbe = new RegisteredProbe(probe);
    // Starting the beat time at registration gives the probe a fresh timestamp before its first
    // heartbeat arrives.
    regProbe.setLastBeatTime(System.currentTimeMillis());
    regProbe.setRegisterSession(session);
    getProbeRegistry().add(regProbe);
    
    //在IoSession中保留该Probe
    session.setAttribute("Probe", regProbe);
 
    /**
     * 找到该probe的ms
     * 构建返回消息。
     */
    MSServer ms = msManager.getMSServer(probe.getIp(), probe.getType());
    logger.info("成功为probe("+session.getRemoteAddress()+")分配 message server，qcf:"
        + ms.getJndiQueueConnectionFactory() + " , queueName:" + ms.getJndiQueueName() + "......");
    //加载ConfigJndi
    JmsJndiConfig jndiConfig = msManager.getJndiConfig();
    
    //向探针发出注册成功消息
    sendRegisterSuccAckMessage(probeIp, probe, ms, jndiConfig, session);

  }
  
  private void sendRegisterRejectMessage(String probeIp, String probeType, IoSession session)
  {
    try
    {
      CmdMessage resMessage =  CmdMessage.getInstance(MessageType.REGISTER_ACK);
      // The probe ID is the IP and the type joined by a dot, for example "10.0.0.5.1", which is
      // the form that dealHeartBeat and dealReinitRequest parse back.
      resMessage.addField("probeID", probeIp +"."+ probeType);
      resMessage.addField("reject", "true");
      // session.write is asynchronous in MINA, so closing on flush rather than at once lets the
      // reject reply reach the probe before the connection ends.
      session.write(resMessage);
      
      //显式关闭该session, 在拒绝消息发出之后.
      session.closeOnFlush();
    }
    catch( ErrorMessageTypeException e)
    {
      logger.error("Build reject ack message error: " + e.getMessage());
    }
  }
  
  private void sendRegisterSuccAckMessage(String probeIp, Probe probe,
      MSServer ms, JmsJndiConfig jndiConfig, IoSession session){
    try
    {
      CmdMessage responseMessage = CmdMessage.getInstance(MessageType.REGISTER_ACK);
      responseMessage.addField("probeID", probe.getIp()+"."+probe.getType());
      responseMessage.addField("reject", "false");
      // The whole JmsJndiConfig object is added as a field, so the encoder must be able to
      // serialize it.
      responseMessage.addField("jndiConfig",jndiConfig);
      responseMessage.addField("jndiQueueName",ms.getJndiQueueName());
      responseMessage.addField("jndiQueueConnectionFactory", ms.getJndiQueueConnectionFactory());
      session.write(responseMessage);

      logger.info("成功回应来自"+probeIp+", 类型为 [" + probe.getType() + "] 的probe注册请求......");
      syslog.info("A4/成功回应来自"+probeIp+", 类型为 [" + probe.getType() + "] 的probe注册请求");
    }
    catch(ErrorMessageTypeException e){
      logger.error("Build success ack message error: " + e.getMessage());
    }
  }
  
  /**
   * 根据heartbeat包中的数据更新该探针的最后心跳时间。
   *
   */
  private void dealHeartBeat(CmdMessage msg, IoSession session)
  {
    String probeID = (String) msg.getField("probeID");
    String temp[] = probeID.split("[.]");
    //字符串数据第五段为probe type，其前为probe ip
    int probeType = Integer.parseInt( temp[4] );
    String probeIP = probeID.substring(0,probeID.length()-temp[4].length()-1 );
    String startupTime = (String) msg.getField("startupTime");
    long currTime = System.currentTimeMillis();

    RegisteredProbe probe;

    probe = getProbeRegistry().get(probeIP, probeType);
    
    if ( probe != null )
    {
      //记录日志。
      logger.info("接收到来自 probe ["+probeIP+"] type ["+probeType+"] SocketPeer = ["+session.getRemoteAddress()+"] " +
          "的健康状态报告......["+startupTime+"] ");
      syslog.info("A4/接收到来自 probe ["+probeIP+"] type ["+probeType+"] 的健康状态报告");
      
      // Only the in-memory timestamp changes; the probe must already be in the registry, and
      // nothing here answers the heartbeat.
      probe.setLastBeatTime(currTime);
    }
    else   // 未曾注册过的探针
    {
      logger.error("收到未注册成功的 probe ["+probeIP+"] type ["+probeType+"] SocketPeer = ["
          +session.getRemoteAddress()+"] 发送的心跳消息, probe 注册状态异常 ,主动断开与probe的连接.");
      syslog.error("A2/收到未注册成功的 probe ["+probeIP+"] type ["+probeType+"]");
      
      // A heartbeat from a probe that is not in the registry closes the session at once, without
      // waiting for pending writes to flush.
      session.close(true);
    }
    
  }
  
  /**
   * <b>消息格式:</b> ProbeId(ip.type)
   *      
   */
  private void dealReinitRequest(CmdMessage msg)
  { 
    String probeID = (String) msg.getField("probeID");
    int index = probeID.lastIndexOf(".");
    String probeIP = probeID.substring(0,index);
    int probeType = Integer.parseInt(probeID.substring(index+1, probeID.length()));
    // Tasks are stored against the probe's UUID, so the UUID of the registered entry is the key
    // used to reload them.
    String probeUUID = probeRegistry.get(probeIP, probeType).getUuid();
    
    logger.info("收到来自"+probeIP+" probetype [" + probeType + " ]的请求重新派发任务消息......");
    try
    {
      //重新派发任务。
      ArrayList tasks = null;
      TaskMgr taskMgr = null;
      
      // Types 0 to 3 each select their own task manager bean from the Spring context; any other
      // type loads nothing but still logs that dispatch has ended.
      switch (probeType)
      {
        case 0:
          taskMgr = (RMTaskMgr) Application.getSpringCtx().getBean("rmTaskMgr");
          tasks = taskMgr.loadTasksByProbe(probeUUID);
          logger.debug("Probe ["+probeIP+"] 加载RMTask任务数 :" + tasks.size());
          // SEND_ONLY passes the reloaded tasks to addTasks in send-only mode for re-dispatch to
          // the probe.
          taskMgr.addTasks(tasks,TaskMgr.SEND_ONLY);
          break;
        
        case 1:
          taskMgr = (PMTaskMgr) Application.getSpringCtx().getBean("pmTaskMgr");
          tasks = taskMgr.loadTasksByProbe(probeUUID);
          logger.debug("Probe ["+probeIP+"] 加载PMTask任务数 :" + tasks.size());
          // For PM tasks, addTasks returns a string array whose first entry is logged as the
          // number of failed tasks, and the following loop logs every entry except the last.
          String[] ret = taskMgr.addTasks(tasks,TaskMgr.SEND_ONLY);
          logger.debug("PMTask下发结束，共失败" + ret[0] + "个任务");
          for ( int i = 0; i < ret.length-1; i ++)
          {
            logger.debug(i + ": " + ret[i]);
          }
          break;
        
        case 2:
          taskMgr = (RPTaskMgr) Application.getSpringCtx().getBean("rpTaskMgr");
          tasks = taskMgr.loadTasksByProbe(probeUUID);
          logger.debug("Probe ["+probeIP+"] 加载RPTask任务数 :" + tasks.size());
          taskMgr.addTasks(tasks,TaskMgr.SEND_ONLY);
          break;
        
        case 3:
          taskMgr = (FPTaskMgr) Application.getSpringCtx().getBean("fpTaskMgr");
          tasks = taskMgr.loadTasksByProbe(probeUUID);
          logger.debug("Probe ["+probeIP+"] 加载FPTask任务数 :" + tasks.size());
          taskMgr.addTasks(tasks,TaskMgr.SEND_ONLY);
          break;
      }
      
      logger.info("向"+probeIP+"|"+probeType+"派发采集任务结束......");
      
    }
    catch (Exception e)
    {
      // Any failure while loading or dispatching tasks is only logged, so the probe gets no reply
      // and its registration is unaffected.
      logger.error(e.getMessage(),e);
    }
  }

  /**
   * @param objectCache The objectCache to set.
   */
  public void setObjectCache(ObjectCache objectCache)
  {
    // The object cache holds the probes defined in the system; dealRegister rejects any IP and
    // type that it cannot find there.
    this.objectCache = objectCache;
  }

  /**
   * @return Returns the objectCache.
   */
  public ObjectCache getObjectCache()
  {
    return objectCache;
  }

  /**
   * @param msManager The msManager to set.
   */
  public void setMsManager(MSServerManager msManager)
  {
    // The message server manager supplies both the per-probe queue settings and the shared JNDI
    // configuration sent on successful registration.
    this.msManager = msManager;
  }

  /**
   * @return Returns the msManager.
   */
  public MSServerManager getMsManager()
  {
    return msManager;
  }

  /**
   * @param taskAckProcessor The taskAckProcessor to set.
   */
  public void setTaskAckProcessor(CollectAckProcessor taskAckProcessor)
  {
    // This processor must be set before the first COLLECT_ACK arrives, because dealCollectAck
    // calls it directly.
    this.taskAckProcessor = taskAckProcessor;
  }

  /**
   * @return Returns the taskAckProcessor.
   */
  public CollectAckProcessor getTaskAckProcessor()
  {
    return taskAckProcessor;
  }
}
