/*
 * Hands out CircularSeries quote objects built with this factory, its capacity and the given
 * inputs; dispatch forwards a series to the listener, if one was given. Both quote methods build
 * the same series and differ only in the interval, zero for the plain one.
 */
package unnamed;

import com.veldefen.atas.framework.markets.StudyData;

public final class SessionFactory implements QuoteSource {
    public int capacity;
    public final ResultCallback listener;

    public SessionFactory(int capacity, ResultCallback listener) {
        this.capacity = capacity;
        this.listener = listener;
    }

    @Override
    public Duplicable getQuote(StudyData item, StudySeriesProperty inputs) {
        return new CircularSeries(this, item, inputs, capacity, 0);
    }

    public void dispatch(Duplicable series) {
        // Results are dropped when no listener was given.
        if (listener != null)
            listener.onResult(series);
    }

    public static SessionFactory getInstance() {
        return Defaults.getDefault();
    }

    public static abstract class Defaults {

        public static final SessionFactory defaultInstance;

        static {
            // The shared default uses a capacity of 1000 and no listener.
            defaultInstance = new SessionFactory(1000, null);
        }

        public static SessionFactory getDefault() {
            return defaultInstance;
        }
    }

    @Override
    public Duplicable getQuoteForInterval(StudyData item, int interval, StudySeriesProperty inputs) {
        return new CircularSeries(this, item, inputs, capacity, interval);
    }
}
