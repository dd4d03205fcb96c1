/*
 * Serves one-line text commands to local processes on a loopback port, one command per connection.
 * A stop command sets stopFlag under lock and wakes threads in awaitShutdown. A status command
 * writes back each line from the RuntimeContext given through setContext. Anything else is read
 * and dropped. Each client socket is closed after its command, and the listening socket is closed
 * once the loop ends.
 */
package ipnet.nhm.application.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LocalCmdSvr extends Thread
{
	private static Log logger = LogFactory.getLog(LocalCmdSvr.class);
	private Object lock = new Object();
	private ServerSocket server = null;
	private int listenPort;
	private RuntimeContext context;
	private boolean stopFlag = false;
	private BufferedReader reader;
	private BufferedWriter writer;
	private Socket sock;
     
	/**
	 * Binding to the loopback address with backlog 5 keeps the port unreachable from other hosts.
	 * A port already in use ends the process, while other I/O errors become AppStartupException.
	 */
	public LocalCmdSvr(int listenPort) throws AppStartupException
	{
		try {
			server = new ServerSocket(listenPort,5,InetAddress.getLoopbackAddress());			
			this.listenPort = listenPort;
		} catch (BindException e) {
	        logger.error(e.getMessage());
	        System.exit(1);
		} catch (IOException e) {
			logger.error(e.getMessage());			
			throw new AppStartupException(e.getMessage());
		}
	}

	public void run() {
		logger.info("[D] LocalCmdSvr start success ");
		while(true) {
			// stopFlag is only checked between connections, so the loop ends on the pass after a
			// stop command has been handled.
			if(stopFlag == true) {
		    	break;
		    }
			try {
				sock = server.accept();
				if(sock == null) {
					continue;
				}		
				reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));				
				if(reader == null) {
					continue;
				}							
				String command = reader.readLine();
				logger.info("[D]LocalCmdSvr Socket receive command : " + command);
				// the client closed the connection without sending a command
				if(command == null) {
					reader.close();
					continue;
				}
				// Matching is by prefix after trimming, so "status " and "stop now" are both
				// accepted. A stop gets no reply beyond the closed connection.
				if(command.trim().startsWith("stop")) {
					synchronized (lock){
						stopFlag = true;
						lock.notifyAll();
					}
					reader.close();
				} else if( command.trim().startsWith("status")) {
					// context must be set before the first status command arrives.
					ArrayList<String> result = context.displayStatus( command );
					writer = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
					for(String line : result){
						writer.write(line);
						writer.newLine();
						writer.flush();
					}
					reader.close();
					writer.close();
				} else {
					reader.close();
				}				
			}catch(IOException e) {
				logger.error("[E]LocalCmdSvr exception :" + e.getMessage());
			}finally {
				if (sock != null) {
					try {
						sock.close();
					} catch (IOException e) {
					}
				}          
			}			
		}
		try {
			server.close();
		} catch (IOException e) {
		}
		logger.info("[D]LocalCmdSvr stop success ");
	}
	
	public synchronized void terminate()   
    {   
        stopFlag = true;           
        this.notifyAll();   
    }   
	
	/**
	 * Blocks until a stop command has set stopFlag, also one that came before this call. An
	 * interrupt also ends the wait.
	 */
	public  void awaitShutdown(){
		synchronized (lock) {
			try {
				while(!stopFlag) lock.wait();
			} catch (InterruptedException e) {				
				e.printStackTrace();
			}
		}
	}
	
	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}

	public int getListenPort() {
		return listenPort;
	}

	public void setContext(RuntimeContext context) {
		this.context = context;
	}

	public RuntimeContext getContext() {
		return context;
	}
}
