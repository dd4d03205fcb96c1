package ipnet.nhm.commandCenter.taskRequst;

/**
 * Combines the common request fields with SNMP settings. No device accessors are included.
 */
public interface FPRequestInf extends RequestInf, SnmpInf 
{
}
