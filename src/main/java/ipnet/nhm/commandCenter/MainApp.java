/*
 * Entry point: main builds a MainApp and passes the arguments to run. For start, mainloop logs the
 * configured name, fetches the localCmdSvr bean from the Spring context and blocks in
 * awaitShutdown until a stop command reaches that server.
 */
package ipnet.nhm.commandCenter;

import ipnet.nhm.application.common.Application;
import ipnet.nhm.application.common.LocalCmdSvr;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MainApp extends Application
{
	private static Log logger = LogFactory.getLog(MainApp.class);

	@Override
	protected boolean postInitialize() {
		return true;
	}

	@Override
	public void printUsage()
	{
		System.out.println( "Usage : java " + (this.getClass()).getName() + " [ start | stop | status ]    ");
		System.out.println( "\tstart\t\tstart NHMCC");
		System.out.println( "\tstop\t\tstop NHMCC");			
		System.out.println( "\tstatus\t\tquery NHMCC running status");										
	}

	@Override
	public void mainloop() 
	{
	    logger.info("[I]"+ getConfig().getAppName() + " start running ");
	    localCmd = (LocalCmdSvr) getSpringCtx().getBean("localCmdSvr");
	    
	    localCmd.awaitShutdown();	   
	    logger.info("[I] " + getConfig().getAppName() + " shutdown ");
	}
	
	public static void main(String[] args) 
	{	
		Application mainApp = new MainApp();
		mainApp.run(args);
		// Reached after every command, so the process exits with status 1 even after a normal
		// stop.
		System.exit(1);
	}
}
