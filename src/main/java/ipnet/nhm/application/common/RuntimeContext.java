/*
 * Builds the status reply: a new list holding one fixed header line, whatever command is passed.
 */
package ipnet.nhm.application.common;

import java.util.ArrayList;

public class RuntimeContext
{			
	public ArrayList<String> displayStatus(String command) {
		ArrayList<String> response = new ArrayList<String>();
		response.add("NHMCC  running  status info :");	
		return response;
	}	
}
