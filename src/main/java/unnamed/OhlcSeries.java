/*
 * Keeps a bar series as parallel arrays of opens, closes, highs, lows, volumes and times, and
 * merges incoming bars into them by comparing times. mergeNewData is the shared merge path; the
 * map and series entry points gather arrays and hand them to it. Depending on where the new times
 * meet the stored ones, it replaces the arrays, splices the new bars after or before the stored
 * ones, or rejects them. A mode of 0 leaves opens, highs and lows untouched. A null volume array
 * on either side of a splice yields null volumes.
 */
package unnamed;

import java.util.Map;

public class OhlcSeries {
    public double[] opens = new double[0];
    public double[] closes = new double[0];
    public double[] highs = new double[0];
    public double[] lows = new double[0];
    public double[] volumes;
    public double[] times = new double[0];

    /**
     * Copies source into an array of targetLength, cutting a longer source and filling the rest
     * with NaN; a null source gives all NaN. Example: targetLength 4 with {1, 2} gives {1, 2, NaN,
     * NaN}.
     */
    public static double[] padWithNaN(int targetLength, double[] source) {
        double[] result = new double[targetLength];
        int copyLen = source != null ? Math.min(targetLength, source.length) : 0;
        if (source != null) {
            System.arraycopy(source, 0, result, 0, copyLen);
        }
        for (int i = copyLen; i < targetLength; i++) {
            result[i] = Double.NaN;
        }
        return result;
    }

    /**
     * Copies every value of the DoubleSeries stored under key into a new array.
     */
    public static double[] extractSeries(String key, Map data) {
        DoubleSeries series = (DoubleSeries) data.get(key);
        double[] buffer = new double[series.length()];
        series.copyTo(0, buffer, 0, series.length());
        return buffer;
    }

    /**
     * Places new bars in front of the stored ones when the stored first time equals the new time
     * at index newLen-1-overlapStart. New bars from that index on are dropped, and all stored bars
     * are kept. Example: stored {3,4,5}, new {1,2,3} and overlapStart 0 give tailLen 2 and
     * {1,2,3,4,5}.
     */
    public static double[] spliceBefore(int oldLen, int newLen, int overlapStart, double[] oldArr, double[] newArr) {
        if (oldArr == null || newArr == null) return null;
        int resultLen = oldLen + newLen - 1 - overlapStart;
        double[] merged = new double[resultLen];
        int tailLen = newLen - 1 - overlapStart;
        System.arraycopy(newArr, 0, merged, 0, tailLen);
        System.arraycopy(oldArr, 0, merged, tailLen, oldLen);
        return merged;
    }

    /**
     * Places new bars after the stored ones when the stored last time equals the new time at index
     * overlapEnd. The last overlapEnd+1 stored bars are dropped and all new bars are appended.
     * Example: stored {1,2,3}, new {2,3,4} and overlapEnd 1 give headLen 1 and {1,2,3,4}. If
     * oldLen is not above overlapEnd, the two arrays are simply joined.
     */
    public static double[] spliceAfter(int oldLen, int newLen, int overlapEnd, double[] oldArr, double[] newArr) {
        if (oldArr == null || newArr == null) return null;
        if (oldLen > overlapEnd) {
            int headLen = oldLen - 1 - overlapEnd;
            double[] merged = new double[headLen + newLen];
            System.arraycopy(oldArr, 0, merged, 0, headLen);
            System.arraycopy(newArr, 0, merged, headLen, newLen);
            return merged;
        } else {
            double[] merged = new double[oldLen + newLen];
            System.arraycopy(oldArr, 0, merged, 0, oldLen);
            System.arraycopy(newArr, 0, merged, oldLen, newLen);
            return merged;
        }
    }

    /**
     * Like padWithNaN, except that a null source gives null, which keeps missing volumes missing.
     */
    public static double[] padWithNaNOrNull(int targetLength, double[] source) {
        double[] result = null;
        if (source != null) {
            result = new double[targetLength];
            int copyLen = Math.min(targetLength, source.length);
            System.arraycopy(source, 0, result, 0, copyLen);
            for (int i = copyLen; i < targetLength; i++) {
                result[i] = Double.NaN;
            }
        }
        return result;
    }

    public static double[] extractVolumes(String key, Map data) {
        DoubleSeries series = (DoubleSeries) data.get(key);
        // Volumes from a DerivedSeries over a DefaultMarketDataProvider are reported as absent
        // (null) instead of copied.
        if (series instanceof DerivedSeries && series.subset() instanceof DefaultMarketDataProvider) {
            return null;
        }
        double[] buffer = new double[series.length()];
        series.copyTo(0, buffer, 0, series.length());
        return buffer;
    }

