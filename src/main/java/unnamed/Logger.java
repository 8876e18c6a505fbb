/*
 * Logging interface whose instance is defaultConfig; logAppend and logLong build an entry that
 * endLog closes.
 */
package unnamed;

public interface Logger extends AppConfig {

  public static Logger instance = defaultConfig;

  public void log(Object val);
  
  public StringBuffer logAppend(Object val);
  
  public StringBuffer logLong(long val);
  
  public void endLog();
}
