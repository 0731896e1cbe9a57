package unnamed;

import java.util.Date;

/**
 * The price book of one instrument as the CFH server sends it (MessageCodec2): instrument id,
 * code, sequence number, bid and ask levels, timestamp (-1 when not sent) and date.
 */
public class Quote5 {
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
