/*
 * Singleton that holds two copies of a settings block: the primary, stored as record 1, and the
 * secondary, stored as record 2, in the store from Registry. Each primary setter also passes its
 * value to the matching secondary setter, while secondary setters touch only the secondary, so the
 * two can differ until copyPrimaryToSecondary copies them again. A setter changes a byte only when
 * the value differs; it then marks the object changed and persists that one record. Among the
 * shown methods, only copyPrimaryToSecondary calls notifyObservers, so other changes wait for a
 * caller to notify. toBytes and fromBytes exchange both blocks as one array, with the secondary
 * first.
 */
package unnamed;

public class SettingsStore extends Observable {

    private static SettingsStore instance;
    /**
     * Choice list of update intervals in minutes; nothing in this class indexes into it.
     */
    public static final byte[] UPDATE_INTERVALS = new byte[]{0, 15, 30, 45, 60, 120};
    private byte[] primary;
    private byte[] secondary;

    /**
     * Fails on a second call; useSecondary overwrites the loaded secondary with the primary.
     */
    public static SettingsStore create(boolean useSecondary) throws IllegalStateException {
        if (instance != null) {
            throw new IllegalStateException("already existing");
        }
        instance = new SettingsStore();
        if (useSecondary) {
            instance.copyPrimaryToSecondary();
        }
        return instance;
    }

    /**
     * Creates the instance on first use without copying the primary to the secondary.
     */
    public static SettingsStore getInstance() {
        if (instance == null) {
            create(false);
        }
        return instance;
    }

    /**
     * Loads both records; a record that fails with ProtocolException is removed. A missing or
     * wrong-length record is rebuilt, the primary from ByteTable.defaults and the secondary from
     * the primary.
     */
    private SettingsStore() {
        BinaryRecordStore store = Registry.getInstance();
        // Index 0 marks the primary as loaded and index 1 the secondary.
        boolean[] loaded = new boolean[2];

        try {
            secondary = store.getBytes(2);
            loaded[1] = true;
        } catch (ApplicationException e) {
            // Only a ProtocolException deletes the record; other failures keep it but leave it
            // unloaded, so it is rebuilt below.
            if (e instanceof ProtocolException) {
                store.removeRecord(2);
            }
        }
        try {
            primary = store.getBytes(1);
            loaded[0] = true;
        } catch (ApplicationException e) {
            if (e instanceof ProtocolException) {
                store.removeRecord(1);
            }
        }

        // Stored arrays must match ByteTable.defaults in length; every getter and setter assumes
        // indices 0 to 8 exist.
        int requiredLength = ByteTable.defaults.length;
        // The primary is rebuilt before the secondary is checked, so a rebuilt secondary copies
        // the rebuilt primary.
        if (!loaded[0] || (primary.length != requiredLength)) {
            resetPrimary();
        }
        if (!loaded[1] || (secondary.length != requiredLength)) {
            copyPrimaryToSecondary();
        }
    }

    /**
     * Both arrays share one layout: 0 route type, 1 interval, 2 volume, 3 lighting, 4 reroute
     * mode, 5 toll, 6 spare, 7 sound, 8 color mode.
     */
    public byte getSecondaryLighting() {
        return secondary[3];
    }

    public byte getPrimaryLighting() {
        return primary[3];
    }

    public byte getSecondaryColorMode() {
        return secondary[8];
    }

    public byte getPrimaryColorMode() {
        return primary[8];
    }

    public byte getPrimaryRouteType() {
        return primary[0];
    }

    public byte getPrimaryToll() {
        return primary[5];
    }

    public byte getPrimaryInterval() {
        return primary[1];
    }

    public byte getPrimarySpare() {
        return primary[6];
    }

    public byte getPrimaryVolume() {
        return primary[2];
    }

    public byte getPrimaryRerouteMode() {
        return primary[4];
    }

    public byte getPrimarySound() {
        return primary[7];
    }

    public byte getSecondaryRouteType() {
        return secondary[0];
    }

    public byte getSecondaryToll() {
        return secondary[5];
    }

    public byte getSecondaryInterval() {
        return secondary[1];
    }

    public byte getSecondarySpare() {
        return secondary[6];
    }

    public byte getSecondaryVolume() {
        return secondary[2];
    }

    public byte getSecondaryRerouteMode() {
        return secondary[4];
    }

    public byte getSecondarySound() {
        return secondary[7];
    }

    public void setSecondaryLighting(byte value) {
        if (secondary[3] != value) {
            setChanged();
            secondary[3] = value;
            // Persists the whole secondary array, not just the changed byte.
            persist(false);
        }
    }

    public void setPrimaryLighting(byte value) {
        if (primary[3] != value) {
            setChanged();
            primary[3] = value;
            persist(true);
        }
        // The secondary is set even when the primary was unchanged, so a secondary that differed
        // is brought back to this value.
        setSecondaryLighting(value);
    }

    public void setSecondaryColorMode(byte value) {
        if (secondary[8] != value) {
            setChanged();
            secondary[8] = value;
            persist(false);
        }
    }

    public void setPrimaryColorMode(byte value) {
        if (primary[8] != value) {
            setChanged();
            primary[8] = value;
            persist(true);
        }
        setSecondaryColorMode(value);
    }

