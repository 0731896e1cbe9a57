package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

/**
 * A linear series allows to record only (double) values and to traverse through
 * the data (index) in a linear way. Thus it is impossible to get any meta data
 * (like a date) from such a series.
 */
public class LinearSeries implements Duplicable{

    public final StudyData source;
    public final StudySeriesProperty property;
    public final int initialCapacity;
    /**
     * The array buffer into which the elements of the LinearSeries are stored.
     */
    public double[] values;
    /**
     * The size of the LinearSeries (the number of elements it contains).
     */
    public int size;
    public int startIndex;
    public final ItemFactory owner;

    /**
     * Creates a series without source, property or owner; the value buffer is not allocated.
     */
    public LinearSeries(int initialCapacity) {
        source = null;
        property = null;
        this.initialCapacity = initialCapacity;
        owner = null;
    }

    /**
     * Constructs an empty LinearSeries with the specified initial capacity.
     * 
     * @param initialCapacity
     *            the initial capacity of the LinearSeries
     * @exception IllegalArgumentException
     *                if the specified initial capacity is negative
     */
    public LinearSeries(ItemFactory owner, StudyData source,StudySeriesProperty property, int initialCapacity, int startIndex) {
        super();
        if (initialCapacity < 0)
            throw new IllegalArgumentException("Illegal initial size for series: "+ initialCapacity);

        this.owner = owner;
        this.source = source;
        this.property = property;
        this.initialCapacity = initialCapacity;
        this.values = new double[initialCapacity];
        this.size = 0;
        this.startIndex = startIndex;
    }

 
    /**
     * With values {1, 2, 3}, valueAt(0) is 3 and valueAt(2) is 1. The result is NaN when the
     * series is empty or the index is out of range.
     */
    public final double valueAt(int index) {
        if (isValid() || index >= length() || index < 0) {
            return Double.NaN;
        } else {
            // index 0 is the newest value
            return this.values[this.size - 1 - index];
        }
    }


    /**
     * Copies len values ending at index, in stored (oldest-first) order. With size 5, index 0 and
     * len 2, values[3..4] are copied.
     */
    @Override
    public void copyTo(int index, double[] dest, int destPos, int len) {
        System.arraycopy(values, size - index-len, dest, destPos, len);
    }

    /**
     * Removes minCapacity values from the newest end, never going below zero. Size 5 with 2 gives
     * 3; with 9 it gives 0.
     */
    @Override
    public void ensureCapacity(int minCapacity) {
        size -= minCapacity;
        if (size < 0) {
            size = 0;
        }
    }

    /**
     * Removes all values, notifying the owner and dropping a buffer grown beyond
     * the initial capacity.
     */
    public final void clear() {
        if (owner != null) {
            owner.notifyListener(this);
        }
        if (this.values.length > this.initialCapacity) {
            this.values = new double[this.initialCapacity];
        }
        this.size = 0;
    }

    /**
     * Returns <tt>true</tt> if this LinearSeries contains no elements.
     * 
     * @return <tt>true</tt> if this LinearSeries contains no elements
     */
    public final boolean isValid() {
        return size == 0;
    }

    /**
     * @return the {@link StudySeriesProperty} of this series.
     */
    public final StudySeriesProperty getDataSeries() {
        return property;
    }

    /**
     * Replaces the newest value, or appends when the series is empty. Infinities are stored as
     * NaN.
     */
    public final void add(double value) {
        if (isValid()) {
            append(value);
        } else {
            // overwrite the newest value
            values[size - 1] = Double.isInfinite(value) ? Double.NaN : value;
        }
    }

    public final void append(double value) {
        ensureCapacity2(size + 1);
        values[size++] = Double.isInfinite(value) ? Double.NaN : value;
    }

    /**
     * This method provides a value for the provided index, where index 0 is the newest value.
     * 
     * @param index  the index for which the value is requested.
     * @return the value for the the index, or NaN if the index is out of bounds.
     * @throws ConcurrentModificationException if the source has been modified.
     */
    public double getValue(int index) {
        // The value is read first, so a modified source throws even when the read succeeded.
        double result = valueAt(index);
        if (source.getModCount() > source.getExpectedModCount()) {
            throw new ConcurrentModificationException();
        }
        return result;
    }

    @Override
    public final void addAll(double[] values) {
        if (this.values.length < values.length) {
            this.values = new double[values.length];
        }
        if (values.length > 0) {
            System.arraycopy(values, 0, this.values, 0, values.length);
            this.size = values.length;
        } else {
            this.size = 0;
        }
    }

    /**
     * Unlike copyTo, this copies newest first. With size 5, index 1 and len 2, dest receives
     * values[3] and then values[2].
     */
    @Override
    public void copyFrom(int index, double[] dest, int destPos, int len) {
        if ((index < 0) || (index > size - 1) || (destPos < 0)
                || (destPos > dest.length - 1) || (len < 0) 
                || (index+len > size) || (destPos+len > dest.length)) {
            throw new IndexOutOfBoundsException();
        }
        for (int i = 0; i < len; i++) {
            dest[destPos + i] = values[size - 1 - index-i];
        }
    }
 
    /**
     * Throws {@link ConcurrentModificationException} if the source has been modified.
     */
    @Override
    public boolean isEmpty() {
        boolean result = isValid();
        if (source.getModCount() > source.getExpectedModCount()) {
            throw new ConcurrentModificationException();
        }
        return result;
    }



    @Override
    public Duplicable clone() {
        LinearSeries c = new LinearSeries(owner, source, property, initialCapacity, startIndex);
        c.startIndex = this.startIndex;
        c.size = this.size;
        c.values = new double[this.values.length];
        System.arraycopy(values, 0, c.values, 0, c.values.length);
        return c;
    }

    @Override
    public DoubleSeries subset() {
        return null;
    }


    public final int getStart() {
        return startIndex;
    }


  
    @Override
    public final StudyData getMarket() {
        return source;
    }

    @Override
    public final int length() {
        return size;
    }


    /**
     * A negative capacity means the requested size overflowed int.
     */
    public static int clampCapacity(int capacity) {
        if (capacity < 0)
            throw new OutOfMemoryError();
        return (capacity > MAX_ARRAY_SIZE)
            ? Integer.MAX_VALUE
            : MAX_ARRAY_SIZE;
    }


    public final void ensureCapacity2(int minCapacity) {
        // overflow-conscious code
        if (minCapacity - values.length > 0)
            grow(minCapacity);
    }

    private static final int MAX_ARRAY_SIZE = Integer.MAX_VALUE - 8;

    /**
     * Grows by half: 10 becomes 15. An empty buffer jumps straight to minCapacity.
     */
    public final void grow(int minCapacity) {
        // overflow-conscious code
        int oldCapacity = values.length;
        int newCapacity = oldCapacity + (oldCapacity >> 1);
        if (newCapacity - minCapacity < 0)
            newCapacity = minCapacity;
        if (newCapacity - MAX_ARRAY_SIZE > 0)
            newCapacity = clampCapacity(minCapacity);
        values = Arrays.copyOf(values, newCapacity);
    }

    /**
     * Returned newest first, unlike the stored order.
     */
    public double[] toArray() {
        double result[] = new double[size];
        for (int i=0; i < result.length; i++) {
            result[i] = values[size - 1 -i];
        }
        return result;
    }
    
    @Override
    public String toString() {
        // Prints the whole buffer, including unused slots beyond length.
        return "LinearSeries [seriesProperty=" + property + ", values=" + Arrays.toString(values) +", length="+ this.size+"]";
    }

    public final double value() {
        return isValid() ? Double.NaN : values[size - 1];
    }



}
