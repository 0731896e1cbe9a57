/*
 * Keeps a fixed-size ring buffer of doubles for a study series, read backwards from the newest
 * value at head, so index 0 is the latest value and length() minus one the oldest. append moves
 * head forward modulo the array length. Once the array is full, append overwrites the oldest slot
 * and marks the buffer as wrapped through tail, while add only replaces the newest value. Readers
 * fetch single values by backward index or copy runs: copyTo gives oldest to newest, copyFrom and
 * toArray give newest first. getValue and isEmpty also compare the owner's modification counters
 * and throw when the owner's count exceeds the expected one.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

import java.util.Arrays;
import java.util.ConcurrentModificationException;

public class CircularSeries implements Duplicable {
	public final StudyData owner;
	public final StudySeriesProperty seriesProperty;

	/**
	 * Backing array whose length is the capacity; after construction only addAll swaps in a larger
	 * one.
	 */
	public double[] values;

	/**
	 * Slot of the newest value, or -1 while the series is empty.
	 */
	public int head;

	/**
	 * Stays -1 until append first overwrites a value in a full buffer; a tail above -1 marks a
	 * wrapped buffer, which is then full.
	 */
	public int tail;

	public int size;

	public int precision;

	public final SessionFactory pool;

	public CircularSeries() {
		owner = null;
		seriesProperty = null;
		pool = null;
	}

	@Override
	public Duplicable clone() {
		// The copy is built with the no-argument constructor, so its owner, series property and
		// pool are null; only the ring state and a fresh copy of the array carry over.
		final CircularSeries clone = new CircularSeries();
		clone.precision = precision;
		clone.head = head;
		clone.tail = tail;
		clone.size = size;
		clone.values = new double[this.values.length];
		System.arraycopy(values, 0, clone.values, 0, clone.values.length);
		return clone;
	}

	public CircularSeries(final SessionFactory pool,
			final StudyData owner,
			final StudySeriesProperty seriesProperty,
			final int initialSize,
			final int precision) {
		if (initialSize < 0) {
			throw new IllegalArgumentException("Illegal initial size for series: " + initialSize);
		}
		this.pool = pool;
		this.owner = owner;
		this.seriesProperty = seriesProperty;
		values = new double[initialSize];
		head = -1;
		tail = -1;
		size = 0;
		this.precision = precision;
	}

	@Override
	public final double valueAt(final int i) {
		if (i >= this.length() || i < 0) {
			return Double.NaN;
		}
		// Example: with 5 slots and head 1, i = 3 gives offset -2, and adding the length 5 reads
		// slot 3, counted back from the array end past slot 0.
		final int offset = head - i; // offset for desired item, assuming we are on the same chunk
		int trueOffset;
		if (i > head) {
			trueOffset = offset + values.length; // data is on the second chunk, we need to calculate offset
		} else {
			trueOffset = offset;
		}
		return values[trueOffset];
	}

	@Override
	public void copyTo(final int start, final double[] dst, final int dstOffset, final int length) {
		// An unwrapped run is contiguous: head 9, start 0 and length 3 copy slots 7 to 9, oldest
		// first.
		if (tail == -1) {
			System.arraycopy(values, head - start + 1 - length, dst, dstOffset, length);
		} else {
			final int offset = head - start;
			if (start > head) {
				// data is on the second chunk
				final int trueOffset = offset + values.length;
				System.arraycopy(values, trueOffset + 1 - length, dst, dstOffset, length);
			} else {
				if (offset >= length) {
					System.arraycopy(values, offset + 1 - length, dst, dstOffset, length);
				} else {
					// The run crosses slot 0, so the older part comes from the array end (size
					// equals the array length in a wrapped, full buffer) and slots 0 to offset
					// supply the newer part.
					System.arraycopy(values, size - (length - offset - 1), dst, dstOffset, length - offset - 1);
					System.arraycopy(values, 0, dst, dstOffset + (length - offset - 1), offset + 1);
				}
			}
		}
	}

	@Override
	public void ensureCapacity(final int capacity) {
		// Drops the newest capacity values by moving head back, wrapping below 0; a wrapped series
		// is instead rebuilt from slot 0 with the kept values. Dropping at
		// least size values resets the series to empty.
		if (tail > -1 && size > capacity) {
			// Kept values are stored oldest first so that addAll puts the newest kept value at
			// head: with size 5 and capacity 2, kept[2], kept[1] and kept[0] get valueAt(2),
			// valueAt(3) and valueAt(4).
			final double[] kept = new double[size - capacity];
			for (int i = 0; i < kept.length; i++) {
				kept[kept.length - 1 - i] = valueAt(capacity + i);
			}
			addAll(kept);
			return;
		}
		size -= capacity;
		if (size <= 0) {
			head = -1;
			tail = -1;
			size = 0;
		} else {
			head = head - capacity;
			if (head < 0) {
				head = head + values.length;
			}
		}
	}


	@Override
	public final void clear() {
		if (pool != null) {
			// The pool receives this series before its state is reset.
			pool.dispatch(this);
		}
		head = -1;
		tail = -1;
		size = 0;
	}

	@Override
	public final boolean isValid() {
		return size == 0;
	}

	@Override
	public final StudySeriesProperty getDataSeries() {
		return seriesProperty;
	}

	@Override
	public final void add(final double newValue) {
		// On an empty series add claims slot 0 with size 1; otherwise it replaces the value at
		// head without growing the series.
		if (head == -1) {
			head = 0;
			size = 1;
		}
		// Infinite inputs are stored as NaN.
		values[head] = Double.isInfinite(newValue) ? Double.NaN : newValue;
	}

	@Override
	public final void append(final double newValue) {
		if (isFull()) {
			if (tail == -1) {
				tail = 1;
			} else {
				tail = (tail + 1) % values.length;
			}
		} else {
			++size;
		}

		// Head is incremented first and then wrapped: with 3 slots, head 2 becomes 0, and an empty
		// series goes from -1 to 0.
		head = ++head % values.length;
		values[head] = Double.isInfinite(newValue) ? Double.NaN : newValue;

	}

	@Override
	public double getValue(final int start) {
		// The value is read before the check, so a detected modification throws instead of
		// returning it.
		final double result = valueAt(start);
		// Check for comod
		if (owner.getModCount() > owner.getExpectedModCount()) {
			throw new ConcurrentModificationException();
		}
		return result;
	}

	@Override
	public final void addAll(final double[] aData) {
		// The array grows only when it is too small; a larger array keeps its length, and slots
		// past the copied data keep their old values.
		if (values.length < aData.length) {
			values = new double[aData.length];
		}
		if (aData.length > 0) {
			System.arraycopy(aData, 0, values, 0, aData.length);

			// The last element of aData becomes the newest value.
			head = aData.length - 1;
			tail = -1;
			size = aData.length;
		} else {
			head = -1;
			tail = -1;
			size = 0;
		}
	}

	@Override
	public void copyFrom(final int start, final double[] dst, final int offset, final int length) {
		if (start < 0 || start > size - 1 || offset < 0 || offset > dst.length - 1 || length < 0
				|| start + length > size || length + offset > dst.length) {
			throw new IndexOutOfBoundsException();
		}

		// Values go into dst newest first, starting with the value that lies start steps behind
		// head.
		int index = head - start;
		int counter = offset;
		int endIndex = counter + length;
		// First copy all up to tail value or end of buffer
		for (; index >= 0 && counter != endIndex; ++counter, --index) {
			dst[counter] = values[index];
		}
		// Then if tail > -1 copy rest from tail
		if (tail > -1) {
			// Here size - 1 is the array end, because a wrapped buffer is full.
			index = size - 1;
			for (; index >= tail && counter != endIndex; ++counter, --index) {
				dst[counter] = values[index];
			}
		}
	}

	@Override
	public boolean isEmpty() {
		final boolean result = this.isValid();
		// Check for comod
		if (owner.getModCount() > owner.getExpectedModCount()) {
			throw new ConcurrentModificationException();
		}
		return result;
	}

	@Override
	public DoubleSeries subset() {
		return null;
	}

	@Override
	public final int getStart() {
		return precision;
	}

	@Override
	public final StudyData getMarket() {
		return owner;
	}

	@Override
	public final int length() {
		return size;
	}

	public final boolean isFull() {
		return size == values.length;
	}

	@Override
	public double[] toArray() {
		final double[] result = new double[size];
		if (size == 0) {
			return result;
		}

		// result[0] is the newest value; the second loop continues from the array end, so slot
		// size-1 lands at result[head+1].
		int index = head;

		for (; index >= 0; --index) {
			result[head - index] = values[index];
		}
		if (tail > -1) {
			index = size - 1;
			for (; index >= tail; --index) {
				result[head + size - index] = values[index];
			}
		}

		return result;
	}

	@Override
	public String toString() {
		return "CircularSeries ["
				+ "seriesProperty=" + seriesProperty
				+ ", values=" + Arrays.toString(values)
				+ ", head=" + head
				+ ", tail=" + tail + "]";
	}

	@Override
	public final double value() {
		if (isValid()) {
			return Double.NaN;
		}
		return values[head];
	}
}