    public void setPrimaryRouteType(byte value) {
        if (primary[0] != value) {
            setChanged();
            primary[0] = value;
            persist(true);
        }
        setSecondaryRouteType(value);
    }

    public void setPrimarySound(byte value) {
        if (primary[7] != value) {
            setChanged();
            primary[7] = value;
            persist(true);
        }
        setSecondarySound(value);
    }

    public void setPrimaryToll(byte value) {
        if (primary[5] != value) {
            setChanged();
            primary[5] = value;
            persist(true);
        }
        setSecondaryToll(value);
    }

    public void setPrimaryInterval(byte value) {
        if (primary[1] != value) {
            setChanged();
            primary[1] = value;
            persist(true);
        }
        setSecondaryInterval(value);
    }

    public void setPrimarySpare(byte value) {
        if (primary[6] != value) {
            setChanged();
            primary[6] = value;
            persist(true);
        }
        setSecondarySpare(value);
    }

    public void setPrimaryVolume(byte value) {
        if (primary[2] != value) {
            setChanged();
            primary[2] = value;
            persist(true);
        }
        setSecondaryVolume(value);
    }

    public void setPrimaryRerouteMode(byte value) {
        if (primary[4] != value) {
            setChanged();
            primary[4] = value;
            persist(true);
        }
        setSecondaryRerouteMode(value);
    }

    public void setSecondaryRouteType(byte value) {
        if (secondary[0] != value) {
            setChanged();
            secondary[0] = value;
            persist(false);
        }
    }

    public void setSecondarySound(byte value) {
        if (secondary[7] != value) {
            setChanged();
            secondary[7] = value;
            persist(false);
        }
    }

    public void setSecondaryToll(byte value) {
        if (secondary[5] != value) {
            setChanged();
            secondary[5] = value;
            persist(false);
        }
    }

    public void setSecondaryInterval(byte value) {
        if (secondary[1] != value) {
            setChanged();
            secondary[1] = value;
            persist(false);
        }
    }

    public void setSecondarySpare(byte value) {
        if (secondary[6] != value) {
            setChanged();
            secondary[6] = value;
            persist(false);
        }
    }

    public void setSecondaryVolume(byte value) {
        if (secondary[2] != value) {
            setChanged();
            secondary[2] = value;
            persist(false);
        }
    }

    public void setSecondaryRerouteMode(byte value) {
        if (secondary[4] != value) {
            setChanged();
            secondary[4] = value;
            persist(false);
        }
    }

    public int getRouteMode(boolean isPrimary) {
        byte[] data = isPrimary ? primary : secondary;
        // Values 0, 1 and 2 pass through, and any other byte, negative ones included, maps to 3.
        switch (data[0]) {
            case 2:
                return 2;
            case 1:
                return 1;
            case 0:
                return 0;
            default:
                return 3;
        }
    }

    public int getRouteFlags(boolean isPrimary) {
        byte[] data = isPrimary ? primary : secondary;
        int result = 0;
        // Only a toll byte of exactly 1 sets bit 0x20; any other value gives 0.
        if (data[5] == 1) {
            result |= 0x20;
        }
        return result;
    }

    public void copyPrimaryToSecondary() {
        // A new array, so later secondary writes leave the primary untouched.
        secondary = new byte[primary.length];
        System.arraycopy(primary, 0, secondary, 0, primary.length);
        persist(false);
        setChanged();
        notifyObservers();
    }

    private void resetPrimary() {
        // Copies the defaults so later setters never modify ByteTable.defaults; it marks the
        // object changed without notifying.
        primary = new byte[ByteTable.defaults.length];
        System.arraycopy(ByteTable.defaults, 0, primary, 0, ByteTable.defaults.length);
        persist(true);
        setChanged();
    }

    // record 1 holds the primary settings, record 2 the secondary ones
    private void persist(boolean usePrimary) {
        BinaryRecordStore store = Registry.getInstance();
        int recordId = 0;
        byte[] data = null;
        if (usePrimary) {
            recordId = 1;
            data = primary;
        } else {
            recordId = 2;
            data = secondary;
        }
        // A failed write is ignored, so the value in memory stays changed even when storage fails.
        try {
            store.putBytes(recordId, data);
        } catch (ApplicationException e) {
        }
    }

    public byte[] toBytes() {
        int len = primary.length;
        // Twice the block length; with 9 bytes, positions 0 to 8 hold the secondary and 9 to 17
        // the primary.
        byte[] result = new byte[len << 1];
        for (int i = 0; i < len; i++) {
            result[i] = secondary[i];
            result[i + len] = primary[i];
        }
        return result;
    }

    public void fromBytes(byte[] data) {
        int len = primary.length;
        // Wrong-length data throws before anything is changed.
        if (data.length != len << 1) {
            throw new IllegalArgumentException();
        }
        // Copies into the existing arrays without setChanged or notifyObservers, then persists
        // both records.
        for (int i = 0; i < len; i++) {
            secondary[i] = data[i];
            primary[i] = data[i + len];
        }
        persist(false);
        persist(true);
    }
}
