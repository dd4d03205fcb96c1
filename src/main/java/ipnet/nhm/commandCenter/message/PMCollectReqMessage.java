/*
 * Builds and reads the PMCOLLECT_REQ XML message for one PMRequest, kept in the message field
 * "task". toXml writes the probe, the SNMP settings and the target device as child elements, then
 * an InstanceList with one Index element for each TaskInstance in the request's map. parseXML
 * checks that each required element is present, converts the numeric ones with Integer.parseInt,
 * and rebuilds the instance map keyed by UUID. The request is stored as "task" only if the whole
 * parse succeeds.
 */
package ipnet.nhm.commandCenter.message;

import ipnet.nhm.commandCenter.taskObject.TaskInstance;
import ipnet.nhm.commandCenter.taskRequst.PMRequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * 类描述：   PMCOLLECT_REQ报文
 *
 */
public class PMCollectReqMessage extends CmdMessage {
	public PMCollectReqMessage()
	{
		setMessageType(MessageType.PM_COMMON_COLLECT_REQ);
	}
	/**
	 * 描述：将CmdMessage消息信息转换为XML格式
	 * 参数：无
	 * 返回值：String
	 */
	@Override
	public String toXml() {
		// Precondition: "task" must hold a PMRequest. A different type fails the cast, and a null
		// value makes the first getter throw.
		PMRequest req=(PMRequest)getField("task");
		Element eleRoot=new Element("PMCOLLECT_REQ","");
		eleRoot.addContent(new Element("RequestID").addContent(req.getTaskID()));
		// Same format as in the FP message: IP, a dot, then the type. parseXML undoes it by
		// dropping the last two characters.
		eleRoot.addContent(new Element("ProbeID").addContent(req.getProbeIP()+"."+req.getProbeType()));
		eleRoot.addContent(new Element("Operation").addContent(req.getOperation()));
		eleRoot.addContent(new Element("SnmpObjID").addContent(req.getSnmpUUID()));
		
		// Element names are case-sensitive, so these lowercase names (version, community,
		// timeOutMs, retryTimes) must match the names parseXML looks up.
		eleRoot.addContent(new Element("version").addContent(req.getSnmpVersion()));
		eleRoot.addContent(new Element("community").addContent(req.getSnmpReadCommunity()));
		eleRoot.addContent(new Element("timeOutMs").addContent(String.valueOf(req.getTimeOut())));
		eleRoot.addContent(new Element("retryTimes").addContent(String.valueOf(req.getRetryTimes())));
		
		eleRoot.addContent(new Element("Frequency").addContent(String.valueOf(req.getFrequency())));
		
		eleRoot.addContent(new Element("ObjClass").addContent(req.getDeviceSeries()));
		eleRoot.addContent(new Element("ObjID").addContent(req.getDeviceUUID()));
		eleRoot.addContent(new Element("ObjAddr").addContent(req.getDeviceIP()));
		eleRoot.addContent(new Element("ObjPort").addContent(String.valueOf(req.getSnmpPort())));
		eleRoot.addContent(new Element("DataSetID").addContent(String.valueOf(req.getDatasetID())));
		
		// An empty namespace URI keeps InstanceList in no namespace. Each map value becomes an
		// Index element with the instance text as content and a UUID attribute. HashMap iteration
		// has no fixed order, so the Index elements may come out in any order.
		Element eleIpLst=new Element("InstanceList","");
		HashMap<String, TaskInstance> instanceMap=req.getInstanceMap();	
		Iterator<TaskInstance> it=instanceMap.values().iterator();
		while(it.hasNext()){
			TaskInstance instance=it.next();
			Element eleIp=new Element("Index");
			eleIp.addContent(instance.getInstance());
			eleIp.setAttribute("UUID", instance.getUuid());
			eleIpLst.addContent(eleIp);
		}
		eleRoot.addContent(eleIpLst);
		
		String xmlMsg="";
		try {
			Document doc=new Document();
			doc.addContent(eleRoot);
			StringWriter sw=new StringWriter();
			// The output is indented, declares gb2312 as its encoding and uses "\n" line endings,
			// the same settings as the FP message.
			Format format=Format.getPrettyFormat();
			format.setEncoding("gb2312");
			format.setLineSeparator("\n");
			XMLOutputter outputter=new XMLOutputter(format);
			outputter.output(doc,sw);
			xmlMsg=sw.toString();
			sw.close();
		} catch (IOException e) {
			// The IOException is only printed, so the empty initial string is returned.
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
		PMRequest task=new PMRequest();
		try {
			SAXBuilder strBuilder=new SAXBuilder();
			// 不解析外部实体
			strBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			strBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			strBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			
			Document strDoc=strBuilder.build(new StringReader(xmlString));
			Element eRoot=strDoc.getRootElement();
			//作为标示区分的RequestID。必须有且只有一个。
			Element nlRequestID=eRoot.getChild("RequestID");
			// getChild returns the first matching child only, so duplicates of this element or any
			// later one are ignored, not rejected.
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
			
			//要被访问的网络设备的ID。必须有且只有一个。
			Element nlDeviceID=eRoot.getChild("ObjID");
			if(nlDeviceID==null)
				throw new ErrorMessageFormatException("必须有且只有一个ObjID");
			String deviceID=nlDeviceID.getText();
			if(deviceID==null)
				throw new ErrorMessageFormatException("ObjID can't be empty!");
			task.setDeviceUUID(deviceID);
			
			//要被访问的网络设备的class。必须有且只有一个。
			Element nlDeviceClass=eRoot.getChild("ObjClass");
			if(nlDeviceClass==null)
				throw new ErrorMessageFormatException("必须有且只有一个ObjClass");
			String deviceClass=nlDeviceClass.getText();
			if(deviceClass==null)
				throw new ErrorMessageFormatException("ObjClass can't be empty!");
			task.setDeviceSeries(deviceClass);
			
			//要被访问的网络设备的地址。必须有且只有一个。
			Element nlDeviceAddr=eRoot.getChild("ObjAddr");
			if(nlDeviceAddr==null)
				throw new ErrorMessageFormatException("必须有且只有一个ObjAddr");
			String deviceAddr=nlDeviceAddr.getText();
			if(deviceAddr==null)
				throw new ErrorMessageFormatException("ObjAddr can't be empty!");
			task.setDeviceIP(deviceAddr);
			
			//要被访问的网络设备的端口。必须有且只有一个。
			Element nlObjPort=eRoot.getChild("ObjPort");
			if(nlObjPort==null)
				throw new ErrorMessageFormatException("必须有且只有一个ObjPort");
			String snmpPort=nlObjPort.getText();
			if(snmpPort==null)
				throw new ErrorMessageFormatException("ObjPort can't be empty!");
			// This and the other parseInt calls throw NumberFormatException on non-numeric or
			// padded text such as " 161". The catch below rethrows it.
			task.setSnmpPort(Integer.parseInt(snmpPort));
			
			//要被访问的网络设备的datasetID。必须有且只有一个。
			Element nlDatasetID=eRoot.getChild("DataSetID");
			if(nlDatasetID==null)
				throw new ErrorMessageFormatException("必须有且只有一个DataSetID");
			String datasetID=nlDatasetID.getText();
			if(datasetID==null)
				throw new ErrorMessageFormatException("DataSetID can't be empty!");
			task.setDatasetID(Integer.parseInt(datasetID));
			
			//请求的此次操作。必须有且只有一个。
			Element nlOperation=eRoot.getChild("Operation");
			if(nlOperation==null)
				throw new ErrorMessageFormatException("必须有且只有一个Operation");
			String operation=nlOperation.getText();
			if(operation==null)
				throw new ErrorMessageFormatException("Operation can't be empty!");
			task.setOperation(operation);
			
            //snmp参数version。必须有且只有一个。暂不校验
			Element nlVersion=eRoot.getChild("version");
			if(nlVersion==null)
				throw new ErrorMessageFormatException("必须有且只有一个version");
			String version=nlVersion.getText();
			if(version==null)
				throw new ErrorMessageFormatException("version can't be empty!");
			task.setSnmpVersion(version);
			
			
            //snmp参数community。必须有且只有一个。暂不校验
			Element nlCommunity=eRoot.getChild("community");
			if(nlCommunity==null)
				throw new ErrorMessageFormatException("必须有且只有一个community");
			String community=nlCommunity.getText();
			if(community==null)
				throw new ErrorMessageFormatException("community can't be empty!");
			task.setSnmpReadCommunity(community);
			
			//超时时间 。必须有且只有一个。
			Element nltimeOutMs=eRoot.getChild("timeOutMs");
			if(nltimeOutMs==null)
				throw new ErrorMessageFormatException("必须有且只有一个timeOutMs");
			String timeOutMs=nltimeOutMs.getText();
			if(timeOutMs==null)
				throw new ErrorMessageFormatException("timeOutMs can't be empty!");
			// Stored through setTimeOut, whose value toXml writes back under timeOutMs, so the
			// value survives a round trip.
			task.setTimeOut(Integer.parseInt(timeOutMs));
			
			//重试次数 。必须有且只有一个。
			Element nlretryTimes=eRoot.getChild("retryTimes");
			if(nlretryTimes==null)
				throw new ErrorMessageFormatException("必须有且只有一个retryTimes");
			String retryTimes=nlretryTimes.getText();
			if(retryTimes==null)
				throw new ErrorMessageFormatException("retryTimes can't be empty!");
			task.setRetryTimes(Integer.parseInt(retryTimes));
			
			//执行此任务的频率。必须有且只有一个。
			Element nlFrequency=eRoot.getChild("Frequency");
			if(nlFrequency==null)
				throw new ErrorMessageFormatException("必须有且只有一个Frequency");
			String Frequency=nlFrequency.getText();
			if(Frequency==null)
				throw new ErrorMessageFormatException("Frequency can't be empty!");
			task.setFrequency(Integer.parseInt(Frequency));
			
			
			//需要被测量的实例列表。必须有且只有一个。
			Element nlInstanceList=eRoot.getChild("InstanceList");
			if(nlInstanceList==null)
				throw new ErrorMessageFormatException("必须有且只有一个InstanceList");
			HashMap<String, TaskInstance> instanceMap=new  HashMap<String, TaskInstance>();
			// getChildren returns only direct Index children. An InstanceList with none gives an
			// empty map, not an error.
			List nlIpList=nlInstanceList.getChildren("Index");
			for(int i=0;i<nlIpList.size();i++){
				Element eleIp=(Element)nlIpList.get(i);
				TaskInstance instance=new TaskInstance();
				instance.setInstance(eleIp.getText());
				// The trimmed UUID is the map key, while the instance text is kept untrimmed. A
				// later Index with the same UUID replaces the earlier one. A missing UUID
				// attribute throws NullPointerException, which is reported as a format error.
				instance.setUuid(eleIp.getAttributeValue("UUID").trim());
				instanceMap.put(instance.getUuid(), instance);
			}
			task.setInstanceMap(instanceMap);
			
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and rethrown with only its message.
			throw new ErrorMessageFormatException(e.getMessage());
		}
		// Runs only after a full parse, so a failure never stores a partly filled request.
		addField("task",task);
	}

}
