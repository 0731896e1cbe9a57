/*
 * Wraps the cci study as cached chart data with one output series, main, taken from the chart's
 * quote source and registered by its code. Instances come from getInstance through a static cache
 * whose factory builds a new Cci when needed; release removes that entry. rebuildData recomputes
 * the whole series from closes, highs and lows, while updateData recomputes only the newest bar.
 */
package com.veldefen.atas.framework.markets.studies.cci;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

@SuppressWarnings("unused")
public class Cci extends StudyData {

	/**
	 * The typed overload keeps the cast in one place; settings of another type fail with
	 * ClassCastException.
	 */
	private final static StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			return buildStudyData((CciSettings) settings);
		}

		public Cci buildStudyData(final CciSettings settings) {
			return new Cci(settings);
		}
	};

	private final Duplicable main;

	private Cci(final CciSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, CciProperty.getInstance().getOutputSeriesProperty(CciProperty.OUTPUT_SERIES_MAIN));
		// Registered by code so the base class can find the output by the code set in CciProperty.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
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
		// Uses the parent study's time stamps, so this study has no time axis of its own.
		return ((CciSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public final static Cci getInstance(final CciSettings settings) {
		return (Cci) INSTANCES_CACHE.get(settings);
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	@Override
	public void rebuildData() {
		// The algorithm clears main before refilling it, so a rebuild never keeps old values.
		StudyAlgorithm.CCI.compute(
			((CciSettings) getSettings()).getSourceCloses(),
			((CciSettings) getSettings()).getSourceHighs(),
			((CciSettings) getSettings()).getSourceLows(),
			((CciSettings) getSettings()).getPeriod(),
			main);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((CciSettings) getSettings());
	}

	@Override
	public void updateData(final boolean newBar) {
		// Index 0 is the newest bar; newBar decides between appending a value and replacing the
		// current one.
		StudyAlgorithm.CCI.compute(
			((CciSettings) getSettings()).getSourceCloses(),
			((CciSettings) getSettings()).getSourceHighs(),
			((CciSettings) getSettings()).getSourceLows(),
			((CciSettings) getSettings()).getPeriod(),
			main,
			0,
			newBar);
	}

}
