/*
 * Declares the SNMP connection settings a request carries: port, read and write community strings,
 * version and an identifier. FPRequest implements the identifier pair so that nothing is stored
 * and the getter returns null.
 */
package ipnet.nhm.commandCenter.taskRequst;

public interface SnmpInf 
{
	public int getSnmpPort();
	public void setSnmpPort(int snmpPort);
	public String getSnmpReadCommunity();
	public void setSnmpReadCommunity(String snmpReadCommunity);
	public String getSnmpUUID();
	public void setSnmpUUID(String snmpUUID);
	public String getSnmpVersion();
	public void setSnmpVersion(String snmpVersion);
	public String getSnmpWriteCommunity() ;
	public void setSnmpWriteCommunity(String snmpWriteCommunity);
}
