/*
 * Builds and reads the REINIT_REQ message, which carries a single ProbeID shared between toXml and
 * parseXML through the probeID field.
 */
package ipnet.nhm.commandCenter.message;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 <REINIT_REQ>
 <ProbeID>192.168.1.168.2</ProbeID>
 </REINIT_REQ>
 */
public class ReinitReqMessage extends CmdMessage {
	public ReinitReqMessage(){
		setMessageType(MessageType.REINIT_REQ);
	}
	
	@Override
	public String toXml(){
		// The document is built by string concatenation behind a gb2312 declaration; a missing
		// probeID field yields an empty ProbeID element rather than an error.
		String xmlString = "<?xml version=\"1.0\" encoding=\"gb2312\"?><REINIT_REQ>";
		String probeID = (String)getField("probeID");
		if(probeID == null){
			probeID = "";
		}
		
		xmlString += "<ProbeID>" + probeID + "</ProbeID>";
		
		xmlString += "</REINIT_REQ>";
		
		return xmlString;
	}
	
	@Override
	public void parseXML(String xmlString) throws ErrorMessageFormatException{
		// The string is turned into bytes with the platform default charset before parsing.
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes());
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations to prevent external entity resolution
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(bais);
			doc.normalize();
			
			// getElementsByTagName counts matches at any depth, so exactly one REINIT_REQ element
			// must appear anywhere in the document.
			NodeList nlRoot = doc.getElementsByTagName("REINIT_REQ");
			if(nlRoot.getLength() != 1){
				throw new ErrorMessageFormatException("必须有且只有一个REGISTER_REQ");
			}
			Element eRoot = (Element)nlRoot.item(0);
			NodeList nlProbeID = eRoot.getElementsByTagName("ProbeID");
			if(nlProbeID.getLength() != 1){
				throw new ErrorMessageFormatException("必须有且只有一个ProbeID");
			}
			// The first child's text is stored whole, e.g. 192.168.1.168.2, with no suffix
			// removed. An empty ProbeID has no child, and the resulting NullPointerException is
			// rethrown below as a format error.
			String probeID = nlProbeID.item(0).getFirstChild().getNodeValue();
			if(probeID == null){
				throw new ErrorMessageFormatException("probeID can't be empty!");
			}
			addField("probeID", probeID);
			
		}catch (Exception e){
			e.printStackTrace();
			throw new ErrorMessageFormatException(e.getMessage());
		}
	}

}
