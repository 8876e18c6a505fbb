package unnamed;

/**
 * ApplicationException raised when an object can't be written to or read from the store.
 */
public class StoreException extends ApplicationException {

  /**
   * Serializer.serialize declares it. The message says what could not be stored or read.
   */
  public StoreException(String message) {
    super(message);
  }
}
