/*
 * Keeps one cached DPO result series per settings object and fills it from the settings' closes
 * and period. getInstance returns the cached instance or builds one through the anonymous cache,
 * whose factory calls the private constructor, and release removes it again. The constructor
 * obtains the output series from the chart's quote source and registers it under its data-series
 * code. rebuildData recomputes the whole series, while updateData recomputes only start index 0.
 */
package com.veldefen.atas.framework.markets.studies.dpo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Dpo extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(
				final StudyDataSettings studyDataSettings) {

			return new Dpo((DpoSettings) studyDataSettings);
		}
	};

	private final Duplicable main;

	public static final Dpo getInstance(final DpoSettings settings) {

		return (Dpo) Dpo.INSTANCES_CACHE.get(settings);
	}

	private Dpo(final DpoSettings settings) {
		super(settings);

		// The quote source supplies the series for the "main" output property; this is the series
		// that clearData empties and that both compute paths write into.
		main = settings.getChartData().getQuoteSource()
				.getQuote(this,
						DpoProperty.getInstance().getOutputSeriesProperty(
								DpoProperty.OUTPUT_SERIES_MAIN));

		this.outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	@Override
	public void clearData() {

		this.main.clear();
	}

	public final DoubleSeries getMain() {

		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {

		return ((DpoSettings) this.getSettings()).getParentStudy()
				.getTimeStamps();
	}

	public boolean isEmpty() {

		return this.main.isValid();
	}

	@Override
	public void rebuildData() {

		StudyAlgorithm.DPO.compute(((DpoSettings) this.getSettings())
				.getSourceCloses(), ((DpoSettings) this.getSettings())
				.getPeriod(), this.main);
	}

	@Override
	public void release() {

		Dpo.INSTANCES_CACHE.remove((DpoSettings) this.getSettings());
	}

	@Override
	public void updateData(final boolean isDataRebuilt) {

		// Only index 0 is computed here; isDataRebuilt chooses between append and add on the
		// output.
		StudyAlgorithm.DPO.compute(((DpoSettings) this.getSettings())
				.getSourceCloses(), ((DpoSettings) this.getSettings())
				.getPeriod(), this.main, 0, isDataRebuilt);
	}
}
