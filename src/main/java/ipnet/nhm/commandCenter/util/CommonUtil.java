/*
 * Two static helpers: one formats a Date as text, and one puts a count in front of a copy of a
 * result array.
 */
package ipnet.nhm.commandCenter.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CommonUtil {

	public static String dateToString(Date date){
		SimpleDateFormat formater=new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		return formater.format(date);
	}
	
	/**
	 * For example, src {"a","b","c"} with count 2 gives {"2","a","b"}. If count exceeds src.length
	 * the copy throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] procResultStr(String[] src, int count){
		String[] dest = new String[count+1];
		dest[0] = ""+count;
		for (int i=0;i<count;i++){
			dest[i+1] = src[i];
		}
		return dest;
	}
	
	public static void main(String[] args){
		Date tt = new Date(System.currentTimeMillis());
		System.out.println(dateToString(tt));
	}
}
