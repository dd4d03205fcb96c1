package ipnet.nhm.commandCenter.taskObject;

import java.io.Serializable;

/**
 * One instance (an interface, a disk, ...) that a PM task collects, keyed in the task by its uuid.
 */
public class TaskInstance implements Serializable
{
	private static final long serialVersionUID = -1752932493164585112L;
	private String uuid;
	private String instance;
	private String description;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getInstance() {
		return instance;
	}

	public void setInstance(String instance) {
		this.instance = instance;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
