/*
 * Sends a collect task, an RMRequest stored under the field key task, as a COLLECT_REQ XML
 * document. toXml reads the task and writes request, probe, device, dataset and SNMP settings with
 * dom4j. parseXML reads the same elements with the JDK DOM parser into a new RMRequest. The two
 * methods are linked only by element names, so a renamed tag has to change in both.
 */
package ipnet.nhm.commandCenter.message;

import ipnet.nhm.commandCenter.taskRequst.RMRequest;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RMCollectReqMessage extends CmdMessage {

	public static long DEFAULT_TIMEOUT = 500;
	public static int DEFAULT_RETRYTIMES = 3;

	public RMCollectReqMessage() {
		setMessageType(MessageType.RM_COMMON_COLLECT_REQ);
	}

	/**
	 * Requires a task field; without one, req is null and getTaskID throws NullPointerException.
	 * TaskID, Operation, DeviceUUID and DatasetList are written with no null check, unlike
	 * ProbeIP, DeviceIP and the SNMP strings.
	 */
	public String toXml() {
		RMRequest req = (RMRequest) getField("task");
		org.dom4j.Document document = org.dom4j.DocumentHelper.createDocument();
		org.dom4j.Element root = document.addElement("COLLECT_REQ");

		org.dom4j.Element requestId = root.addElement("RequestID");
		requestId.addText(req.getTaskID());

		// The probe's id on the wire is ip.type, as in the other collect requests.
		org.dom4j.Element probeID = root.addElement("ProbeID");
		probeID
				.addText((req.getProbeIP() == null) ? "" : req.getProbeIP() + "." + req.getProbeType());

		org.dom4j.Element operation = root.addElement("Operation");
		operation.addText(req.getOperation());

		org.dom4j.Element enabled = root.addElement("IsEnabled");
		enabled.addText("true");

		// SchedulePolicy is the only element left out entirely when null; other nullable values
		// become empty elements.
		if (req.getSchedulePolicy() != null) {   
			org.dom4j.Element policy = root.addElement("SchedulePolicy");
			policy.addText(req.getSchedulePolicy()); 
		}
		org.dom4j.Element deviceId = root.addElement("DeviceID");
		deviceId.addText(req.getDeviceUUID());

		org.dom4j.Element deviceAddr = root.addElement("DeviceAddress");
		if (req.getDeviceIP() != null) {
			deviceAddr.addText(req.getDeviceIP());
		}

		
		org.dom4j.Element datasetList = root.addElement("DataSetList");
		datasetList.addText(req.getDatasetList());

		// A delete request built without the device lookup carries no SNMP settings.
		org.dom4j.Element version = root.addElement("SnmpVersion");
		if (req.getSnmpVersion() != null) {
			version.addText(req.getSnmpVersion());
		}

		org.dom4j.Element community = root.addElement("SnmpCommunity");
		if (req.getSnmpReadCommunity() != null) {
			community.addText(req.getSnmpReadCommunity());
		}

		org.dom4j.Element objPort = root.addElement("SnmpPort");
		// Port, timeout and retry count are written as decimal text with String.valueOf, and
		// parseXML reads them back with Integer.parseInt.
		objPort.addText(String.valueOf(req.getSnmpPort()));
		
		org.dom4j.Element timeOut = root.addElement("SnmpTimeout");
		timeOut.addText(String.valueOf(req.getTimeOut()));		
		
		org.dom4j.Element retryTimes = root.addElement("SnmpRetries");
		retryTimes.addText(String.valueOf(req.getRetryTimes()));	
		

		return document.asXML();
	}

	/**
	 * IsEnabled is not read, and a missing SchedulePolicy, SnmpTimeout or SnmpRetries leaves
	 * RMRequest's own value. Element order in the input does not matter.
	 */
	public void parseXML(String xmlString) throws ErrorMessageFormatException {
		RMRequest task = new RMRequest();
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlString
				.getBytes());

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(bais);

			doc.normalize();

			NodeList nlRoot = doc.getElementsByTagName("COLLECT_REQ");
			if (nlRoot.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个COLLECT_REQ");
			}

			Element eRoot = (Element) nlRoot.item(0);

			NodeList nlRequestID = eRoot.getElementsByTagName("RequestID");
			if (nlRequestID.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个RequestID");
			}
			String requestID = nlRequestID.item(0).getFirstChild()
					.getNodeValue();
			if (requestID == null) {
				throw new ErrorMessageFormatException("requestID can't be empty!");
			}
			task.setTaskID(requestID);

			NodeList nlProbeID = eRoot.getElementsByTagName("ProbeID");
			if (nlProbeID.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个ProbeID");
			}
			String probeID = nlProbeID.item(0).getFirstChild().getNodeValue();
			if (probeID == null) {
				throw new ErrorMessageFormatException("probeID can't be empty!");
			}
			// Drops the last two characters of ProbeID, which undoes the ip.type form when the
			// type is one character: 10.0.0.5.3 gives 10.0.0.5. A ProbeID shorter than two
			// characters makes substring throw, and the catch reports that as
			// ErrorMessageFormatException.
			task.setProbeIP(probeID.substring(0, probeID.length() - 2));

			NodeList nlDeviceID = eRoot.getElementsByTagName("DeviceID");
			if (nlDeviceID.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个DeviceID");
			}
			String deviceID = nlDeviceID.item(0).getFirstChild()
					.getNodeValue();
			if (deviceID == null) {
				throw new ErrorMessageFormatException(
						"DeviceID can't be empty!");
			}
			task.setDeviceUUID(deviceID);

			NodeList nlDeviceAddr = eRoot.getElementsByTagName("DeviceAddress");
			if (nlDeviceAddr.getLength() != 1) {
				throw new ErrorMessageFormatException(
						"必须有且只有一个DeviceAddress");
			}

			// An empty DeviceAddress, as toXml writes for a null device IP, reads as "".
			String deviceAddr = nlDeviceAddr.item(0).getTextContent();
			if (deviceAddr == null) {
				throw new ErrorMessageFormatException(
						"DeviceAddress can't be empty!");
			}
			task.setDeviceIP(deviceAddr);

			NodeList nlObjPort = eRoot.getElementsByTagName("SnmpPort");
			if (nlObjPort.getLength() != 1) {
				throw new ErrorMessageFormatException(
						"必须有且只有一个SnmpPort");
			}
			String snmpPort = nlObjPort.item(0).getFirstChild()
					.getNodeValue();
			if (snmpPort == null) {
				throw new ErrorMessageFormatException(
						"SnmpPort can't be empty!");
			}
			// A non-numeric port makes parseInt throw NumberFormatException, which the catch
			// reports as ErrorMessageFormatException.
			task.setSnmpPort(Integer.parseInt(snmpPort));
			
			NodeList nlDatasetID = eRoot.getElementsByTagName("DataSetList");
			if (nlDatasetID.getLength() != 1) {
				throw new ErrorMessageFormatException(
						"必须有且只有一个DataSetList");
			}
			String datasetList = nlDatasetID.item(0).getFirstChild()
					.getNodeValue();
			if (datasetList == null) {
				throw new ErrorMessageFormatException(
						"DataSetList can't be empty!");
			}
			task.setDatasetList(datasetList);

			NodeList nlOperation = eRoot.getElementsByTagName("Operation");
			if (nlOperation.getLength() != 1) {
				throw new ErrorMessageFormatException(
						"必须有且只有一个Operation");
			}
			String operation = nlOperation.item(0).getFirstChild()
					.getNodeValue();
			if (operation == null) {
				throw new ErrorMessageFormatException(
						"Operation can't be empty!");
			}
			task.setOperation(operation);

			NodeList nlVersion = eRoot.getElementsByTagName("SnmpVersion");
			if (nlVersion.getLength() != 1) {
				throw new ErrorMessageFormatException(
						"必须有且只有一个SnmpVersion");
			}

			// SnmpVersion and SnmpCommunity are read with getTextContent, so the empty elements
			// toXml writes for null SNMP values read back as "". getFirstChild would fail on those
			// elements.
			String version = nlVersion.item(0).getTextContent();
			if (version == null) {
				throw new ErrorMessageFormatException(
						"SnmpVersion can't be empty!");
			}

			task.setSnmpVersion(version);

			NodeList nlCommunity = eRoot.getElementsByTagName("SnmpCommunity");
			if (nlCommunity.getLength() != 1) {
				throw new ErrorMessageFormatException(
						"必须有且只有一个SnmpCommunity");
			}
			String community = nlCommunity.item(0).getTextContent();
			if (community == null) {
				throw new ErrorMessageFormatException(
						"SnmpCommunity can't be empty!");
			}

			task.setSnmpReadCommunity(community);

			NodeList nlPolicy = eRoot.getElementsByTagName("SchedulePolicy");
			// Optional elements are applied only when they appear exactly once, so a duplicated
			// one is silently ignored rather than rejected.
			if (nlPolicy.getLength() == 1) {
				task.setSchedulePolicy(nlPolicy.item(0).getTextContent());
			}
			NodeList nlTimeout = eRoot.getElementsByTagName("SnmpTimeout");
			if (nlTimeout.getLength() == 1) {
				// An SnmpTimeout element that is present but empty yields "", and parseInt then
				// throws, so a present optional element must hold a number.
				task.setTimeOut(Integer.parseInt(nlTimeout.item(0).getTextContent()));
			}
			NodeList nlRetries = eRoot.getElementsByTagName("SnmpRetries");
			if (nlRetries.getLength() == 1) {
				task.setRetryTimes(Integer.parseInt(nlRetries.item(0).getTextContent()));
			}

		} catch (Exception e) {
			// Every exception is printed and rethrown as ErrorMessageFormatException carrying only
			// the original message, which is null for a bare NullPointerException.
			e.printStackTrace();
			throw new ErrorMessageFormatException(e.getMessage());
		}

		// This is reached only after the whole parse succeeds, because the catch always rethrows,
		// so a failed parse leaves any earlier task field unchanged.
		addField("task", task);
	}

}
