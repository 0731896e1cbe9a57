/*
 * Ppo holds the single output series of a study computed from a closes series with a slow and a
 * fast period by the PPO algorithm. Instances are shared through a static cache keyed by
 * PpoSettings. getInstance looks an instance up and release removes it. rebuildData clears and
 * recomputes the whole output. updateData computes only offset 0 and passes the caller's flag on.
 * Timestamps come from the parent study named in the settings.
 */
package com.veldefen.atas.framework.markets.studies.ppo;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Ppo extends StudyData {

	/**
	 * The cache calls buildStudyData to create instances; the cast to PpoSettings makes settings
	 * of any other type fail with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings studyDataSettings) {
			return buildStudyData((PpoSettings)studyDataSettings);
		}
		public Ppo buildStudyData(PpoSettings settings) {
			return new Ppo(settings);
		}
	};

	public static final Ppo getInstance(PpoSettings settings) {
		return (Ppo)Ppo.INSTANCES_CACHE.get(settings);
	}
	
	public final DoubleSeries getMain() {
		return this.main;
	}
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((PpoSettings)this.getSettings()).getParentStudy().getTimeStamps();
	}
	
	private final Duplicable main;
	
	private Ppo(PpoSettings settings) {
		super(settings);

		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		
		// The output is fetched under the main output property and then registered by its series
		// code, so the base class can find it through outputSeriesByCode.
		this.main = quoteSource.getQuote(this, PpoProperty.getInstance().getOutputSeriesProperty(PpoProperty.OUTPUT_SERIES_MAIN));
		
		super.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}

	@Override
	public void clearData() {
		this.main.clear();
	}
	public boolean isEmpty() {
		return this.main.isEmpty();
	}
	@Override
	public void rebuildData() {
		StudyAlgorithm.PPO.compute(
			((PpoSettings)this.getSettings()).getSourceCloses(),
			((PpoSettings)this.getSettings()).getSlowPeriod(),
			((PpoSettings)this.getSettings()).getFastPeriod(),
			this.main
		);
	}
	@Override
	public void release() {
		INSTANCES_CACHE.remove((PpoSettings)super.getSettings());
	}
	@Override
	public void updateData(boolean includedLastPoint) {
		StudyAlgorithm.PPO.compute(
			((PpoSettings)this.getSettings()).getSourceCloses(),
			((PpoSettings)this.getSettings()).getSlowPeriod(),
			((PpoSettings)this.getSettings()).getFastPeriod(),
			this.main,
			0,
			includedLastPoint
		);
	}
}
