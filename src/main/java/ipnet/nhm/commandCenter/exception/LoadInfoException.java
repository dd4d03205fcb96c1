/*
 * Checked exception for failures while loading asset information, with an optional numeric code
 * telling which load failed.
 */
package ipnet.nhm.commandCenter.exception;

/**
 * 载入资产信息异常类，
 * 其异常代码定义如下：
 * LOAD_SNMP_INFO_ERROR:表示载入设备SNMP信息出错
 * LOAD_DEVICE_INFO_ERROR:表示载入设备信息出错
 */
public class LoadInfoException extends Exception{
	
	/**
	 * 序列化需要设定
	 */
	private static final long serialVersionUID = -7830634903303241990L;
	/**
	 * Stays 0 when the message-only constructor is used, a value that matches none of the codes
	 * below.
	 */
	private int errorCode;
	public static final int LOAD_SNMP_INFO_ERROR = 0X01;
	public static final int LOAD_DEVICE_INFO_ERROR = 0X02;
	public static final int LOAD_PROBE_INFO_ERROR = 0X03;
	
	public LoadInfoException(String message){
		super(message);
	}
	
	public LoadInfoException(int errCode,String message){
		super(message);
		setErrorCode(errCode);
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
	
}
