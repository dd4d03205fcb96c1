/*
 * Contract that builds a SlamPath from a traceroute request and checks a task id, returning a
 * String.
 */
package ipnet.nhm.dao;

import ipnet.nhm.commandCenter.common.SlamPath;
import ipnet.nhm.commandCenter.taskRequst.TracerouteRequest;

public interface ISlamPathDAO {
	public SlamPath createSlamPath(TracerouteRequest taskRequest);
	
	public String isSLAMTaskExist(String taskId) ;
}
