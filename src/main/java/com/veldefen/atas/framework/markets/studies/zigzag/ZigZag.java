/*
 * Wraps the zig-zag study as cached study data. Instances are built and looked up through a static
 * cache keyed by settings, and release() removes the instance from that cache. The constructor
 * takes five buffers from the chart's quote source: four scratch buffers and the main output,
 * which is registered under its series code. rebuildData clears the buffers and runs the ZIGZAG
 * algorithm over the source highs and lows, while updateData runs the repaint-aware variant on the
 * buffers as they stand.
 */
package com.veldefen.atas.framework.markets.studies.zigzag;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class ZigZag extends StudyData {

    /**
     * The cache calls the base-typed buildStudyData, which casts to ZigZagSettings; settings of
     * any other type fail the cast with a ClassCastException.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

	@Override
	public StudyData buildStudyData(StudyDataSettings studySettings) {
	    return this.buildStudyData((ZigZagSettings) studySettings);
	}

	public ZigZag buildStudyData(ZigZagSettings zigZagSettings) {
	    return new ZigZag(zigZagSettings);
	}
    };

    private final Duplicable tempHighTarget;

    private final Duplicable tempLowTarget;

    private final Duplicable tempLastLow;

    private final Duplicable tempLastHigh;

    private final Duplicable main;

    private final double pointSize;

    /**
     * Private, so outside code can only get an instance through getInstance and the cache.
     */
    private ZigZag(ZigZagSettings settings) {
	super(settings);
	final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
	this.tempHighTarget = quoteSource.getQuote(this, null);
	this.tempLowTarget = quoteSource.getQuote(this, null);
	this.tempLastLow = quoteSource.getQuote(this, null);
	this.tempLastHigh = quoteSource.getQuote(this, null);
	// Only main gets an output series property; the four scratch buffers are requested with null,
	// and main is the only buffer put into outputSeriesByCode.
	this.main = quoteSource.getQuote(this, ZigZagProperty.getInstance().getOutputSeriesProperty(ZigZagProperty.OUTPUT_SERIES_MAIN));
	this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	// pointSize is 10 to the power -(point + 1); with the default point of 4 it is 10^-5 =
	// 0.00001, the unit that the algorithm multiplies deviation by.
	this.pointSize = Math.pow(10, -(((ZigZagSettings) this.getSettings()).getPoint() + 1));
    }

    public static final ZigZag getInstance(ZigZagSettings settings) {
	return (ZigZag) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData() {
	this.tempHighTarget.clear();
	this.tempLowTarget.clear();
	this.main.clear();
    }

    public final DoubleSeries getMain() {
	return this.main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
	// Time stamps are not kept here; they come from the parent study held in the settings.
	return ((ZigZagSettings) this.getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty() {
	return this.main.isEmpty();
    }

    @Override
    public void rebuildData() {
	// All five buffers are emptied before the non-repaint compute, so it starts over from the
	// first computable index.
	this.tempHighTarget.clear();
	this.tempLowTarget.clear();
	this.tempLastHigh.clear();
	this.tempLastLow.clear();
	this.main.clear();
	StudyAlgorithm.ZIGZAG.compute(((ZigZagSettings) this.getSettings()).getSourceHighs(), ((ZigZagSettings) this.getSettings()).getSourceLows(),
		((ZigZagSettings) this.getSettings()).getDepth(), ((ZigZagSettings) this.getSettings()).getDeviation(), ((ZigZagSettings) this.getSettings()).getBackStep(),
		this.pointSize, this.tempHighTarget, this.tempLowTarget, this.tempLastHigh, this.tempLastLow, this.main);
    }

    @Override
    public void release() {
	INSTANCES_CACHE.remove((ZigZagSettings) this.getSettings());
    }

    @Override
    public void updateData(boolean requestRepaint) {
	// Unlike rebuildData, nothing is cleared first; the algorithm resumes from the stored extremes
	// and can throw DataRebuildException when recomputed history differs from the stored output.
	StudyAlgorithm.ZIGZAG.compute(((ZigZagSettings) this.getSettings()).getSourceHighs(), ((ZigZagSettings) this.getSettings()).getSourceLows(),
		((ZigZagSettings) this.getSettings()).getDepth(), ((ZigZagSettings) this.getSettings()).getDeviation(), ((ZigZagSettings) this.getSettings()).getBackStep(),
		this.pointSize, this.tempHighTarget, this.tempLowTarget, this.tempLastHigh, this.tempLastLow, this.main, requestRepaint);
    }

}
