/*
 * Hands out task IDs as increasing decimal strings and keeps the next value in conf/no.bin under
 * the workHome system property, so numbering continues after a restart. The constructor loads the
 * stored value, and each getUuidInString call returns the current value, increments it and
 * rewrites the file. main either prints the stored value or overwrites it.
 */
package ipnet.nhm.commandCenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskIDGenerator {

    private static final Log logger = LogFactory.getLog(TaskIDGenerator.class);
	private int no;
	
	public TaskIDGenerator(){
		init();
	}
	
	private void init(){
		// If workHome is unset, string concatenation turns the null into the text "null" at the
		// start of the path.
		String strFileName = System.getProperty("workHome")+System.getProperty("file.separator")+"conf"+System.getProperty("file.separator")+"no.bin";
		File f = new File(strFileName);
		if( f.exists() ){
			try{
				ObjectInputStream sin = new ObjectInputStream(new FileInputStream(f));
				no = sin.readInt();
				sin.close();
			}
			catch(Exception e){
				e.printStackTrace();
				// An unreadable file falls back to 1, the same as a missing file.
				no = 1;
			}
		}
		else{
			no = 1;
		}
	}
	
	/**
	 * Synchronized so concurrent callers get distinct values. For example, with no at 5 it returns
	 * "5" and leaves 6 both in memory and in the file.
	 */
	public synchronized String getUuidInString(){
		String ret = String.valueOf(no);
		no++;
		save();
		return ret;
	}
	
	private void save(){
		try{
			File f = new File(System.getProperty("workHome")+File.separator+"conf"+File.separator+"no.bin");
			ObjectOutputStream sout = new ObjectOutputStream(new FileOutputStream(f));
			sout.writeInt(no);
			sout.flush();
			sout.close();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * With exactly one argument, that integer becomes the stored counter, and a non-numeric
	 * argument throws NumberFormatException. With any other number of arguments it only prints the
	 * current value.
	 */
	public static void main(String args[]){
		if( args.length != 1 ){
			TaskIDGenerator uuid = new TaskIDGenerator();
			System.out.println("UUID当前值为"+uuid.no);
		}
		else{
			int val = Integer.parseInt(args[0]);
			TaskIDGenerator uuid = new TaskIDGenerator();
			uuid.no = val;
			uuid.save();
			System.out.println("UUID初始化值已经更新");
		}
	}
}
