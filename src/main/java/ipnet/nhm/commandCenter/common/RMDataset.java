package ipnet.nhm.commandCenter.common;

import java.io.Serializable;

/**
 * An RM dataset definition: its id and description. Returned over RMI, so it is serializable.
 */
public class RMDataset implements Serializable
{
	private static final long serialVersionUID = 5386640291907312873L;
	private String datasetId;
	private String description;

	public String getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(String datasetId) {
		this.datasetId = datasetId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
