/*
 * Holds the CVI output series for one settings object and keeps it filled from the highs, lows and
 * closes series those settings carry. Instances come only through getInstance, which asks a shared
 * StudyDataCache keyed by settings, and release drops that entry again. rebuildData recomputes the
 * whole series through StudyAlgorithm.CVI, while updateData computes only the point at shift 0 and
 * appends or adds it.
 */
package com.veldefen.atas.framework.markets.studies.cvi;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

@SuppressWarnings("cast")
public class Cvi extends StudyData {

	/**
	 * Anonymous cache whose builder hook casts the generic settings to CviSettings and calls the
	 * private constructor; settings of another type fail with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			return buildStudyData((CviSettings) settings);
		}

		public Cvi buildStudyData(CviSettings settings) {
			return new Cvi(settings);
		}
	};

	private final Duplicable main;

	private Cvi(CviSettings settings) {
		super(settings);

		// The main series comes from the chart's quote source and is registered under its own
		// series code, the only entry this study puts in outputSeriesByCode.
		main = settings.getChartData().getQuoteSource().getQuote(this, CviProperty.getInstance().getOutputSeriesProperty(CviProperty.OUTPUT_SERIES_MAIN));
		
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	public static final Cvi getInstance(CviSettings settings) {
		return (Cvi) INSTANCES_CACHE.get(settings);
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
		return ((CviSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return (main.isEmpty());
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.CVI.compute(((CviSettings) getSettings()).getSourceHighs(), 
				((CviSettings) getSettings()).getSourceLows(), 
				((CviSettings) getSettings()).getSourceCloses(), 
				((CviSettings) getSettings()).getPeriod(), 
				this.main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((CviSettings) getSettings());
	}
	@Override
	public void updateData(boolean append) {
		StudyAlgorithm.CVI.compute(((CviSettings) getSettings()).getSourceHighs(), 
				((CviSettings) getSettings()).getSourceLows(), 
				((CviSettings) getSettings()).getSourceCloses(), 
				((CviSettings) getSettings()).getPeriod(), 
				this.main, 0, append);
	}
}
