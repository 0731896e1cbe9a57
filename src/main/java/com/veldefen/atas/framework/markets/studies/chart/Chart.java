/*
 * Holds the raw bar data of one chart (time stamps, opens, highs, lows, closes, volumes and open
 * interest) and passes every change on to its child studies. Data arrives in bulk through
 * rebuildContent or one bar at a time through updateContent, and clearContent empties everything.
 * Each of these bumps modCount and changes the series first. Only then does it call rebuild,
 * update or clear on every child while holding the data lock. Because data enters only through
 * these methods, the inherited clearData, rebuildData, updateData and release hooks do nothing
 * here.
 */
package com.veldefen.atas.framework.markets.studies.chart;

import com.veldefen.atas.framework.markets.StudyData;

import java.util.HashMap;
import java.util.Map;

import unnamed.DefaultProviderFactory;
import unnamed.DerivedSeries;
import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;

public class Chart extends StudyData {

    private final Duplicable timeStamps;
    private final Duplicable closes;
    /**
     * Set once in the constructor: to quote-source series when the time scale is positive,
     * otherwise all three refer to the same DefaultProviderFactory.DEFAULT object.
     */
    private Duplicable opens;
    private Duplicable highs;
    private Duplicable lows;

    /**
     * Wrappers whose source rebuildContent swaps between a default-provider quote and the chart's
     * quote source. The registered series object stays the same while its source changes.
     */
    private DerivedSeries volumes;
    private DerivedSeries opensInts;

    /**
     * These flags record which source each wrapper currently uses, so a swap happens only when the
     * presence of volume or open-interest data changes.
     */
    private boolean hasVolumes = false;
    private boolean hasOpenInt = false;

    /**
     * True after updateContent ran with newBar true; false after a call with newBar false or after
     * rebuildContent.
     */
    private boolean newBarCreated = false;

