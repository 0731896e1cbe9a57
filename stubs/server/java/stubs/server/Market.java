/*
 * Local replacement, for running the app on this machine: the market data behind the local streaming server (the
 * stand-in of the quote/news/alert server that the app streams from). A small in-memory set of instruments whose
 * prices are computed from the clock: each price is a smooth function of time (a sum of slow waves around a base
 * price), so quotes, daily high/low/open/previous close and chart bars of any interval all come from one consistent
 * price path; each instrument's day high and low are kept and only widen as quotes come. Nothing here is a canned
 * reply; every figure is computed when asked.
 */
package stubs.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Market {

    /** One instrument: its code, market, name, base price, number of decimals and spread in points. */
    static final class Instrument {
        final String symbol;
        final String market;
        final String name;
        final double base;
        final int decimals;
        final double spread;
        final double amplitude;
        final long seed;

        Instrument(String symbol, String market, String name, double base, int decimals, double spreadPoints,
                   double amplitude) {
            this.symbol = symbol;
            this.market = market;
            this.name = name;
            this.base = base;
            this.decimals = decimals;
            this.spread = spreadPoints / Math.pow(10, decimals);
            this.amplitude = amplitude;
            this.seed = symbol.hashCode();
        }

        /** "SYMBOL|MARKET" as the client writes it. */
        String key() {
            return symbol + "|" + market;
        }

        /** Mid price at the given time (ms). */
        double mid(long timeMillis) {
            double t = timeMillis / 1000.0;
            double x = 0;
            // periods from one minute to ten days; phases from the seed
            double[] periods = {61, 397, 3607, 14411, 86413, 259201, 864007};
            double[] weights = {0.04, 0.08, 0.15, 0.2, 0.25, 0.35, 0.5};
            for (int i = 0; i < periods.length; i++) {
                double phase = ((seed >>> (i * 4)) & 0xFF) / 255.0 * 2 * Math.PI;
                x += weights[i] * Math.sin(2 * Math.PI * t / periods[i] + phase);
            }
            return round(base * (1 + amplitude * x));
        }

        double bid(long timeMillis) {
            return round(mid(timeMillis) - spread / 2);
        }

        double ask(long timeMillis) {
            return round(mid(timeMillis) + spread / 2);
        }

        double round(double v) {
            double f = Math.pow(10, decimals);
            return Math.round(v * f) / f;
        }

        String format(double v) {
            return String.format(Locale.US, "%." + decimals + "f", v);
        }

        /** One bar [from, to): open, high, low, close of the mid price, sampled across the interval. */
        double[] bar(long from, long to) {
            int samples = 24;
            double open = mid(from);
            double close = mid(to - 1);
            double high = Math.max(open, close);
            double low = Math.min(open, close);
            for (int i = 1; i < samples; i++) {
                double v = mid(from + (to - from) * i / samples);
                high = Math.max(high, v);
                low = Math.min(low, v);
            }
            return new double[]{open, high, low, close};
        }

        /** Bar volume: a figure derived from how far the price moved within the bar. */
        double volume(double[] bar) {
            return Math.round((bar[1] - bar[2]) / base * 1e7) + 100;
        }
    }

    static final long DAY = 24L * 3600 * 1000;

    private final Map<String, Instrument> instruments = new LinkedHashMap<>();
    /** Per instrument: the day (its start, ms) and that day's high and low so far; they only widen. */
    private final Map<String, double[]> days = new java.util.concurrent.ConcurrentHashMap<>();

    Market() {
        add(new Instrument("EURUSD", "FX", "Euro / US Dollar", 1.0850, 5, 8, 0.004));
        add(new Instrument("GBPUSD", "FX", "British Pound / US Dollar", 1.2700, 5, 12, 0.005));
        add(new Instrument("USDJPY", "FX", "US Dollar / Japanese Yen", 151.20, 3, 9, 0.004));
        add(new Instrument("XAUUSD", "FX", "Gold / US Dollar", 2350.0, 2, 35, 0.008));
        add(new Instrument("DAX", "IDX", "DAX Index", 18200.0, 1, 20, 0.01));
        add(new Instrument("SPX", "IDX", "S&P 500 Index", 5200.0, 2, 50, 0.01));
        add(new Instrument("AAPL", "NASDAQ", "Apple Inc.", 190.0, 2, 2, 0.02));
        add(new Instrument("BTCUSD", "CRYPTO", "Bitcoin / US Dollar", 65000.0, 1, 250, 0.03));
    }

    private void add(Instrument i) {
        instruments.put(i.key(), i);
    }

    List<Instrument> all() {
        return Collections.unmodifiableList(new ArrayList<>(instruments.values()));
    }

    /** The instrument the client names: "SYMBOL" with market, or with an empty market the first of that code. */
    Instrument find(String symbol, String market) {
        if (symbol == null) {
            return null;
        }
        Instrument exact = instruments.get(symbol + "|" + (market == null ? "" : market));
        if (exact != null) {
            return exact;
        }
        for (Instrument i : instruments.values()) {
            if (i.symbol.equalsIgnoreCase(symbol) && (market == null || market.isEmpty()
                    || i.market.equalsIgnoreCase(market))) {
                return i;
            }
        }
        return null;
    }

    /** Instruments whose code or name contains the text (case-insensitive). */
    List<Instrument> search(String text) {
        List<Instrument> found = new ArrayList<>();
        String t = text == null ? "" : text.toLowerCase(Locale.ROOT);
        for (Instrument i : instruments.values()) {
            if (i.symbol.toLowerCase(Locale.ROOT).contains(t) || i.name.toLowerCase(Locale.ROOT).contains(t)) {
                found.add(i);
            }
        }
        return found;
    }

    /**
     * The quote fields of the instrument now, as tag -&gt; text, in the tags the client's price reader uses: 1
     * previous close, 2 day high, 3 day low, 6 last, 10 bid, 11 ask, 17 update time, 19 day open.
     */
    Map<Short, String> quote(Instrument i, long now) {
        long dayStart = now - Math.floorMod(now, DAY);
        double[] range = dayRange(i, dayStart, now);
        Map<Short, String> q = new LinkedHashMap<>();
        q.put((short) 1, i.format(i.mid(dayStart - 1)));
        q.put((short) 2, i.format(range[0]));
        q.put((short) 3, i.format(range[1]));
        q.put((short) 6, i.format(i.mid(now)));
        q.put((short) 10, i.format(i.bid(now)));
        q.put((short) 11, i.format(i.ask(now)));
        q.put((short) 17, String.valueOf(now / 1000));
        q.put((short) 19, i.format(i.mid(dayStart)));
        return q;
    }

    /** The day's high and low so far: sampled from the day's path when the day starts, then widened by each quote. */
    private double[] dayRange(Instrument i, long dayStart, long now) {
        synchronized (days) {
            double[] day = days.get(i.key());
            if (day == null || day[0] != dayStart) {
                double[] bar = i.bar(dayStart, now + 1);
                day = new double[]{dayStart, bar[1], bar[2]};
                days.put(i.key(), day);
            }
            day[1] = Math.max(day[1], i.ask(now));
            day[2] = Math.min(day[2], i.bid(now));
            return new double[]{day[1], day[2]};
        }
    }

    /** Bars of the given length (ms) ending now: oldest first, at most count. */
    List<double[]> bars(Instrument i, long barMillis, int count, long now) {
        List<double[]> bars = new ArrayList<>();
        long last = now - Math.floorMod(now, barMillis);
        for (int k = count - 1; k >= 0; k--) {
            long from = last - k * barMillis;
            long to = k == 0 ? now + 1 : from + barMillis;
            double[] b = i.bar(from, to);
            bars.add(new double[]{from / 1000.0, b[0], b[1], b[2], b[3], i.volume(b)});
        }
        return bars;
    }
}
