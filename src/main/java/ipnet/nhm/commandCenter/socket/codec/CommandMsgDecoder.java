/*
 * Reassembles framed command messages from a MINA byte stream. Each frame is a 0xFF start byte, an
 * 8-character decimal length, a 6-character decimal type and then the message text. Each session's
 * progress is held in a Context stored as a session attribute. The 15-byte header is read and
 * checked first. Body bytes are then copied into the context's buffer until the announced length
 * is reached, when a CmdMessage is written out and the context is reset for the next frame.
 */
package ipnet.nhm.commandCenter.socket.codec;

import ipnet.nhm.commandCenter.message.CmdMessage;
import ipnet.nhm.commandCenter.message.ErrorMessageFormatException;
import ipnet.nhm.commandCenter.message.ErrorMessageTypeException;

import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 *  将收到的字节流转化为消息
 */
public class CommandMsgDecoder extends CumulativeProtocolDecoder {
	private static Log logger = LogFactory.getLog(CommandMsgDecoder.class);
	/**
	 * Key under which each session's Context is stored; getContext creates the context on first
	 * use and dispose removes it.
	 */
	private final AttributeKey CONTEXT = new AttributeKey(getClass(), "context");
	private final Charset charset;

	public CommandMsgDecoder() {
		this(Charset.defaultCharset());
	}

	public CommandMsgDecoder(Charset charset) {
		if (charset == null) {
			throw new NullPointerException("charset");
		}
		this.charset = charset;
	}

	private Context getContext(IoSession session) {
		Context ctx = (Context) session.getAttribute(CONTEXT);
		if (ctx == null) {
			ctx = new Context();
			session.setAttribute(CONTEXT, ctx);
		}
		return ctx;
	}

	/**
	 * Does nothing, so a frame still incomplete when the session ends is dropped along with its
	 * context.
	 */
	public void finishDecode(IoSession session, ProtocolDecoderOutput out)
			throws Exception {
	}

	public void dispose(IoSession session) throws Exception {
		Context ctx = (Context) session.getAttribute(CONTEXT);
		if (ctx != null) {
			session.removeAttribute(CONTEXT);
		}
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in,
			ProtocolDecoderOutput out) throws Exception {
		Context ctx = getContext(session);
		IoBuffer buffer = ctx.innerBuffer;
		CharsetDecoder cd = charset.newDecoder();

		//1: header is not ready
		if (!ctx.headerReady) {
			// With fewer than 15 unread bytes, returning false leaves them in the cumulative
			// buffer until more data arrives.
			if (in.remaining() >= (8 + 6 + 1)) { // 8: 消息的长度   6：消息的类型  1: 消息的开始 
				byte[] lenByte = new byte[8];
				byte[] typeByte = new byte[6];
				
				byte syncByte = in.get();
				// Any first byte other than 0xFF (-1 as a signed byte) closes the session at once;
				// no attempt is made to resynchronise.
				if (syncByte != -1) {
					logger.debug(  "Close  session actively ...");
					session.close(true);
					return false;
				}
				in.get(lenByte);
				in.get(typeByte);
				// 长度字段包含了6字节的类型字段
				int msgLength = Integer.parseInt(new String(lenByte).trim()) - 6;
				// Worked case: a length field of "126" leaves 120 body bytes. A negative result
				// closes the session, and a non-numeric field throws NumberFormatException out of
				// doDecode.
				if (msgLength < 0) {
					logger.debug(  "Close  session actively ...");
					session.close(true);
					return false;
				}
				ctx.length = msgLength;
				ctx.msgType = Integer.parseInt(new String(typeByte).trim());
				ctx.headerReady = true;
				// Returning true makes the cumulative decoder call doDecode again while bytes
				// remain, so the body phase can start on the same data.
				return true;
			} else {
				return false;
			}
		}
		//2: header is ready, and length is readied but the content is not all completed.
		else if (ctx.headerReady) {
			// Bytes are consumed from in as they are copied, so after a false return nothing is
			// left to cumulate and ctx.count carries the progress into the next call.
			while (in.hasRemaining() && ctx.count < ctx.length) {
				buffer.put(in.get());
				ctx.count = ctx.count + 1;
			}

			if (ctx.count < (ctx.length)) {
				return false;
			}
			// Only a complete body gets here. reset returns the context to the header phase, and
			// true lets a following frame in the same data be decoded.
			convertMsg(out, ctx, buffer, cd);
			ctx.reset();
			return true;
		}
		logger.debug("should not reach here.");
		return false;
	}

	/**
	 * @param out
	 * @param ctx
	 * @param buffer
	 * @param cd
	 * @throws ErrorMessageTypeException
	 * @throws ErrorMessageFormatException
	 */
	private void convertMsg(ProtocolDecoderOutput out, Context ctx, IoBuffer buffer,
			CharsetDecoder cd) throws ErrorMessageTypeException, ErrorMessageFormatException {
		CmdMessage message = null;
		message = CmdMessage.getInstance(ctx.msgType);
		StringBuffer sb = new StringBuffer();
		// 如果字段分解方式改变,这里一定要同时改动
		byte[] content = new byte[ctx.length];
		
		// 转换buffer为String
		buffer.flip();
		// flip exposes the bytes written so far from position zero; exactly ctx.length of them are
		// turned into text with the default charset and trimmed before parseXML.
		buffer.get(content, 0, ctx.length);
		sb.append(new String(content));
		message.parseXML(sb.toString().trim());
		out.write(message);
	}
	private class Context {
		private final IoBuffer innerBuffer; 
		public int length = 0;
		public int msgType = 0;
		public int count = 0;
		public boolean headerReady = false;
		public Context() {
			// Starts at 100 bytes and grows as needed; reset clears it between frames instead of
			// allocating a new one.
			innerBuffer = IoBuffer.allocate(100).setAutoExpand(true);
			reset();
		}
		public void reset() {
			innerBuffer.clear();
			headerReady = false;
			length = 0;
			count = 0;
			msgType = 0;
		}
	}

}
