package ipnet.nhm.commandCenter.common;

import java.util.HashSet;

/**
 * A message server as read from MSServer.xml: the JNDI names of its queue and connection factory,
 * and its "ip|mask" probe entries, empty until setProbes is called.
 */
public class MSServer
{
	private String jndiQueueName;
	private String jndiQueueConnectionFactory;
	private HashSet<String> probes = new HashSet<String>();

	public String getJndiQueueName() {
		return jndiQueueName;
	}

	public void setJndiQueueName(String jndiQueueName) {
		this.jndiQueueName = jndiQueueName;
	}

	public String getJndiQueueConnectionFactory() {
		return jndiQueueConnectionFactory;
	}

	public void setJndiQueueConnectionFactory(String jndiQueueConnectionFactory) {
		this.jndiQueueConnectionFactory = jndiQueueConnectionFactory;
	}

	public HashSet<String> getProbes() {
		return probes;
	}

	public void setProbes(HashSet<String> probes) {
		this.probes = probes;
	}
}
