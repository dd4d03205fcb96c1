/*
 * Runs a command-line daemon driven by one word, start, stop or status, matched ignoring case; any
 * other input prints usage. Every command first builds the static Spring context from classpath
 * XML and reads the MainConfigBean bean as config. start adds the service definitions and gives
 * control to the subclass's mainloop. stop and status load only the base definitions and send a
 * text command through the localCmdClient bean.
 */
package ipnet.nhm.application.common;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public abstract class Application
{
	private static Log logger = LogFactory.getLog(Application.class);

	private static ApplicationContext SpringCtx = null;
	protected ApplicationConfig config = null;
	private String[] springConfigFiles;
	protected LocalCmdSvr localCmd = null;
	
	protected abstract boolean postInitialize();
		
	protected abstract void printUsage();

	/**
	 * springConfigFiles must be set first. Any failure, such as a missing file or a bean of the
	 * wrong type, is logged and ends the process with status 1.
	 */
	private void initContext() {
		try{
			SpringCtx = new FileSystemXmlApplicationContext(springConfigFiles);		
            setConfig( (ApplicationConfig) SpringCtx.getBean("MainConfigBean") );
		}catch(Exception e){
			e.printStackTrace();
			logger.error(e.getMessage(), e);
			logger.error("[E] Application config load error,exit ...");
			System.exit(1);
		}					
	}

	protected abstract void mainloop();

	public void run(String[] args) 
	{		
		if( args.length == 1 ){
			if( args[0].equalsIgnoreCase("start") ) {
		        // Create the default spring ApplicationContext
				springConfigFiles = new String[2];
				springConfigFiles[0] = "classpath:base_config.xml";
				springConfigFiles[1] = "classpath:service_config.xml";
				initContext();		
				mainloop();						
			}else if( args[0].equalsIgnoreCase("stop") ){
				springConfigFiles = new String[1];
				springConfigFiles[0] = "classpath:base_config.xml";
				initContext();		
	            stop();
			}else if( args[0].equalsIgnoreCase("status") ){
				springConfigFiles = new String[1];
				springConfigFiles[0] = "classpath:base_config.xml";
				initContext();		
	            status( args );
			}else{
				printUsage();
			}
		}else{
			printUsage();
		}									
	}
		
	public void stop()
	{		
        LocalCmdClient cmdClient = (LocalCmdClient)SpringCtx.getBean("localCmdClient");
        cmdClient.sendCommand( "stop" );		
	}
	
	/**
	 * Appends each argument followed by a space, so ["status"] is sent as "status ", which the
	 * server still matches after trimming.
	 */
	public void status( String [] args )
	{
        LocalCmdClient cmdClient = (LocalCmdClient)SpringCtx.getBean("localCmdClient");
        StringBuffer sb = new StringBuffer();
        for ( String arg : args ) {
        	sb.append(arg).append(" ");
        }
        cmdClient.sendCommand( sb.toString() );
	}
		
	protected void displayStatus()
	{				
	}	
	
	public void daemonize()
	{
		Thread thisThread = Thread.currentThread();
		thisThread.setDaemon(true);
	}
	
	/**
	 * Briefly binding the command port tells whether another process holds it: success returns
	 * false, any IOException returns true. Needs config already set.
	 */
	public boolean isAppRun()
	{
		try {
			new ServerSocket(getConfig().getCmdListenPort(),1).close();
			return false;
		} catch (IOException e) {
			return true;
		}
	}
	
	public void setConfig(ApplicationConfig config) {
		this.config = config;
	}

	public ApplicationConfig getConfig() {
		return config;
	}
	
	public static ApplicationContext getSpringCtx() {
		return SpringCtx;
	}	
}
