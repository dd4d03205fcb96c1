/*
 * Gives MINA one encoder and one decoder built for a single charset, and hands back those same two
 * instances for every session, so any state they keep is shared by all sessions.
 */
package ipnet.nhm.commandCenter.socket;

import ipnet.nhm.commandCenter.socket.codec.CommandMsgDecoder;
import ipnet.nhm.commandCenter.socket.codec.CommandMsgEncoder;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

public class CommandMsgCodecFactory implements ProtocolCodecFactory 
{
  private final CommandMsgEncoder encoder;

  private final CommandMsgDecoder decoder;

  public CommandMsgCodecFactory() {
      // With no argument the JVM's default charset is used, so the wire encoding depends on the
      // platform the server runs on.
      this(Charset.defaultCharset());
  }

  public CommandMsgCodecFactory(Charset charset) {
    encoder = new CommandMsgEncoder(charset);
    decoder = new CommandMsgDecoder(charset);
  }

  public ProtocolEncoder getEncoder(IoSession session) {
      return encoder;
  }

  public ProtocolDecoder getDecoder(IoSession session) {
      return decoder;
  }
}
