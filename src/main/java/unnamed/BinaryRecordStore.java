package unnamed;

import java.io.UnsupportedEncodingException;

// Abstract Way to store Binary Data
public abstract class BinaryRecordStore {

    /** Checks, Removes and Adds Binary data with identifier
     * @param recordId Identifier to put the Data
     * @param data Binary data to be stored
     */
    public final void putBytes(int recordId, byte[] data)
            throws ApplicationException {
        // Removing first means a write replaces an existing record rather than duplicating it.
        removeIfPresent(recordId);
        writeBytes(recordId, data);
    }

    /** Method that checks, removes and adds a String
     * @param recordId Identifier for the data
     * @param data a String to be put
     */
    public final void putString(int recordId, String data)
            throws ApplicationException {
        byte[] bytes = null;

        try {
            // UTF-8 keeps stored strings independent of the platform default encoding; a null
            // string throws here.
            bytes = data.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ApplicationException("String encoding problem. (UTF-8 unsupported?!)");
        }

        putBytes(recordId, bytes);
    }

    /**
     * The serializer decides the byte format, and getObject needs a matching deserializer.
     */
    public final void putObject(int recordId, Object o, Serializer converter)
            throws ApplicationException, StoreException {

        // Serialization happens before the old record is removed, so a failure there keeps the old
        // data.
        putBytes(recordId, converter.serialize(o));

    }

    /** Method to retrieve binary Data with identifier of recordId  */
    public final byte[] getBytes(int recordId)
            throws ApplicationException {
        // A missing record raises ServiceException instead of reaching readBytes.
        if (!exists(recordId)) {
            throw new ServiceException();
        }

        return readBytes(recordId);
    }

    /** Retrieves the String with identifier recordId */
    public final String getString(int recordId)
            throws ApplicationException {
        String result = null;

        try {
            // Must use the same UTF-8 encoding that putString writes with.
            result = new String(getBytes(recordId), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new ApplicationException("Unable to create string from internal data. Mixed up Types?");
        }
        return result;
    }

    public final Object getObject(int recordId, Deserializer converter)
            throws StoreException, ApplicationException {
        return converter.deserialize(getBytes(recordId));
    }

    /** Checks if data with identifier exists. 
     * Remove the data if so.
     *@param recordId  identifier to be found and removed.
     */
    public void removeIfPresent(int recordId) {
        // remove old first
        if (exists(recordId)) {
            // Only existing records are removed, so removeRecord never sees an unknown id from
            // here.
            removeRecord(recordId);
        }
    }

    /** checks if identifier  recordId exists */
    public abstract boolean exists(int recordId);

    /** removes the data with recordId identifier */
    public abstract void removeRecord(int recordId);

    /** Writes Data into the Store using recordId identifier */
    public abstract void writeBytes(int recordId, byte[] data)
            throws ApplicationException;

    /** read the Binary data from the store with idetifier recordId  */
    public abstract byte[] readBytes(int recordId)
            throws ApplicationException;
}
