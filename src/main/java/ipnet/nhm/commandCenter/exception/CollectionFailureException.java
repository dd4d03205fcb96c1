/*
 * Checked exception for a failed collection, carrying a message and, optionally, the underlying
 * cause.
 */
package ipnet.nhm.commandCenter.exception;

public class CollectionFailureException extends Exception {

	private static final long serialVersionUID = 5008680603409270246L;

	public CollectionFailureException(String msg) {
		super(msg);
	}
	
	public CollectionFailureException(String msg, Throwable e) {
		super(msg,e);
	}

}
