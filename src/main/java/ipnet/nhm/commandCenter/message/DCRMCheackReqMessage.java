/*
 * Carries an RM check request in the same form as the PM variant: one DCCheackRequest kept in the
 * field "task". parseXML uses JDOM to read ProbeID, Operation and the TaskId entries of
 * InstanceList, and stores the request only once all of them succeed. toXml logs the request's
 * parts and then writes a pretty-printed document rooted at DCCheackReqMessage. Only the type code
 * set in the constructor tells this message apart from the PM one on the wire.
 */
package ipnet.nhm.commandCenter.message;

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

public class DCRMCheackReqMessage extends CmdMessage {
	private static final Log logger = LogFactory.getLog(DCRMCheackReqMessage.class);  
	/**
	 * Records RM_COMMON_CHEACK_REQ so getType on a parsed message reports the RM variant.
	 */
	public DCRMCheackReqMessage() {
		logger.debug("DCCheackReqMessage MessageType.RM_COMMON_CHEACK_REQ ... ");
		setMessageType(MessageType.RM_COMMON_CHEACK_REQ);
	}

	// 根据xmlstring 
	public void parseXML(String xmlString) throws ErrorMessageFormatException {
			logger.debug("DCCheackReqMessageparseXML is instance ... ");
			// Adding the task only after the try block means a failure leaves the fields
			// untouched.
			DCCheackRequest task = new DCCheackRequest();
			
	           try { 
	        	  
	            	    SAXBuilder strBuilder=new SAXBuilder();
	            	    strBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	            	    Document strDoc=strBuilder.build(new StringReader(xmlString));
	            	    Element eRoot=strDoc.getRootElement();
	            	   
						/*
						 *检查ProbeID
						 */
						Element nlProbeID= eRoot.getChild("ProbeID");
						// Only absence is rejected; with duplicates, the first ProbeID is used.
						if(nlProbeID==null)
							throw new ErrorMessageFormatException("必须有且只有一个ProbeID");
						String probeID =nlProbeID.getText();
						if(probeID==null)
							throw new ErrorMessageFormatException("probeID can't be empty!");
						task.setProbeIP(probeID.substring(0, probeID.length()-2));
						
						//Operation
						Element nlOperation= eRoot.getChild("Operation");
						if(nlOperation==null)
							throw new ErrorMessageFormatException("必须有且只有一个Operation");
						String operation =nlOperation.getText();
					
						if(operation==null)
							throw new ErrorMessageFormatException("Operation can't be empty!");
						task.setOperation(operation);				

			           	//检查InstanceList
						Element nlInstanceList= eRoot.getChild("InstanceList");
						if(nlInstanceList==null)
							throw new ErrorMessageFormatException("必须有且只有一个InstanceList");
						ArrayList<String> instanceMap=new ArrayList<String>();
						// Collects the text of each direct TaskId child in document order; with
						// none, the list is empty.
						List nlIpList = nlInstanceList.getChildren("TaskId");
						for(int i=0; i<nlIpList.size(); i++){
							Element eleIp =(Element)nlIpList.get(i);							
							instanceMap.add(eleIp.getText());
						}
						task.setInstanceMap(instanceMap);		        	    
						
	              } catch (Exception e){
	            	  e.printStackTrace();
	            	  throw new ErrorMessageFormatException(e.getMessage());
	              }
	           
	           addField("task", task);
		}

	// 从数据参数转换成XML格式
	public String toXml() {
		logger.debug("DCCheackReqMessagetoXml is instance ... ");	
		DCCheackRequest dccr = (DCCheackRequest)getField("task");
        
		// These debug calls dereference dccr before any XML is built, so a missing task field
		// fails here with NullPointerException. A null instance list fails at the size call.
		logger.debug("DCCheackReqMessagetoXml is instance ... "+dccr.getOperation());
		logger.debug("DCCheackReqMessagetoXml is instance ... "+dccr.getProbeIP());
		logger.debug("DCCheackReqMessagetoXml is instance ... "+dccr.getProbeType());
		logger.debug("DCCheackReqMessagetoXml is instance ... "+dccr.getInstanceMap().size());
     	
		Element eleRoot = new Element("DCCheackReqMessage", "");
		// ProbeID is written as IP, a dot, then the probe type; parseXML reverses this by cutting
		// off two characters.
		eleRoot.addContent(new Element("ProbeID").addContent(
				dccr.getProbeIP() + "." + dccr.getProbeType()));
				
		eleRoot.addContent(new Element("Operation").addContent(
				dccr.getOperation()));
	
		
		Element eleIpLst = new Element("InstanceList", ""); 		
		StringBuffer cc=new StringBuffer();
		cc.append("DCCheackReqMessagetoXml is instance ... ");
		ArrayList<String> instanceMap=dccr.getInstanceMap();
		Iterator it=instanceMap.iterator();
		while(it.hasNext()){
			String te=(String) it.next();
			Element eleIp = new Element("TaskId");	
			
			// An entry that JDOM refuses is logged and skipped, and the loop goes on with the
			// rest.
			try {
				eleIp.addContent(te);
				eleIpLst.addContent(eleIp);
				cc.append(","+te);
		     	}catch (Exception e) {
					logger.error(e.getLocalizedMessage());
					e.printStackTrace();
				}
			
		}
		logger.debug(cc.toString());
			
		eleRoot.addContent(eleIpLst);
		String xmlMsg= "";
		try{
        	Document doc=new Document();
        	doc.addContent(eleRoot);
        	StringWriter sw=new StringWriter();
        	// The encoding value only labels the XML declaration, because the text goes to a
        	// StringWriter.
        	Format format=Format.getPrettyFormat();
        	format.setEncoding("gb2312");
        	// Lines end with a plain newline rather than JDOM's default CRLF.
        	format.setLineSeparator("\n");
        	XMLOutputter outputter=new XMLOutputter(format);
        	outputter.output(doc, sw);
        	xmlMsg = sw.toString();	
        	sw.close();
         }
		catch(IOException e){
			// If output fails, the empty xmlMsg is returned.
			e.printStackTrace();
		}
		return xmlMsg;
	}
}
