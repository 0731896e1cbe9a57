package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Container for the news request information
 */
public class NewsRequest3 {

    public String title = null;

    public String subtitle = null;

    // symbol of this request
    public String symbol = "";

    // the news request id
    public int requestId = -1;

    public java.util.List headlines = new ArrayList();

    public int version = 1;

    public java.util.List news = new ArrayList();

    public java.util.List alerts = new ArrayList();

    public List filters = new ArrayList();

    /**
     * CopyOnWriteArrayList lets listeners be iterated while others are added or removed, without
     * ConcurrentModificationException.
     */
    public List listeners = new CopyOnWriteArrayList();

    /**
     * Create a new news request object with no title for the supplied symbol.
     */
    public NewsRequest3(String symbol) {
        this.symbol = symbol;
    }

    /**
     * Two requests are assumed to be equal if their symbols are the same
     */
    public boolean equals(Object o) {
        if (!(o instanceof NewsRequest3))
            return false;

        return ((NewsRequest3) o).symbol.equals(symbol);
    }

    /**
     * Hash code consistent with equals, based on the symbol
     */
    public int hashCode() {
        return symbol == null ? 0 : symbol.hashCode();
    }

    /**
     * Produces, for example, "[EURUSD, newsSize=3, reqId=-1]".
     */
    public String toString() {
        StringBuilder out = new StringBuilder();

        out.append("[");
        out.append(symbol);
        out.append(", newsSize=");
        out.append(news.size());
        out.append(", reqId=");
        out.append(requestId);
        out.append("]");

        return out.toString();
    }
}
