package unnamed;

import com.soldanor.ls_client.SubscrException;

/**
 * Parameters of one subscription. A snapshot is accepted only for MERGE, DISTINCT or COMMAND mode.
 */
public class Subscription5
        implements Cloneable {

    public final String itemGroup;

    public final String mode;

    public final String dataAdapter;

    public final boolean snapshotRequested;

    public String selector = null;

    public String fieldSchema = null;

    public String subscriptionKey = null;

    public Integer minFrequency = null;
    public Integer maxFrequency = null;
    public Integer bufferSize = null;

    public Integer priority = null;

    public Double pollingInterval = null;

    public boolean unfiltered = false;

    // Table layout and state of a COMMAND or RAW table: positions of the command and key fields,
    // the first and last item, the update frequency and whether the table is subscribed.
    public Integer commandPosition = null;
    public Integer keyPosition = null;
    public Integer start = null;
    public Integer end = null;
    public Double frequency = null;
    public boolean subscribed = false;

    public Subscription5
            (String itemGroup, String mode, String dataAdapter, boolean snapshotRequested)
            throws SubscrException {
        this.itemGroup = itemGroup;
        this.mode = mode;
        this.dataAdapter = dataAdapter;
        if (snapshotRequested) {
            // Mode names are compared case-sensitively. With a snapshot requested, any other mode
            // throws.
            if (!mode.equals("MERGE") && !mode.equals("DISTINCT") && !mode.equals("COMMAND")) {
                throw new SubscrException("Snapshot ineffective for mode " + mode);
            } else {
                this.snapshotRequested = true;
            }
        } else {
            this.snapshotRequested = false;
        }

    }

    /**
     * RAW and COMMAND always return true. Other modes return the unfiltered flag.
     */
    public boolean isUnfiltered() {
        if (mode.equals("RAW")) {
            return true;

        } else if (unfiltered) {
            return true;

        } else return mode.equals("COMMAND");
    }

    /**
     * Shallow copy that shares the field values. The class is Cloneable, so the null branch is not
     * reached.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public void setFieldSchema(String fieldSchema) {
        this.fieldSchema = fieldSchema;
    }
}
