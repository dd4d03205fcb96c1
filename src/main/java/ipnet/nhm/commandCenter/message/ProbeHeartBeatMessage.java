/*
 * Builds and reads the HEART_BEAT reply that carries a probe ID and a startup time as string
 * fields. toXml joins the two field values into a fixed XML string. parseXML parses with the
 * standard DOM parser, requires exactly one of each element, and stores both texts back with
 * addField.
 */
package ipnet.nhm.commandCenter.message;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 类描述：   探测器心跳回复消息
 *
 */
public class ProbeHeartBeatMessage extends CmdMessage {

	public ProbeHeartBeatMessage()
	{
		setMessageType(MessageType.PROBE_HEARTBEAT);
	}
	/**
	 * 描述：将CmdMessage消息信息转换为XML格式
	 * 参数：无
	 * 返回值：String
	 */
	@Override
	public String toXml() {
		// A field that was never set becomes an empty element. For example, with no startupTime
		// the output contains <StartupTime></StartupTime>.
		String xmlString="<?xml version=\"1.0\" encoding=\"gb2312\"?><HEART_BEAT>";
		String probeID=(String)getField("probeID");
		if(probeID==null)
			probeID="";
		xmlString+="<ProbeID>"+probeID+"</ProbeID>";
		
		String startupTime=(String)getField("startupTime");
		if(startupTime==null)
			startupTime="";
		xmlString+="<StartupTime>"+startupTime+"</StartupTime>";
		xmlString+="</HEART_BEAT>";
		return xmlString;
	}
	/**
	 * 描述：将XML格式的配置请求信息转换为CmdMessage
	 * 参数：String xmlString XML字符串
	 * 返回值：无
	 */
	@Override
	public void parseXML(String xmlString) throws ErrorMessageFormatException {
		ByteArrayInputStream bais=new ByteArrayInputStream(xmlString.getBytes());
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document doc=builder.parse(bais);
			// normalize merges adjacent text nodes, so getFirstChild below returns the whole text
			// of an element.
			doc.normalize();
			NodeList nlRoot=doc.getElementsByTagName("HEART_BEAT");
			// getElementsByTagName searches the whole document, so exactly one HEART_BEAT must
			// appear anywhere in it.
			if(nlRoot.getLength()!=1)
				throw new ErrorMessageFormatException("必须有且只有一个HEART_BEAT");
			Element eRoot=(Element)nlRoot.item(0);//编号为0，表示获取根目录。
			
			NodeList nlProbeID=eRoot.getElementsByTagName("ProbeID");
			if(nlProbeID.getLength()!=1)
				throw new ErrorMessageFormatException("必须有且只有一个ProbeID");
			// An empty ProbeID element has no first child, so getNodeValue is called on null. The
			// resulting NullPointerException is reported as ErrorMessageFormatException, and
			// StartupTime is handled the same way.
			String probeID=nlProbeID.item(0).getFirstChild().getNodeValue();
			if(probeID==null)
				throw new ErrorMessageFormatException("probeID can't be empty!");
			addField("probeID",probeID);
			
			NodeList nlStartupTime=eRoot.getElementsByTagName("StartupTime");
			if(nlStartupTime.getLength()!=1)
				throw new ErrorMessageFormatException("必须有且只有一个StartupTime");
			String startupTime=nlStartupTime.item(0).getFirstChild().getNodeValue();
			if(startupTime==null)
				throw new ErrorMessageFormatException("startupTime can't be empty!");
			addField("startupTime",startupTime);
			
		} catch (Exception e) {
			e.printStackTrace();
			throw new ErrorMessageFormatException(e.getMessage());
		}
		
	}

}
