/*
 * Builds and reads the collect acknowledgement: a COLLECT_ACK root with a probeType attribute and
 * RequestID and ResponseCode children. toXml joins the fields probeType, requestID and
 * responseCode by string concatenation. parseXML reads the same three values with the JDK DOM
 * parser and stores them under the same field names, so a parsed message can be written out again
 * by toXml.
 */
package ipnet.nhm.commandCenter.message;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *  format:<COLLECT_ACK probeType="APM">
 			<RequestID>150355</RequestID>
 			<ResponseCode>0</ResponseCode>
   		</COLLECT_ACK>
 * 
 */
public class CollectAckMessage extends CmdMessage {
	public CollectAckMessage() {
		// 设置本条消息的消息类型
		setMessageType(MessageType.COLLECT_ACK);
	}

	// 从数据参数转换成XML格式
	public String toXml() {
		// probeType is not defaulted, so a missing field is written as the text null inside the
		// attribute.
		String xmlString = "<?xml version=\"1.0\" encoding=\"gb2312\"?><COLLECT_ACK probeType =\"" + (String)getField("probeType") + "\">";
		String requestID = (String) getField("requestID");
		// A missing requestID becomes an empty element, <RequestID></RequestID>, instead of
		// failing.
		if (requestID == null)
			requestID = "";
		xmlString += "<RequestID>" + requestID + "</RequestID>";
		
		String responseCode = (String) getField("responseCode");
		if (responseCode == null)
			responseCode = "";
		xmlString += "<ResponseCode>" + responseCode + "</ResponseCode>";
		xmlString += "</COLLECT_ACK>";
		return xmlString;
	}

	// 解析XML获得采集确认消息的信息
	public void parseXML(String xmlString) throws ErrorMessageFormatException 
	{		
			  // The string is turned into bytes with the platform default charset before the
			  // parser reads it.
			  ByteArrayInputStream bais= new ByteArrayInputStream(xmlString.getBytes());		
              try{ 
                 DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
                 // DOCTYPE declarations are refused, so any input that carries one fails in parse
                 // and ends as ErrorMessageFormatException.
                 factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                 DocumentBuilder builder= factory.newDocumentBuilder();
                 Document doc= builder.parse(bais);
                 doc.normalize();
                 
                 // This searches the whole document, not just the root, so exactly one COLLECT_ACK
                 // element must appear anywhere in the input.
                 NodeList nlRoot= doc.getElementsByTagName("COLLECT_ACK");
                 if(nlRoot.getLength()!=1)
                	 throw new ErrorMessageFormatException("必须有且只有一个COLLECT_ACK"); 
                 
                 
                 Element eRoot= (Element) nlRoot.item(0);
                 // 得到探针类型
                 addField("probeType", eRoot.getAttribute("probeType"));
                 NodeList nlRequestID= eRoot.getElementsByTagName("RequestID");
                 if(nlRequestID.getLength()!=1)
	                	 throw new ErrorMessageFormatException("必须有且只有一个RequestID");
                 // For an empty element such as <RequestID/>, getFirstChild is null and this
                 // throws NullPointerException, which the catch below turns into a format
                 // exception.
                 String requestID= nlRequestID.item(0).getFirstChild().getNodeValue();
                 if(requestID == null)
						throw new ErrorMessageFormatException("requestID can't be empty!");
                 addField("requestID", requestID);
                 
                 
                 NodeList nlResponseCode= eRoot.getElementsByTagName("ResponseCode");
                 if(nlResponseCode.getLength()!=1)
	                	 throw new ErrorMessageFormatException("必须有且只有一个ResponseCode");
                 String responseCode= nlResponseCode.item(0).getFirstChild().getNodeValue();
                 if(responseCode == null)
						throw new ErrorMessageFormatException("responseCode can't be empty!");
                 addField("responseCode", responseCode);
                 
              } catch (Exception e){
            	  // Every failure, including the format exceptions thrown above, is caught here
            	  // and rethrown with only its message, so callers see one exception type.
            	  e.printStackTrace();
            	  throw new ErrorMessageFormatException(e.getMessage());
              }
	}
}
