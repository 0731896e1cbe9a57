package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

/**
 * The series of the default QuoteSource (DefaultProviderFactory.getQuote): made for a study and
 * one of its series properties, it keeps its values like the item factory's LinearSeries (index
 * 0 is the newest). The instance made without a study (DefaultProviderFactory.DEFAULT, the
 * placeholder of MultiStudyDataSettings) stands for "no data": shared by everybody, it stays
 * empty, drops writes and reads NaN.
 */
public class DefaultMarketDataProvider implements Duplicable {

    public final StudyData market;
    public final StudySeriesProperty property;
    /**
     * The values; null for the shared no-data instance.
     */
    private final LinearSeries data;

    public DefaultMarketDataProvider() {
        this.market = null;
        this.property = null;
        this.data = null;
    }

    public DefaultMarketDataProvider(StudyData market, StudySeriesProperty property) {
        this.market = market;
        this.property = property;
        this.data = new LinearSeries(null, market, property, 1000, 0);
    }

    private DefaultMarketDataProvider(StudyData market, StudySeriesProperty property, LinearSeries data) {
        this.market = market;
        this.property = property;
        this.data = data;
    }

    @Override
    public double valueAt(int index) {
        return data == null ? Double.NaN : data.valueAt(index);
    }

    @Override
    public double getValue(int index) {
        return data == null ? Double.NaN : data.getValue(index);
    }

    @Override
    public void copyTo(int index, double[] values, int offset, int count) {
        if (data != null) {
            data.copyTo(index, values, offset, count);
        } else if (count > 0) {
            throw new IndexOutOfBoundsException("No data: " + this);
        }
    }

    @Override
    public void copyFrom(int index, double[] values, int offset, int count) {
        if (data != null) {
            data.copyFrom(index, values, offset, count);
        }
    }

    /** Same sense as LinearSeries.isValid: true when the series holds no values. */
    @Override
    public boolean isValid() {
        return data == null || data.isValid();
    }

    @Override
    public boolean isEmpty() {
        return data == null || data.isEmpty();
    }

    @Override
    public StudySeriesProperty getDataSeries() {
        return property;
    }

    @Override
    public DoubleSeries subset() {
        return null;
    }

    @Override
    public int getStart() {
        return data == null ? 0 : data.getStart();
    }

    @Override
    public StudyData getMarket() {
        return market;
    }

    @Override
    public int length() {
        return data == null ? 0 : data.length();
    }

    @Override
    public double[] toArray() {
        return data == null ? new double[0] : data.toArray();
    }

    @Override
    public double value() {
        return data == null ? Double.NaN : data.value();
    }

    @Override
    public void ensureCapacity(int size) {
        if (data != null) {
            data.ensureCapacity(size);
        }
    }

    @Override
    public void clear() {
        if (data != null) {
            data.clear();
        }
    }

    @Override
    public void add(double value) {
        if (data != null) {
            data.add(value);
        }
    }

    @Override
    public void append(double value) {
        if (data != null) {
            data.append(value);
        }
    }

    @Override
    public void addAll(double[] doubleArray) {
        if (data != null) {
            data.addAll(doubleArray);
        }
    }

    @Override
    public Duplicable clone() {
        return data == null ? this : new DefaultMarketDataProvider(market, property, (LinearSeries) data.clone());
    }

    @Override
    public String toString() {
        return "DefaultMarketDataProvider [property=" + property + ", length=" + length() + "]";
    }
}
