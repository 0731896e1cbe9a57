/*
 * Wraps the accumulation/distribution study as chart data that is shared per settings value
 * through a static cache. Its single output series comes from the chart's quote source and is
 * registered by series code. Full and per-bar computations pass the settings' closes, highs, lows
 * and volumes to StudyAlgorithm.AD. release drops the instance, so a later getInstance with equal
 * settings builds a new one.
 */
package com.veldefen.atas.framework.markets.studies.ad;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ad extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// The public constructor ignores its second argument, so null is enough here.
			return new Ad((AdSettings)settings, null);
		}

	};

	private final Duplicable main;

	public Ad(final AdSettings settings, final Ad instance) {
		this(settings);
	}

	private Ad(final AdSettings settings){
		super(settings);
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		// The quote source supplies the output container for the main series property, and it is
		// then registered so lookups by series code find it.
		main = quoteSource.getQuote(this, AdProperty.getInstance().getOutputSeriesProperty(AdProperty.OUTPUT_SERIES_MAIN));
		this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final Ad getInstance(final AdSettings settings) {
		return (Ad)INSTANCES_CACHE.get(settings);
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
		return ((AdSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isValid();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.AD.compute(((AdSettings)getSettings()).getSourceCloses(), ((AdSettings)getSettings()).getSourceHighs(), ((AdSettings)getSettings()).getSourceLows(), ((AdSettings)getSettings()).getSourceVolumes(), main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((AdSettings)getSettings());
	}

	@Override
	public void updateData(final boolean newValues) {
		// Only index 0 is recomputed here: it is appended when newValues is true and passed to add
		// otherwise, while rebuildData clears and refills the whole series.
		StudyAlgorithm.AD.compute(((AdSettings)getSettings()).getSourceCloses(), ((AdSettings)getSettings()).getSourceHighs(), ((AdSettings)getSettings()).getSourceLows(), ((AdSettings)getSettings()).getSourceVolumes(), main, 0, newValues);
	}
}
