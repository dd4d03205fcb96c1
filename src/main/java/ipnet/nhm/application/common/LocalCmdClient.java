/*
 * Sends one command line over TCP to the loopback address on listenPort, then copies every reply
 * line to standard output until the server closes the connection. A refused connection prints a
 * not-running notice instead of a stack trace; any other I/O error is only logged. setListenPort
 * has to be called before sendCommand, because the port is 0 until it is set.
 */
package ipnet.nhm.application.common;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Sends one command line to the LocalCmdSvr of a running instance on the loopback command port and
 * prints every line that comes back.
 */
public class LocalCmdClient
{
	private static Log logger = LogFactory.getLog(LocalCmdClient.class);
	private int listenPort;

	public void sendCommand(String command)
	{
		Socket sock = null;
		try {
			sock = new Socket(InetAddress.getLoopbackAddress(), listenPort);
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
			writer.write(command);
			writer.newLine();
			writer.flush();
			BufferedReader reader = new BufferedReader(new InputStreamReader(sock.getInputStream()));
			String line;
			// The loop ends only when the server closes its side, so the server decides when the
			// reply is complete.
			while ((line = reader.readLine()) != null) {
				System.out.println(line);
			}
		} catch (ConnectException e) {
			System.out.println("NHMCC is not running (nothing listens on command port " + listenPort + ").");
		} catch (IOException e) {
			logger.error("[E]LocalCmdClient exception :" + e.getMessage());
		} finally {
			// sock is still null if the Socket constructor failed, so only a socket that was
			// opened gets closed.
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public void setListenPort(int listenPort) {
		this.listenPort = listenPort;
	}

	public int getListenPort() {
		return listenPort;
	}
}
