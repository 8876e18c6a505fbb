package unnamed;

/**
 * Encoder interface, implementing classes decide how a given parameter is converted to bytes.
 */
public interface Encoder {
  
  /**
   * Converts an input parameter to a byte array.
   * @param input parameter to encode
   * @return the converted object
   */
  public byte[] encode(Object input) throws StoreException;

}
