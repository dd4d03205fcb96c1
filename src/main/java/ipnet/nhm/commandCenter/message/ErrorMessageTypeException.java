package ipnet.nhm.commandCenter.message;

/**
 * Checked exception thrown by getInstance for a message type code it has no case for.
 */
public class ErrorMessageTypeException extends Exception {
	/**
	 * ErrorMessageTypeException - 消息类型不正确
	 * 
	 */
	public ErrorMessageTypeException(String sMsg) { 
		super(sMsg);
	}
}
