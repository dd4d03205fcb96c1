package ipnet.nhm.commandCenter.common;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A PM dataset definition: its id, whether its tasks need instances, and the query and filter that
 * fetch those instances for a device. Returned over RMI, so it is serializable.
 */
public class PMDataset implements Serializable
{
	private static final long serialVersionUID = -6871541097318723512L;
	private int datasetId;
	private String description;
	private boolean needInstance;
	private String fetchMethod;
	private String instanceFilter;
	private ArrayList<String> kpiList;

	public int getDatasetId() {
		return datasetId;
	}

	public void setDatasetId(int datasetId) {
		this.datasetId = datasetId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isNeedInstance() {
		return needInstance;
	}

	public void setNeedInstance(boolean needInstance) {
		this.needInstance = needInstance;
	}

	public String getFetchMethod() {
		return fetchMethod;
	}

	public void setFetchMethod(String fetchMethod) {
		this.fetchMethod = fetchMethod;
	}

	public String getInstanceFilter() {
		return instanceFilter;
	}

	public void setInstanceFilter(String instanceFilter) {
		this.instanceFilter = instanceFilter;
	}

	public ArrayList<String> getKpiList() {
		return kpiList;
	}

	public void setKpiList(ArrayList<String> kpiList) {
		this.kpiList = kpiList;
	}
}
