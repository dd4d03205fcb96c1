package ipnet.nhm.application.common;

/**
 * Raised when an application component cannot start.
 */
public class AppStartupException extends Exception
{
	private static final long serialVersionUID = -2478127000513522931L;

	public AppStartupException(String message)
	{
		super(message);
	}
}
