package com.veldefen.atas.framework.markets.studies.parabolicsar;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

/**
 * Class representing SAR data.
 */
public class ParabolicSAR
        extends StudyData {

    /**
     * Instances cache.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        /**
         * Builds a new instance of SAR data, based on specified settings.
         *
         * @param settings Study data settings.
         * @return Newly created study data instance.
         */
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {

            // The cast throws ClassCastException for settings of another study type.
            return buildStudyData((ParabolicSARSettings) settings);
        }

        /**
         * Builds a new instance of SAR data, based on specified settings.
         *
         * @param settings Study data settings.
         * @return Newly created study data instance.
         */
        public ParabolicSAR buildStudyData(ParabolicSARSettings settings) {

            return new ParabolicSAR(settings);
        }
    };


    /**
     * SAR series.
     */
	private final Duplicable tempEP;
	/**
	 * Per-point state read back by the algorithm at each step; none of these is registered as an
	 * output.
	 */
	private final Duplicable tempDirection;
	private final Duplicable tempAF;
	private final Duplicable tempDifference;
	private final Duplicable main;
	
    
    /**
     * Convenience contructor, delegates to default private constructor.
     *
     * @param settings Study data settings.
     * @param object   Dummy instance for constructor dispatch purpose.
     */
    public ParabolicSAR(ParabolicSARSettings settings, ParabolicSAR object) {

        this(settings);
    }

    /**
     * Default constructor.
     *
     * @param settings Study data settings.
     */
    private ParabolicSAR(ParabolicSARSettings settings) {

        super(settings);

        // get current instrument's data provider
        QuoteSource dataProvider = settings.getChartData().getQuoteSource();

        // instantiate tempSeries
        this.tempEP = dataProvider.getQuote(this, null);
        this.tempDirection = dataProvider.getQuote(this, null);
        this.tempAF = dataProvider.getQuote(this, null);
        this.tempDifference = dataProvider.getQuote(this, null);
        // instantiate main series
        this.main = dataProvider.getQuote(this, ParabolicSARProperty.getInstance().getOutputSeriesProperty(ParabolicSARProperty.OUTPUT_SERIES_MAIN));
        // Only main is exposed as an output series, under its property code.
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
    }

    /**
     * Factory method to try and return a reference to an existing instance, if any, based on specified settings.
     *
     * @param settings Parabolic SAR settings.
     * @return Data instance for the specified Parabolic SAR settings (can be null).
     */
    public static final ParabolicSAR getInstance(ParabolicSARSettings settings) {

        // Returns whatever the shared cache holds for these settings.
        return (ParabolicSAR) INSTANCES_CACHE.get(settings);
    }

    /**
     * Clears underlying data.
     */
    @Override
    public void clearData() {

        // All five series are cleared together so a later update does not read state from before
        // the clear.
        this.main.clear();
        this.tempEP.clear();
        this.tempDirection.clear();
        this.tempAF.clear();
        this.tempDifference.clear();
        
        
    }

    /**
     * Getter for SAR data series.
     *
     * @return SAR data series.
     */
    public final DoubleSeries getMain() {

        return this.main;
    }

    /**
     * Returns a reference to the time stamps' data series associated with this band data.
     *
     * @return Time stamps' data series associated with this data.
     */
    @Override
    public final DoubleSeries getTimeStamps() {

        // Reuses the parent study's time stamps instead of keeping its own.
        return ((ParabolicSARSettings)getSettings()).getParentStudy().getTimeStamps();
    }

    /**
     * Tells whether or not this data is empty.
     *
     * @return Whether or not this data is empty.
     */
    public boolean isEmpty() {

        return this.main.isEmpty();
    }

    /**
     * Forces data rebuild based on current settings.
     */
    @Override
    public void rebuildData() {

        // Argument order differs from field order: the algorithm takes EP, AF, difference,
        // direction as temp1 to temp4. Step is passed as AFBase, used both as the starting
        // acceleration and as its increment; maximum caps it.
        StudyAlgorithm.SAR.compute( ((ParabolicSARSettings)this.getSettings()).getSourceHighs(),
                ((ParabolicSARSettings)getSettings()).getSourceLows(),
                ((ParabolicSARSettings)getSettings()).getStep(), ((ParabolicSARSettings)getSettings()).getMaximum(),
                tempEP, tempAF, tempDifference, tempDirection, main );
    }

    /**
     * Releases resources acquired by this instance.
     */
    @Override
    public void release() {

        // Only removes the instance from the cache; its series are not cleared.
        INSTANCES_CACHE.remove((ParabolicSARSettings) getSettings());
    }

    /**
     * Forces data update, in case the provided last data point has been updated.
     *
     * @param changed Whether or not the provided last data point is new, or has been updated.
     */
    @Override
    public void updateData(boolean changed) {

        // Same argument order as the rebuild; recomputes index 0, appending when changed is true
        // and replacing the last point otherwise.
        StudyAlgorithm.SAR.compute(((ParabolicSARSettings)this.getSettings()).getSourceHighs(),
                ((ParabolicSARSettings)getSettings()).getSourceLows(),
                ((ParabolicSARSettings)getSettings()).getStep(), ((ParabolicSARSettings)getSettings()).getMaximum(),
                tempEP, tempAF, tempDifference, tempDirection, main, 0, changed);
    }
}
