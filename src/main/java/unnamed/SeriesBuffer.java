/*
 * Merges price updates into the newest bar of the parallel per-bar arrays kept by the base class,
 * and writes the merged bar values back into the update so the caller sees them.
 */
package unnamed;

public class SeriesBuffer extends FieldSink {

    public SeriesBuffer(int delta, int minutes) {
        super((byte) 4, delta, minutes);
    }

    /////////////////////////////////////////////////////////////////////
    // public methods
    /////////////////////////////////////////////////////////////////////

    public synchronized void append2(ChartUpdateResponse data) {
        // Updates older than the current bar are dropped, and one with the same timestamp amends
        // the current bar even if flagged as new; a NaN timestamp passes both tests, because NaN
        // comparisons are false, and realTimestamp is stored in its place below.
        if (data.timeStamp < timestamps[index]) {
            return;
        } else if (data.timeStamp == timestamps[index]) {
            data.newBar = false;
        }
        // A new bar advances the index and seeds open, high and low with the close; otherwise only
        // high and low widen.
        if (data.newBar) {
            advance();
            if (opens != null) opens[index] = data.close;
            if (highs != null) highs[index] = data.close;
            if (lows != null) lows[index] = data.close;
        } else {
            if (highs != null && data.close > highs[index]) highs[index] = data.close;
            if (lows != null && data.close < lows[index]) lows[index] = data.close;
        }

        closes[index] = data.close;
        lastRealTimestamp = data.realTimestamp;
        if (!Double.isNaN(data.timeStamp)) {
            timestamps[index] = data.timeStamp;
        } else {
            timestamps[index] = data.realTimestamp;
        }
        if (openInterests != null) openInterests[index] = data.openInterest;
        // Volume accumulates within a bar: 5 already stored plus an update of 3 stores 8 and sets
        // data.volume to 8.
        if (volumes != null) data.volume = volumes[index] += data.volume;
        if (opens != null) data.open = opens[index];
        if (highs != null) data.high = highs[index];
        if (lows != null) data.low = lows[index];

        if(sellerIds != null && data.sellerId != null) {
            sellerIds[index] = data.sellerId;
        }

        if(buyerIds != null && data.buyerId != null) {
            buyerIds[index] = data.buyerId;
        }
    }
}