    // Replaces, appends or prepends the given bars depending on how their times overlap the stored ones.
    public final boolean mergeNewData(int mode, double[] newTimes, double[] newOpens, double[] newCloses,
                                      double[] newHighs, double[] newLows, double[] newVolumes) {
        // No incoming bars counts as success, with nothing changed.
        if (newTimes == null || newTimes.length == 0) return true;

        double[] existingTimes = this.times;
        int existingLen = existingTimes.length;
        int newLen = newTimes.length;

        // Both stored bounds are read once, before any array is replaced; they are NaN only when
        // nothing is stored, which the checks below handle through existingLen.
        double existingLastTime = existingLen != 0 ? existingTimes[existingLen - 1] : Double.NaN;
        double existingFirstTime = existingLen != 0 ? existingTimes[0] : Double.NaN;

        // Each pass moves inward from both ends of the new times, and i is handed to the splice as
        // the overlap offset. Example: stored {1,2,3} and new {2,3,4} fail at i 0, then match at i
        // 1 because newTimes[1] is 3.
        for (int i = 0; i < newLen; i++) {
            double newFirst = newTimes[i];
            double newLast = newTimes[newLen - 1 - i];

            if (existingLen != 0 && !(existingLastTime < newFirst)) {
                if (existingLastTime == newFirst) {
                    // Mode 0 updates only closes, volumes and times, while opens, highs and lows
                    // keep their old arrays and lengths.
                    if (mode != 0) {
                        this.opens = spliceAfter(existingLen, newLen, i, this.opens, newOpens);
                        this.highs = spliceAfter(existingLen, newLen, i, this.highs, newHighs);
                        this.lows = spliceAfter(existingLen, newLen, i, this.lows, newLows);
                    }
                    this.closes = spliceAfter(existingLen, newLen, i, this.closes, newCloses);
                    this.volumes = spliceAfter(existingLen, newLen, i, this.volumes, newVolumes);
                    this.times = spliceAfter(existingLen, newLen, i, this.times, newTimes);
                    return true;
                }
                if (existingFirstTime == newLast) {
                    if (mode != 0) {
                        this.opens = spliceBefore(existingLen, newLen, i, this.opens, newOpens);
                        this.highs = spliceBefore(existingLen, newLen, i, this.highs, newHighs);
                        this.lows = spliceBefore(existingLen, newLen, i, this.lows, newLows);
                    }
                    this.closes = spliceBefore(existingLen, newLen, i, this.closes, newCloses);
                    this.volumes = spliceBefore(existingLen, newLen, i, this.volumes, newVolumes);
                    this.times = spliceBefore(existingLen, newLen, i, this.times, newTimes);
                    return true;
                }
                // New bars inside the stored range at this pass's bounds, with no matching edge,
                // are rejected and leave the series unchanged.
                if (newFirst >= existingFirstTime && newLast <= existingLastTime) {
                    return false;
                }
                continue;
            }
            // Reached when nothing is stored or the stored last time falls before newTimes[i]. The
            // stored arrays are replaced by copies sized to newTimes, not joined with them.
            // Example: stored {1,2,3} and new {5,6} leave times {5,6}.
            if (mode != 0) {
                this.opens = padWithNaN(newLen, newOpens);
                this.highs = padWithNaN(newLen, newHighs);
                this.lows = padWithNaN(newLen, newLows);
            }
            this.closes = padWithNaN(newLen, newCloses);
            this.volumes = padWithNaNOrNull(newLen, newVolumes);
            this.times = padWithNaN(newLen, newTimes);
            return true;
        }
        // Every pass continued without an edge match, so the data is rejected.
        return false;
    }

    public boolean mergeSeries(OhlcSeries other, int mode) {
        return mergeNewData(mode,
                other.getTimes(), other.getOpens(), other.getCloses(),
                other.getHighs(), other.getLows(), other.getVolumes());
    }

    public boolean mergeQuotes(OhlcArrays quotes, int mode) {
        return mergeNewData(mode, quotes.getVolume(),
                quotes.getTypicalPrice(), quotes.getLow(),
                quotes.getOpen(), quotes.getClose(), quotes.getHigh());
    }

    public boolean mergeFromMap(Map data, int mode) {
        // Volumes go through extractVolumes and may come back null; every other key must hold a
        // DoubleSeries.
        double[] opensArr = extractSeries("opens", data);
        double[] closesArr = extractSeries("closes", data);
        double[] highsArr = extractSeries("highs", data);
        double[] lowsArr = extractSeries("lows", data);
        double[] volumesArr = extractVolumes("volumes", data);
        return mergeNewData(mode, extractSeries("times", data), opensArr,
                closesArr, highsArr, lowsArr, volumesArr);
    }

    public ChartSnapshot toChartWindow(long id) {
        // Both snapshot methods pass the current arrays and the id to the same ChartSnapshot
        // constructor, with null for its two remaining arguments.
        return new ChartSnapshot(opens, closes, highs, lows, volumes, times, null, null, id);
    }

    public ChartSnapshot toChartSnapshot(long id) {
        return new ChartSnapshot(opens, closes, highs, lows, volumes, times, null, null, id);
    }

    public double[] getCloses() {
        return this.closes;
    }

    public double[] getHighs() {
        return this.highs;
    }

    public Double lastTime() {
        // Boxed so that an empty series can answer null instead of a number.
        return this.times.length > 0 ? this.times[this.times.length - 1] : null;
    }

    public double[] getLows() {
        return this.lows;
    }

    public double[] getOpens() {
        return this.opens;
    }

    public double[] getTimes() {
        return this.times;
    }

    public double[] getVolumes() {
        return this.volumes;
    }
}
