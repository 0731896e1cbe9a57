/*
 * Stores categories, quotes and orders in three ValueHolder boxes, each guarded by its own
 * monitor, and lets threads block until a box is filled. Setters store a value and notifyAll on
 * that box. The await methods loop on wait until the value is non-null or clear() has bumped the
 * shared clears counter, then return the current value, which may be null. The instruments field
 * keeps a copy of the last categories list under the categoriesBox monitor.
 */
package unnamed;

import com.veldefen.trade.commons.util.InstrumentCategory;
import com.veldefen.trade.commons.util.InstrumentInformation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class InstrumentCache {
    public final ValueHolder categoriesBox = new ValueHolder(null);
    public final ValueHolder quotesBox = new ValueHolder(null);
    public final ValueHolder ordersBox = new ValueHolder(null);
    /**
     * Guarded by categoriesBox. It survives clear(), so getInstruments can still return it after
     * the categories are cleared, until clearInstruments drops it.
     */
    public List instruments;
    /** Counts clear() calls, so that a waiter released by clear() returns null. */
    public final AtomicInteger clears = new AtomicInteger();

    /**
     * notifyAll also runs when orders is null, and any waiter woken then waits again.
     */
    public void setOrders(List orders) {
        synchronized (this.ordersBox) {
            this.ordersBox.setValue(orders);
            this.ordersBox.notifyAll();
        }
    }

    public void setQuotes(List quotes) {
        synchronized (this.quotesBox) {
            this.quotesBox.setValue(quotes);
            this.quotesBox.notifyAll();
        }
    }

    /**
     * Searches every category's instruments in order and returns the first whose symbol equals
     * name. Returns null when nothing matches or no categories are set.
     */
    public InstrumentInformation findInstrument(String name) {
        synchronized (this.categoriesBox) {
            List list = (List) this.categoriesBox.getValue();
            if (list != null) {
                Iterator categoryIterator = list.iterator();

                while (categoryIterator.hasNext()) {
                    InstrumentCategory category = (InstrumentCategory) categoryIterator.next();
                    Iterator instrumentIterator = category.getAllInstruments().iterator();

                    while (instrumentIterator.hasNext()) {
                        InstrumentInformation information = (InstrumentInformation) instrumentIterator.next();
                        if (information.getSymbol().equals(name)) {
                            return information;
                        }
                    }
                }
            }

            return null;
        }
    }

    /**
     * Falls back to the copied list only while the box is empty, as after clear(). Otherwise it
     * returns the live categories list.
     */
    public final List getInstruments() {
        synchronized (this.categoriesBox) {
            if (this.categoriesBox.getValue() == null) {
                return this.instruments;
            } else {
                return (List) this.categoriesBox.getValue();
            }
        }
    }

    public final boolean hasInstruments() {
        synchronized (this.categoriesBox) {
            return this.categoriesBox.getValue() != null;
        }
    }

    public final boolean hasQuotes() {
        synchronized (this.quotesBox) {
            return this.quotesBox.getValue() != null;
        }
    }

    /**
     * Each box is cleared under its own lock in turn, and the counter is bumped before each
     * notifyAll so a woken waiter sees a changed count. One call adds 3.
     */
    public final void clear() {
        synchronized (this.categoriesBox) {
            this.categoriesBox.setValue(null);
            this.clears.incrementAndGet();
            this.categoriesBox.notifyAll();
        }

        synchronized (this.quotesBox) {
            this.quotesBox.setValue(null);
            this.clears.incrementAndGet();
            this.quotesBox.notifyAll();
        }

        synchronized (this.ordersBox) {
            this.ordersBox.setValue(null);
            this.clears.incrementAndGet();
            this.ordersBox.notifyAll();
        }

    }

    public final void clearInstruments() {
        synchronized (this.categoriesBox) {
            this.instruments = null;
        }
    }

    /**
     * categories must not be null, since the ArrayList copy constructor throws on null. The box
     * holds the caller's list, while instruments holds a copy.
     */
    public final void setInstruments(List categories) {
        synchronized (this.categoriesBox) {
            this.instruments = new ArrayList(categories);
            this.categoriesBox.setValue(categories);
            this.categoriesBox.notifyAll();
        }
    }

    /**
     * Waits on categories, then orders, then quotes, and discards what they return. Each wait ends
     * on a filled box or on a clear() made during that wait.
     */
    public final void awaitAll() throws InterruptedException {
        this.awaitCategories();
        this.awaitOrders();
        this.awaitQuotes();
    }

    /**
     * Waits in a loop: a spurious wakeup waits again while the value is null, and a wake from
     * clear() returns null.
     */
    public final List awaitCategories() throws InterruptedException {
        synchronized (this.categoriesBox) {
            // The snapshot is taken under the lock, so only a clear() after this point ends the
            // wait early with a null value.
            int cleared = this.clears.get();
            while (this.categoriesBox.getValue() == null && cleared == this.clears.get()) {
                this.categoriesBox.wait();
            }

            return (List) this.categoriesBox.getValue();
        }
    }

    public final List awaitQuotes() throws InterruptedException {
        synchronized (this.quotesBox) {
            // Same wait pattern as awaitCategories, applied to the quotes box.
            int cleared = this.clears.get();
            while (this.quotesBox.getValue() == null && cleared == this.clears.get()) {
                this.quotesBox.wait();
            }

            return (List) this.quotesBox.getValue();
        }
    }

    public final List awaitOrders() throws InterruptedException {
        synchronized (this.ordersBox) {
            // Same wait pattern as awaitCategories, applied to the orders box.
            int cleared = this.clears.get();
            while (this.ordersBox.getValue() == null && cleared == this.clears.get()) {
                this.ordersBox.wait();
            }

            return (List) this.ordersBox.getValue();
        }
    }
}
