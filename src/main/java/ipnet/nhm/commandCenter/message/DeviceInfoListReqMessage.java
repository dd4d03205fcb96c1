/*
 * Carries a device information list request: a DCCheackRequest in the field "task" whose device
 * list holds Device objects, each with its own SnmpAgent. parseXML uses JDOM to read ProbeID,
 * Operation and every DeviceInfo element under DeviceList, taking six attributes from each. toXml
 * writes the stored request back as a DeviceInfoListReqMessage document with the same attributes.
 * toXml needs the task field to be set beforehand.
 */
package ipnet.nhm.commandCenter.message;

import ipnet.nhm.commandCenter.common.Device;
import ipnet.nhm.commandCenter.common.SnmpAgent;
import ipnet.nhm.commandCenter.taskRequst.DCCheackRequest;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class DeviceInfoListReqMessage extends CmdMessage {
	private static final Log logger = LogFactory.getLog(DeviceInfoListReqMessage.class);  
	public DeviceInfoListReqMessage() {
		setMessageType(MessageType.PM_COMMON_DEVICE_REQ);
	}

	// 根据xmlstring 
	public void parseXML(String xmlString) throws ErrorMessageFormatException {
			logger.debug("DeviceInfoListReqMessage is instance ... ");
			// Built locally and added only after a full parse, so a failure adds no task field.
			DCCheackRequest task = new DCCheackRequest();
            try { 
	        	  
	            	    SAXBuilder strBuilder=new SAXBuilder();
	            	    strBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            	    Document strDoc=strBuilder.build(new StringReader(xmlString));
	            	    Element eRoot=strDoc.getRootElement();
	            	   
						Element nlProbeID= eRoot.getChild("ProbeID");
						if(nlProbeID==null)
							throw new ErrorMessageFormatException("必须有且只有一个ProbeID");
						String probeID =nlProbeID.getText();
						if(probeID==null)
							throw new ErrorMessageFormatException("probeID can't be empty!");
						task.setProbeIP(probeID.substring(0, probeID.length()-2));
						
						Element nlOperation= eRoot.getChild("Operation");
						if(nlOperation==null)
							throw new ErrorMessageFormatException("必须有且只有一个Operation");
						String operation =nlOperation.getText();
					
						if(operation==null)
							throw new ErrorMessageFormatException("Operation can't be empty!");
						task.setOperation(operation);				

			           	//检查DeviceList
						Element nlDeviceList= eRoot.getChild("DeviceList");
						if(nlDeviceList==null)
							throw new ErrorMessageFormatException("必须有且只有一个DeviceList");
						ArrayList<Device> deviceList=new ArrayList<Device>();
						// Only direct DeviceInfo children are read; an empty DeviceList yields an
						// empty device list.
						List nlIpList = nlDeviceList.getChildren("DeviceInfo");
						for(int i=0; i<nlIpList.size(); i++){
							Device device=new Device();
							Element eleIp =(Element)nlIpList.get(i);	
							
							// getAttributeValue returns null for a missing attribute, and trim
							// then throws NullPointerException. All six attributes are therefore
							// required, and one missing attribute fails the whole parse. Values
							// are stored trimmed.
							device.setUuid(eleIp.getAttributeValue("UUID").trim());
							device.setIpAddress(eleIp.getAttributeValue("IpAddr").trim());
							device.setSystemOid(eleIp.getAttributeValue("SysOid").trim());
							
							// Every device gets its own SnmpAgent built from the version and the
							// read and write communities.
							SnmpAgent snmpAgent=new SnmpAgent();							
							snmpAgent.setVersion(eleIp.getAttributeValue("SnmpVersion").trim());
							snmpAgent.setReadCommunity(eleIp.getAttributeValue("ReadCommunity").trim());
							snmpAgent.setWriteCommunity(eleIp.getAttributeValue("WriteCommunity").trim());							
							device.setSnmpAgent(snmpAgent);							
							deviceList.add(device);
						}
						// Only the device list is filled; the instance list of the request is not
						// set by this message.
						task.setDeviceList(deviceList);		        	    
						
	              } catch (Exception e){
	            	  e.printStackTrace();
	            	  throw new ErrorMessageFormatException(e.getMessage());
	              }
	           
	           addField("task", task);
		}

	// 从数据参数转换成XML格式
	public String toXml() {
		// If no task field was set, dccr is null and the next line throws NullPointerException.
		DCCheackRequest dccr =(DCCheackRequest)getField("task");
      
		Element eleRoot=new Element("DeviceInfoListReqMessage","");
		// ProbeID is written as IP + "." + probe type, the form parseXML cuts two characters from.
		eleRoot.addContent(new Element("ProbeID").addContent(dccr.getProbeIP()+"."+dccr.getProbeType()));
		eleRoot.addContent(new Element("Operation").addContent(dccr.getOperation()));

		Element eleIpLst=new Element("DeviceList","");          	
		
		StringBuffer cc=new StringBuffer();
		cc.append("DCCheackReqMessagetoXml is instance ... ");
		ArrayList<Device> instanceMap=dccr.getDeviceList();
		Iterator it=instanceMap.iterator();
		while(it.hasNext()){
			Device te=(Device) it.next();
			Element eleIp = new Element("DeviceInfo");	
			
			try {
				// UUID has no null default, unlike the other attributes. Whatever setAttribute
				// throws is caught below.
				eleIp.setAttribute("UUID", te.getUuid());
				// A null IpAddr, SysOid or SNMP value is written as an empty attribute, and
				// parseXML reads that back as an empty string.
				eleIp.setAttribute("IpAddr", te.getIpAddress()==null?"":te.getIpAddress());
				eleIp.setAttribute("SysOid", te.getSystemOid()==null?"":te.getSystemOid());
				// A device without an SnmpAgent throws NullPointerException on the next line. That
				// device is then logged and left out of DeviceList.
				SnmpAgent snmpAgent=te.getSnmpAgent();
				eleIp.setAttribute("SnmpVersion",snmpAgent.getVersion()==null?"":snmpAgent.getVersion());
				eleIp.setAttribute("ReadCommunity",snmpAgent.getReadCommunity()==null?"":snmpAgent.getReadCommunity());
				eleIp.setAttribute("WriteCommunity",snmpAgent.getWriteCommunity()==null?"":snmpAgent.getWriteCommunity());
				eleIpLst.addContent(eleIp);
		     	}catch (Exception e) {
					logger.error(e.getLocalizedMessage());
					e.printStackTrace();
				}			
		}
	
			
		eleRoot.addContent(eleIpLst);
		String xmlMsg= "";
		try{
        	Document doc=new Document();
        	doc.addContent(eleRoot);
        	StringWriter sw=new StringWriter();
        	Format format=Format.getPrettyFormat();
        	// Writing to a StringWriter means this only names gb2312 in the declaration.
        	format.setEncoding("gb2312");
        	// Uses a bare newline instead of JDOM's default CRLF between lines.
        	format.setLineSeparator("\n");
        	XMLOutputter outputter=new XMLOutputter(format);
        	outputter.output(doc, sw);
        	xmlMsg = sw.toString();	
        	sw.close();
         }
		catch(IOException e){
			// If output fails, the method returns an empty string.
			e.printStackTrace();
		}
		return xmlMsg;
	}
}
