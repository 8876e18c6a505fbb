package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Maps int keys to record ids of an RMS record store.
 * <p>
 * The map itself is kept in one record of the same store,
 * marked by {@link #HEADER}.
 * </p>
 */
public final class RecordIntMap extends BinaryRecordStore {
   /** Guards keys, values and count */
   private static final Object lock = new Object();

   /** Marks the record that holds the map. */
   public static final byte[] HEADER = { '*', 'D', 'I', 'R' };
   
   /** Handle on the RMS itself.<br/>
    * This does not belong to the class, it must be provided in
    * constructor.
    */
   private RecordStore store = null;
   
   /** Unique id, in RMS, of the record that stores the content of the map. */
   private int recordId = -1;
   
   /** keys of the map */
   private int[] keys = null;
   
   /** values of the map (record ids) */
   private int[] values = null;
   
   /** The actual count of informations stored in keys and values array 
    * is this count.
    */
   private int count = 0;
   
   /** maximum elements before growing keys and values table 
    * in object memory
    */
   private int capacity = 0; 
   
   /**
    * Opens the map stored in aStore. If there is not exactly one
    * record starting with {@link #HEADER}, the store is wiped and a new
    * header record is written.
    * 
    * @param aStore
    */
   public RecordIntMap(RecordStore aStore) {
      super();
      
      if (aStore == null) throw new NullPointerException("aStore must not be null");

      store = aStore;
      
      // init class members
      keys = new int[10];
      values = new int[10];
      count = 0;
      capacity = 10;
      
      for (int i = 0; i < keys.length; i++) {
         // Integer.MIN_VALUE marks an unused slot, so it can never be used as a key.
         keys[i] = Integer.MIN_VALUE;
      }
      
      // load records
      loadRecords();
   }
   
   /**
    * Load record entries into memory
    */
   private void loadRecords() {
      RecordEnumeration enumeration = null;
      
      try {
         // Search for the record starting with our header
         enumeration = store.enumerateRecords(new RecordFilter() {
            public boolean matches(byte[] candidate){
               if (candidate.length < HEADER.length) return false;
               for (int i = 0; i < HEADER.length; i++) {
                  if (HEADER[i] != candidate[i]) {
                     return false;
                  }
               }
               return true;
            }
         }, null, false);

         // Header record missing or duplicated
         if (enumeration.numRecords() != 1) {
            AppConfig.defaultConfig.log("WARNING: RMS corrupt. Cleaning up. All data will be lost!");
            enumeration.destroy();

            // Clear the database
            enumeration = store.enumerateRecords(null, null, false);
            while (enumeration.hasNextElement()) {
               int recordId = enumeration.nextRecordId();
               store.deleteRecord(recordId);
            }

            // Create a new header and clean database
            recordId = store.addRecord(HEADER, 0, HEADER.length);
            
         } else {
            recordId = enumeration.nextRecordId();
            byte[] data = store.getRecord(recordId);

            // Each entry takes 8 bytes: a 4-byte key then a 4-byte value. Trailing bytes that do
            // not fill an entry are ignored.
            int newCount = (data.length - HEADER.length) / 8;
            
            while (capacity < newCount) {
               growCapacity();
            }
            
            ByteArrayInputStream in = new ByteArrayInputStream(data, HEADER.length, newCount * 8);

            synchronized (lock) {
               for (int i = 0; i < newCount; i++) {
                  keys[i] = readInt(in);
                  values[i] = readInt(in);
               }
               
               count = newCount;
            }
         }
      } catch (Exception err) {
         err.printStackTrace();
         AppConfig.defaultConfig.log("ERROR opening record store: FATAL; " + err);
         // On any failure the whole store is closed and deleted before throwing, so its data is
         // lost.
         try {
            String name = store.getName();
            store.closeRecordStore();
            RecordStore.deleteRecordStore(name);
         } catch (RecordStoreException err2) {
            // swallow
         }

         throw new RuntimeException("ERROR opening record store: FATAL");
         
      } finally {
         if (enumeration != null) {
            enumeration.destroy();
         }
      }
   }

   /**
    * Writes the map into its header record.<br/>
    * This should be called each time a (key, value) is changed.
    */
   private void saveRecords() throws RecordStoreException {
      ByteArrayOutputStream out = new ByteArrayOutputStream();

      // Create the base record
      try {
         out.write(HEADER);
      } catch (IOException err) {
         err.printStackTrace();
      }

      synchronized (lock) {
         for (int i = 0; i < count; i++) {
            // Skip "not in use" positions
            if (keys[i] == Integer.MIN_VALUE) continue;
            
            // Write data
            writeInt(out, keys[i]);
            writeInt(out, values[i]);
         }
      }

      // Write the entry
      byte[] data = out.toByteArray();
      store.setRecord(recordId, data, 0, data.length);
   }

   private void compactEntries() {
      synchronized (lock) {
         boolean moved = false;
         boolean found = false;
   
         do {
            found = false;
            
            // Pack the array
            for (int i = 0; i < count; i++) {
               if (keys[i] == Integer.MIN_VALUE) {
                  // Found unused position. Move a key from the back
                  for (int j = count - 1; j > i; j--) {
                     if (keys[j] != Integer.MIN_VALUE) {
                        keys[i] = keys[j];
                        values[i] = values[j];
                        keys[j] = Integer.MIN_VALUE;
                        found = true;
                        moved = true;
                        count--;
                        break;
                     }
                     count--;
                  }
               }
            }
         } while (found);

         // If nothing moved there was no free slot, so the arrays grow by 10 instead.
         if (!moved) {
            // Expand the arrays
            growCapacity();
         }
      }
   }

   private void growCapacity() {
      synchronized (lock) {
         capacity += 10;
   
         // Create the new lists.
         int[] newKeys = new int[capacity];
         int[] newValues = new int[capacity];
         
         // Copy existing keys
         System.arraycopy(keys, 0, newKeys, 0, count);
         System.arraycopy(values, 0, newValues, 0, count);
   
         // Mark all new positions as unused
         for (int i = count; i < capacity; i++) {
            newKeys[i] = Integer.MIN_VALUE;
         }
         
         keys = newKeys;
         values = newValues;
      }
   }

   /**
    * Associate a (key, value) in memory and then in RMS.
    * 
    * @param aKey
    * @param aValue
    * @throws RecordStoreException
    */
   private void putEntry(int aKey, int aValue) throws RecordStoreException {
      synchronized (lock) {
         boolean needsWrite = false;
   
         // check if one entry with the same key used
         for (int i = 0; i < count; i++) {
            // Every slot holding the key is updated. If the first match already has the value,
            // nothing is written.
            if (keys[i] == aKey) {
               if (values[i] == aValue) return; // No changes needed
               
               // Found the key, replace the value
               values[i] = aValue;
               needsWrite = true;
            }
         }
   
         boolean found = false;
   
         if (!needsWrite) {
            // Find a free position
            for (int i = 0; i < count; i++) {
               // Reuses a slot freed by removeRecord before appending at the end.
               if (keys[i] == Integer.MIN_VALUE) {
                  keys[i] = aKey;
                  values[i] = aValue;
                  found = true;
                  break;
               }
            }
         }
   
         if (!found && !needsWrite) {
            if (count == capacity) {
               // Move an existing key to an unused position, or expand the array
               compactEntries();
            }
   
            // Add the entry
            keys[count] = aKey;
            values[count] = aValue;
            count++;
         }
   
         // Save the database
         saveRecords();
      }
   }

   private void writeInt(ByteArrayOutputStream out, int id) {
      // Written big-endian; readInt reads the same order back.
      out.write((id >> 24) & 0xff);
      out.write((id >> 16) & 0xff);
      out.write((id >> 8) & 0xff);
      out.write((id >> 0) & 0xff);
   }
   
   private int readInt(ByteArrayInputStream in) {
      int id = 0;
      // A read past the end returns -1, which is masked to 0xff, so a short stream yields an
      // all-ones byte.
      id |= ((in.read() & 0xff) << 24);
      id |= ((in.read() & 0xff) << 16);
      id |= ((in.read() & 0xff) << 8);
      id |= ((in.read() & 0xff) << 0);
      
      return id;
   }
   
   public final boolean exists(int key) {
      if (key == Integer.MIN_VALUE) return false;
      
      synchronized (lock) {
         // Search the map
         for (int i = 0; i < count; i++) {
            if (keys[i] == key) {
               return true;
            }
         }
         
         return false;
      }
   }
   
   public final void removeRecord(int key) {
      if (key == Integer.MIN_VALUE) return;
      
      boolean changed = false;
      
      synchronized (lock) {
         // Search the map
         for (int i = 0; i < count; i++) {
            if (keys[i] == key) {
               try {
                  // The data record is deleted even if saving the map fails afterwards. Errors are
                  // printed and not rethrown.
                  store.deleteRecord(values[i]);
               } catch (RecordStoreException err) {
                  err.printStackTrace();
               }
               keys[i] = Integer.MIN_VALUE;
               changed = true;
            }
         }
      }
      
      if (changed) {
         try {
            saveRecords();
         } catch (RecordStoreException err) {
            err.printStackTrace();
         }
      }
   }
   
   public final void removeIfPresent(int aCategory) {
      /** No support */
   }
   
   public final void writeBytes(int categoryId, byte[] data) throws ApplicationException {
      if (categoryId == Integer.MIN_VALUE) {
         throw new ApplicationException("ERR: Invalid category.");
      }

      try {
         synchronized (lock) {
            // A recordId of -1 means no entry exists yet, which relies on RMS record ids being
            // positive.
            int recordId = -1;
            
            for (int i = 0; i < count; i++) {
               if (keys[i] == categoryId) {
                  recordId = values[i];
                  break;
               }
            }
            
            if (recordId == -1) {
               // Record does not exist
               recordId = store.addRecord(data, 0, data.length);
               putEntry(categoryId, recordId);
            } else {
               // Record exists. Override it
               store.setRecord(recordId, data, 0, data.length);
            }
         }
      } catch (RecordStoreException ex) {
         throw new ApplicationException("unable to write record: " + ex);
      }
   }

   public final byte[] readBytes(int crId) throws ApplicationException {
      if (crId == Integer.MIN_VALUE) {
         throw new ApplicationException("ERR: Invalid category.");
      }

      byte[] data = null;
      
      try {
         synchronized (lock) {
            for (int i = 0; i < count; i++) {
               if (keys[i] == crId) {
                  // A second matching slot means the map holds a duplicate key.
                  if (data != null) {
                     // There is more than one record with same category
                     throw new ProtocolException();
                  }
                  
                  // Record exists. Get it
                  data = store.getRecord(values[i]);
               }
            }
         }
      } catch (RecordStoreException ex) {
         throw new ApplicationException("unable to fetch data from store");
      }

      // A missing key is reported as ServiceException rather than returning null.
      if (data == null) {
         // No record for this category
         throw new ServiceException();
      }
      
      return data;
   }
}
