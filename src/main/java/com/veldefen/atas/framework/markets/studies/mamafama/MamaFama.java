/*
 * Wraps the MAMA/FAMA computation as cached study data. Each settings object maps to one MamaFama
 * held in a shared cache. The constructor asks the chart's quote source for two output series and
 * twelve helper series. rebuildData recomputes everything from the source closes, and updateData
 * runs a single step at index 0; both go through StudyAlgorithm.MAMA_FAMA with the same argument
 * order. The helper series carry state from step to step, so they live as long as the outputs and
 * are cleared with them. release drops the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.mamafama;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class MamaFama extends StudyData
{
    //-- Instances
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {
        // The cast makes the call bind at compile time to the MamaFamaSettings overload below;
        // without it this method would call itself with no end.
        @Override public StudyData buildStudyData(StudyDataSettings settings)
        {
            return buildStudyData((MamaFamaSettings)settings);
        }

        public MamaFama buildStudyData(MamaFamaSettings settings)
        {
            return new MamaFama(settings);
        }
    };
    /**
     * The output series are fetched through the property entries named OUTPUT_SERIES_MAMA and
     * OUTPUT_SERIES_FAMA, so they carry the codes under which the constructor publishes them.
     */
    private final Duplicable mama;
    private final Duplicable fama;

    //- Helper instances
    private final Duplicable tempDetrender;
    /**
     * Intermediate series that the algorithm appends to and reads back on later steps. For
     * example, the latest tempPeriod value is the previous period that scales the next detrender.
     */
    private final Duplicable tempPeriod;
    private final Duplicable tempSmoothPeriod;
    private final Duplicable tempPhase;
    private final Duplicable tempQ1;
    private final Duplicable tempI1;
    private final Duplicable tempJi;
    private final Duplicable tempJq;
    private final Duplicable tempI2;
    private final Duplicable tempQ2;
    private final Duplicable tempRe;
    private final Duplicable tempIm;

    //-- Construction
    private MamaFama(MamaFamaSettings settings)
    {
        super(settings);

        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

        this.mama = quoteSource.getQuote(this, MamaFamaProperty.getInstance().getOutputSeriesProperty(MamaFamaProperty.OUTPUT_SERIES_MAMA));
        this.fama = quoteSource.getQuote(this, MamaFamaProperty.getInstance().getOutputSeriesProperty(MamaFamaProperty.OUTPUT_SERIES_FAMA));

        //- Helper data
        this.tempDetrender    = quoteSource.getQuote(this, null);
        // Helper series get a null property, and only mama and fama are put into
        // outputSeriesByCode below, so none of these is published to the user.
        this.tempPeriod       = quoteSource.getQuote(this, null);
        this.tempSmoothPeriod = quoteSource.getQuote(this, null);
        this.tempPhase        = quoteSource.getQuote(this, null);
        this.tempQ1           = quoteSource.getQuote(this, null);
        this.tempI1           = quoteSource.getQuote(this, null);
        this.tempJi           = quoteSource.getQuote(this, null);
        this.tempJq           = quoteSource.getQuote(this, null);
        this.tempI2           = quoteSource.getQuote(this, null);
        this.tempQ2           = quoteSource.getQuote(this, null);
        this.tempRe           = quoteSource.getQuote(this, null);
        this.tempIm           = quoteSource.getQuote(this, null);

        // Finish by adding the series that the user can work with.
        outputSeriesByCode.put(this.mama.getDataSeries().getCode(), this.mama);
        outputSeriesByCode.put(this.fama.getDataSeries().getCode(), this.fama);
    }

    //-- Properties

    /**
     * Returns the unique global instance of this data for the given settings.
     *
     * @param  settings The settings that the data being accessed is interested in and which
     *         will influence it in all ways (series, parameters, etc).
     * @return The unique global instance of this data for the given settings.
     */
    public static final MamaFama getInstance(MamaFamaSettings settings)
    {
        // The cast relies on this cache's builder, which only ever creates MamaFama objects.
        return (MamaFama)INSTANCES_CACHE.get(settings);
    }

    @Override public void clearData()
    {
        // Outputs and helpers are cleared together; helpers left filled would be read back as
        // previous values on the next step.
        this.mama.clear();
        this.fama.clear();

        //- Clear temp data
        this.tempDetrender.clear();
        this.tempPeriod.clear();
        this.tempSmoothPeriod.clear();
        this.tempPhase.clear();
        this.tempQ1.clear();
        this.tempI1.clear();
        this.tempJi.clear();
        this.tempJq.clear();
        this.tempI2.clear();
        this.tempQ2.clear();
        this.tempRe.clear();
        this.tempIm.clear();
    }

    public DoubleSeries getFama()
    {
        return this.fama;
    }

    public DoubleSeries getMama()
    {
        return this.mama;
    }

    @Override public final DoubleSeries getTimeStamps()
    {
        // Timestamps are not stored here; they come from the parent study held in the settings, so
        // this study shares that study's time axis.
        return ((MamaFamaSettings)getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty()
    {
        // Within a step MAMA is appended before FAMA, so MAMA is the series checked for whether
        // any step has produced output.
        return this.mama.isEmpty();
    }

    @Override public void rebuildData()
    {
        // Full rebuild: passes the settings' closes and limits with all fourteen series in the
        // order the algorithm expects, using the overload that takes no index.
        StudyAlgorithm.MAMA_FAMA.compute(
            ((MamaFamaSettings)getSettings()).getSourceCloses(),
            ((MamaFamaSettings)getSettings()).getFastLimit(),
            ((MamaFamaSettings)getSettings()).getSlowLimit(),
            this.tempDetrender, this.tempPeriod, this.tempSmoothPeriod, this.tempPhase,
            this.tempQ1, this.tempI1, this.tempJi, this.tempJq, this.tempI2, this.tempQ2,
            this.tempRe, this.tempIm,
            this.mama, this.fama);
    }

    @Override public void release()
    {
        // Drops the cache entry keyed by this object's settings.
        INSTANCES_CACHE.remove((MamaFamaSettings)getSettings());
    }

    @Override public void updateData(boolean newQuotes)
    {
        // Incremental step at index 0 with the caller's newQuotes flag, reusing the state left in
        // the helper series by earlier steps.
        StudyAlgorithm.MAMA_FAMA.compute(
            ((MamaFamaSettings)getSettings()).getSourceCloses(),
            ((MamaFamaSettings)getSettings()).getFastLimit(),
            ((MamaFamaSettings)getSettings()).getSlowLimit(),
            this.tempDetrender, this.tempPeriod, this.tempSmoothPeriod, this.tempPhase,
            this.tempQ1, this.tempI1, this.tempJi, this.tempJq, this.tempI2, this.tempQ2,
            this.tempRe, this.tempIm,
            this.mama, this.fama,
            0, newQuotes);
    }
}
