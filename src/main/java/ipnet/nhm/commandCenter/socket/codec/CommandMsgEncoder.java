/*
 * Turns a CmdMessage into one frame that matches the layout the decoder reads. The frame is a 0xFF
 * start byte followed by GB2312 bytes of an 8-character left-aligned length, a 6-character
 * left-aligned type and the message XML.
 */
package ipnet.nhm.commandCenter.socket.codec;

import ipnet.nhm.commandCenter.message.CmdMessage;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 *  将消息转化为字节流
 */
public class CommandMsgEncoder extends ProtocolEncoderAdapter {

	private static Log logger = LogFactory.getLog(CommandMsgEncoder.class);

	private final AttributeKey ENCODER = new AttributeKey(getClass(), "encoder");

	private final Charset charset;

	public CommandMsgEncoder() {
		this(Charset.defaultCharset());
	}

	public CommandMsgEncoder(Charset charset) {
		if (charset == null) {
			throw new NullPointerException("charset");
		}
		this.charset = charset;
	}


	public void encode(IoSession session, Object message, ProtocolEncoderOutput out)
			throws Exception {

		CharsetEncoder encoder = (CharsetEncoder) session.getAttribute(ENCODER);

		if (encoder == null) {
			encoder = charset.newEncoder();
			session.setAttribute(ENCODER, encoder);
		}

		CmdMessage msg = (CmdMessage) message;

		IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);
		
		// Reading the GB2312 bytes back as ISO-8859-1 maps each byte to one char, so this is the
		// XML's byte length, not its character count. Adding 6 covers the type field: 120 bytes
		// give "126     ".
		int nMsgLen = (new String( msg.toXml().getBytes("gb2312"),"iso-8859-1"  )).length();
		StringBuffer sContent = new StringBuffer(
				String.format("%-8d", nMsgLen + 6) );
		sContent.append(String.format("%-6d", msg.getMessageType()));
		sContent.append(msg.toXml());
		logger.debug("发送消息，内容:"+sContent.toString());
		
		// 消息的开始标志
		buf.put((byte)-1);
		buf.put(sContent.toString().getBytes("gb2312"));
		// flip sets the limit to the bytes written and the position to zero, so the whole frame is
		// written out.
		buf.flip();
		out.write(buf);

	}

	public void dispose() throws Exception {
	}
}
