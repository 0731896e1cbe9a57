package com.veldefen.atas.framework.markets.studies.otf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

/**
 * Class representing OTF data.
 */
public class Otf
        extends StudyData {

    /**
     * Instances cache.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

        /**
         * Builds a new instance of OTF data, based on specified settings.
         *
         * @param settings Study data settings.
         * @return Newly created study data instance.
         */
        @Override
        public StudyData buildStudyData(StudyDataSettings settings) {

            // The cast throws ClassCastException if the cache is handed settings of another study
            // type.
            return buildStudyData((OtfSettings) settings);
        }

        /**
         * Builds a new instance of OTF data, based on specified settings.
         *
         * @param settings Study data settings.
         * @return Newly created study data instance.
         */
        public Otf buildStudyData(OtfSettings settings) {

            return new Otf(settings);
        }
    };


    /**
     * OTF series.
     */
	private final Duplicable main;
    /**
     * Intermediate state read back by the algorithm at each step; created without a series
     * property and not put in outputSeriesByCode, so only main is exposed as output.
     */
    private final Duplicable temp1;
    private final Duplicable temp2;

    /**
     * Convenience contructor, delegates to default private constructor.
     *
     * @param settings Study data settings.
     * @param object   Dummy instance for constructor dispatch purpose.
     */
    public Otf(OtfSettings settings, Otf object) {

        this(settings);
    }

    /**
     * Default constructor.
     *
     * @param settings Study data settings.
     */
    private Otf(OtfSettings settings) {

        super(settings);

        QuoteSource dataProvider = settings.getChartData().getQuoteSource();

        // instantiate main and temporary series
        this.main = dataProvider.getQuote(this, OtfProperty.getInstance().getOutputSeriesProperty(OtfProperty.OUTPUT_SERIES_MAIN));
        this.temp1 = dataProvider.getQuote(this, null);
        this.temp2 = dataProvider.getQuote(this, null);

        // Registers main under its property code; it is the only output series of this study.
        this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main); 
    }

    /**
     * Factory method to try and return a reference to an existing instance, if any, based on specified settings.
     *
     * @param settings OTF settings.
     * @return Data instance for the specified OTF settings (can be null).
     */
    public static final Otf getInstance(OtfSettings settings) {

        // Returns whatever the shared cache holds for these settings; new instances are built
        // through buildStudyData above.
        return (Otf) INSTANCES_CACHE.get(settings);
    }

    /**
     * Clears underlying data.
     */
    @Override
    public void clearData() {

        // All three are cleared together so the algorithm never reads temporaries left from before
        // the clear.
        this.main.clear();
        this.temp1.clear();
        this.temp2.clear();
    }

    /**
     * Getter for OTF data series.
     *
     * @return OTF data series.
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
        return ((OtfSettings)getSettings()).getParentStudy().getTimeStamps();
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

        // Full recomputation from the oldest usable point down to index 0.
        StudyAlgorithm.OTF.compute(((OtfSettings)this.getSettings()).getSourceHighs(),
                ((OtfSettings)getSettings()).getSourceLows(),
                temp1, temp2, main);
    }

    /**
     * Releases resources acquired by this instance.
     */
    @Override
    public void release() {

        // Only drops this instance from the cache; the series are not cleared here.
        INSTANCES_CACHE.remove((OtfSettings) getSettings());
    }

    /**
     * Forces data update, in case the provided last data point has been updated.
     *
     * @param changed Whether or not the provided last data point is new, or has been updated.
     */
    @Override
    public void updateData(boolean changed) {

        // Recomputes index 0 only: changed appends a new point, otherwise the last point is
        // replaced.
        StudyAlgorithm.OTF.compute(((OtfSettings)this.getSettings()).getSourceHighs(),
                ((OtfSettings)getSettings()).getSourceLows(),
                temp1, temp2, main, 0, changed);
    }
}
