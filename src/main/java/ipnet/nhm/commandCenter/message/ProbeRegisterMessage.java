/*
 * Builds and reads the XML registration request that carries a probe's IP address and type, kept
 * in the CmdMessage field map under probeIp and probeType. toXml writes both as REGISTER_REQ
 * children, and parseXML reads them back under the same keys, requiring each element exactly once.
 */
package ipnet.nhm.commandCenter.message;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProbeRegisterMessage extends CmdMessage {

	public ProbeRegisterMessage() {
		setMessageType(MessageType.REGISTER_REQ);
	}
	
	/**
	 * Null fields become empty elements, so the output always contains both ProbeIP and ProbeType.
	 */
	public String toXml() {
		String xmlString = "<?xml version=\"1.0\" encoding=\"gb2312\"?>";
		
		xmlString += "<REGISTER_REQ>";
		
		String probeIp = (String)this.getField("probeIp");
		if (probeIp == null) probeIp = "";
		xmlString += "<ProbeIP>" + probeIp + "</ProbeIP>";

		String probeType = (String)this.getField("probeType");
		if (probeType == null) probeType = "";
		xmlString += "<ProbeType>" + probeType + "</ProbeType>";

		xmlString += "</REGISTER_REQ>";

		return xmlString;
	}
	
	/**
	 * Parsing refuses DOCTYPE declarations and finds each element by tag name at any depth under
	 * REGISTER_REQ.
	 */
	public void parseXML(String xmlString) throws ErrorMessageFormatException {
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes());
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(bais);
			
			doc.normalize();
			
			NodeList nlRoot = doc.getElementsByTagName("REGISTER_REQ");
			if (nlRoot.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个REGISTER_REQ");
			}
			
			Element eRoot = (Element)nlRoot.item(0);
			
			NodeList nlProbeIp = eRoot.getElementsByTagName("ProbeIP");
			if (nlProbeIp.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个ProbeIP");
			}
			
			// An empty <ProbeIP/> has no child node, so this throws NullPointerException, which
			// the catch reports as ErrorMessageFormatException. The null check only catches a
			// first child that is not text.
			String probeIp = nlProbeIp.item(0).getFirstChild().getNodeValue();
			if (probeIp == null) {
				throw new ErrorMessageFormatException("probeIp can't be empty!");
			} 
			this.addField("probeIp", probeIp);
			
			NodeList nlProbeType = eRoot.getElementsByTagName("ProbeType");
			if (nlProbeType.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个ProbeType");
			}

			String probeType = nlProbeType.item(0).getFirstChild().getNodeValue();
			if (probeType == null) {
				throw new ErrorMessageFormatException("probeType can't be empty!");
			}

			this.addField("probeType", probeType);
			
		} catch (Exception e) {
			// probeIp may already be stored when probeType fails, because each addField runs right
			// after its own check.
			e.printStackTrace();
			throw new ErrorMessageFormatException(e.getMessage());
		}
	}
}
