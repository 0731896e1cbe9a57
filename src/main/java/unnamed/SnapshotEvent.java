package unnamed;

import java.util.Arrays;

/**
 * One update of an item of a table subscription (TableSubscription): the item's state, its values
 * before and after the update, and whether it belongs to the item's snapshot. Field values are read
 * by their 1-based position (ItemIndex.indexOf); a field that the update left unchanged reads as
 * its value before the update, and an unknown position gives null.
 */
public class SnapshotEvent implements LabelProvider {
    public final Object state;
    public final String[] oldValues;
    public final String[] values;
    public final boolean snapshot;

    public SnapshotEvent(Object state, String[] oldValues, String[] values, boolean snapshot) {
        this.state = state;
        this.oldValues = oldValues;
        this.values = values;
        this.snapshot = snapshot;
    }

    @Override
    public String label(int index) {
        if (index < 1 || values == null || index > values.length) {
            return null;
        }
        String value = values[index - 1];
        if (value == TradeEvent.UNCHANGED_VALUE && oldValues != null && index <= oldValues.length) {
            return oldValues[index - 1];
        }
        return value;
    }

    public boolean isSnapshot() {
        return snapshot;
    }

    @Override
    public String toString() {
        return Arrays.toString(values) + (snapshot ? " (snapshot)" : "");
    }
}
