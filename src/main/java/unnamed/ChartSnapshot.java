package unnamed;

/**
 * A fixed set of bars of one chart range, as OhlcSeries hands it out: the bar arrays under the
 * series ids that chart data uses everywhere (100 times, 101 opens, 102 highs, 103 lows, 104 closes,
 * 105 volumes, 106 open interests), with the id of the series it was taken from. The arrays are
 * kept as given, not copied. Any other id gives null.
 */
public class ChartSnapshot implements DoubleArrayProvider, ShortIndexedValues {
    public final double[] opens;
    public final double[] closes;
    public final double[] highs;
    public final double[] lows;
    public final double[] volumes;
    public final double[] times;
    public final double[] openInterests;
    public final Object source;
    public final long id;

    public ChartSnapshot(double[] opens, double[] closes, double[] highs, double[] lows, double[] volumes,
                         double[] times, double[] openInterests, Object source, long id) {
        this.opens = opens;
        this.closes = closes;
        this.highs = highs;
        this.lows = lows;
        this.volumes = volumes;
        this.times = times;
        this.openInterests = openInterests;
        this.source = source;
        this.id = id;
    }

    @Override
    public double[] getValues(short index) {
        switch (index) {
            case 100:
                return times;
            case 101:
                return opens;
            case 102:
                return highs;
            case 103:
                return lows;
            case 104:
                return closes;
            case 105:
                return volumes;
            case 106:
                return openInterests;
            default:
                return null;
        }
    }

    /** The same arrays, as chart data rebuilds from them (ChartData.rebuild). */
    @Override
    public double[] getValuesAt(short index) {
        return getValues(index);
    }

    /**
     * Time of the newest bar in milliseconds (bar times are in seconds); 0 without bars.
     */
    @Override
    public long getTimestamp() {
        return (times == null || times.length == 0) ? 0L : (long) (times[times.length - 1] * 1000);
    }

    public long getId() {
        return id;
    }
}
