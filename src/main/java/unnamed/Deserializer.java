/*
 * Turns stored bytes into an object, reporting failure as StoreException.
 */
package unnamed;

public interface Deserializer {
	Object deserialize(byte[] aData) throws StoreException;
}
