package unnamed;

import androidx.core.util.ObjectsCompat;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class ArrayUtils {


    /**
     * Check if indexes are valid
     */
    public static void checkRange(int startIndex, int stopIndex, int length) {
        if (startIndex > stopIndex)
            throw new IllegalArgumentException();
        if (startIndex < 0 || stopIndex > length)
            throw new ArrayIndexOutOfBoundsException();
    }

    /**
     * Search the specified array of doubles for the specified value using the
     * binary search algorithm.  The range must be sorted (as
     * by the <tt>Arrays.sort(double[])</tt> method)
     * prior to making this call.  If it is not sorted, the results are
     * undefined.  If the range contains multiple elements with the specified
     * value, there is no guarantee which one will be found.
     *
     * @param a        the array to be searched
     * @param fromIndex the index of the first element (inclusive) to be searched
     * @param toIndex   the index of the last element (exclusive) to be searched
     * @param key      the value to be searched for
     * @return index of the search key, if it is contained in the array
     * within the specified range;
     * otherwise, <tt>(-(<i>insertion point</i>) - 1)</tt>.  The
     * <i>insertion point</i> is defined as the point at which the
     * key would be inserted into the array: the index of the first
     * element in the range greater than the key,
     * or <tt>toIndex</tt> if all
     * elements in the range are less than the specified key.  Note
     * that this guarantees that the return value will be &gt;= 0 if
     * and only if the key is found.
     * @throws IllegalArgumentException      if {@code fromIndex > toIndex}
     * @throws ArrayIndexOutOfBoundsException if {@code fromIndex < 0 or toIndex > a.length}
     */
    public static int binarySearch(
            double[] a, int fromIndex, int toIndex, double key) {
        ArrayUtils.checkRange(fromIndex, toIndex, a.length);

        int low = fromIndex;
        // high is an inclusive bound, hence toIndex - 1. An empty range skips the loop and returns
        // -(fromIndex + 1).
        int high = toIndex - 1;

        while (low <= high) {
            // The unsigned shift keeps mid correct even when low + high overflows int.
            int mid = (low + high) >>> 1;
            double midVal = a[mid];

            if (midVal < key)
                low = mid + 1;  // Neither val is NaN, thisVal is smaller
            else if (midVal > key)
                high = mid - 1; // Neither val is NaN, thisVal is larger
            else {
                // The bit patterns order -0.0 below 0.0, because its sign bit makes the long
                // negative, and put NaN above every other value, matching Arrays.sort(double[]).
                long midBits = Double.doubleToLongBits(midVal);
                long keyBits = Double.doubleToLongBits(key);
                if (midBits == keyBits)     // Values are equal
                    return mid;             // Key found
                else if (midBits < keyBits) // (-0.0, 0.0) or (!NaN, NaN)
                    low = mid + 1;
                else                        // (0.0, -0.0) or (NaN, !NaN)
                    high = mid - 1;
            }
        }
        // Example: searching 5.0 in {1.0, 3.0, 7.0} ends with low = 2 and returns -3.
        return -(low + 1);  // key not found.
    }

    /**
     * Copies the specified array, truncating or padding with zeros (if necessary)
     * so the copy has the specified length.  For all indices that are
     * valid in both the original array and the copy, the two arrays will
     * contain identical values.  For any indices that are valid in the
     * copy but not the original, the copy will contain <code>0</code>.
     * Such indices will exist if and only if the specified length
     * is greater than that of the original array.
     * The resulting array is of exactly the same class as the original array.
     *
     * @param original  the array to be copied
     * @param newLength the length of the copy to be returned
     * @return a copy of the original array, truncated or padded with zeros
     * to obtain the specified length
     * @throws NegativeArraySizeException if <code>newLength</code> is negative
     * @throws NullPointerException       if <code>original</code> is null
     */
    public static double[] copyOf(double[] original, int newLength) {
        if (newLength < 0) {
            throw new NegativeArraySizeException(Integer.toString(newLength));
        }
        // With from fixed at 0, only the length needs checking here. The zero padding comes from
        // the default values of the new array.
        return copyOfRange(original, 0, newLength);
    }

    /**
     * Copies the specified range of the specified array into a new array.
     * The initial index of the range (<tt>from</tt>) must lie between zero
     * and <tt>original.length</tt>, inclusive.  The value at
     * <tt>original[from]</tt> is placed into the initial element of the copy
     * (unless <tt>from == original.length</tt> or <tt>from == to</tt>).
     * Values from subsequent elements in the original array are placed into
     * subsequent elements in the copy.  The final index of the range
     * (<tt>to</tt>), which must be greater than or equal to <tt>from</tt>,
     * may be greater than <tt>original.length</tt>, in which case
     * <tt> 0.0000000000 </tt> is placed in all elements of the copy whose index is
     * greater than or equal to <tt>original.length - from</tt>.  The length
     * of the returned array will be <tt>to - from</tt>.
     * <p>
     * <p> The resulting array is of exactly the same class as the original array.
     *
     * @param original the array from which a range is to be copied
     * @param from     the initial index of the range to be copied, inclusive
     * @param to       the final index of the range to be copied, exclusive.
     *                 (This index may lie outside the array.)
     * @return a new array containing the specified range from the original array,
     * truncated or padded with <code> 0.00000 </code> to obtain the required length
     * @throws ArrayIndexOutOfBoundsException if {@code from < 0}
     *                                        or {@code from > original.length}
     * @throws IllegalArgumentException       if {@code from > to}
     * @throws NullPointerException           if <tt>original</tt> is null
     */
    public static double[] copyOfRange(double[] original, int from, int to) {
        if (from > to)
            throw new IllegalArgumentException();
        int originalLength = original.length;
        // to is not checked against the length, because positions past the end are left as 0.0.
        if (from < 0 || from > originalLength)
            throw new ArrayIndexOutOfBoundsException();

        int newLength = to - from;
        // Example: length 3, from 1, to 5 gives newLength 4 and copyLength 2, so the last two
        // elements stay 0.0.
        int copyLength = Math.min(newLength, originalLength - from);
        double[] result = new double[newLength];
        System.arraycopy(original, from, result, 0, copyLength);
        return result;
    }

    public static <T> T[] copyOfRange(T[] original, int from, int to) {
        final int n = original.length;

        if (from > to)
            throw new IllegalArgumentException();

        if (from < 0 || from > n)
            throw new ArrayIndexOutOfBoundsException();

        final int newLength = to - from;
        final int copyLength = Math.min(newLength, n - from);
        // Using the runtime component type makes a String[] input yield a String[]. Padding
        // positions hold null.
        final Class<?> componentTypeClazz = original.getClass().getComponentType();
        @SuppressWarnings("unchecked") final T[] result = (T[]) Array.newInstance(componentTypeClazz, newLength);
        System.arraycopy(original, from, result, 0, copyLength);

        return result;
    }

    /**
     * Scans down from {@code toIndex} (inclusive) for the first value not greater than
     * {@code key} and returns its index or that of its upper neighbour, whichever
     * value is nearer to {@code key}; -1 if there is no such value.
     */
    public static int findFloor(double[] values, int fromIndex, int toIndex, double key) {
        if (values == null) {
            return -1;
        }
        // toIndex is read directly, so it must be a valid index, not an exclusive bound.
        int index = toIndex;
        while (index >= fromIndex) {
            double value = values[index];
            if (value > key) {
                index--;
            } else if (value < key) {
                // At toIndex there is no upper neighbour to compare against.
                if (index == toIndex) {
                    return index;
                }
                // Ties go to the upper neighbour. Example: values {1, 3} and key 2 give equal
                // distances of 1, so index 1 is returned.
                return key - value < values[index + 1] - key ? index : index + 1;
            } else {
                return index;
            }
        }
        // Also reached when fromIndex > toIndex or when every scanned value exceeds key.
        return -1;
    }

    /**
     * Removes all occurrences of the specified element from the specified
     * Object array.
     *
     * @param array    the input array
     * @param element the element to be removed.
     * @param <T>     the type (class) of the input array.
     * @return a new array with the specified element removed
     * @throws NullPointerException if {@code array} is null.
     */
    public static <T> T[] removeValue(T[] array, T element) {
        final List<T> list = new ArrayList<>();
        // The component type of the result comes from the input array's type, so any kept
        // element fits.
        Class<?> removedElementClazz = null;
        for (final T e : array) {
            // ObjectsCompat.equals treats two nulls as equal, so passing null removes every null.
            if (!ObjectsCompat.equals(e, element)) {
                list.add(e);
                if (removedElementClazz == null && e != null)
                    removedElementClazz = e.getClass();
            }
        }

        @SuppressWarnings("unchecked")
        final T[] newArray = (T[]) Array.newInstance(array.getClass().getComponentType(), list.size());
        return list.toArray(newArray);
    }

    /**
     * Removes all the nulls from this collection.
     *
     * @param c collection to remove instances of null from
     * @return <tt>true</tt> if this collection changed as a
     * result of the call
     * @throws NullPointerException if the specified collection is null
     */
    public static boolean removeNulls(final Collection<?> c) {
        // removeAll with a singleton removes every null, not only the first.
        return c.removeAll(Collections.singleton(null));
    }
}
