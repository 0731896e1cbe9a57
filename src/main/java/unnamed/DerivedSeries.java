/*
 * Forwards each call to whatever series buffer holds at that moment, so one registered object can
 * be backed by different data over time.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

/**
 * A series that stands in front of another one (its buffer) and can be pointed at a new one with
 * setSource while it stays registered under the same output code (see Chart's volumes and open
 * interest). subset() returns the current buffer.
 */
public class DerivedSeries implements Duplicable {

    /**
     * Public and not checked for null; a null target makes each forwarded call fail with
     * NullPointerException.
     */
    public Duplicable buffer;

    public DerivedSeries(Duplicable source) {
        this.buffer = source;
    }

    /**
     * Only later calls see the new target; values already copied out of the old one stay as they
     * were.
     */
    public void setSource(Duplicable source) {
        this.buffer = source;
    }

    @Override
    public double valueAt(int index) {
        return buffer.valueAt(index);
    }

    @Override
    public void copyTo(int index, double[] values, int offset, int count) {
        buffer.copyTo(index, values, offset, count);
    }

    @Override
    public boolean isValid() {
        return buffer.isValid();
    }

    @Override
    public StudySeriesProperty getDataSeries() {
        return buffer.getDataSeries();
    }

    @Override
    public double getValue(int index) {
        return buffer.getValue(index);
    }

    @Override
    public void copyFrom(int index, double[] values, int offset, int count) {
        buffer.copyFrom(index, values, offset, count);
    }

    @Override
    public boolean isEmpty() {
        return buffer.isEmpty();
    }

    @Override
    public DoubleSeries subset() {
        // Returns the target itself, so writes through the result reach the same data.
        return buffer;
    }

    @Override
    public int getStart() {
        return buffer.getStart();
    }

    @Override
    public StudyData getMarket() {
        return buffer.getMarket();
    }

    @Override
    public int length() {
        return buffer.length();
    }

    @Override
    public double[] toArray() {
        return buffer.toArray();
    }

    @Override
    public double value() {
        return buffer.value();
    }

    @Override
    public void ensureCapacity(int size) {
        buffer.ensureCapacity(size);
    }

    @Override
    public void clear() {
        buffer.clear();
    }

    /**
     * Writes land in the current target; after setSource the old target keeps what it already had.
     */
    @Override
    public void add(double value) {
        buffer.add(value);
    }

    @Override
    public void append(double value) {
        buffer.append(value);
    }

    @Override
    public void addAll(double[] doubleArray) {
        buffer.addAll(doubleArray);
    }

    @Override
    public Duplicable clone() {
        // The copy wraps whatever the target's own clone returns; DefaultMarketDataProvider's
        // no-data instance returns itself, so in that case both objects still share it.
        return new DerivedSeries(buffer.clone());
    }

    @Override
    public String toString() {
        return "DerivedSeries [buffer=" + buffer + "]";
    }
}