    public Chart(final ChartSettings settings) {
        super(settings);

        final QuoteSource quotes = settings.getChartData().getQuoteSource();

        this.timeStamps = quotes.getQuote(this, ChartProperty.getInstance().getOutputSeriesProperty(
                ChartProperty.OUTPUT_SERIES_TIME_STAMPS));
        this.closes = quotes.getQuote(this, ChartProperty.getInstance().getOutputSeriesProperty(
                ChartProperty.OUTPUT_SERIES_CLOSES));

        // Both wrappers start on a default-provider quote, which matches hasVolumes and hasOpenInt
        // starting as false.
        this.volumes = new DerivedSeries(DefaultProviderFactory.getInstance().getQuote(this,
                ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_VOLUMES)));
        this.opensInts = new DerivedSeries(DefaultProviderFactory.getInstance().getQuote(this,
                ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_OPEN_INT)));

        if (settings.getChartData().getTimeScale() > 0) {
            this.opens = quotes.getQuote(this, ChartProperty.getInstance().getOutputSeriesProperty(
                    ChartProperty.OUTPUT_SERIES_OPENS));
            this.highs = quotes.getQuote(this, ChartProperty.getInstance().getOutputSeriesProperty(
                    ChartProperty.OUTPUT_SERIES_HIGHS));
            this.lows = quotes.getQuote(this, ChartProperty.getInstance().getOutputSeriesProperty(
                    ChartProperty.OUTPUT_SERIES_LOWS));
        } else {
            this.opens = DefaultProviderFactory.DEFAULT;
            this.highs = DefaultProviderFactory.DEFAULT;
            this.lows = DefaultProviderFactory.DEFAULT;
        }

        // Every series is registered under its code, including the DEFAULT placeholders.
        // getContentCopy walks this map.
        outputSeriesByCode.put(ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_OPENS)
                .getCode(), this.opens);
        outputSeriesByCode.put(ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_HIGHS)
                .getCode(), this.highs);
        outputSeriesByCode.put(ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_LOWS)
                .getCode(), this.lows);
        outputSeriesByCode.put(ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_CLOSES)
                .getCode(), this.closes);
        outputSeriesByCode.put(ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_VOLUMES)
                .getCode(), this.volumes);
        outputSeriesByCode.put(ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_OPEN_INT)
                .getCode(), this.opensInts);
        outputSeriesByCode.put(ChartProperty.getInstance().getOutputSeriesProperty(
                ChartProperty.OUTPUT_SERIES_TIME_STAMPS).getCode(), this.timeStamps);
    }

    public void clearContent() {
        this.modCount++;
        // Clear all previous data
        this.opens.clear();
        this.highs.clear();
        this.lows.clear();
        this.closes.clear();
        this.volumes.clear();
        this.opensInts.clear();
        this.timeStamps.clear();

        // The series above are cleared outside the lock; only the loop over children is guarded.
        try {
            this.getDataLock().lock();

            for (final StudyData study : this.children) {
                study.clear();
            }
        } finally {
            this.getDataLock().unlock();
        }
    }

    @Override
    public void clearData() {

    }

    /**
     * Delegates the decision to the ChartData behind these settings.
     */
    @Override
    public boolean ensureInterestPoints(final int size) {
        return ((ChartSettings) getSettings()).getChartData().ensureInterestPoints(size);
    }

    public final DoubleSeries getCloses() {
        return this.closes;
    }

    /**
     * Returns a new map holding the clone() of each registered series under the same code, instead
     * of the live series.
     */
    public Map<String, DoubleSeries> getContentCopy() {
        final Map<String, DoubleSeries> outputSeries = new HashMap<String, DoubleSeries>();
        for (final Map.Entry<String, Duplicable> entry : this.outputSeriesByCode.entrySet()) {
            outputSeries.put(entry.getKey(), entry.getValue().clone());
        }
        return outputSeries;
    }

    public final DoubleSeries getHighs() {
        return this.highs;
    }

    public final DoubleSeries getLows() {
        return this.lows;
    }

    public final DoubleSeries getOpens() {
        return this.opens;
    }

    public final DoubleSeries getOpensInterests() {
        return this.opensInts;
    }

    @Override
    public final DoubleSeries getOutputSeries(final int index) {
        // Maps the ChartProperty index numbers 100 to 106 to series. Any other index yields
        // DEFAULT rather than null.
        switch (index) {
        case ChartProperty.CHART_TIME_STAMPS_NUMBER:
            return this.timeStamps;
        case ChartProperty.CHART_OPENS_NUMBER:
            return this.opens;
        case ChartProperty.CHART_HIGHS_NUMBER:
            return this.highs;
        case ChartProperty.CHART_LOWS_NUMBER:
            return this.lows;
        case ChartProperty.CHART_CLOSES_NUMBER:
            return this.closes;
        case ChartProperty.CHART_VOLUMES_NUMBER:
            return this.volumes;
        case ChartProperty.CHART_OPEN_INT_NUMBER:
            return this.opensInts;
        default:
            return DefaultProviderFactory.DEFAULT;
        }
    }

    @Override
    public String getSigniature() {
        return "";
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        return this.timeStamps;
    }

    public final DoubleSeries getVolumes() {
        return this.volumes;
    }

    public boolean isEmpty() {
        return this.timeStamps.isValid();
    }

    public final boolean newBarCreated() {
        return this.newBarCreated;
    }

    public void rebuildContent(final double[] time, final double[] open, final double[] high, final double[] low,
            final double[] close, final double[] volume, final double[] openInt) {
        this.modCount++;
        this.newBarCreated = false; // With rebuild method no new bars appears

        this.timeStamps.addAll(time);
        this.closes.addAll(close);

        // open, high and low are passed on only when the time scale is positive, matching the
        // constructor's choice between real series and DEFAULT.
        if (((ChartSettings) getSettings()).getChartData().getTimeScale() > 0) {
            this.opens.addAll(open);
            this.highs.addAll(high);
            this.lows.addAll(low);
        }

        // Example: a first call with a volume array switches volumes to the quote source and sets
        // hasVolumes. A later call with null switches it back to a default-provider quote and
        // clears the flag.
        if (volume == null) {
            if (this.hasVolumes) {
                this.volumes.setSource(DefaultProviderFactory.getInstance().getQuote(this,
                        ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_VOLUMES)));
                this.hasVolumes = false;
            }
        } else {
            if (!this.hasVolumes) {
                this.volumes.setSource(((ChartSettings) getSettings()).getChartData().getQuoteSource()
                        .getQuote(this,
                                ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_VOLUMES)));
                this.hasVolumes = true;
            }
            this.volumes.addAll(volume);
        }

        // Open interest follows the same switching rule as volume.
        if (openInt == null) {
            if (this.hasOpenInt) {
                this.opensInts.setSource(DefaultProviderFactory.getInstance().getQuote(this,
                        ChartProperty.getInstance().getOutputSeriesProperty(ChartProperty.OUTPUT_SERIES_OPEN_INT)));
                this.hasOpenInt = false;
            }
        } else {
            if (!this.hasOpenInt) {
                this.opensInts.setSource(((ChartSettings) getSettings()).getChartData().getQuoteSource()
                        .getQuote(this,
                                ChartProperty.getInstance().getOutputSeriesProperty(
                                        ChartProperty.OUTPUT_SERIES_OPEN_INT)));
                this.hasOpenInt = true;
            }
            this.opensInts.addAll(openInt);
        }

        // Children are rebuilt only after every series is filled, so they work from the complete
        // new data.
        try {
            this.getDataLock().lock();

            for (final StudyData study : this.children) {
                study.rebuild();
            }
        } finally {
            this.getDataLock().unlock();
        }
    }

    @Override
    public void rebuildData() {

    }

    @Override
    public void release() {

    }

    public void updateContent(final double time, final double open, final double high, final double low,
            final double close, final double volume, final double openInterest, final boolean newBar) {
        // A new bar appends one value to each of the seven series, while newBar false passes the
        // values to add; both paths bump modCount. When the time scale is not positive, opens,
        // highs and lows are one DEFAULT object, so that object receives three calls.
        if (newBar) {
            this.modCount++;
            this.timeStamps.append(time);
            this.opens.append(open);
            this.highs.append(high);
            this.lows.append(low);
            this.closes.append(close);
            this.volumes.append(volume);
            this.opensInts.append(openInterest);
            this.newBarCreated = true;
        } else {
            this.modCount++;
            this.timeStamps.add(time);
            this.opens.add(open);
            this.highs.add(high);
            this.lows.add(low);
            this.closes.add(close);
            this.volumes.add(volume);
            this.opensInts.add(openInterest);
            this.newBarCreated = false;
        }

        try {
            this.getDataLock().lock();

            for (final StudyData study : this.children) {
                // Each child receives the same newBar flag the chart used for its own series.
                study.update(newBar);
            }
        } finally {
            this.getDataLock().unlock();
        }
    }

    @Override
    public void updateData(final boolean newBar) {

    }
}
