/*
 * Keeps the single output series of a study computed from highs, lows and closes. Instances come
 * from getInstance through a static cache keyed by settings, and release removes the entry.
 * rebuildData recomputes the whole series, while updateData processes only index 0, the newest
 * point.
 */
package com.veldefen.atas.framework.markets.studies.tr;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Tr extends StudyData {
	/**
	 * The cast in buildStudyData assumes the cache only ever receives TrSettings.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((TrSettings) settings);
		}

		public Tr buildStudyData(final TrSettings settings) {
			return new Tr(settings);
		}
	};
	
	private final Duplicable main;
	
	public static final Tr getInstance(final TrSettings settings) {
		return (Tr) INSTANCES_CACHE.get(settings);
	}

	private Tr(final TrSettings settings) {
		super(settings);
		
		this.main = settings.getChartData().getQuoteSource().getQuote(this, TrProperty.getInstance().getOutputSeriesProperty(TrProperty.OUTPUT_SERIES_MAIN));
		
		super.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}

	@Override
	public void clearData() {
		this.main.clear();
	}

	public final DoubleSeries getMain() {
		return this.main;
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#getTimeStamps()
	 */
	@Override
	public final DoubleSeries getTimeStamps() {
		return ((TrSettings) this.getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return this.main.isEmpty();
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#rebuildData()
	 */
	@Override
	public void rebuildData() {
		// TrAlgo takes closes first, then highs and lows, unlike the highs, lows, closes order of
		// the settings maps.
		StudyAlgorithm.TR.compute(((TrSettings) this.getSettings()).getSourceCloses(), ((TrSettings) this.getSettings()).getSourceHighs(), ((TrSettings) this.getSettings()).getSourceLows(), this.main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((TrSettings) this.getSettings());
	}

	/* (non-Javadoc)
	 * @see com.veldefen.atas.framework.markets.StudyData#updateData(boolean)
	 */
	@Override
	public void updateData(final boolean newUpdate) {
		final TrSettings settings = ((TrSettings) this.getSettings());
		final DoubleSeries sourceCloses = settings.getSourceCloses();
		// Only index 0 is recomputed; a NaN true range leaves main unchanged.
		StudyAlgorithm.TR.compute(sourceCloses, settings.getSourceHighs(), settings.getSourceLows(), this.main, 0, newUpdate);
	}
}
