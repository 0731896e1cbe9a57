/*
 * Mutable record of seven double values, an int index and an array of TrackPositionMessage
 * segments. Every field is public, so the getters and setters are only one of two ways to reach
 * the same state.
 */
package unnamed;

public class NetPositionEntry {

    /**
     * All doubles start at 0.0, so an entry that was never filled reads as zeros rather than as
     * absent.
     */
    public double high = 0.0;
    public double low  = 0.0;

    public double close = 0.0;
    public double open  = 0.0;

    public double volume = 0.0;
    public double range  = 0.0;
    public double mean   = 0.0;

    /**
     * Defaults to 0 until setIndex is called.
     */
    public int index;

    /**
     * Stays null until setSegments is called; the setter keeps the caller's array reference and
     * the getter hands the same array back, so element changes made anywhere are seen everywhere.
     */
    public TrackPositionMessage[] segments;


    public double getLow() {
        return low;
    }

    public double getOpen() {
        return open;
    }

    public double getClose() {
        return close;
    }

    public double getVolume() {
        return volume;
    }

    public int getIndex() {
        return index;
    }

    public double getMean() {
        return mean;
    }

    public double getHigh() {
        return high;
    }

    public double getRange() {
        return range;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public void setOpen(double open) {
        this.open = open;
    }

    public void setClose(double close) {
        this.close = close;
    }

    public void setVolume(double volume) {
        this.volume = volume;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setMean(double mean) {
        this.mean = mean;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public void setRange(double range) {
        this.range = range;
    }

    public TrackPositionMessage[] getSegments() {
        return segments;
    }

    public void setSegments(TrackPositionMessage[] segments) {
        this.segments = segments;
    }
}
