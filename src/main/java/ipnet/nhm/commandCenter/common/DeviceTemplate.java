package ipnet.nhm.commandCenter.common;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The collection template of a device model, keyed by its system OID: the default and supported
 * dataset lists (comma-separated ids) and the default RM schedule policy.
 */
public class DeviceTemplate
{
	private String sysoid;
	private String deviceModel;
	private String deviceType;
	private String series;
	private String vendor;
	private String defaultPmDsList;
	private String defaultRmDsList;
	private String supportPmDsList;
	private String supportRmDsList;
	private String defaultRmSchedulePolicy;

	public String getSysoid() {
		return sysoid;
	}

	public void setSysoid(String sysoid) {
		this.sysoid = sysoid;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setSeries(String series) {
		this.series = series;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public void setDefaultPmDsList(String defaultPmDsList) {
		this.defaultPmDsList = defaultPmDsList;
	}

	/**
	 * The ids of the default PM dataset list, in list order; empty when the list is null or blank.
	 */
	public Set<Integer> getPmDsSet() {
		Set<Integer> set = new LinkedHashSet<Integer>();
		if (defaultPmDsList != null) {
			for (String id : defaultPmDsList.split(",")) {
				if (!id.trim().equals("")) {
					set.add(Integer.valueOf(id.trim()));
				}
			}
		}
		return set;
	}

	public String getDefaultRmDsList() {
		return defaultRmDsList;
	}

	public void setDefaultRmDsList(String defaultRmDsList) {
		this.defaultRmDsList = defaultRmDsList;
	}

	public void setSupportPmDsList(String supportPmDsList) {
		this.supportPmDsList = supportPmDsList;
	}

	public void setSupportRmDsList(String supportRmDsList) {
		this.supportRmDsList = supportRmDsList;
	}

	public String getDefaultRmSchedulePolicy() {
		return defaultRmSchedulePolicy;
	}

	public void setDefaultRmSchedulePolicy(String defaultRmSchedulePolicy) {
		this.defaultRmSchedulePolicy = defaultRmSchedulePolicy;
	}
}
