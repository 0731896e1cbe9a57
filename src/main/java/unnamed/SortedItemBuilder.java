/*
 * Collects WrappedRecord items and boxed indices, then builds a CircularBuffer from the items
 * sorted ascending by getCount. A processed counter rises once per addItems or advance call, and
 * isComplete is true once it reaches the number of indices added. removeFrom deletes the key and
 * every collected index from a Hashtable, using boxed Integer keys that match the stored indices
 * by equality.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class SortedItemBuilder {

    public Vector items;
    public int processed;
    public Vector indices;
    public int key;
    public int length;

    public SortedItemBuilder(int k, int len) {
        key = k;
        length = len;
        items = new Vector();
        indices = new Vector();
        processed = 0;
    }

    /**
     * In-place quicksort with a middle pivot, ascending by getCount, and not stable. For counts
     * [3,1,2] the pivot is 1: swapping 3 and 1 gives [1,3,2], then the recursive call on [3,2]
     * gives [1,2,3].
     */
    public static void quickSort(WrappedRecord[] data, int startIdx, int lastIdx) {
        int leftIdx = startIdx;
        int rightIdx = lastIdx;
        if (lastIdx > startIdx) {
            WrappedRecord pivot =  data[(startIdx + lastIdx) / 2];
            while (leftIdx <= rightIdx) {
                // The index bounds keep both scans inside the subrange even when every element
                // compares equal to the pivot.
                while ( leftIdx < lastIdx && data[leftIdx].getCount() <  pivot.getCount() ) {
                    leftIdx++;
                }
                while ( rightIdx > startIdx && data[rightIdx].getCount() >  pivot.getCount() ) {
                    rightIdx--;
                }
                if (leftIdx <= rightIdx) {
                    WrappedRecord temp = data[leftIdx];
                    data[leftIdx] = data[rightIdx];
                    data[rightIdx] = temp;
                    leftIdx++;
                    rightIdx--;
                }
            }
            if (startIdx < rightIdx) {
                quickSort(data, startIdx, rightIdx);
            }
            if (leftIdx < lastIdx) {
                quickSort(data, leftIdx, lastIdx);
            }
        }
    }

    public static WrappedRecord[] sortArray(WrappedRecord data[],boolean destructive) {
        WrappedRecord sorted[] = data;
        if (!destructive) {
            // The non-destructive branch copies only the references into a new array; the records
            // themselves are shared with the input.
            sorted = new WrappedRecord[data.length];
            System.arraycopy(data, 0, sorted, 0, data.length);
        }
        // An empty array gives lastIdx -1, so quickSort returns at once without touching it.
        quickSort(sorted, 0, sorted.length - 1);
        return sorted;
    }

    public void addItems(WrappedRecord[] itemArray) {
        for (int i = 0; i < itemArray.length; i++) {
            items.addElement(itemArray[i]);
        }
        // Counts one step per call no matter how many items arrive, so an empty array still
        // counts.
        processed += 1;
    }

    public void addIndex(int idx) {
        indices.addElement(new Integer(idx));
    }

    public void advance(){
        processed++;
    }

    public CircularBuffer build() {
        WrappedRecord[] itemArray = new WrappedRecord[items.size()];
        items.copyInto(itemArray);
        // Sorting destructively is enough here because itemArray is a fresh array filled from the
        // Vector.
        itemArray = sortArray(itemArray,true);
        // The key is narrowed to short, so values outside -32768..32767 wrap; for example 40000
        // becomes -25536.
        return new CircularBuffer(itemArray, length, (short)key);
    }

    public int[] getIndices() {
        int len = indices.size();
        int[] ret = new int[len];
        for (int i = 0; i < len; i++) {
            ret[i] = ((Integer) indices.elementAt(i)).intValue();
        }
        return ret;
    }

    public boolean hasItems() {
        return items.size() > 0;
    }

    public boolean isComplete() {
        return processed >= indices.size();
    }

    public void removeFrom(Hashtable ht) {
        ht.remove(new Integer(key));
        for (int i = 0; i < indices.size(); i++) {
            ht.remove(indices.elementAt(i));
        }
    }

    /**
     * Indices are kept, so after a reset isComplete is true only when no index was added.
     */
    public void reset() {
        items.clear();
        processed = 0;
    }
}
