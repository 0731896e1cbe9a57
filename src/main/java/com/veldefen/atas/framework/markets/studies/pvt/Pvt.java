package com.veldefen.atas.framework.markets.studies.pvt;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

/**
 * <b>Price Volume Trend</b>
 */
public class Pvt extends StudyData {

	/**
	 * Holds one Pvt per equal settings; an entry stays until release() removes it.
	 */
	private static final StudyDataCache INSTANCES_CACHE  = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// Settings of any other type fail this cast with a ClassCastException.
			return buildStudyData((PvtSettings) settings);
		}
		public Pvt buildStudyData(PvtSettings settings) {
			return new Pvt(settings, null);
		}
	};
	
	/**
	 * @param settings
	 * @return an instance of this class built with the specified settings.
	 * If an instance has already been built with the specified settings, this returns the cached instance.
	 */
	public static final Pvt getInstance(PvtSettings settings) {
		return (Pvt) INSTANCES_CACHE.get(settings);
	}
	
	private final Duplicable main;
	
	/**
	 * <code>settings</code> should be considered immutable:<br>
	 * changes to it will make it hard to find it in caches<br>
	 * @param settings of this instance
	 */
	private Pvt(PvtSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, PvtProperty.getInstance().getOutputSeriesProperty(PvtProperty.OUTPUT_SERIES_MAIN));
		// Registers the output under its property code so it can be looked up by that code.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public Pvt(PvtSettings settings, Pvt recycled) {
		this(settings);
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
		// Timestamps belong to the parent study, and the output points line up with them.
		return getSettings().getParentStudy().getTimeStamps();
	}
	
	public boolean isEmpty() {
		return main.isEmpty();
	}
	
	@Override
	public void rebuildData() {
		final PvtSettings settings = (PvtSettings) getSettings();
		// Full recompute: the algorithm clears main and rebuilds every point.
		StudyAlgorithm.PVT.compute(settings.getSourceCloses(), settings.getSourceVolumes(), main);
	}
	
	@Override
	public void release() {
		INSTANCES_CACHE.remove((PvtSettings) getSettings());
	}
	
	@Override
	public void updateData(boolean last) {
		final PvtSettings settings = (PvtSettings) getSettings();
		// Only index 0 is computed. When last is true the newest value is replaced; otherwise a
		// new one is appended.
		StudyAlgorithm.PVT.compute(settings.getSourceCloses(), settings.getSourceVolumes(), main, 0, last);
	}
}
