/*
 * Holds the output of a momentum study: one series, main, which StudyAlgorithm.MOM fills from the
 * closes and period in MomentumSettings. The constructor is private, so new instances come only
 * through getInstance and the buildStudyData override of INSTANCES_CACHE. rebuildData recomputes
 * the whole series, updateData computes only the newest point, and release removes the settings
 * from the cache.
 */
package com.veldefen.atas.framework.markets.studies.momentum;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Momentum
    extends StudyData
{
    /**
     * Links settings to study instances; the generic buildStudyData casts once and hands off to
     * the typed overload, which calls the private constructor.
     */
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings)
        {
            return buildStudyData((MomentumSettings) settings);
        }

        public Momentum buildStudyData(final MomentumSettings settings)
        {
            return new Momentum(settings);
        }
    };

    private final Duplicable main;

    private Momentum(final MomentumSettings settings)
    {
        super(settings);

        main = settings.getChartData().getQuoteSource().getQuote(this, MomentumProperty.getInstance().getOutputSeriesProperty(MomentumProperty.OUTPUT_SERIES_MAIN));

        // Registering main under its own series code exposes it through the outputSeriesByCode map
        // inherited from StudyData.
        this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
    }

    public static final Momentum getInstance(final MomentumSettings settings)
    {
        return (Momentum) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData()
    {
        main.clear();
    }

    public final DoubleSeries getMain()
    {
        return main;
    }

    @Override
    public final DoubleSeries getTimeStamps()
    {
        // Timestamps come from the parent study named in the settings, so main has no timestamp
        // series of its own.
        return ((MomentumSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty()
    {
        return main.isEmpty();
    }

    @Override
    public void rebuildData()
    {
        StudyAlgorithm.MOM.compute(((MomentumSettings) getSettings()).getSourceCloses(), ((MomentumSettings) getSettings()).getPeriod(), main);
    }

    @Override
    public void release()
    {
        INSTANCES_CACHE.remove((MomentumSettings) getSettings());
    }

    @Override
    public void updateData(final boolean lastChange)
    {
        // Offset 0 computes only the newest point, and lastChange is passed on to decide between
        // append and add.
        StudyAlgorithm.MOM.compute(((MomentumSettings) getSettings()).getSourceCloses(), ((MomentumSettings) getSettings()).getPeriod(), main, 0, lastChange);
    }
}
