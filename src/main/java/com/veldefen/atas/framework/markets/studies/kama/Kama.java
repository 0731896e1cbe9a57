/*
 * Exposes one output series of adaptive moving average values computed from a closes series,
 * keeping one shared instance per settings object in a static cache. getInstance looks the
 * instance up by its KamaSettings, the cache's build hook calls the private constructor, and
 * release drops the entry again. rebuildData recomputes the whole series and updateData recomputes
 * only the newest point. Both read fast, slow, period and closes from the settings on every call.
 */
package com.veldefen.atas.framework.markets.studies.kama;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Kama extends StudyData
{
	//
	// Part 1 - Static Definitions
	//

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{
		// The cache's generic hook narrows the settings to KamaSettings, so passing any other
		// settings type fails with ClassCastException.
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			return buildStudyData((KamaSettings) settings);
		}

		public Kama buildStudyData(final KamaSettings settings)
		{
			return new Kama(settings);
		}
	};

	public static final Kama getInstance(final KamaSettings settings)
	{
		return (Kama) INSTANCES_CACHE.get(settings);
	}


	//
	// Part 2 - Instance Definitions
	//

	private final Duplicable       main;

	@Override
	public void clearData()
	{
		main.clear();
	}

	public DoubleSeries getMain()
	{
		return main;
	}

	/**
	 * Times come from the parent study, so this series is read against the parent's time stamps
	 * rather than its own.
	 */
	@Override
	public final DoubleSeries getTimeStamps()
	{
		return ((KamaSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty()
	{
		return main.isEmpty();
	}

	/**
	 * Uses the full-series overload, which clears main and walks every close from the oldest index
	 * down to 0.
	 */
	@Override
	public void rebuildData()
	{
		StudyAlgorithm.KAMA.compute(((KamaSettings) getSettings()).getSourceCloses(),
		                            ((KamaSettings) getSettings()).getFast(),
		                            ((KamaSettings) getSettings()).getSlow(),
		                            ((KamaSettings) getSettings()).getPeriod(),
		                            main);
	}

	@Override
	public void release()
	{
		INSTANCES_CACHE.remove((KamaSettings) getSettings());
	}

	/**
	 * Only index 0 is computed. fillPast picks whether the result is appended or added, and
	 * whether the previous average is read from value() or valueAt(1).
	 */
	@Override
	public void updateData(final boolean fillPast)
	{
		StudyAlgorithm.KAMA.compute(((KamaSettings) getSettings()).getSourceCloses(),
		                            ((KamaSettings) getSettings()).getFast(),
		                            ((KamaSettings) getSettings()).getSlow(),
		                            ((KamaSettings) getSettings()).getPeriod(),
		                            main,
		                            0,
		                            fillPast);
	}


	//
	// Part 3 - Constructors Definitions
	//

	private Kama(final KamaSettings settings)
	{
		super(settings);
		// The output comes from the chart's quote source under the main output property. It is
		// then registered by its data-series code so that it can be found among the study's
		// outputs.
		main = settings.getChartData().getQuoteSource().getQuote(this, KamaProperty.getInstance().getOutputSeriesProperty(KamaProperty.OUTPUT_SERIES_MAIN));
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
}
