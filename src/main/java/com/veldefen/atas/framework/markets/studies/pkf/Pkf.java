/*
 * Holds a study's two output series, percentK and percentD, and fills them from the high, low and
 * close series named in its PkfSettings. Instances come from a shared cache through getInstance
 * and leave it through release. The private constructor, reachable only from the cache, takes both
 * series from the chart's quote source and registers them by code in outputSeriesByCode.
 * rebuildData recomputes both series from scratch through StudyAlgorithm.PKF, while updateData
 * asks the same algorithm for bar 0 only. Time stamps are not kept here but read from the parent
 * study of the settings.
 */
package com.veldefen.atas.framework.markets.studies.pkf;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Pkf extends StudyData
{
	/**
	 * Cache that owns every Pkf; its factory hook casts the settings, so settings of any other
	 * class fail with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{

		@Override
		public StudyData buildStudyData(StudyDataSettings studyDataSettings)
		{
			return buildStudyData((PkfSettings) studyDataSettings);
		}

		public Pkf buildStudyData(PkfSettings settings)
		{
			return new Pkf(settings);
		}
	};
	private final Duplicable percentK;
	private final Duplicable percentD;

	private Pkf(PkfSettings settings)
	{
		super(settings);
		QuoteSource source = settings.getChartData().getQuoteSource();

		this.percentK = source.getQuote(this,
				PkfProperty.getInstance().getOutputSeriesProperty(PkfProperty.OUTPUT_SERIES_PERCENT_K));
		this.percentD = source.getQuote(this,
				PkfProperty.getInstance().getOutputSeriesProperty(PkfProperty.OUTPUT_SERIES_PERCENT_D));

		// Each series is keyed by its own data series code, which comes from the output series
		// properties looked up just above.
		this.outputSeriesByCode.put(percentK.getDataSeries().getCode(), percentK);
		this.outputSeriesByCode.put(percentD.getDataSeries().getCode(), percentD);
	}

	public static final Pkf getInstance(PkfSettings settings)
	{
		return (Pkf) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData()
	{
		percentK.clear();
		percentD.clear();
	}

	public final DoubleSeries getPercentD()
	{
		return this.percentD;
	}

	public final DoubleSeries getPercentK()
	{
		return this.percentK;
	}

	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ((PkfSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty()
	{
		// Only percentK is consulted to decide emptiness.
		return percentK.isEmpty();
	}

	@Override
	public void rebuildData()
	{
		// Full rebuild: every parameter is read again from the settings, and both output series
		// are passed in to be refilled.
		StudyAlgorithm.PKF.compute(((PkfSettings) getSettings()).getSourceHighs(),
				((PkfSettings) getSettings()).getSourceLows(), ((PkfSettings) getSettings()).getSourceCloses(),
				((PkfSettings) getSettings()).getPeriod(), ((PkfSettings) getSettings()).getSmaPeriod(),
				((PkfSettings) getSettings()).getSmaAlgo(), percentK, percentD);
	}

	@Override
	public void release()
	{
		// Drops the cache entry for these settings; the series themselves are not cleared here.
		INSTANCES_CACHE.remove((PkfSettings) getSettings());
	}

	@Override
	public void updateData(boolean append)
	{
		// Incremental path: only index 0 is computed, and append is passed through to choose how
		// the new value is stored.
		StudyAlgorithm.PKF.compute(((PkfSettings) getSettings()).getSourceHighs(),
				((PkfSettings) getSettings()).getSourceLows(), ((PkfSettings) getSettings()).getSourceCloses(),
				((PkfSettings) getSettings()).getPeriod(), ((PkfSettings) getSettings()).getSmaPeriod(),
				((PkfSettings) getSettings()).getSmaAlgo(), percentK, percentD, 0, append);
	}
}
