package unnamed;

import java.util.Date;

/**
 * The price book of one instrument as the CFH server sends it (IndicativePriceBookSerializer): instrument id,
 * code, sequence number, bid and ask levels, timestamp (-1 when not sent) and date.
 */
public class IndicativePriceBook {
    public int id;
    public int code;
    public long sequence;
    public RankedValue[] bids;
    public RankedValue[] asks;
    public long timestamp = -1;
    public Date date;

    public int getId() {
        return id;
    }

    /** The id of the instrument that the book prices. */
    public int getInstrumentId() {
        return id;
    }

    /**
     * The price of the book: the middle of the best bid and the best ask, the one side's price when
     * the other is missing, and 0 when the book is empty.
     */
    public double getPrice() {
        boolean hasBid = bids != null && bids.length > 0 && bids[0] != null;
        boolean hasAsk = asks != null && asks.length > 0 && asks[0] != null;
        if (hasBid && hasAsk) {
            return (bids[0].getPrice() + asks[0].getPrice()) / 2;
        }
        if (hasBid) {
            return bids[0].getPrice();
        }
        return hasAsk ? asks[0].getPrice() : 0;
    }

    public RankedValue[] getBids() {
        return bids;
    }

    public RankedValue[] getAsks() {
        return asks;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
