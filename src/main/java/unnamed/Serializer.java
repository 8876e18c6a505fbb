package unnamed;

/**
 * Serializer interface, implementing classes decide how a given parameter is converted to bytes.
 */
public interface Serializer {
  
  /**
   * Converts an input parameter to a byte array.
   * @param input parameter to encode
   * @return the converted object
   */
  public byte[] serialize(Object input) throws StoreException;

}
