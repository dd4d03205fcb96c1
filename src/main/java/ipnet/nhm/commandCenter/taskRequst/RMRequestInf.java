/*
 * Joins the request, SNMP, device and RMTaskParamInf accessors into one type.
 */
package ipnet.nhm.commandCenter.taskRequst;

import ipnet.nhm.commandCenter.taskObject.RMTaskParamInf;

public interface RMRequestInf extends RequestInf,SnmpInf, DeviceInf, RMTaskParamInf 
{
}
