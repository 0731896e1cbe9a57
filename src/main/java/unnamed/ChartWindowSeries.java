package unnamed;

import com.veldefen.atas.framework.markets.chartwindow.ChartWindowType;

import java.util.Date;
import java.util.TreeMap;

/**
 * The bars collected for one chart window, oldest first: timestamps (seconds), opens, highs, lows,
 * closes, volumes and open interests. Volumes and open interests may be null when the provider
 * sends none. ChartWindowDataHandler merges each response into it and asks getMissingChartWindow
 * for the part of the window that is still missing.
 */
public class ChartWindowSeries {

    public final ChartWindow chartWindow;
    public double[] timeStamps;
    public double[] opens;
    public double[] highs;
    public double[] lows;
    public double[] closes;
    public double[] volumes;
    public double[] openInterests;

    public ChartWindowSeries(ChartWindow chartWindow) {
        this(chartWindow, new double[0], new double[0], new double[0], new double[0], new double[0], null, null);
    }

    public ChartWindowSeries(ChartWindow chartWindow, double[] timeStamps, double[] opens, double[] highs,
                             double[] lows, double[] closes, double[] volumes, double[] openInterests) {
        this.chartWindow = chartWindow;
        this.timeStamps = timeStamps == null ? new double[0] : timeStamps;
        this.opens = opens;
        this.highs = highs;
        this.lows = lows;
        this.closes = closes;
        this.volumes = volumes;
        this.openInterests = openInterests;
    }

    public boolean isEmpty() {
        return timeStamps.length == 0;
    }

    /**
     * Every series that is present has one value per timestamp, and the timestamps rise.
     */
    public void validate() {
        int n = timeStamps.length;
        double[][] all = {opens, highs, lows, closes, volumes, openInterests};
        for (double[] a : all) {
            if (a != null && a.length != n) {
                throw new IllegalStateException("Series length " + a.length + " differs from " + n + " timestamps: " + this);
            }
        }
        for (int i = 1; i < n; i++) {
            if (timeStamps[i] <= timeStamps[i - 1]) {
                throw new IllegalStateException("Timestamps not rising at " + i + ": " + this);
            }
        }
    }

    /**
     * Takes in the bars of other. A bar of other replaces the bar with the same timestamp here,
     * since it is the newer answer. A series that only one side has is filled with NaN on the
     * other side's bars.
     */
    public void merge(ChartWindowSeries other) {
        if (other == null || other.isEmpty()) {
            return;
        }
        TreeMap<Double, double[]> bars = new TreeMap<Double, double[]>();
        boolean hasVolumes = volumes != null || other.volumes != null;
        boolean hasOpenInterests = openInterests != null || other.openInterests != null;
        put(bars, this);
        put(bars, other);
        int n = bars.size();
        double[] t = new double[n], o = new double[n], h = new double[n], l = new double[n], c = new double[n];
        double[] v = hasVolumes ? new double[n] : null;
        double[] oi = hasOpenInterests ? new double[n] : null;
        int i = 0;
        for (java.util.Map.Entry<Double, double[]> e : bars.entrySet()) {
            double[] bar = e.getValue();
            t[i] = e.getKey();
            o[i] = bar[0];
            h[i] = bar[1];
            l[i] = bar[2];
            c[i] = bar[3];
            if (v != null) v[i] = bar[4];
            if (oi != null) oi[i] = bar[5];
            i++;
        }
        timeStamps = t;
        opens = o;
        highs = h;
        lows = l;
        closes = c;
        volumes = v;
        openInterests = oi;
    }

    private static void put(TreeMap<Double, double[]> bars, ChartWindowSeries s) {
        for (int i = 0; i < s.timeStamps.length; i++) {
            bars.put(s.timeStamps[i], new double[] {at(s.opens, i), at(s.highs, i), at(s.lows, i), at(s.closes, i),
                    at(s.volumes, i), at(s.openInterests, i)});
        }
    }

    private static double at(double[] a, int i) {
        return a == null || i >= a.length ? Double.NaN : a[i];
    }

    /**
     * The part of this series' window that the collected bars do not cover yet, or null when
     * nothing is missing (or nothing came, so there is nothing to continue from). The bars of a
     * window before a date continue before the oldest bar; those from a date continue after the
     * newest one; a date range continues from its start up to the oldest bar.
     */
    public ChartWindow getMissingChartWindow() {
        if (chartWindow == null || isEmpty()) {
            return null;
        }
        int missing = chartWindow.getBars() - timeStamps.length;
        if (missing <= 0) {
            return null;
        }
        Date oldest = new Date((long) timeStamps[0] * 1000);
        Date newest = new Date((long) timeStamps[timeStamps.length - 1] * 1000);
        ChartWindowType type = chartWindow.getType();
        switch (type) {
            case BARS_TO_DATE:
                return new BarsToDateWindow((short) missing, oldest, false);
            case BARS_FROM_DATE:
                return new ChartWindowBarsFromDate(newest, false, (short) missing);
            case BARS_FROM_DATE_TO_DATE: {
                DateRangeChartWindow range = (DateRangeChartWindow) chartWindow;
                if (range.getFromDate() == null || !range.getFromDate().before(oldest)) {
                    return null;
                }
                return new DateRangeChartWindow(range.getFromDate(), range.isFromDateInclusive(), oldest, false, (short) missing);
            }
            default:
                return null;
        }
    }

    public ChartWindow getChartWindow() {
        return chartWindow;
    }

    public double[] getTimeStamps() {
        return timeStamps;
    }

    public double[] getOpens() {
        return opens;
    }

    public double[] getHighs() {
        return highs;
    }

    public double[] getLows() {
        return lows;
    }

    public double[] getCloses() {
        return closes;
    }

    public double[] getVolumes() {
        return volumes;
    }

    public double[] getOpenInterests() {
        return openInterests;
    }

    @Override
    public String toString() {
        return "ChartWindowSeries [chartWindow=" + chartWindow + ", bars=" + timeStamps.length
                + (isEmpty() ? "" : ", from=" + (long) timeStamps[0] + ", to=" + (long) timeStamps[timeStamps.length - 1]) + "]";
    }
}
