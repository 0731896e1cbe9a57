/*
 * Osma holds the single output series of the OSMA study and follows the same pattern as Osc.
 * Instances are shared through a static StudyDataCache keyed by OsmaSettings, and the constructor
 * registers the quote-source series in outputSeriesByCode. rebuildData refills the series through
 * StudyAlgorithm.OSMA. updateData recomputes only shift 0, appending on a new bar and calling add
 * otherwise. Time stamps come from the parent study, and release removes the cache entry.
 */
package com.veldefen.atas.framework.markets.studies.osma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Osma extends StudyData {

    /**
     * Factory for new instances; the cast to OsmaSettings throws ClassCastException for any other
     * settings type.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((OsmaSettings)settings);
        }
        
        public Osma buildStudyData(OsmaSettings settings) {
            return new Osma(settings);
        }        
    };
    
    /**
     * The one series that every compute call writes into.
     */
    private final Duplicable main;

    private Osma(OsmaSettings settings) {
        super(settings);
                
        // Fetched by OsmaProperty's "main" property and bound to this study instance.
        main = settings.getChartData().getQuoteSource().getQuote(this, OsmaProperty.getInstance().getOutputSeriesProperty(OsmaProperty.OUTPUT_SERIES_MAIN));
        
        // Keyed by the series' own code so the base class can find this output.
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    public static final Osma getInstance(OsmaSettings settings) {
        return (Osma)INSTANCES_CACHE.get(settings);
    }
    
    @Override
    public void clearData() {
        main.clear();
    }

    public DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Osma has no timeline of its own; it uses the parent study's time stamps.
        return ((OsmaSettings)getSettings()).getParentStudy().getTimeStamps();
    }
    
    public boolean isEmpty() {
        return main.isEmpty();
    }

    @Override
    public void rebuildData() {
        // The four-argument compute clears main first, then appends oldest shift first.
        StudyAlgorithm.OSMA.compute(
                ((OsmaSettings)getSettings()).getSourceCloses(), 
                ((OsmaSettings)getSettings()).getFirstPeriod(),
                ((OsmaSettings)getSettings()).getSecondPeriod(),
                main);
    }
    
    @Override
    public void release() {
        // Drops the cache entry only; the series data stays until clearData.
        INSTANCES_CACHE.remove((OsmaSettings)getSettings());
    }

    @Override
    public void updateData(boolean isNewBar) {
        // Nothing is written when the closes are too short or the value is NaN.
        StudyAlgorithm.OSMA.compute(
                ((OsmaSettings)getSettings()).getSourceCloses(), 
                ((OsmaSettings)getSettings()).getFirstPeriod(),
                ((OsmaSettings)getSettings()).getSecondPeriod(),
                main, 0, isNewBar);
    }

}
