/*
 * Builds and reads the FP_COLLECT_REQ XML message, which carries one FPRequest in the message
 * field "task". toXml reads that request, turns each setting into a child element, adds a TargetIp
 * element whose attributes hold the SNMP settings, and pretty-prints the JDOM tree. parseXML goes
 * the other way: it fills a new FPRequest from the elements and stores it as "task" only after
 * every step has succeeded.
 */
package ipnet.nhm.commandCenter.message;

import ipnet.nhm.commandCenter.taskRequst.FPRequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 类描述：   FP_COLLECT_REQ报文
 *
 */
public class FPCollectReqMessage extends CmdMessage {
	public FPCollectReqMessage()
	{
		setMessageType(MessageType.FP_COMMON_COLLECT_REQ);
	}
	/**
	 * 描述：将CmdMessage消息信息转换为XML格式
	 * 参数：无
	 * 返回值：String
	 */
	@Override
	public String toXml() {
		// Precondition: "task" must hold an FPRequest, for example one stored by parseXML. Any
		// other type fails this cast, and a null value makes the first getter below throw.
		FPRequest req=(FPRequest)getField("task");
		Element eleRoot=new Element("FP_COLLECT_REQ","");
		eleRoot.addContent(new Element("RequestID").addContent(req.getTaskID()));
		eleRoot.addContent(new Element("ProbeID").addContent(req.getProbeIP()+"."+req.getProbeType()));
		eleRoot.addContent(new Element("FpingType").addContent(req.getFPingType()));
		eleRoot.addContent(new Element("ProbeUuid").addContent(req.getProbeUUID()));
		eleRoot.addContent(new Element("Operation").addContent(req.getOperation()));
		eleRoot.addContent(new Element("PacketCount").addContent(String.valueOf(req.getPacketCount())));
		eleRoot.addContent(new Element("PacketSize").addContent(req.getPacketSize()+""));
		eleRoot.addContent(new Element("PingInterval").addContent(String.valueOf(req.getPingInterval())));
		
		eleRoot.addContent(new Element("TargetInterval").addContent(String.valueOf(req.getTargetInterval())));
		eleRoot.addContent(new Element("TimeOut").addContent(String.valueOf(req.getTimeOut())));
		eleRoot.addContent(new Element("Frequency").addContent(String.valueOf(req.getFrequency())));
		
		Element eleIp=new Element("TargetIp");
		eleIp.addContent(req.getTargetIp());
		eleIp.setAttribute("UUID",req.getTargetUuid());
		// Speciality is written as an empty attribute when the value is null or its trimmed text
		// is the word "null"; for example " null " becomes "".
		if(req.getSpeciality()!=null && !req.getSpeciality().trim().equals("null"))
			eleIp.setAttribute("Speciality", req.getSpeciality());
		else
			eleIp.setAttribute("Speciality", "");
		eleIp.setAttribute("Version",req.getSnmpVersion());
		eleIp.setAttribute("Port",String.valueOf(req.getSnmpPort()));
		eleIp.setAttribute("Community",req.getSnmpReadCommunity());
		// The timeout appears twice in the message, as the TimeOut element above and as this
		// Timeout attribute.
		eleIp.setAttribute("Timeout",String.valueOf(req.getTimeOut()));
		eleIp.setAttribute("RetryTimes",String.valueOf(req.getRetryTimes()));
		// Same rule as Speciality, except that null or "null" is replaced by the fixed default
		// OID, not by an empty string.
		if(req.getTestOid()!=null && !req.getTestOid().trim().equals("null"))
			eleIp.setAttribute("TestOid", req.getTestOid());
		else
			eleIp.setAttribute("TestOid", ".1.3.6.1.2.1.1.1");
		eleRoot.addContent(eleIp);
		
		String xmlMsg="";
		try {
			Document doc=new Document();
			doc.addContent(eleRoot);
			StringWriter sw=new StringWriter();
			// Pretty format indents the output, the encoding setting names gb2312 in the XML
			// declaration, and "\n" fixes the line endings on every platform.
			Format format=Format.getPrettyFormat();
			format.setEncoding("gb2312");
			format.setLineSeparator("\n");
			XMLOutputter outputter=new XMLOutputter(format);
			outputter.output(doc,sw);
			xmlMsg=sw.toString();
			sw.close();
		} catch (IOException e) {
			// The IOException is only printed, so the caller gets the empty initial value of
			// xmlMsg.
			e.printStackTrace();
		}
		return xmlMsg;
	}
	/**
	 * 描述：将XML格式的配置请求信息转换为CmdMessage
	 * 参数：String xmlString XML字符串
	 * 返回值：无
	 */
	@Override
	public void parseXML(String xmlString) throws ErrorMessageFormatException {
		FPRequest task=new FPRequest();
		try {
			SAXBuilder strBuilder=new SAXBuilder();
			// 不解析外部实体
			strBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			strBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// The external DTD is not loaded either, so a DOCTYPE that points at an outside file
			// is not fetched during build.
			strBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			Document strDoc=strBuilder.build(new StringReader(xmlString));
			Element eRoot=strDoc.getRootElement();
			//作为标示区分的RequestID。必须有且只有一个。
			Element nlRequestID=eRoot.getChild("RequestID");
			// getChild returns only the first matching child, so a second RequestID is ignored,
			// not rejected. Every element read below works the same way.
			if(nlRequestID==null)
				throw new ErrorMessageFormatException("必须有且只有一个RequestID");
			String requestID=nlRequestID.getText();
			if(requestID==null)
				throw new ErrorMessageFormatException("requestID can't be empty!");
			task.setTaskID(requestID);
			//要执行此任务请求的探测器的P地址。必须有且只有一个。
			Element nlProbeID=eRoot.getChild("ProbeID");
			if(nlProbeID==null)
				throw new ErrorMessageFormatException("必须有且只有一个ProbeID");
			String probeID=nlProbeID.getText();
			if(probeID==null)
				throw new ErrorMessageFormatException("probeID can't be empty!");
			task.setProbeIP(probeID.substring(0,probeID.length()-2));
			//要执行此任务请求的探测器的UUID。必须有且只有一个。
			Element nlProbeUuid=eRoot.getChild("ProbeUuid");
			if(nlProbeUuid==null)
				throw new ErrorMessageFormatException("必须有且只有一个ProbeUuid");
			String probeUuid=nlProbeUuid.getText();
			if(probeUuid==null)
				throw new ErrorMessageFormatException("probeUuid can't be empty!");
			task.setProbeUUID(probeUuid);
			//请求的此次操作。必须有且只有一个。
			Element nlOperation=eRoot.getChild("Operation");
			if(nlOperation==null)
				throw new ErrorMessageFormatException("必须有且只有一个Operation");
			String operation=nlOperation.getText();
			if(operation==null)
				throw new ErrorMessageFormatException("Operation can't be empty!");
			task.setOperation(operation);
			//一次测量中，每个地址发送的Ping包数量。必须有且只有一个。
			Element nlPacketCount=eRoot.getChild("PacketCount");
			if(nlPacketCount==null)
				throw new ErrorMessageFormatException("必须有且只有一个PacketCount");
			String packetCount=nlPacketCount.getText();
			if(packetCount==null)
				throw new ErrorMessageFormatException("PacketCount can't be empty!");
			// parseInt rejects text that is not a plain decimal int, such as "5 " or "abc". The
			// resulting NumberFormatException is rethrown by the catch below.
			task.setPacketCount(Integer.parseInt(packetCount));
			//packet的大小。必须有且只有一个。
			Element nlPacketSize=eRoot.getChild("PacketSize");
			if(nlPacketSize==null)
				throw new ErrorMessageFormatException("必须有且只有一个PacketSize");
			String packetSize=nlPacketSize.getText();
			if(packetSize==null)
				throw new ErrorMessageFormatException("PacketSize can't be empty!");
			task.setPacketSize(Integer.parseInt(packetSize));
			//单个地址Ping包发送时间间隔。必须有且只有一个。
			Element nlPingInterval=eRoot.getChild("PingInterval");
			if(nlPingInterval==null)
				throw new ErrorMessageFormatException("必须有且只有一个PingInterval");
			String pingInterval=nlPingInterval.getText();
			if(pingInterval==null)
				throw new ErrorMessageFormatException("PingInterval can't be empty!");
			task.setPingInterval(Integer.parseInt(pingInterval));
			
			//相邻两目标间时间间隔。必须有且只有一个。
			Element nlTargetInterval=eRoot.getChild("TargetInterval");
			if(nlTargetInterval==null)
				throw new ErrorMessageFormatException("必须有且只有一个TargetInterval");
			String targetInterval=nlTargetInterval.getText();
			if(targetInterval==null)
				throw new ErrorMessageFormatException("TargetInterval can't be empty!");
			task.setTargetInterval(Integer.parseInt(targetInterval));
			
			//超时时间 。必须有且只有一个。
			Element nlTimeOut=eRoot.getChild("TimeOut");
			if(nlTimeOut==null)
				throw new ErrorMessageFormatException("必须有且只有一个TimeOut");
			String timeOut=nlTimeOut.getText();
			if(timeOut==null)
				throw new ErrorMessageFormatException("TimeOut can't be empty!");
			task.setTimeOut(Integer.parseInt(timeOut));
			
			//执行此任务的频率。必须有且只有一个。
			Element nlFrequency=eRoot.getChild("Frequency");
			if(nlFrequency==null)
				throw new ErrorMessageFormatException("必须有且只有一个Frequency");
			String Frequency=nlFrequency.getText();
			if(Frequency==null)
				throw new ErrorMessageFormatException("Frequency can't be empty!");
			task.setFrequency(Integer.parseInt(Frequency));
			
			//需要被测量的目标ip地址。
			Element nlTargetIp=eRoot.getChild("TargetIp");
			// Unlike the fields above, TargetIp and its UUID and Speciality attributes have no
			// null check. A missing one throws NullPointerException, which the catch reports.
			// These values are trimmed.
			task.setTargetIp(nlTargetIp.getText().trim());
			task.setTargetUuid(nlTargetIp.getAttributeValue("UUID").trim());
			task.setSpeciality(nlTargetIp.getAttributeValue("Speciality").trim());
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any Exception raised in the try is printed and then rethrown as
			// ErrorMessageFormatException, which receives only the original message.
			throw new ErrorMessageFormatException(e.getMessage());
		}
		// Reached only after a full parse, so "task" is never set to a half-filled request.
		addField("task",task);
	}

}
