/*
 * Exposes one output series, main, holding ALMA values computed from the settings' closes, with
 * timestamps taken from the settings' parent study. The constructor is private, so new instances
 * come only from the cache's buildStudyData. getInstance looks an instance up by its settings, and
 * release drops it from the cache. rebuildData recomputes the whole series, while updateData
 * computes only position 0.
 */
package com.veldefen.atas.framework.markets.studies.alma;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Alma extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// Casts to AlmaSettings, so settings of another study type throw ClassCastException
			// here.
			return buildStudyData((AlmaSettings)settings);
		}

		public Alma buildStudyData(AlmaSettings settings) {
			return new Alma(settings);
		}
	};

	private final Duplicable main;

	private Alma(final AlmaSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, AlmaProperty.getInstance().getOutputSeriesProperty(AlmaProperty.OUTPUT_SERIES_MAIN));
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	@Override
	public void clearData() {
		main.clear();
	}

	public static final Alma getInstance(final AlmaSettings settings) {
		return (Alma)INSTANCES_CACHE.get(settings);
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((AlmaSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.ALMA.compute(((AlmaSettings)getSettings()).getSourceCloses() ,
				((AlmaSettings)getSettings()).getSigma() ,
				((AlmaSettings)getSettings()).getOffset() ,
				((AlmaSettings)getSettings()).getWindowSize() ,
				main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((AlmaSettings)getSettings());
	}

	@Override
	public void updateData(boolean update) {
		StudyAlgorithm.ALMA.compute(((AlmaSettings)getSettings()).getSourceCloses(),
				((AlmaSettings)getSettings()).getSigma() ,
				((AlmaSettings)getSettings()).getOffset() ,
				((AlmaSettings)getSettings()).getWindowSize() ,
				main ,
				0 ,
				update);
	}
}
