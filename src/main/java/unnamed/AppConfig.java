/*
 * Exposes a shared default Logger, initialized to a NullLog instance.
 */
package unnamed;

public interface AppConfig extends ConfigBase {
	public static Logger defaultConfig = new NullLog();
}
