package ipnet.nhm.commandCenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Same counter contract as TaskIDGenerator, but keeps an ObjectOutputStream on no.bin open, a new
 * one for each value written, so the file always starts with the current value.
 */
public class TaskIDGenerator2 {

	private static final Log logger = LogFactory
			.getLog(TaskIDGenerator2.class);
	private int no;
	private String strFileName;
	private File idFile;
	private ObjectOutputStream sout;

	public TaskIDGenerator2() {
		init();
	}

	private void init() {
		strFileName = System.getProperty("workHome")
				+ System.getProperty("file.separator") + "conf"
				+ System.getProperty("file.separator") + "no.bin";
		idFile = new File(strFileName);
		if (idFile.exists()) {
			try {
				ObjectInputStream in = new ObjectInputStream(
						new FileInputStream(idFile));
				try {
					no = in.readInt();
				} finally {
					in.close();
				}
				sout = new ObjectOutputStream(new FileOutputStream(idFile));
				sout.writeInt(no);
				sout.flush();
			} catch (Exception e) {
				e.printStackTrace();
				no = 1;
			}
		} else {
			// A missing file is created holding 1.
			no = 1;
			try {
				sout = new ObjectOutputStream(new FileOutputStream(idFile));
				sout.writeInt(no);
				sout.flush();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the current value, then advances it. It is synchronized so that concurrent callers
	 * on one instance never receive the same id.
	 */
	public synchronized String getUuidInString() {
		String ret = String.valueOf(no);
		no++;
		save();
		return ret;
	}

	/**
	 * Closes the last stream and rewrites no.bin with the current value. An exception is printed,
	 * not thrown.
	 */
	private void save() {
		try {
			if (sout != null) {
				sout.close();
			}
			sout = new ObjectOutputStream(new FileOutputStream(idFile));
			sout.writeInt(no);
			sout.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String args[]) {
		if (args.length != 1) {
			TaskIDGenerator2 uuid = new TaskIDGenerator2();
			System.out.println("UUID" + "当前值为" + uuid.no);
		} else {
			int val = Integer.parseInt(args[0]);
			TaskIDGenerator2 uuid = new TaskIDGenerator2();
			uuid.no = val;
			uuid.save();
			System.out.println("UUID" + "初始化值已经更新");
		}
	}
}
