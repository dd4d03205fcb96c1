/*
 * Builds and reads the XML reply to a probe registration, keeping its values in the field map that
 * CmdMessage provides. toXml reads the fields probeID, reject, jndiConfig, jndiQueueName and
 * jndiQueueConnectionFactory and writes a REGISTER_ACK document. parseXML goes the other way and
 * stores the ProbeID, Reject, Queue and QueueConnectionFactory text under the matching keys. Queue
 * settings appear only when reject is the exact string "false", so any other reply carries just
 * ProbeID and Reject.
 */
package ipnet.nhm.commandCenter.message;

import ipnet.nhm.commandCenter.JmsJndiConfig;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ProbeRegisterAckMessage extends CmdMessage {

	public ProbeRegisterAckMessage() {
		setMessageType(MessageType.REGISTER_ACK);
	}

	/**
	 * Elements are written in a fixed order, but parseXML does not rely on that order because it
	 * looks each element up by tag name.
	 */
	public String toXml() {
		StringBuffer sb = new StringBuffer();

		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");

		sb.append("<REGISTER_ACK>");

		String probeID = (String)this.getField("probeID");
		// A missing probe id is written as an empty ProbeID element, and parseXML fails on that
		// because the element then has no text child.
		if (probeID == null) probeID = "";
		sb.append("<ProbeID>");
		sb.append(probeID);
		sb.append("</ProbeID>");

		String isReject = (String)this.getField("reject");
		// A missing reject flag defaults to "true", so an unset message is written as a rejection
		// and skips the queue block below.
		if (isReject == null) isReject = "true";
		sb.append("<Reject>");
		sb.append(isReject);
		sb.append("</Reject>");


		if (isReject.equals("false")) { //sent jndi info
			JmsJndiConfig jndiConfig = (JmsJndiConfig)getField("jndiConfig");
			// Without a jndiConfig field the JndiConfiguration element is left out, but Queue and
			// QueueConnectionFactory are still written.
			if (jndiConfig != null) {
				sb.append("<JndiConfiguration><InitialContextFactory>");
				sb.append(jndiConfig.getInitialContextFactory());
				sb.append("</InitialContextFactory><ProviderUrl>");
				sb.append(jndiConfig.getProviderUrl());
				sb.append("</ProviderUrl><SecurityAuthentication>");
				sb.append(jndiConfig.getSecurityAuthentication());
				sb.append("</SecurityAuthentication><SecurityPrincipal>");
				sb.append(jndiConfig.getSecurityPrincipal());
				sb.append("</SecurityPrincipal><SecurityCredentials>");
				sb.append(jndiConfig.getSecurityCredentials());
				sb.append("</SecurityCredentials></JndiConfiguration>");
			}

			String jndiQueueName = (String)this.getField("jndiQueueName");
			// Missing queue values are written as empty elements, which parseXML cannot read back
			// since they have no text node.
			if (jndiQueueName ==null) jndiQueueName = "";
			sb.append("<Queue>");
			sb.append(jndiQueueName);
			sb.append("</Queue>");

			String queueConnectionFactory = (String)this.getField("jndiQueueConnectionFactory");
			if (queueConnectionFactory ==null) queueConnectionFactory = "";
			sb.append("<QueueConnectionFactory>");
			sb.append(queueConnectionFactory);
			sb.append("</QueueConnectionFactory>");
		}
		sb.append("</REGISTER_ACK>");

		return sb.toString();
	}

	/**
	 * DOCTYPE declarations are disallowed, so a document with a DTD fails in builder.parse.
	 * getElementsByTagName searches all descendants, so each required element must appear exactly
	 * once anywhere under the root, not only as a direct child.
	 */
	public void parseXML(String xmlString) throws ErrorMessageFormatException {
		ByteArrayInputStream bais = new ByteArrayInputStream(xmlString.getBytes());

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);

			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(bais);

			doc.normalize();

			NodeList nlRoot = doc.getElementsByTagName("REGISTER_ACK");
			if (nlRoot.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个REGISTER_ACK");
			}

			Element eRoot = (Element)nlRoot.item(0);

			NodeList nlProbeID = eRoot.getElementsByTagName("ProbeID");
			if (nlProbeID.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个ProbeID");
			}

			// An element such as <ProbeID/> has no first child, so this throws
			// NullPointerException, which the catch turns into ErrorMessageFormatException. The
			// null check only catches a first child that is not text, such as a nested element.
			String probeID = nlProbeID.item(0).getFirstChild().getNodeValue();
			if (probeID == null) {
				throw new ErrorMessageFormatException("probeID can't be empty!");
			}
			this.addField("probeID", probeID);
			
			NodeList nlReject = eRoot.getElementsByTagName("Reject");
			if (nlReject.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个Reject");
			}

			String isReject = nlReject.item(0).getFirstChild().getNodeValue();
			if (isReject == null) {
				throw new ErrorMessageFormatException("Reject can't be empty!");
			}

			this.addField("reject", isReject);
			// A rejection carries no queue, as toXml writes it.
			if (!isReject.equals("false")) {
				return;
			}
			
			// Queue and QueueConnectionFactory are required when Reject is false.
			NodeList nlQueueName = eRoot.getElementsByTagName("Queue");
			if (nlQueueName.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个Queue");
			}

			String queueName = nlQueueName.item(0).getFirstChild().getNodeValue();
			if (queueName == null) {
				throw new ErrorMessageFormatException("Queue can't be empty!");
			}
			this.addField("jndiQueueName", queueName);

			NodeList nlQcf = eRoot.getElementsByTagName("QueueConnectionFactory");
			if (nlQcf.getLength() != 1) {
				throw new ErrorMessageFormatException("必须有且只有一个QueueConnectionFactory");
			}

			String qcf = nlQcf.item(0).getFirstChild().getNodeValue();
			if (qcf == null) {
				throw new ErrorMessageFormatException("QueueConnectionFactory can't be empty!");
			}

			this.addField("jndiQueueConnectionFactory", qcf);
		} catch (Exception e) {
			// Exceptions raised in the try are printed and rethrown as ErrorMessageFormatException
			// with the original message. Fields added before the failure, such as probeID, stay in
			// the message.
			e.printStackTrace();
			throw new ErrorMessageFormatException(e.getMessage());
		}
	}
}
