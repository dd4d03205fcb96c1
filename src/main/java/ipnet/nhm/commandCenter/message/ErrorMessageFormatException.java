package ipnet.nhm.commandCenter.message;

/**
 * Checked exception that every parseXML shown here throws on any parse failure.
 */
public class ErrorMessageFormatException extends Exception {
	/**
	 * ErrorMessageFormatException - 信令格式不正确
	 * 
	 */
	public ErrorMessageFormatException(String sMsg) { 
		super(sMsg);
	}
}
