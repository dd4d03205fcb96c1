/*
 * Joins the request, SNMP, device and RPTaskParamInf accessors and adds accessors for the source
 * address and interface index.
 */
package ipnet.nhm.commandCenter.taskRequst;

import ipnet.nhm.commandCenter.taskObject.RPTaskParamInf;

public interface RPRequestInf extends RequestInf,SnmpInf,DeviceInf, RPTaskParamInf 
{
	public int getIfIndex();
	public void setIfIndex(int ifIndex);
	public String getSourceIP();
	public void setSourceIP(String sourceIP);
	
}
