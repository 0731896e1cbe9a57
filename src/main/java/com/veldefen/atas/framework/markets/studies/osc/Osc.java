/*
 * Osc holds the single output series of the OSC study, and instances are shared through a static
 * StudyDataCache keyed by OscSettings. The constructor gets the series from the chart's quote
 * source and registers it in the inherited outputSeriesByCode map. rebuildData refills the whole
 * series through StudyAlgorithm.OSC. updateData recomputes only shift 0, calling append for a new
 * bar and add otherwise. Time stamps are borrowed from the parent study, and release takes the
 * instance out of the cache.
 */
package com.veldefen.atas.framework.markets.studies.osc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Osc extends StudyData {

    /**
     * Supplies the factory that builds an Osc from settings; the cast to OscSettings throws
     * ClassCastException if any other settings type reaches it.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {
            return buildStudyData((OscSettings)settings);
        }
        
        // A typed overload, so the cast is done once in the generic override above.
        public Osc buildStudyData(OscSettings settings) {
            return new Osc(settings);
        }        
    };
    
    /**
     * Created once in the constructor; clearData, rebuildData and updateData all write into this
     * same object.
     */
    private final Duplicable main;

    private Osc(OscSettings settings) {
        super(settings);
        
        // The series is looked up by the shared "main" output property and tied to this study
        // instance, so its code matches the key used below.
        main = settings.getChartData().getQuoteSource().getQuote(this, OscProperty.getInstance().getOutputSeriesProperty(OscProperty.OUTPUT_SERIES_MAIN));
        
        // Registering under the series' own code lets the base class find this output by code.
        outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    public static final Osc getInstance(OscSettings settings) {
        // The cast holds only if every entry stored under OscSettings was built by the factory
        // above.
        return (Osc)INSTANCES_CACHE.get(settings);
    }
    
    @Override
    public void clearData() {
        main.clear();
    }

    public final DoubleSeries getMain() {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps() {
        // Osc keeps no timeline of its own; it reads the time stamps of the parent study named in
        // its settings.
        return ((OscSettings)getSettings()).getParentStudy().getTimeStamps();
    }
    
    public boolean isEmpty() {
        return main.isEmpty();
    }

    @Override
    public void rebuildData() {
        // The four-argument compute clears main before refilling it, so no old values survive a
        // rebuild.
        StudyAlgorithm.OSC.compute(
                ((OscSettings)getSettings()).getSourceCloses(), 
                ((OscSettings)getSettings()).getLongPeriod(),
                ((OscSettings)getSettings()).getShortPeriod(),
                main);
    }
    
    @Override
    public void release() {
        // Only removes the cache entry; main keeps its values unless clearData is called.
        INSTANCES_CACHE.remove((OscSettings)getSettings());
    }

    @Override
    public void updateData(boolean isNewBar) {
        // Shift 0 is the only position recomputed; nothing is written if the closes are shorter
        // than max(longPeriod, shortPeriod).
        StudyAlgorithm.OSC.compute(
                ((OscSettings)getSettings()).getSourceCloses(), 
                ((OscSettings)getSettings()).getLongPeriod(),
                ((OscSettings)getSettings()).getShortPeriod(),
                main, 0, isNewBar);
    }
}
