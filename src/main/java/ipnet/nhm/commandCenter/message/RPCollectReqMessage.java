/*
 * Converts an RPRequest collection task to and from an RP_COLLECT_REQ XML message. toXml reads the
 * RPRequest stored under the "task" field and writes one child element per request property.
 * parseXML reads those elements back into a fresh RPRequest and stores it under the same field, so
 * the two methods form a round trip through the field store inherited from CmdMessage. toXml needs
 * a "task" field set beforehand, and parseXML sets it only when every checked element parses.
 */
package ipnet.nhm.commandCenter.message;

import ipnet.nhm.commandCenter.taskRequst.RPRequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class RPCollectReqMessage extends CmdMessage{
	/**
	 * Fixes the message type at construction, so every instance reports RP_COMMON_COLLECT_REQ
	 * however its task field is filled.
	 */
	public RPCollectReqMessage(){
		setMessageType(MessageType.RP_COMMON_COLLECT_REQ);
	}
	
	@Override
	public String toXml(){
		// Precondition: the task field must hold an RPRequest; if it is absent, req is null and
		// the first getter call below throws a NullPointerException outside the try block.
		RPRequest req = (RPRequest)getField("task");

		// An empty namespace URI puts the root in no namespace, so it serializes as a plain
		// RP_COLLECT_REQ tag.
		Element eleRoot = new Element("RP_COLLECT_REQ", "");
		eleRoot.addContent(new Element("RequestID").addContent(req.getTaskID()));
		eleRoot.addContent(new Element("ProbeID").addContent(req.getProbeIP() + "." + req.getProbeType()));
		eleRoot.addContent(new Element("Operation").addContent(req.getOperation()));
		eleRoot.addContent(new Element("version").addContent(req.getSnmpVersion()));
		eleRoot.addContent(new Element("community").addContent(req.getSnmpWriteCommunity()));
		eleRoot.addContent(new Element("ObjClass").addContent(req.getDeviceSeries()));
		eleRoot.addContent(new Element("ObjID").addContent(req.getDeviceUUID()));
		eleRoot.addContent(new Element("ObjAddr").addContent(req.getDeviceIP()));
		eleRoot.addContent(new Element("ObjPort").addContent(String.valueOf(req.getSnmpPort())));
		eleRoot.addContent(new Element("Timeout").addContent(String.valueOf(req.getTimeOut())));
		eleRoot.addContent(new Element("Frequency").addContent(String.valueOf(req.getFrequency())));
		eleRoot.addContent(new Element("DestUUID").addContent(req.getTargetUUID()));
		eleRoot.addContent(new Element("DestAddressIP").addContent(req.getTargetIP()));
		eleRoot.addContent(new Element("PacketCount").addContent(String.valueOf(req.getPacketCount())));
		eleRoot.addContent(new Element("PacketSize").addContent(String.valueOf(req.getPacketSize())));
		eleRoot.addContent(new Element("PingTimeout").addContent(String.valueOf(req.getPingTimeOut())));
		eleRoot.addContent(new Element("IfIndex").addContent(String.valueOf(req.getIfIndex())));
		eleRoot.addContent(new Element("SrcAddressIP").addContent(req.getSourceIP()));
		eleRoot.addContent(new Element("VrfName").addContent(req.getVrfName()));
		// Starts empty so that the method returns an empty string rather than null if
		// serialization fails.
		String xmlMsg = "";
		try{
			Document doc = new Document();
			doc.addContent(eleRoot);
			StringWriter sw = new StringWriter();
			// Pretty format puts each element on its own indented line, and forcing \n keeps line
			// endings the same on every platform. gb2312 is only the encoding named in the XML
			// declaration, since output goes to a StringWriter as characters.
			Format format = Format.getPrettyFormat();
			format.setEncoding("gb2312");
			format.setLineSeparator("\n");
			XMLOutputter XMLout = new XMLOutputter(format);
			XMLout.output(doc, sw);
			xmlMsg = sw.toString();
			sw.close();
		}catch (IOException e){
			// An IOException while writing is only logged, and the caller gets the empty string
			// set above.
			e.printStackTrace();
		}
		return xmlMsg;


	}




	@Override
	public void parseXML(String xmlString) throws ErrorMessageFormatException{
		RPRequest task = new RPRequest();
		try{
			SAXBuilder strBuilder = new SAXBuilder();
			// reject DOCTYPE declarations to prevent external entity resolution
			strBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document strDoc = strBuilder.build(new StringReader(xmlString));
			Element eRoot = strDoc.getRootElement();
			// getChild searches only the root's direct children and returns the first with this
			// name, so a RequestID nested deeper does not count.
			Element nlRequestID = eRoot.getChild("RequestID");
			if(nlRequestID == null){
				throw new ErrorMessageFormatException("必须有且只有一个RequestID");
			}else{
				String requestID = nlRequestID.getText();
				if (requestID == null){
					throw new ErrorMessageFormatException("requestID can't be empty!");
				}
				task.setTaskID(requestID);
			}
			Element nlProbeID = eRoot.getChild("ProbeID");
			if(nlProbeID == null){
				throw new ErrorMessageFormatException("必须有且只有一个ProbeID");
			}else{
				String probeID = nlProbeID.getText();
				if (probeID == null){
					throw new ErrorMessageFormatException("probeID can't be empty!");
				}
				// Removing two characters drops the dot and a one-character probe type, so
				// 192.168.1.168.2 becomes 192.168.1.168. A ProbeID shorter than two characters
				// makes substring throw, and the catch below turns that into a format error.
				task.setProbeIP(probeID.substring(0,probeID.length()-2));    //不要设置后缀
			}
			Element nlOperation = eRoot.getChild("Operation");
			if(nlOperation == null){
				throw new ErrorMessageFormatException("必须有且只有一个Operation");
			}else{
				String operation = nlOperation.getText();
				if (operation == null){
					throw new ErrorMessageFormatException("Operation can't be empty!");
				}
				task.setOperation(operation);
			}
			
			Element nlVersion = eRoot.getChild("version");
			if(nlVersion == null){
				throw new ErrorMessageFormatException("必须有且只有一个version");
			}else{
				String version = nlVersion.getText();
				if (version == null){
					throw new ErrorMessageFormatException("version can't be empty!");
				}
				task.setSnmpVersion(version);
			}
			Element nlCommunity = eRoot.getChild("community");
			if(nlCommunity == null){
				throw new ErrorMessageFormatException("必须有且只有一个community");
			}else{
				String community = nlCommunity.getText();
				if (community == null){
					throw new ErrorMessageFormatException("community can't be empty!");
				}
				task.setSnmpWriteCommunity(community);
			}
			Element nlDeviceID = eRoot.getChild("ObjID");
			if(nlDeviceID == null){
				throw new ErrorMessageFormatException("必须有且只有一个ObjID");
			}else{
				String deviceID = nlDeviceID.getText();
				if (deviceID == null){
					throw new ErrorMessageFormatException("ObjID can't be empty!");
				}
				task.setDeviceUUID(deviceID);
			}
			Element nlDeviceClass = eRoot.getChild("ObjClass");
			if(nlDeviceClass == null){
				throw new ErrorMessageFormatException("必须有且只有一个ObjClass");
			}else{
				String deviceClass = nlDeviceClass.getText();
				if (deviceClass == null){
					throw new ErrorMessageFormatException("ObjClass can't be empty!");
				}
				task.setDeviceSeries(deviceClass);
			}
			Element nlDeviceAddr = eRoot.getChild("ObjAddr");
			if(nlDeviceAddr == null){
				throw new ErrorMessageFormatException("必须有且只有一个ObjAddr");
			}else{
				String deviceAddr = nlDeviceAddr.getText();
				if (deviceAddr == null){
					throw new ErrorMessageFormatException("ObjAddr can't be empty!");
				}
				task.setDeviceIP(deviceAddr);
			}
			Element nlObjPort = eRoot.getChild("ObjPort");
			if(nlObjPort == null){
				throw new ErrorMessageFormatException("必须有且只有一个ObjPort");
			}else{
				String snmpPort = nlObjPort.getText();
				if (snmpPort == null){
					throw new ErrorMessageFormatException("ObjPort can't be empty!");
				}
				// Integer.parseInt throws NumberFormatException on non-numeric text such as 161a
				// or an empty element; the catch below reports it with the parser's message.
				task.setSnmpPort(Integer.parseInt(snmpPort));
			}
			Element nltimeOutMs = eRoot.getChild("Timeout");
			if(nltimeOutMs == null){
				throw new ErrorMessageFormatException("必须有且只有一个Timeout");
			}else{
				String timeOutMs = nltimeOutMs.getText();
				if (timeOutMs == null){
					throw new ErrorMessageFormatException("Timeout can't be empty!");
				}
				task.setTimeOut(Integer.parseInt(timeOutMs));
			}
			Element nlFrequency = eRoot.getChild("Frequency");
			if(nlFrequency == null){
				throw new ErrorMessageFormatException("必须有且只有一个Frequency");
			}else{
				String Frequency = nlFrequency.getText();
				if (Frequency == null){
					throw new ErrorMessageFormatException("Frequency can't be empty!");
				}
				task.setFrequency(Integer.parseInt(Frequency));
			}
			Element nlDestAdressIP = eRoot.getChild("DestAddressIP");
			if(nlDestAdressIP == null){
				throw new ErrorMessageFormatException("必须有且只有一个DestAddressIP");
			}else{
				String destAdressIP = nlDestAdressIP.getText();
				if (destAdressIP == null){
					throw new ErrorMessageFormatException("DestAdressIP can't be empty!");
				}
				task.setTargetIP(destAdressIP);
			}
			Element nlDestUUID = eRoot.getChild("DestUUID");
			if(nlDestUUID == null){
				throw new ErrorMessageFormatException("必须有且只有一个DestAdressIP");
			}else{
				String destUUID = nlDestUUID.getText();
				if (destUUID == null){
					throw new ErrorMessageFormatException("DestUUID can't be empty!");
				}
				task.setTargetUUID(destUUID);
			}
			Element nlPacketCount = eRoot.getChild("PacketCount");
			if(nlPacketCount == null){
				throw new ErrorMessageFormatException("必须有且只有一个PacketCount");
			}else{
				String packetCount = nlPacketCount.getText();
				if (packetCount == null){
					throw new ErrorMessageFormatException("PacketCount can't be empty!");
				}
				task.setPacketCount(Integer.parseInt(packetCount));
			}
			Element nlPacketSize = eRoot.getChild("PacketSize");
			if(nlPacketSize == null){
				throw new ErrorMessageFormatException("必须有且只有一个PacketSize");
			}else{
				String packetSize = nlPacketSize.getText();
				if (packetSize == null){
					throw new ErrorMessageFormatException("PacketSize can't be empty!");
				}
				task.setPacketSize(Integer.parseInt(packetSize));
			}
			Element nlPingTimeOut = eRoot.getChild("PingTimeout");
			if(nlPingTimeOut == null){
				throw new ErrorMessageFormatException("必须有且只有一个PingTimeout");
			}else{
				String pingTimeOut = nlPingTimeOut.getText();
				if (pingTimeOut == null){
					throw new ErrorMessageFormatException("PingTimeout can't be empty!");
				}
				task.setPingTimeOut(Integer.parseInt(pingTimeOut));
			}
			Element nlIfIndex = eRoot.getChild("IfIndex");
			if(nlIfIndex == null){
				throw new ErrorMessageFormatException("必须有且只有一个IfIndex");
			}else{
				String ifIndex = nlIfIndex.getText();
				if (ifIndex == null){
					throw new ErrorMessageFormatException("IfIndex can't be empty!");
				}
				task.setIfIndex(Integer.parseInt(ifIndex));
			}
			Element nlsrcIp = eRoot.getChild("SrcAddressIP");
			if(nlsrcIp == null){
				throw new ErrorMessageFormatException("不超过一个SrcAddressIP");
			}else{
				if(nlsrcIp != null){
					String srcIP = nlsrcIp.getText();
					if (srcIP == null){
						throw new ErrorMessageFormatException("source IP can't be empty!");
					}
					task.setSourceIP(srcIP);
				}
			}
			
			
			
		}catch (Exception e){
			// Any Exception from building, child lookup or number parsing ends up here. It is
			// logged and rethrown as an ErrorMessageFormatException carrying the original message,
			// so callers handle a single exception type.
			e.printStackTrace();
			throw new ErrorMessageFormatException(e.getMessage());
		}
		// Reached only after every check passes, so a failed parse never stores a partly filled
		// task.
		addField("task",task);
		
	}

}
