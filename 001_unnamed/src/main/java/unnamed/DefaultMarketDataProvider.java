package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

/**
 * A series that holds no data: DefaultProviderFactory hands it out where a study has no real
 * source (the chart's volumes and open interest before they arrive, opens/highs/lows of a tick
 * chart, an unknown output code). It stays empty: writes are dropped, every value is NaN, and it
 * keeps the study and series property it was made for.
 */
public class DefaultMarketDataProvider implements Duplicable {

    public final StudyData market;
    public final StudySeriesProperty property;

    public DefaultMarketDataProvider() {
        this(null, null);
    }

    public DefaultMarketDataProvider(StudyData market, StudySeriesProperty property) {
        this.market = market;
        this.property = property;
    }

    @Override
    public double valueAt(int index) {
        return Double.NaN;
    }

    @Override
    public double getValue(int index) {
        return Double.NaN;
    }

    @Override
    public void copyTo(int index, double[] values, int offset, int count) {
        if (count > 0) {
            throw new IndexOutOfBoundsException("No data: " + this);
        }
    }

    @Override
    public void copyFrom(int index, double[] values, int offset, int count) {
        if (count > 0) {
            throw new IndexOutOfBoundsException("No data: " + this);
        }
    }

    /** Same sense as LinearSeries.isValid: true when the series holds no values, always here. */
    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return true;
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
        return 0;
    }

    @Override
    public StudyData getMarket() {
        return market;
    }

    @Override
    public int length() {
        return 0;
    }

    @Override
    public double[] toArray() {
        return new double[0];
    }

    @Override
    public double value() {
        return Double.NaN;
    }

    @Override
    public void ensureCapacity(int size) {
    }

    @Override
    public void clear() {
    }

    @Override
    public void add(double value) {
    }

    @Override
    public void append(double value) {
    }

    @Override
    public void addAll(double[] doubleArray) {
    }

    @Override
    public Duplicable clone() {
        return new DefaultMarketDataProvider(market, property);
    }

    @Override
    public String toString() {
        return "DefaultMarketDataProvider [property=" + property + "]";
    }
}
