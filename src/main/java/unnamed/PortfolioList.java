package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The index of the stored portfolios (Paths.xml): one summary per portfolio and the time of the
 * last change, in epoch seconds.
 */
public class PortfolioList {
    public final List entries = new ArrayList();
    public int lastModified;

    public void setLastModified(int lastModified) {
        this.lastModified = lastModified;
    }

    public int getTimestamp() {
        return lastModified;
    }

    public List getPortfolios() {
        return entries;
    }

    /**
     * The summary whose id (the portfolio's original name) matches, ignoring case; null if none.
     */
    public PortfolioSummaryDto findByName(String name) {
        for (PortfolioSummaryDto entry : (List<PortfolioSummaryDto>) entries) {
            if (entry.getId() != null && entry.getId().equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return null;
    }
}
