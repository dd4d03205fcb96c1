/*
 * Joins the request, SNMP, device and PMTaskParamInf accessors into one type.
 */
package ipnet.nhm.commandCenter.taskRequst;

import ipnet.nhm.commandCenter.taskObject.PMTaskParamInf;

public interface PMRequestInf extends RequestInf, SnmpInf, DeviceInf, PMTaskParamInf 
{
}
