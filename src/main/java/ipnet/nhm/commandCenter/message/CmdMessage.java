/*
 * Base for command-center messages: each message keeps its data as named fields in a hashtable,
 * and a subclass converts those fields to XML text with toXml and back with parseXML. getInstance
 * maps a numeric code from MessageType to a new, empty message of the matching subclass. For the
 * subclasses shown here, the constructor records that same code. The caller then fills the message
 * either by parseXML or by addField before calling toXml.
 */
package ipnet.nhm.commandCenter.message;

import java.util.Hashtable;

/**
 * CmdMessage - 通用数据结构定义： 封装成内部消息对象, 信令格式由上层应用定义
 */
public abstract class CmdMessage {
	
	/**
	 * Type code from MessageType. It stays 0 until a subclass constructor calls setMessageType.
	 */
	private int messageType;
	/**
	 * Hashtable accepts no null key or value, so addField with a null value throws
	 * NullPointerException.
	 */
	private Hashtable fieldList = new Hashtable();

	public abstract String toXml(); // 将其encode成其他类型

	// 根据xmlstring 
	public abstract void parseXML(String xml) throws ErrorMessageFormatException;

	public void setMessageType(int mType) {
		messageType = mType;
	}

	public int getMessageType() {
		return messageType;
	}

	public void addField(String name, Object value) {
		fieldList.put(name, value);
	}

	public void removeField(String name) {
		fieldList.remove(name);
	}

	/**
	 * Returns null when no field has that name; the subclasses' toXml methods cast this result
	 * directly.
	 */
	public Object getField(String name) {	
		return fieldList.get(name);
	}

	/**
	 * Every call builds a new object, so messages share no field state.
	 */
	public static CmdMessage getInstance(int mType) throws ErrorMessageTypeException {
		// 返回某种消息类型的CmdMessage
		switch (mType) {
		
			case MessageType.PROBE_HEARTBEAT:
				// 心跳消息(用于测量探针是否存在)
				return new ProbeHeartBeatMessage();
			case MessageType.REGISTER_REQ:
				// 探针注册消息
				return new ProbeRegisterMessage();
			case MessageType.REGISTER_ACK:
				// 探针注册确认消息
				return new ProbeRegisterAckMessage();
			case MessageType.REINIT_REQ:
				// 探针重初始化消息
				return new ReinitReqMessage();
	           case MessageType.COLLECT_ACK:
	   			// cmd返回处理结果消息
	   			return new CollectAckMessage();
	   			
			case MessageType.PM_COMMON_COLLECT_REQ:
				// PM数据收集需求
				return new PMCollectReqMessage();	
			case MessageType.RM_COMMON_COLLECT_REQ:
				// RM数据收集需求
				return new RMCollectReqMessage();	
			case MessageType.RP_COMMON_COLLECT_REQ:
				// RP数据收集需求
				return new RPCollectReqMessage();	
			case MessageType.FP_COMMON_COLLECT_REQ:
				// FP数据收集需求
				return new FPCollectReqMessage();	
				
			case MessageType.PM_COMMON_CHEACK_REQ:
				// PM检查需求
				return new DCPMCheackReqMessage();	
			case MessageType.RM_COMMON_CHEACK_REQ:
				// RM检查需求
				return new DCRMCheackReqMessage();	
			case MessageType.PM_COMMON_DEVICE_REQ:
				// 设备信息列表需求
				return new DeviceInfoListReqMessage();	
			// Any code without a case here, including an unknown or unset one, raises
			// ErrorMessageTypeException.
			default:
			throw new ErrorMessageTypeException("Error Message Type!");
		}
	}
}
