/*
 * Base configuration for an application: the local command port and an application name, which
 * Application reads as the MainConfigBean bean.
 */
package ipnet.nhm.application.common;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class ApplicationConfig
{
	private static Log  logger = LogFactory.getLog(ApplicationConfig.class);

	/**
	 * Defaults to 8066 when no value is set.
	 */
	private int cmdListenPort = 8066;
	private String appName = null;
	
	public void setCmdListenPort(int cmdListenPort) {
		this.cmdListenPort = cmdListenPort;
	}

	public int getCmdListenPort() {
		return cmdListenPort;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}	
}
