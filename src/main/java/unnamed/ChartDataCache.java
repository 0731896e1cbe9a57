/*
 * Keeps one cache entry per chart data range key and opens chart windows on top of it.
 * fetchChartData and fetchTimedChartData create or refresh the entry for a request under the map
 * lock and take a provider interest from the session pool. They then subscribe, open the
 * instrument and build a window before closing the interests they opened. fetchDataCopy reads an
 * existing entry without creating one. Study updates travel from the session pool's item factory
 * through the callback to onStudyUpdate, which passes chart data on to the result cache.
 */
package unnamed;

import com.veldefen.atas.framework.markets.ChartData;
import com.veldefen.atas.framework.markets.ChartDataListener.ChartDataEventListener;
import com.veldefen.atas.framework.markets.InstrumentInterest;
import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.exceptions.MarketDataException;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Encapsulates access to a cache of chart data providers.
 */
public class ChartDataCache implements ObjectStore {
    /**
     * Keyed by the string from DataRange.buildKey; every read and write of this map locks the
     * map itself.
     */
    public final Map entries = new HashMap();
    /**
     * Receives the chart data carried by study updates; see onStudyUpdate.
     */
    public final ResultCache chartConsumer;
    public final MarketDataManager sessionPool;

    public ChartDataCache(ResultCache cc) {
        this.chartConsumer = cc;

        // The item factory is given this callback, and each result it reports reaches
        // onStudyUpdate through the static dispatchUpdate bridge.
        ResultCallback callback = new ResultCallback() {

            public void onResult(Duplicable u) {
                dispatchUpdate(ChartDataCache.this, u);
            }
        };
        sessionPool = new MarketDataManager(this, new ItemFactory(callback));
    }

    @Override
    public final TradeEventHandler2 lookup(String k) {
        TradeEventHandler2 e;
        Map entries = this.entries;
        synchronized (entries) {
            e = (TradeEventHandler2) entries.get(k);
        }
        return e;

    }

    @Override
    public final void store(String k, TradeEventHandler2 provider) {
        Map entries = this.entries;
        synchronized (entries) {
            entries.remove(k);
            return;
        }

    }

    /**
     * Returns null when no series state is given or none matches the instrument's symbol;
     * otherwise registers the instrument on the entry for the request's key and loads a chart
     * window sized by windowSizeInBars.
     */
    public ChartInterest fetchChartData(TypedPair request, ChartSeriesState series, int seriesId,
                                        int windowSizeInBars,
                                        ChartDataEventListener listener) {
        ChartSeriesInstrument instrument = request.getFirst();
        ChartSeriesState ser = series == null ? null : series.findByInstrument(instrument.getSymbol());
        if (ser == null) {
            return null;
        }

        DataRange config = request.getSecond();
        String key = config.buildKey(instrument, ser);
        ChartCacheEntry entry;
        ProviderInterest provider = null;
        InstrumentInterest instrumentCharts = null;
        ChartInterest ret;
        try {
            // Lookup, creation and provider retrieval share one lock, so two callers with the same
            // key end up on a single entry; the later caller only updates its series state.
            synchronized (entries) {
                entry = (ChartCacheEntry) entries.get(key);
                if (entry == null) {
                    entry = new ChartCacheEntry(key, config, ser);
                    entries.put(key, entry);
                } else {
                    entry.updateSeries(ser);
                }
                entry.addInstrument(instrument);
                provider = sessionPool.getOpenInterest(key);
            }
            // Subscribing, opening and loading run after the lock is released, so other threads
            // can use the map while they run.
            provider.subscribe();
            instrumentCharts = provider.openInstrument(instrument.getSymbol());
            ret = instrumentCharts.loadChartDataWith(seriesId, windowSizeInBars, listener);
        } finally {
            if (instrumentCharts != null) {
                try {
                    instrumentCharts.close();
                } catch (Exception e) {
                }
            }
            if (provider != null) {
                try {
                    provider.close();
                } catch (Exception e) {
                }
            }
        }

        return ret;

    }

