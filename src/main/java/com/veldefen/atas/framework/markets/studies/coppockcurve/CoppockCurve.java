/*
 * Keeps the Coppock Curve output line for one chart study, plus a working series that the curve is
 * computed from. Instances are obtained through a static StudyDataCache keyed by
 * CoppockCurveSettings, whose buildStudyData hook calls the private constructor. The constructor
 * takes both series from the chart's quote source but registers only main as an output.
 * rebuildData and updateData pass the closes, the three periods, tempRoc and main to the COP
 * algorithm, and release removes the settings from the cache.
 */
package com.veldefen.atas.framework.markets.studies.coppockcurve;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * Coppock Curve
 */
public class CoppockCurve extends StudyData {

    /**
     * Instances cache
     */
    private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
        @Override
        public CoppockCurve buildStudyData(final StudyDataSettings studyDataSettings) {
            return new CoppockCurve((CoppockCurveSettings) studyDataSettings);
        }
    };

    /**
     * Data series
     */
    private final Duplicable main, tempRoc;
    
    /**
     * Creating instance
     * 
     * @param studyDataSettings
     */ 
    private CoppockCurve(final CoppockCurveSettings studyDataSettings) {
        super(studyDataSettings);
        
        final QuoteSource quoteSource = studyDataSettings.getChartData().getQuoteSource();
        
        // create and activate data series
        main = quoteSource.getQuote(this, CoppockCurveProperty.getInstance().getOutputSeriesProperty(CoppockCurveProperty.OUTPUT_SERIES_MAIN));
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
        // tempRoc is requested with a null property and is not put in outputSeriesByCode, so it
        // stays an internal buffer rather than a published output.
        tempRoc = quoteSource.getQuote(this, null);
    }

    /**
     * Get instance from cache
     * 
     * @param coppockCurveSettings
     * 
     * @return
     */
    public static final CoppockCurve getInstance(final CoppockCurveSettings coppockCurveSettings) {
        return (CoppockCurve) INSTANCES_CACHE.get(coppockCurveSettings);
    }

    /**
     * Clear output series data
     */
    @Override
    public void clearData() {
        main.clear();
        // Both series are cleared together so the working series holds no values from before the
        // clear.
        tempRoc.clear();
    }

    /**
     * Get output series
     * 
     * @return DoubleSeries
     */
    public final DoubleSeries getMain() {
        return main;
    }
    
    @Override
    public final DoubleSeries getTimeStamps() {
        return ((CoppockCurveSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    /**
     * Model is empty
     * 
     * @return
     */
    public boolean isEmpty() {
        return main.isEmpty();
    }

    /**
     * Rebuild data series
     */
    @Override
    public void rebuildData() {
    	// The algorithm takes the long period before the short one, the reverse of the order the
    	// settings constructor takes them in; keep that order when editing this call.
    	StudyAlgorithm.COP.compute(((CoppockCurveSettings) getSettings()).getSourceCloses(), ((CoppockCurveSettings) getSettings()).getRocLongPeriod(), ((CoppockCurveSettings) getSettings()).getRocShortPeriod(), ((CoppockCurveSettings) getSettings()).getMaPeriod(), tempRoc, main);
    }

    /**
     * Release study data instance
     */
    @Override
    public void release() {
    	INSTANCES_CACHE.remove((CoppockCurveSettings) getSettings());
    }

    @Override
    public void updateData(final boolean insertToFirst) {
        // Same arguments as the rebuild plus start position 0 and the insert flag, so only
        // position 0 is computed.
        StudyAlgorithm.COP.compute(((CoppockCurveSettings) getSettings()).getSourceCloses(), ((CoppockCurveSettings) getSettings()).getRocLongPeriod(), ((CoppockCurveSettings) getSettings()).getRocShortPeriod(), ((CoppockCurveSettings) getSettings()).getMaPeriod(), tempRoc, main, 0, insertToFirst);
    }

}
