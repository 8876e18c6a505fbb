package unnamed;

import java.util.Vector;

// item that becomes invalid some time after it was last touched
public abstract class ExpiringItem {

    /** Holds the id of this Item (for identification) */
    public int id;
    /** Time of the last access */
    private long lastTouched;
    /** Marks this item as valid */
    private boolean valid;
    /** The value of this item */
    private String value;
    /** Stores all Items */
    public static final Vector registry = new Vector(5, 5);

    /** Finds a valid item with the corresponding id, or null */
    public static final ExpiringItem findById(int id) {
        // normal array access not save
        synchronized (registry) {
            for (int i = 0; i < registry.size(); i++) {

                ExpiringItem rt = (ExpiringItem) registry.elementAt(i);

                // get the right Item
                // only get valid
                if (rt.getId() == id && rt.isValid()) {
                    return (ExpiringItem) registry.elementAt(i);
                }
            }

            return null;

        }
    }

    /** Returns Serial Data */
    public abstract byte[] getPayload();

    /** Returns the type of this item */
    public abstract byte getRequestReason();

    /** Returns the length */
    public abstract int getRequestType();

    /** returns the id of this item */
    public final int getId() {
        return id;
    }

    /** Hook for a service request */
    public void onEvent(ServiceRequest sr) {
    }

    /** whether this item writes its own message header */
    public boolean hasHeader() {
        // default no
        return false;
    }

    /** Appends the message header of this item to the stringbuffer */
    public void appendHeader(StringBuffer sb) {
    }

    /** Resets this Item */
    public final void reset() {
        value = null;
        valid = false;
        // Subclass hook runs after the base state is cleared.
        onReset();
    }

    /** Method to overwrite */
    public void onReset() {
    }

    /** Appends a description of this Item */
    public void appendDescription(StringBuffer sb) {
        // append Text of this object to the given stringbuffer;
        sb.append(DeviceIdGenerator.getDeviceId());
    }

    /** sets this timestamp */
    public final void touch() {
        lastTouched = System.currentTimeMillis();
    }

    /** Validates this Item */
    public final synchronized void activate() {
        valid = true;
        // Activating also restarts the ten-minute window.
        touch();
    }

    /** is this Item still valid */
    public final synchronized boolean isValid() {
        // validate
        if (valid) {
            // valid while touched within the last ten minutes
            if (System.currentTimeMillis() <= (lastTouched + 600000L)) {
                return true;
            } else {
                // invalidate
                reset();
            }
        }
        return false;
    }

    /** Sets the value of this Item */
    public final void setValue(String v) {
        value = v;
        touch();
    }

    /** Gets the value of this Item */
    public final String getValue() {
        // Reading the value counts as access and extends its lifetime.
        touch();
        return value;
    }
}
