/*
 * Finds which of a set of doubles lies closest to a long value and returns its index.
 */
package unnamed;

import java.util.ArrayList;
import java.util.TreeSet;

public abstract class NearestValueFinder {
    public static int nearestIndex(long val, double[] a, boolean reversedSorted) {
        // A value below a[0] returns -1 before any search, and an empty array throws here.
        if ((double) val < a[0]) {
            return -1;
        }

        // TreeSet sorts values ascending and drops duplicates whatever the insertion order, so the
        // returned index refers to this sorted list, not to a.
        TreeSet set = new TreeSet();
        int i;

        if (!reversedSorted) {
            for (i = 0; i < a.length; ++i) {
                set.add(a[i]);
            }
        } else {
            for (i = a.length - 1; i >= 0; --i) {
                set.add(a[i]);
            }
        }

        ArrayList data = new ArrayList(set);
        double difference = Double.MAX_VALUE;
        int index = 0;

        for (i = 0; i < data.size(); ++i) {
            double diff = Math.abs((double) (Double) data.get(i) - (double) val);

            // Because of <=, ties go to the later, larger value: for {1.0, 3.0} and val 2, both
            // differences are 1 and index 1 is returned.
            if (diff <= difference) {
                index = i;
                difference = diff;
            }
        }

        return index;
    }
}
