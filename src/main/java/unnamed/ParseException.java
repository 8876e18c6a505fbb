package unnamed;

/**
 * Checked exception for data that can't be read, with a message.
 */
public class ParseException extends Exception {

  /**
   * Declared by ProgressiveDataSink.process and RecordHeader when reading fails.
   */
  public ParseException(String message) {
    super(message);
  }
}
