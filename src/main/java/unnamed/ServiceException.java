package unnamed;

/**
 * ApplicationException raised when a record the store is asked for doesn't exist.
 */
public class ServiceException extends ApplicationException {

  /**
   * Carries no message: the type alone tells that the record is missing.
   */
  public ServiceException() {
    super();
  }
}
