package unnamed;

import com.veldefen.trade.api.price.Quote;

import java.util.HashMap;
import java.util.Map;

/**
 * Quote message built from a trading price book: the formatted field texts keyed by field id (the
 * same ids the SWS lookups use) and the ask, bid and mid sides of the book it was built from.
 */
public class SideQuotes implements ItemLookup {

    private final Map<Short, String> fields = new HashMap<Short, String>();

    /** The instrument the message quotes; null while the handler has not named one. */
    private final String symbol;

    private Quote[] asks;

    private Quote[] bids;

    private Quote[] mids;

    public SideQuotes(String symbol) {
        this.symbol = symbol;
    }

    public synchronized void put(short id, String text) {
        fields.put(id, text);
    }

    public void setField(short id, String text) {
        put(id, text);
    }

    /** The stored text, or null when the field was never set. */
    public synchronized String getText(short id) {
        return fields.get(id);
    }

    public String getValue(short id) {
        return getText(id);
    }

    @Override
    public void register(short id, String name) {
        put(id, name);
    }

    @Override
    public String nameOf(short id) {
        return getText(id);
    }

    /** Like the SWS lookups, a field that is not set reads "N/A". */
    @Override
    public String labelOf(short id) {
        String text = getText(id);
        return text == null ? "N/A" : text;
    }

    public Quote[] getAsks() {
        return asks;
    }

    public void setAsks(Quote[] asks) {
        this.asks = asks;
    }

    public Quote[] getBids() {
        return bids;
    }

    public void setBids(Quote[] bids) {
        this.bids = bids;
    }

    public void setMids(Quote[] mids) {
        this.mids = mids;
    }

    /** The price levels the message quotes: the mids when the book had them, else the bids. */
    public Quote[] getQuotes() {
        return mids != null && mids.length > 0 ? mids : bids;
    }
}
