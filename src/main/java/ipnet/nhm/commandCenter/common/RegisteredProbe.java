package ipnet.nhm.commandCenter.common;

import org.apache.mina.core.session.IoSession;

/**
 * A probe held in the registry: the Probe read from the database, plus the time of its last
 * heartbeat and the session it registered on.
 */
public class RegisteredProbe extends Probe
{
	private long lastBeatTime;
	private IoSession registerSession;

	public RegisteredProbe(Probe probe)
	{
		setUuid(probe.getUuid());
		setName(probe.getName());
		setIp(probe.getIp());
		setType(probe.getType());
	}

	public long getLastBeatTime() {
		return lastBeatTime;
	}

	public void setLastBeatTime(long lastBeatTime) {
		this.lastBeatTime = lastBeatTime;
	}

	public IoSession getRegisterSession() {
		return registerSession;
	}

	public void setRegisterSession(IoSession registerSession) {
		this.registerSession = registerSession;
	}
}
