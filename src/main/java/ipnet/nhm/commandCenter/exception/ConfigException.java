/*
 * Checked exception reporting a configuration problem, with a message only.
 */
package ipnet.nhm.commandCenter.exception;

/**
 * 配置文件异常。
 *
 */
public class ConfigException extends Exception {

	public ConfigException(String message) {
		super(message);
	}
}
