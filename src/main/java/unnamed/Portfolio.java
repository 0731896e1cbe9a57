/*
 * Holds a named portfolio with its currency, holdings and status flags. Holdings are created
 * lazily. addTransaction finds the holding with the same quote and appends the transaction to it,
 * or adds a new holding, and tells an optional PortfolioManager. The timestamp is kept in whole
 * seconds; it is set at construction and by touch, which also marks the portfolio touched. Dirty
 * and archived change only through their setters.
 */
package unnamed;

import com.veldefen.portfolio.model.Transaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Portfolio {
    /**
     * Mutable static shared by all instances; the constructor does not read it.
     */
    public static String defaultCurrency = "USD";
    public String currency;
    public List holdings;
    public String name;
    /**
     * Set to the initial name at construction, so it keeps the first name after setName renames
     * the portfolio.
     */
    public String originalName;
    public boolean archived;
    public boolean dirty;
    public boolean touched;
    /**
     * Seconds since the epoch as an int, derived from milliseconds by updateTimestamp.
     */
    public int timestamp;

    public Portfolio(String str, String str2) {
        this.name = str;
        this.originalName = str;
        this.currency = str2;
        this.updateTimestamp(System.currentTimeMillis());
    }

    public void addHolding(Holding holding) {
        if(this.holdings == null) {
            this.holdings = new ArrayList();
        }

        this.holdings.add(holding);
    }

    /**
     * Only the first holding with the same quote gets the transaction, followed by onItemUpdated.
     * When none matches, or there are no holdings yet, a new Holding is appended and the manager's
     * onItemDeleted is called with the portfolio. A null manager skips notification.
     */
    public void addTransaction(Quote2 quote2, Transaction transaction, PortfolioManager portfolioManager) {
        if(this.holdings != null) {
            Iterator iterator = this.holdings.iterator();

            while(true) {
                if(!iterator.hasNext()) {
                    this.holdings.add(new Holding(quote2, transaction));
                    if(portfolioManager != null) {
                        portfolioManager.onItemDeleted(this);
                    }
                    break;
                }

                Holding holding = (Holding)iterator.next();
                if(holding.isSameQuote(quote2)) {
                    holding.addTransaction(transaction);
                    if(portfolioManager != null) {
                        portfolioManager.onItemUpdated(holding, this);
                    }
                    break;
                }
            }
        } else {
            this.holdings = new ArrayList();
            this.holdings.add(new Holding(quote2, transaction));
            if(portfolioManager != null) {
                portfolioManager.onItemDeleted(this);
            }
        }

    }

    public String getCurrency() {
        return this.currency;
    }

    public String getDisplayName() {
        // Falls back to originalName when name is null.
        return this.name == null?this.originalName:this.name;
    }

    public List getHoldings() {
        // Returns a new list on each call, so callers can change it without touching the
        // portfolio; the Holding objects themselves are shared.
        return this.holdings == null?new ArrayList():new ArrayList(this.holdings);
    }

    public String getOriginalName() {
        return this.originalName;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public String getName() {
        return this.name;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isTouched() {
        return this.touched;
    }

    public boolean isArchived() {
        return this.archived;
    }

    public void removeHolding(Holding holding) {
        if(this.holdings != null) {
            this.holdings.remove(holding);
        }

    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }

    /**
     * Requires the holdings list to exist already, after addHolding or addTransaction; it is
     * cleared in place and the given entries are copied in.
     */
    public void replaceHoldings(List holdings) {
        this.holdings.clear();
        this.holdings.addAll(holdings);
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Integer division drops the milliseconds, e.g. 1,234,567 ms becomes 1,234; declared final, so
     * the constructor's call cannot reach an override.
     */
    public final void updateTimestamp(long millis) {
        this.timestamp = (int)(millis / 1000);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTouched(boolean touched) {
        this.touched = touched;
    }

    @Override
    public String toString() {
        // Holdings print through the list's own toString, which shows null before any holding is
        // added.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Portfolio{");
        stringBuffer.append("currency=\'").append(this.currency).append('\'');
        stringBuffer.append(", name=\'").append(this.name).append('\'');
        stringBuffer.append(", holdings=").append(this.holdings);
        stringBuffer.append('}');
        return stringBuffer.toString();
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void touch() {
        this.updateTimestamp(System.currentTimeMillis());
        this.touched = true;
    }
}
