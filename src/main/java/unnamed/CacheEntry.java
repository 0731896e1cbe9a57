package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The cached answers for one symbol and request code: the analyses (newest first) and the
 * headlines.
 */
public class CacheEntry {
    public final String symbol;
    public final int requestCode;
    public List items;
    public List pending;

    public CacheEntry(String symbol, int requestCode) {
        this.symbol = symbol;
        this.requestCode = requestCode;
    }

    public synchronized void setItems(Collection items) {
        this.items = new ArrayList(items);
    }

    public synchronized List getItems() {
        return items;
    }

    public synchronized void setPending(List pending) {
        this.pending = pending;
    }

    public synchronized List getPending() {
        return pending;
    }

    /** The cached analysis with this article id, or null. */
    public synchronized AnalysisDetail getItem(int articleId) {
        if (items != null) {
            for (Object o : items) {
                AnalysisDetail detail = (AnalysisDetail) o;
                if (detail.getNewsId().getArticleId() == articleId) {
                    return detail;
                }
            }
        }
        return null;
    }
}
