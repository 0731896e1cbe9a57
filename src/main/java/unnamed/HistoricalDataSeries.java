/*
 * Exposes one HistoricalData set as OHLC arrays. Each getter passes a fixed code to fetchData,
 * which maps the code to a data index, through the chart field when one is set, and returns that
 * array.
 */
package unnamed;

import com.veldefen.core.chart.NDChartField;
import com.veldefen.trade.api.price.HistoricalData;

public class HistoricalDataSeries implements OhlcArrays {
    public final HistoricalData data;
    public final NDChartField field;

    public HistoricalDataSeries(final HistoricalData data, NDChartField field) {
        this.data = data;
        this.field = field;
    }

    /**
     * With a field set, the index comes from mapping the code together with the field; without
     * one, it comes from the code alone.
     */
    private double[] fetchData(final int priceSide) {
        if (field != null) {
            return data.getData((int) InstrumentChartMapping.getMappedField((short) priceSide, field));
        }
        return data.getData((int) InstrumentChartMapping.getPriceSide((short) priceSide));
    }

    @Override
    public double[] getOpen() {
        return fetchData(102);
    }

    @Override
    public double[] getHigh() {
        return fetchData(105);
    }

    @Override
    public double[] getLow() {
        return fetchData(104);
    }

    @Override
    public double[] getClose() {
        return fetchData(103);
    }

    @Override
    public double[] getVolume() {
        return fetchData(100);
    }

    @Override
    public double[] getTypicalPrice() {
        return fetchData(101);
    }
}
