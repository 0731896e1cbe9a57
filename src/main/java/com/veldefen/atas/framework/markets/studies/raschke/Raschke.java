/*
 * Holds the three output series of one Raschke study and fills them by passing the settings'
 * closes and fast, slow and signal periods to StudyAlgorithm.LBR. Callers get instances only
 * through the static cache, because the constructor is private. The constructor obtains each
 * series from the chart's quote source and registers it in outputSeriesByCode under its data
 * series code. rebuildData recomputes the whole history, updateData recomputes only offset 0, and
 * release drops this instance's cache entry.
 */
package com.veldefen.atas.framework.markets.studies.raschke;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Raschke extends StudyData {

	/*
	 * Cache for StudyData instances
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(final StudyDataSettings studySettings) {
			return buildStudyData((RaschkeSettings) studySettings);
		}

		// The generic override above narrows to this overload, and this overload is the only
		// caller of the private constructor. The cast throws ClassCastException if settings of
		// another study reach this cache.
		public Raschke buildStudyData(final RaschkeSettings studySettings) {
			return new Raschke(studySettings);
		}

	};

	/*
	 * Data
	 */

	private final Duplicable raschke;
	private final Duplicable signal;
	private final Duplicable histogram;

	public static final Raschke getInstance(final RaschkeSettings studySettings) {
		return (Raschke) INSTANCES_CACHE.get(studySettings);
	}

	private Raschke(final RaschkeSettings studySettings) {
		super(studySettings);

		/*
		 * Create output series
		 */
		final QuoteSource quoteSource = studySettings.getChartData().getQuoteSource();
		// Each series is requested by the output name declared in RaschkeProperty. The same names
		// must exist there, or the property lookup has nothing to hand the quote source.
		raschke = quoteSource.getQuote(this, RaschkeProperty.getInstance().getOutputSeriesProperty(RaschkeProperty.OUTPUT_SERIES_RASCHKE));
		signal = quoteSource.getQuote(this, RaschkeProperty.getInstance().getOutputSeriesProperty(RaschkeProperty.OUTPUT_SERIES_SIGNAL));
		histogram = quoteSource.getQuote(this, RaschkeProperty.getInstance().getOutputSeriesProperty(RaschkeProperty.OUTPUT_SERIES_HISTOGRAM));

		/*
		 * Register output series
		 */
		outputSeriesByCode.put(raschke.getDataSeries().getCode(), raschke);
		outputSeriesByCode.put(signal.getDataSeries().getCode(), signal);
		outputSeriesByCode.put(histogram.getDataSeries().getCode(), histogram);
	}

	/*
	 * Getters and accessors
	 */

	@Override
	public void clearData() {
		// All three output series are emptied here, but isEmpty looks only at the raschke series.
		this.raschke.clear();
		this.signal.clear();
		this.histogram.clear();
	}

	public DoubleSeries getHistogram() {
		return histogram;
	}

	public DoubleSeries getRaschke() {
		return raschke;
	}

	public DoubleSeries getSignal() {
		return signal;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// The time stamps come from the parent study held in the settings, not from any series
		// owned here.
		final RaschkeSettings studySettings = (RaschkeSettings) getSettings();
		return studySettings.getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return raschke.isEmpty();
	}

	@Override
	public void rebuildData() {
		/*
		 * Compute algorithm
		 */
		final RaschkeSettings studySettings = (RaschkeSettings) getSettings();
		// Full recompute over the whole closes series, writing into the same three series that the
		// constructor registered.
		StudyAlgorithm.LBR.compute(studySettings.getSourceCloses(), studySettings.getFastPeriod(), studySettings.getSlowPeriod(), studySettings.getSignalPeriod(), raschke, signal, histogram);
	}

	@Override
	public void release() {
		// This removes the entry keyed by this instance's settings, so a later getInstance with
		// equal settings is served by the cache afresh.
		INSTANCES_CACHE.remove((RaschkeSettings) getSettings());
	}

	@Override
	public void updateData(final boolean rebuildBuffer) {
		/*
		 * Compute algorithm from index
		 */
		final RaschkeSettings studySettings = (RaschkeSettings) getSettings();
		// Only offset 0 is computed. rebuildBuffer is passed through unchanged and decides how the
		// new points are written.
		StudyAlgorithm.LBR.compute(studySettings.getSourceCloses(), studySettings.getFastPeriod(), studySettings.getSlowPeriod(), studySettings.getSignalPeriod(), raschke, signal, histogram, 0,
				rebuildBuffer);
	}

}
