/*
 * Exposes the first of two series from the same study as a read-only series, re-indexed so its
 * start is the smaller of the two series' starts. Mutators do nothing and bulk copies throw, so
 * callers read through valueAt, value or getValue. Reads return NaN whenever the first series'
 * current value is NaN. isEmpty and getValue throw ConcurrentModificationException once the
 * study's modification count exceeds its expected count.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

import java.util.ConcurrentModificationException;

public class DifferenceSeries implements Duplicable {
    public int size;
    public final Duplicable firstSeries;
    public final Duplicable secondSeries;
    public final StudySeriesProperty settings;

    public DifferenceSeries(Duplicable series1, Duplicable series2, StudySeriesProperty settings) {
        // The study check is by reference: both series must return the same study object.
        if (series1.getMarket() != series2.getMarket()) {
            throw new IllegalArgumentException("Series must belongs to same study");
        }

        this.settings = settings;
        this.firstSeries = series1;
        this.secondSeries = series2;
        // The shared start is the earlier of the two starts; starts 5 and 3 give 3.
        this.size = Math.min(series1.getStart(), series2.getStart());
    }

    @Override
    public void add(double value) {
    }

    @Override
    public void addAll(double[] values) {
    }

    @Override
    public void append(double value) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void copyFrom(int offset, double[] values, int destOffset, int length) {
        throw new UnsupportedOperationException("Will not be implemented. Use copy on getFirstSeries() and getSecondSeries() to compute difference.");
    }

    @Override
    public void copyTo(int offset, double[] values, int destOffset, int length) {
        throw new UnsupportedOperationException("Will not be implemented. Use copy on getFirstSeries() and getSecondSeries() to compute difference.");
    }

    @Override
    public void ensureCapacity(int minCapacity) {
    }

    @Override
    public final DoubleSeries subset() {
        return firstSeries;
    }

    @Override
    public boolean isEmpty() {
        boolean isValid = isValid();
        if (firstSeries.getMarket().getModCount() > firstSeries.getMarket().getExpectedModCount()) {
            throw new ConcurrentModificationException();
        }
        return isValid;
    }

    @Override
    public boolean isValid() {
        return firstSeries.isValid();
    }

    @Override
    public StudySeriesProperty getDataSeries() {
        return settings;
    }

    @Override
    public int length() {
        // Shifts each series' length by how far its own start lies past the shared start and takes
        // the larger. With shared start 3, a first series at start 5 with length 10 gives 8, a
        // second at start 3 with length 9 gives 9, so the result is 9.
        return Math.max(firstSeries.length() - (firstSeries.getStart() - size), secondSeries.length() - (secondSeries.getStart() - size));
    }

    public final DoubleSeries getSecondSeries() {
        return secondSeries;
    }

    @Override
    public Duplicable clone() {
        // The clone is built with null settings, so its getDataSeries returns null.
        return new DifferenceSeries(firstSeries.clone(), secondSeries.clone(), null);
    }

    @Override
    public int getStart() {
        return size;
    }

    @Override
    public double valueAt(int index) {
        // Maps the shared index onto the first series: index 4 with shared start 3 and first start
        // 5 reads position 6.
        double result = firstSeries.valueAt(index - size + firstSeries.getStart());
        return Double.isNaN(firstSeries.value()) ? Double.NaN : result;
    }

    @Override
    public double getValue(int offset) {
        double value = valueAt(offset);
        if (firstSeries.getMarket().getModCount() > firstSeries.getMarket().getExpectedModCount()) {
            throw new ConcurrentModificationException();
        }
        return value;
    }

    @Override
    public double[] toArray() {
        throw new UnsupportedOperationException("Will not be implemented. Use copy on getFirstSeries() and getSecondSeries() to compute difference.");
    }

    @Override
    public double value() {
        // Reads the first series at its own start minus the shared start, position 2 for starts 5
        // and 3.
        double result = firstSeries.valueAt(firstSeries.getStart() - size);
        return Double.isNaN(firstSeries.value()) ? Double.NaN : result;
    }

    @Override
    public StudyData getMarket() {
        return firstSeries.getMarket();
    }
}
