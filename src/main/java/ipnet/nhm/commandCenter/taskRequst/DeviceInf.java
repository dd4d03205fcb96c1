/*
 * Accessors for the device series and device address that device-bound request types expose.
 */
package ipnet.nhm.commandCenter.taskRequst;

public interface DeviceInf 
{
	public String getDeviceSeries();
	public void setDeviceSeries(String deviceSeries);
	public String getDeviceIP() ;
	public void setDeviceIP(String deviceIP);
}
