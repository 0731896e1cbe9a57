/*
 * Holds the output of a MOST study: a main line and the moving average mov it is derived from.
 * StudyAlgorithm.MOST fills both from the closes, volumes, period and percentage in MostSettings.
 * The moving average runs through a MovAlgoWrapper, chosen once in the constructor from the
 * runtime class of the settings' movAlgo. Instances come from getInstance through INSTANCES_CACHE,
 * because the constructor is private. clearData, rebuildData and updateData always handle the two
 * series and the wrapper together, and release removes the settings from the cache.
 */
package com.veldefen.atas.framework.markets.studies.most;

import com.veldefen.atas.framework.markets.StudyData;
import com.veldefen.atas.framework.markets.studies.MvgAlgo;
import com.veldefen.atas.framework.markets.studies.evwma.EvwmaAlgo;
import com.veldefen.atas.framework.markets.studies.most.methodwrapper.EVWMAAlgoWrapper;
import com.veldefen.atas.framework.markets.studies.most.methodwrapper.MovAlgoWrapper;
import com.veldefen.atas.framework.markets.studies.most.methodwrapper.MvgAlgoWrapper;
import com.veldefen.atas.framework.markets.studies.most.methodwrapper.TsfAlgoWrapper;
import com.veldefen.atas.framework.markets.studies.most.methodwrapper.VMAAlgoWrapper;
import com.veldefen.atas.framework.markets.studies.most.methodwrapper.ZlemaAlgoWrapper;
import com.veldefen.atas.framework.markets.studies.tsf.TsfAlgo;
import com.veldefen.atas.framework.markets.studies.vma.VmaAlgo;
import com.veldefen.atas.framework.markets.studies.zlema.ZlemaAlgo;

import java.util.Objects;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Most
    extends StudyData
{
    private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
    {
        @Override
        public StudyData buildStudyData(final StudyDataSettings settings)
        {
            return buildStudyData((MostSettings) settings);
        }

        public Most buildStudyData(final MostSettings settings)
        {
            return new Most(settings);
        }
    };

    private final Duplicable main;

    private final Duplicable mov;
    
    /**
     * Assigned only in the constructor, which throws NullPointerException when no wrapper matches,
     * so the other methods use it without a null check.
     */
    private MovAlgoWrapper movAlgoWrapper;

    private Most(final MostSettings settings)
    {
        super(settings);

        final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
        
        main = quoteSource.getQuote(this, MostProperty.getInstance().getOutputSeriesProperty(MostProperty.OUTPUT_SERIES_MAIN));
        mov = quoteSource.getQuote(this, MostProperty.getInstance().getOutputSeriesProperty(MostProperty.OUTPUT_SERIES_MOV));

        // Both series are registered under their own codes in the inherited outputSeriesByCode
        // map, so the study exposes two outputs.
        this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
        this.outputSeriesByCode.put(mov.getDataSeries().getCode(), mov);
        // The wrapper is created after both outputs exist, and it receives this instance.
        movAlgoWrapper = createMovAlgoWrapper(settings.getMovAlgo());
        
        Objects.requireNonNull(movAlgoWrapper);
    }

    /**
     * Picks the wrapper by instanceof, testing MvgAlgo, TsfAlgo, ZlemaAlgo, VmaAlgo and EvwmaAlgo
     * in that order; any other StudyAlgorithm, or null, yields null.
     */
    private MovAlgoWrapper createMovAlgoWrapper(final StudyAlgorithm movAlgo)
    {
        MovAlgoWrapper out = null;
        
        if(movAlgo instanceof MvgAlgo)
        {
            out = new MvgAlgoWrapper(this, (MvgAlgo)movAlgo);
        }
        else if(movAlgo instanceof TsfAlgo)
        {
            out = new TsfAlgoWrapper(this, (TsfAlgo)movAlgo);
        }
        else if(movAlgo instanceof ZlemaAlgo)
        {
            out = new ZlemaAlgoWrapper(this, (ZlemaAlgo)movAlgo);
        }
        else if(movAlgo instanceof VmaAlgo)
        {
            out = new VMAAlgoWrapper(this, (VmaAlgo)movAlgo);
        }
        else if(movAlgo instanceof EvwmaAlgo)
        {
            out = new EVWMAAlgoWrapper(this, (EvwmaAlgo)movAlgo);
        }
        
        return out;
    }

    public static final Most getInstance(final MostSettings settings)
    {
        return (Most) INSTANCES_CACHE.get(settings);
    }

    @Override
    public void clearData()
    {
        main.clear();
        mov.clear();
        // The wrapper has its own output series, which MostAlgo reads, so it is cleared along with
        // main and mov to keep all three aligned for a rebuild.
        movAlgoWrapper.clearData();
    }

    public final DoubleSeries getMain()
    {
        return main;
    }

    public Duplicable getMov()
    {
        return mov;
    }
    
    public MovAlgoWrapper getMovAlgoWrapper()
    {
        return movAlgoWrapper;
    }

    @Override
    public final DoubleSeries getTimeStamps()
    {
        // Timestamps come from the parent study named in the settings, not from main.
        return ((MostSettings) getSettings()).getParentStudy().getTimeStamps();
    }

    public boolean isEmpty()
    {
        // Emptiness is judged by main alone; mov and the wrapper are not consulted.
        return main.isEmpty();
    }
    
    @Override
    public void rebuildData()
    {
        StudyAlgorithm.MOST.compute(((MostSettings) getSettings()).getSourceCloses(),
                ((MostSettings) getSettings()).getSourceVolumes(),
                movAlgoWrapper,
                main,
                mov,
                ((MostSettings)getSettings()).getPeriod(),
                ((MostSettings)getSettings()).getPercentage());
    }

    @Override
    public void release()
    {
        INSTANCES_CACHE.remove((MostSettings) getSettings());
    }

    @Override
    public void updateData(final boolean lastChange)
    {
        // Offset 0 computes only the newest point, and lastChange goes to the wrapper and to both
        // output series.
        StudyAlgorithm.MOST.compute(((MostSettings) getSettings()).getSourceCloses(),
                                    ((MostSettings) getSettings()).getSourceVolumes(),
                                    movAlgoWrapper,
                                    main,
                                    mov,
                                    ((MostSettings)getSettings()).getPeriod(),
                                    ((MostSettings)getSettings()).getPercentage(),
                                    0,
                                    lastChange);
    }
}
