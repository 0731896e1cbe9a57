/*
 * Holds the five output series of the study (up, down, middle, price and signal) plus internal
 * working series, and fills them by handing the closes and periods in its TdiSettings to
 * StudyAlgorithm.TDI. Instances are created only through getInstance, which reads a static cache
 * shared by every Tdi, and release removes the entry again. rebuildData calls the compute overload
 * with no start position, while updateData passes start position 0 and the caller's updateLast
 * flag. Every series is obtained from the chart's QuoteSource in the constructor, but only the
 * five outputs are registered in outputSeriesByCode.
 */
package com.veldefen.atas.framework.markets.studies.tdi;

import unnamed.StudyDataSettings;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Tdi extends StudyData {

    /**
     * Properties
     */
    private final Duplicable tempBollMiddle;

    /**
     * Output series, each tied to the TdiProperty output series property of the same name and
     * listed in outputSeriesByCode under its code.
     */
    private final Duplicable up;

    private final Duplicable down;

    private final Duplicable middle;

    private final Duplicable price;
    private final Duplicable signal;

    /**
     * Temp RSI
     */
    private final Duplicable tempAverageGain;

    /**
     * Working series, like tempAverageGain and tempBollMiddle, obtained with a null series
     * property and kept out of outputSeriesByCode; tempRsi is passed as the rsi argument, the
     * series the later algorithm steps read from.
     */
    private final Duplicable tempAverageLoss;

    private final Duplicable tempRsi;

    /**
     * Cache
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        // Casts the generic settings to TdiSettings and forwards to the typed overload, so a cache
        // request with settings of any other type fails with ClassCastException.
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((TdiSettings) settings);
        }

        
        // The constructor is private, so only code inside Tdi, this cache included, can create
        // instances.
        public Tdi buildStudyData(TdiSettings settings) {
            return new Tdi(settings);
        }
    };

    /**
     * Constructor
     *
     * @param settings the settings
     */
    private Tdi(TdiSettings settings) {
        super(settings);
        // Every series comes from the chart data's QuoteSource with this study as its owner.
        QuoteSource quoteSource = settings.getChartData().getQuoteSource();

        // Working series get a null property, while the five outputs are requested with the
        // property looked up by code in the TdiProperty singleton.
        tempBollMiddle = quoteSource.getQuote(this, null);
        up = quoteSource.getQuote(this, TdiProperty.getInstance().getOutputSeriesProperty(TdiProperty.OUTPUT_SERIES_UP));
        down = quoteSource.getQuote(this, TdiProperty.getInstance().getOutputSeriesProperty(TdiProperty.OUTPUT_SERIES_DOWN));
        middle = quoteSource.getQuote(this, TdiProperty.getInstance().getOutputSeriesProperty(TdiProperty.OUTPUT_SERIES_MIDDLE));
        price = quoteSource.getQuote(this, TdiProperty.getInstance().getOutputSeriesProperty(TdiProperty.OUTPUT_SERIES_PRICE));
        signal = quoteSource.getQuote(this, TdiProperty.getInstance().getOutputSeriesProperty(TdiProperty.OUTPUT_SERIES_SIGNAL));

        tempAverageGain = quoteSource.getQuote(this, null);
        tempAverageLoss = quoteSource.getQuote(this, null);
        tempRsi = quoteSource.getQuote(this, null);

        // Only these five series are exposed by code; the working series are reachable solely
        // through the fields.
        outputSeriesByCode.put(up.getDataSeries().getCode(), up);
        outputSeriesByCode.put(down.getDataSeries().getCode(), down);
        outputSeriesByCode.put(middle.getDataSeries().getCode(), middle);
        outputSeriesByCode.put(price.getDataSeries().getCode(), price);
        outputSeriesByCode.put(signal.getDataSeries().getCode(), signal);

    }

    /**
     * Instance from cache
     *
     * @param settings the settings
     * @return the instance
     */
    public static final Tdi getInstance(TdiSettings settings) {
        return (Tdi) INSTANCES_CACHE.get(settings);
    }

    /**
     * Empties the five outputs and the gain, loss and rsi working series before data is built
     * again.
     */
    @Override
    public void clearData() {
        up.clear();
        down.clear();
        middle.clear();
        price.clear();
        signal.clear();

        tempAverageGain.clear();
        tempAverageLoss.clear();
        tempRsi.clear();
    }

    public DoubleSeries getDown() {
        return down;
    }

    public DoubleSeries getMiddle() {
        return middle;
    }

    public DoubleSeries getPrice() {
        return price;
    }

    public DoubleSeries getSignal() {
        return signal;
    }

    /**
     * Timestamps are not stored here; they are taken from the parent study recorded in the
     * settings.
     */
    @Override
    public final DoubleSeries getTimeStamps() {
        return ((TdiSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public DoubleSeries getUp() {
        return up;
    }

    /**
     * Judged by the up series alone; the other outputs are not checked.
     */
    public boolean isEmpty() {
        return up.isEmpty();
    }

    /**
     * Full recompute through the compute overload that takes no start position; the settings are
     * cast and read again on each call.
     */
    @Override
    public void rebuildData() {
        StudyAlgorithm.TDI.compute(
                ((TdiSettings) getSettings()).getSourceCloses(),
                ((TdiSettings) getSettings()).getRsiPeriod(),
                ((TdiSettings) getSettings()).getPricePeriod(),
                ((TdiSettings) getSettings()).getSignalPeriod(),
                ((TdiSettings) getSettings()).getVolatility(),
                ((TdiSettings) getSettings()).getStandardDeviations(),
                tempAverageGain,
                tempAverageLoss,
                tempRsi,
                tempBollMiddle,
                up,
                down,
                middle,
                price,
                signal);
    }

    /**
     * Removes this study's settings from the shared cache that getInstance reads.
     */
    @Override
    public void release() {
        INSTANCES_CACHE.remove((TdiSettings) getSettings());
    }

    /**
     * Incremental pass at start position 0, the last position the full rebuild loop handles, with
     * the caller's updateLast flag passed through.
     */
    @Override
    public void updateData(boolean updateLast) {
        StudyAlgorithm.TDI.compute(
                ((TdiSettings) getSettings()).getSourceCloses(),
                ((TdiSettings) getSettings()).getRsiPeriod(),
                ((TdiSettings) getSettings()).getPricePeriod(),
                ((TdiSettings) getSettings()).getSignalPeriod(),
                ((TdiSettings) getSettings()).getVolatility(),
                ((TdiSettings) getSettings()).getStandardDeviations(),
                tempAverageGain,
                tempAverageLoss,
                tempRsi,
                tempBollMiddle,
                up,
                down,
                middle,
                price,
                signal,
                0,
                updateLast);
    }
}
