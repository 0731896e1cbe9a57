/*
 * Groups the transactions held for one quote and derives totals from them. Total quantity is
 * cached in a field where -1 means not yet computed. Adding or removing a transaction resets the
 * cache, and getTotalQuantity rebuilds it on demand. Equality and hashing depend only on the
 * quote's full key, so two holdings of the same quote are equal whatever their transactions.
 */
package unnamed;

import com.veldefen.portfolio.model.Transaction;

import java.util.ArrayList;
import java.util.List;

public class Holding {
    public Quote2 quote;
    public final List transactions;
    public double totalQuantity = -1;
    public Holding(Quote2 quote) {
        this(quote, null);
    }

    public Holding(Quote2 quote, Transaction transaction) {
        this.quote = quote;
        this.transactions = new ArrayList();
        if (transaction != null) {
            addTransaction(transaction);
        }
    }

    public void addTransaction(Transaction transaction) {
        this.totalQuantity = -1;
        this.transactions.add(transaction);
    }

    /**
     * Sums getAmount over all transactions and scales the total by price. For example, amounts 2
     * and 3 at price 10 give 50. The cached quantity is not used here.
     */
    public double valueAt(double price) {
        double totalD = 0.0D;
        for (Transaction tr: (List<Transaction>)this.transactions) {
            totalD += tr.getAmount();
        }
        return totalD * price;
    }
    public double getTotalQuantity() {
        if(this.totalQuantity == -1) {
            this.totalQuantity = 0.0D;
            for (Transaction tr: (List<Transaction>)this.transactions) {
                this.totalQuantity += tr.getQuantity();
            }
        }

        return this.totalQuantity;
    }
    public Quote2 getQuote() {
        return this.quote;
    }
    public List getTransactions() {
        // Callers get a new list, so changing it leaves this holding's transactions untouched.
        return new ArrayList(transactions);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (!(o instanceof Holding)) {
            return false;
        } else {
            Holding h = (Holding)o;
            return this.quote.getBasicQuote().getFullKey().equals(h.quote.getBasicQuote().getFullKey());
        }
    }

    /**
     * Uses this holding's own quote.
     */
    public double valueIn(double yieldIn) {
        return this.yieldFor(this.quote, yieldIn);
    }
    public double yieldFor(Quote2 quote, double yieldIn) {
        ItemLookup packet = quote.getSource();
        // When the quote has no source lookup, the result is 0.
        if (packet == null) {
            return 0.0;
        } else {
            double close;

            // The label stored under code 6 is parsed as the close price. Double.parseDouble
            // throws on null or non-numeric text.
            String cl = packet.labelOf((short)6);
            close = Double.parseDouble(cl);

            // Example: a quantity of 10, a close of 5.0 and a yieldIn of 2 give 100.
            return this.getTotalQuantity() * close * yieldIn;
        }
    }
    public boolean isSameQuote(Quote2 quote2) {
        return this.quote.getBasicQuote().getFullKey().equals(quote2.getBasicQuote().getFullKey());
    }
    @Override
    public int hashCode() {
        return this.quote.getBasicQuote().getFullKey().hashCode();
    }
    public boolean isWatchOnly() {
        // A holding with no transactions counts as watch-only.
        return this.transactions.isEmpty();
    }
    public void removeTransaction(Transaction transaction) {
        this.totalQuantity = -1.0D;
        this.transactions.remove(transaction);
    }
    public void setQuote(Quote2 quote) {
        this.quote = quote;
    }
    @Override
    public String toString() {
        return (new StringBuffer("Holding{")).append("quote=").append(this.quote).append(", transactions=").append(this.transactions).append(", watchOnly=").append(this.isWatchOnly()).append(", totalQuantity=").append(this.totalQuantity).append('}').toString();
    }
}
