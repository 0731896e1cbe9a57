package com.veldefen.atas.framework.markets.studies.qstick;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

/**
 * <b>Qstick</b>
 */
public class Qstick extends StudyData {

	/**
	 * Holds one Qstick per equal settings; an entry stays until release() removes it.
	 */
	private static final StudyDataCache INSTANCES_CACHE  = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// Settings of another type fail this cast with a ClassCastException.
			return buildStudyData((QstickSettings) settings);
		}
		public Qstick buildStudyData(QstickSettings settings) {
			return new Qstick(settings, null);
		}
	};
	
	/**
	 * @param settings
	 * @return an instance of this class built with the specified settings.
	 * If an instance has already been built with the specified settings, this returns the cached instance.
	 */
	public static final Qstick getInstance(QstickSettings settings) {
		return (Qstick) INSTANCES_CACHE.get(settings);
	}
	
	private final Duplicable main;
	
	/**
	 * <code>settings</code> should be considered immutable:<br>
	 * changes to it will make it hard to find it in caches<br>
	 * @param settings of this instance
	 */
	private Qstick(QstickSettings settings) {
		super(settings);
		main = settings.getChartData().getQuoteSource().getQuote(this, QstickProperty.getInstance().getOutputSeriesProperty(QstickProperty.OUTPUT_SERIES_MAIN));
		// Registers the output under its property code so it can be looked up by that code.
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}
	
	public Qstick(QstickSettings settings, Qstick recycled) {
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
		final QstickSettings settings = (QstickSettings) getSettings();
		// Full recompute over every window of the period set in the settings.
		StudyAlgorithm.QSTICK.compute(settings.getSourceOpens(), settings.getSourceCloses(), settings.getPeriod(), main);
	}
	
	@Override
	public void release() {
		// A later getInstance call with equal settings builds a new instance.
		INSTANCES_CACHE.remove((QstickSettings) getSettings());
	}
	
	@Override
	public void updateData(boolean last) {
		final QstickSettings settings = (QstickSettings) getSettings();
		// Computes only the newest window. When last is true the newest value is replaced;
		// otherwise one is appended.
		StudyAlgorithm.QSTICK.compute(settings.getSourceOpens(), settings.getSourceCloses(), settings.getPeriod(), main, 0, last);
	}
}
