package unnamed;

/**
 * An instance of this class represents a chart data series with a source and data to be
 * presented in a chart.
 * PriceSeries extends the ChartDataSeries class from which it inherits data-related properties
 * and method, such as data.
 *
 */

public class PriceSeries extends ChartDataSeries {

    /**
     * The source instance for this series, representing the PackedKey instance used for
     * constructing this series
     */
    public final PackedKey source;

    /**
     * A buffer holding the time values of the series.
     */
    public final RollingDoubleBuffer history;

    public PriceSeries(PackedKey key) {
        super("");
        this.source = key;
        history = new RollingDoubleBuffer();
    }

    public int getPeriod() {
        return source.getIndex();
    }

    /**
     * Returns the time at index and extrapolates outside the stored range. Times are in
     * milliseconds and getIndex() in seconds: with first 1000000, index -2 and getIndex() 60, the
     * result is 880000. Past the end, the offset is index minus count, scaled by getIndex()*1000,
     * so index == count returns the last time. History must not be empty.
     */
    public synchronized double valueAt(int index) {
        double[] vlas = history.getRows()[0];
        if(index < 0) {
            return vlas[0] +  (index * source.getIndex() * 1000L);
        }

        if(index >= getData().getCount()) {
            return vlas[history.getCount()-1]+(index-history.getCount())*source.getIndex()*1000L;
        }

        return vlas[index];
    }

    public synchronized int indexOf(double value) {
        return ArrayUtils.binarySearch(history.getRows()[0], 0, history.getCount(), value);
    }

    public synchronized double[] getValues(){
        if(history.getRows().length > 0)
            return history.getRows()[0];
        else return null;
    }
    /**
     * When getIndex() is 0, all four rows are close. Otherwise the rows are low, high, open,
     * close. Row 3 is close either way, which is what getSeries(0/104) and getSeriesFour read.
     */
    public synchronized void update(double[] time, double[] open, double[] close, double[] high, double[] low) {
        if(source.getIndex() == 0) {
            setAll(time, new double[][]{close, close, close, close});
        }else {
            setAll(time, new double[][]{low, high, open, close});
        }
    }

    /**
     * Times are kept in history, separate from the value rows. Active and fixed rows are set
     * before the rows are replaced.
     */
    public final void setAll(double[] time, double [][] rows) {

        history.setRows(new double[][]{time});
        data.setActiveRow(0);
        data.setFixedRow(1);
        super.replaceAll(rows);


    }

    /**
     * Overwrites the last point instead of adding one.
     */
    public final void append(double[] ydata, double xdata) {
        super.replaceLast(ydata);
        history.replaceLast(xdata);
    }
    public void setScale(int count) {
        source.setCount(count);
    }
    /**
     * Ignored until update has loaded rows. Approximations add a point, while other updates
     * replace the last one. Live rows use the order open, low, high, close.
     */
    public synchronized void updateLive(boolean isApproximation, double time, double open, double close, double low, double high) {
        if(this.getData().getRows().length == 0)
            return;
        if(isApproximation) {
            if(source.getIndex() == 0) {
                appendPoint(new double[]{close, close, close, close}, time);
            }else {
                appendPoint(new double[]{open, low, high,  close}, time);
            }
        }else{

            append(new double[]{ open, low, high,  close}, time);

        }
    }

    public final void appendPoint(double[] ydata, double xdata){
        super.append(ydata);
        history.appendRow(xdata);
    }

    public synchronized  double[] getSeriesFour() {
        if(data.getRows() == null || data.getRows().length < 4) {
            return null;
        } else {
            return  data.getRows()[3];
        }
    }

    /**
     * Code 100 returns the time row. Codes 101, 102 and 103 map to rows 2, 1 and 0, codes 0 and
     * 104 map to row 3, and any other code gives null.
     */
    public synchronized double[] getSeries(int sourceType) {
        double[] serie;
        if(data.getRows() == null) {
            return null;
        } else {
            switch (sourceType) {
                case 0:
                    serie = data.getRows()[3];
                    break;
                case 100:
                    serie = history.getRows()[0];
                    break;
                case 101:
                    serie = data.getRows()[2];
                    break;
                case 102:
                    serie = data.getRows()[1];
                    break;
                case 103:
                    serie = data.getRows()[0];
                    break;
                case 104:
                    serie = data.getRows()[3];
                    break;
                default:
                    return null;
            }
        }
        return serie;
    }

    public synchronized Double getFirstValue() {
        if(history.getRows().length > 0) {
            double[] value = history.getRows()[0];
            if (value != null && value.length > 0)
                return value[0];
            else
                return null;
        }else{
            return null;
        }
    }

    public synchronized double[] getSecondSeries() {
        if(data.getRows() != null && data.getRows().length >= 2)
            return data.getRows()[1];
        else
            return null;
    }

    public PackedKey getSource() {
        return source;
    }

    /**
     * Returns the last value in the history of the series, or null
     * if the history is empty.
     * @return The last value in the series, or null if the history is empty.
     */
    public synchronized Double getLastValue() {
        // Indexes by count, not array length, so slots past count are ignored.
        if(history.getRows().length > 0){
            double[] value = history.getRows()[0];
            if(value != null && value.length > 0)
                return value[history.getCount()-1];
            else{
                return null;
            }
        }else
            return null;


    }

    public synchronized double[] getSeriesOne() {
        if(data.getRows() == null || data.getRows().length < 1) {
            return null;
        } else {
          return  data.getRows()[0];
        }
    }

    public String getLabel() {

        return source.getTag();
    }

    public Integer getPrecision() {
        return source.getCount();
    }
}
