/*
 * Computes a highest/lowest channel study for a chart with three output series: highest, center
 * and lowest. One instance per settings object is kept in a static cache, and the constructor gets
 * the three series from the chart's quote source. rebuildData clears everything and recomputes it
 * through StudyAlgorithm.HHLL. updateData recomputes only index 0 and passes on the caller's
 * forming flag. The highs, lows and period always come from the HhllSettings the instance was
 * built with.
 */
package com.veldefen.atas.framework.markets.studies.hhll;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Hhll extends StudyData {

	//region Static fields
	
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		//region Overrides
		
		@Override
		public StudyData buildStudyData(final StudyDataSettings settings) {
			// The generic overload casts to HhllSettings and hands off to the typed overload, so
			// settings of any other type fail here with a ClassCastException.
			return buildStudyData((HhllSettings) settings);
		}
		
		public Hhll buildStudyData(final HhllSettings settings) {
			return new Hhll(settings, null);
		}
		
		//endregion
	};
	
	//endregion
	
	//region Constructors
	
	public Hhll(final HhllSettings settings, final Hhll hhll) {
		// The second argument is unused; construction is identical to the private constructor.
		this(settings);
	}
	
	private Hhll(final HhllSettings settings) {
		super(settings);
		
		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		// Each output series is requested from the quote source with this study as owner and the
		// matching output series property from the shared HhllProperty instance.
		this.highest = quoteSource.getQuote(this, HhllProperty.getInstance().getOutputSeriesProperty(HhllProperty.OUTPUT_SERIES_HIGHEST));
		this.center = quoteSource.getQuote(this, HhllProperty.getInstance().getOutputSeriesProperty(HhllProperty.OUTPUT_SERIES_CENTER));
		this.lowest = quoteSource.getQuote(this, HhllProperty.getInstance().getOutputSeriesProperty(HhllProperty.OUTPUT_SERIES_LOWEST));
		
		// Each series is registered under its own data series code in the inherited
		// outputSeriesByCode map, so all three outputs can be found by code.
		this.outputSeriesByCode.put(this.highest.getDataSeries().getCode(), this.highest);
		this.outputSeriesByCode.put(this.center.getDataSeries().getCode(), this.center);
		this.outputSeriesByCode.put(this.lowest.getDataSeries().getCode(), this.lowest);
	}
	
	//endregion
	
	//region Statics (Public)
	
	public static final Hhll getInstance(final HhllSettings settings) {
		return (Hhll) INSTANCES_CACHE.get(settings);
	}
	
	//endregion
	
	//region Fields (Private)
	
	private final Duplicable highest;
	private final Duplicable center;
	private final Duplicable lowest;
	
	//endregion
	
	//region Overrides (Methods)
	
	@Override
	public void clearData()  {
		this.highest.clear();
		this.center.clear();
		this.lowest.clear();
	}
	
	@Override
	public void release() {
		// Removes the entry for this instance's settings from the shared cache.
		INSTANCES_CACHE.remove((HhllSettings) getSettings());
	}
	
	@Override
	public void rebuildData() {
		
		// The overload without an index clears all three outputs, then recomputes every point that
		// has a full period of highs and lows.
		StudyAlgorithm.HHLL.compute(
			((HhllSettings) getSettings()).getSourceHighs(),
			((HhllSettings) getSettings()).getSourceLows(),
			((HhllSettings) getSettings()).getPeriod(),
			this.highest,
			this.center,
			this.lowest
		);
	}
	
	@Override
	public void updateData(final boolean forming) {
		// Index 0 and the forming flag go to the single-point overload, which writes one value to
		// each output, or nothing when fewer than period input points exist.
		StudyAlgorithm.HHLL.compute(
			((HhllSettings) getSettings()).getSourceHighs(),
			((HhllSettings) getSettings()).getSourceLows(),
			((HhllSettings) getSettings()).getPeriod(),
			this.highest,
			this.center,
			this.lowest,
			0,
			forming
		);
	}
	
	//endregion
	
	//region Properties (Public)
	
	public final DoubleSeries getCenter() {
		return this.center;
	}
	
	public boolean isEmpty() {
		return this.highest.isValid() &&
			   this.center.isValid() &&
			   this.lowest.isValid();
	}
	
	public final DoubleSeries getHighest() {
		return this.highest;
	}
	
	public final DoubleSeries getLowest() {
		return this.lowest;
	}
	
	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps come from the parent study named in the settings, so the outputs share its
		// time axis.
		return ((HhllSettings) getSettings()).getParentStudy().getTimeStamps();
	}
	
	//endregion
}
