/*
 * Caches currency exchange rates keyed by the two currency codes joined together, such as EURUSD.
 * Quote results arriving through the MainThreadDispatcher callback fill the cache. getRate answers
 * from a direct entry, an inverted reverse entry or a cross rate through USD, and caches each
 * cross rate it builds with the enabled flag set. refreshIfStale, at most every six hours, drops
 * the flagged entries and dispatches the pending requests again.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RateCache implements MainThreadDispatcher.Callback {

    public final ShortMapping store;
    public final List pending;
    public final QuoteMonitorManager feed;
    public final Map cache;
    public long lastRefresh;

    public RateCache(List pending, QuoteMonitorManager feed, ShortMapping store) {
        this.pending = pending;
        this.feed = feed;
        this.store = store;

        cache = Collections.synchronizedMap(new HashMap());
    }

    public final void refreshIfStale() {
        // fetch rates if needed
        double tta = 1000.0 * 60 * 60 * 6;

        // 21,600,000 ms is six hours. lastRefresh starts at 0, so the first call always passes
        // this check.
        if (System.currentTimeMillis() - lastRefresh >= tta) {
            // With nothing pending, lastRefresh is left unchanged, so the next call checks again.
            if (pending.isEmpty()) {
                return;
            }

            lastRefresh = System.currentTimeMillis();
            // Iterating a synchronizedMap's entry set needs the map's own lock, held here for the
            // whole scan.
            synchronized (cache) {
                Iterator<Map.Entry> it = cache.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry mp = it.next();
                    QuoteItem item = (QuoteItem) mp.getValue();
                    // Only the cross rates that getRate stores set enabled here; onResult does not
                    // set the flag.
                    if (item.isEnabled()) {
                        it.remove();
                    }
                }
            }

            MainThreadDispatcher.dispatch(pending, feed, this);
        }
    }

    @Override
    public void onResult(Quote2 quote) {
        ItemLookup fields = quote.getSource();
        if (fields == null) {
            return;
        }

        String fromCrncy = fields.labelOf((short) 1533);
        String toCrncy = fields.labelOf((short) 1534);

        fromCrncy = fromCrncy.toUpperCase(Locale.ROOT);
        toCrncy = toCrncy.toUpperCase(Locale.ROOT);

        String lowL = fields.labelOf((short) 6);

        // Field 6 gives the rate, and field 106 is tried when 6 reads N/A; with no rate, no entry
        // is made.
        if (lowL.equals("N/A")) {
            lowL = fields.labelOf((short) 106);
        }

        if (lowL.equals("N/A")) {
            return;
        }

        // When either code is missing, FX instruments (field 39 starting with FX) split field 25
        // on '/' and then on a space, e.g. EUR/USD or EUR USD becomes EUR and USD.
        if (fromCrncy.equals("N/A") || toCrncy.equals("N/A")) {
            String pcode = fields.labelOf((short) 39);
            String disp = fields.labelOf((short) 25);

            if (pcode.toUpperCase(Locale.ROOT).startsWith("FX") && !disp.equals("N/A")) {
                String[] arr = disp.split("/");

                if (arr.length == 2) {
                    fromCrncy = arr[0];
                    toCrncy = arr[1];
                } else {
                    arr = disp.split(" ");
                    if (arr.length == 2) {
                        fromCrncy = arr[0];
                        toCrncy = arr[1];
                    }
                }

            }
        }

        if (fromCrncy.equals("N/A") || toCrncy.equals("N/A")) {
            return;
        }

        // A non-numeric rate string throws NumberFormatException from Double.valueOf.
        double rate = Double.valueOf(lowL);

        QuoteItem item = new QuoteItem();
        item.setPrice(rate);
        item.setTitle(fromCrncy);
        item.setSubtitle(toCrncy);
        // Stores the arrival time in whole epoch seconds.
        item.setCount((int) (System.currentTimeMillis() / 1000));

        cache.put(fromCrncy + toCrncy, item);

        // Writes the resolved codes back onto the quote, under the attribute names that store maps
        // fields 1533 and 1534 to.
        quote.getBasicQuote().putAttribute(store.mapReverse((short) 1533), fromCrncy);
        quote.getBasicQuote().putAttribute(store.mapReverse((short) 1534), toCrncy);
    }

    /**
     * Get the exchange rate between two currencies
     *
     * @param fromCrncy currency code (case-insensitive)
     * @param toCrncy   currency code (case-insensitive)
     *
     * @return the rate to multiply to fromCrncy to get the toCrncy
     */
    public double getRate(String fromCrncy, String toCrncy) {
        // Blank, N/A, identical and unknown pairs all give 1.0, so a result of 1.0 does not prove
        // a rate was found.
        if (StringUtils3.isBlank(fromCrncy) || StringUtils3.isBlank(toCrncy)) {
            return 1.0;
        }

        if (fromCrncy.equals("N/A") || toCrncy.equals("N/A")) {
            return 1.0;
        }

        fromCrncy = fromCrncy.toUpperCase(Locale.ROOT);
        toCrncy = toCrncy.toUpperCase(Locale.ROOT);

        if (fromCrncy.equalsIgnoreCase(toCrncy)) {
            return 1.0;
        }

        Double rate = getCachedRate(fromCrncy, toCrncy);
        if (rate != null) {
            return rate;
        }

        // A stored reverse pair is inverted, e.g. USDEUR 0.9 gives about 1.111.
        rate = getCachedRate(toCrncy, fromCrncy);
        if (rate != null) {
            return (1.0 / rate);
        }

        Double r1 = getUsdRate(fromCrncy);
        if (r1 == null) {
            return 1.0;
        }

        Double r2 = getUsdRate(toCrncy);
        if (r2 == null) {
            return 1.0;
        }

        // cross rate through USD
        double ret = r1 / r2;

        // Example: EURUSD 1.10 and USDJPY 150 give r1 1.10 and r2 1/150, so EURJPY is 165. It is
        // cached with enabled set, so the next refresh drops it.
        QuoteItem item = new QuoteItem();
        item.setPrice(ret);
        item.setTitle(fromCrncy);
        item.setSubtitle(toCrncy);
        item.setEnabled(true);
        item.setCount((int) (System.currentTimeMillis() / 1000));

        cache.put(fromCrncy + toCrncy, item);
        return 1.0 * (ret);
    }

    public final Double getUsdRate(String because) {
        Double ret = getCachedRate(because, "USD");
        if (ret == null) {
            ret = getCachedRate("USD", because);
            if (ret != null) {
                ret = 1.0 / ret;
            }
        }
        return ret;
    }

    /**
     * Lookup uses the exact joined key, so callers pass uppercase codes; a missing pair gives
     * null.
     */
    public final Double getCachedRate(String pass, String username) {
        QuoteItem item = (QuoteItem) cache.get(pass + username);
        if (item != null) {
            return item.getPrice();
        }
        return null;
    }

    public void refresh() {
        refreshIfStale();
    }
}