    /**
     * Follows the same steps as fetchChartData, but builds a window that starts at the series'
     * start time.
     */
    public ChartWindowSubscription fetchTimedChartData(TypedPair request, ChartSeriesState series, int seriesId,
                                               int windowSizeInBars,
                                               ChartDataEventListener listener) throws MarketDataException {
        ChartSeriesInstrument instrument = request.getFirst();
        ChartSeriesState ser = series.findByInstrument(instrument.getSymbol());
        if (ser == null) {
            return null;
        }

        DataRange config = request.getSecond();
        String key = config.buildKey(instrument, ser);
        ChartCacheEntry entry;
        ProviderInterest provider = null;
        InstrumentInterest instrumentCharts = null;
        ChartWindowSubscription ret;
        try {
            synchronized (entries) {
                entry = (ChartCacheEntry) entries.get(key);
                if (entry == null) {
                    entry = new ChartCacheEntry(key, config, ser);
                    entries.put(key, entry);
                } else {
                    entry.updateSeries(ser);
                }
                entry.addInstrument(instrument);
                provider = sessionPool.getOpenInterest(key);

            }
            provider.subscribe();
            instrumentCharts = provider.openInstrument(instrument.getSymbol());
            short limit = (short) ChartStateRegistry.getInstance().getMode();
            Date endDate1 = new Date();
            Date endDate2 = new Date();

            endDate1.setTime(ser.getStartTime());

            ChartWindow cw;
            // A loaded series gets a window built from the start date and the registry's limit.
            // Otherwise the window runs from the start to one second past the later of the elapsed
            // and end times; for example, end 5000 and elapsed 7000 give an end of 8000.
            if (ser.isLoaded()) {
                endDate2.setTime(ser.getEndTime() + 1000);
                cw = new ChartWindowBarsFromDate(endDate1, true, ChartStateRegistry.getInstance().getLimit());
            } else {
                if (ser.getElapsed() > ser.getEndTime()) {
                    endDate2.setTime(ser.getElapsed() + 1000);
                } else {
                    endDate2.setTime(ser.getEndTime() + 1000);
                }
                cw = new DateRangeChartWindow(endDate1, true, endDate2, true, limit);
            }
            ret = instrumentCharts.createDataWindow(seriesId, cw, listener);
        } finally {
            if (instrumentCharts != null) {
                try {
                    instrumentCharts.close();
                } catch (Exception e) {
                }
            }
            if (provider != null) {
                try {
                    provider.close();
                } catch (Exception e) {
                }
            }
        }

        return ret;

    }

    /**
     * Returns null when no entry exists for the key and does not create one; otherwise loads chart
     * data for the instrument with the given length and returns the data copy it provides.
     */
    public Map fetchDataCopy(String key, String instrument, int length) {
        ChartCacheEntry entry;
        ProviderInterest provider = null;
        InstrumentInterest instrumentCharts = null;
        ChartInterest iw = null;
        Map ret;
        synchronized (entries) {
            entry = (ChartCacheEntry) entries.get(key);
            if (entry == null) {
                return null;
            }
            provider = sessionPool.getOpenInterest(key);
        }

        try {
            // Unlike the fetch methods, this uses getInstrument rather than openInstrument and
            // does not subscribe the provider first.
            instrumentCharts = provider.getInstrument(instrument);
            iw = instrumentCharts.loadChartData(length, 1);
            ChartData cd = iw.getChartData();
            ret = cd.getDataCopy();

        } finally {
            if (instrumentCharts != null) {
                try {
                    instrumentCharts.close();
                } catch (Exception e) {
                }
            }
            if (provider != null) {
                try {
                    provider.close();
                } catch (Exception e) {
                }
            }
            // The loaded window is closed here too, along with the instrument and provider
            // interests.
            if (iw != null) {
                try {
                    iw.close();
                } catch (Exception e) {

                }
            }
        }

        return ret;

    }

    public final MarketDataManager getSessionPool() {
        return sessionPool;
    }

    /**
     * Static bridge the constructor's callback uses to reach this instance.
     */
    public static void dispatchUpdate(ChartDataCache $this, Duplicable update) {
        $this.onStudyUpdate(update);
    }

    public final void onStudyUpdate(Duplicable u) {
        StudyData su = u.getMarket();
        String studyCode = su.getStudyCode();
        // Only updates with at least one timestamp and the study code CHART are forwarded; all
        // others are dropped.
        if (su.getTimeStamps().length() > 0 && studyCode.equals("CHART")) {

            //serve entries when data updates
            ChartData cd = su.getChartData();
            chartConsumer.addEntry(cd);
        }
    }
}
