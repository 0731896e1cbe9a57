/*
 * Keeps the ten output series of the ribbon study and fills them from the closes series named in
 * its RibbonSettings. Instances are shared per settings key through a static cache: getInstance
 * asks the cache, the cache builds a new Ribbon on a miss, and release drops the entry. The
 * constructor asks the chart's quote source for one series per output code and registers each in
 * outputSeriesByCode. rebuildData clears and recomputes all values through the ribbon algorithm,
 * while updateData recomputes only offset 0 and passes the amend flag through.
 */
package com.veldefen.atas.framework.markets.studies.ribbon;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Ribbon extends StudyData {
	/**
	 * Keyed by the settings object; the untyped override casts the key to RibbonSettings, so a key
	 * of any other settings type fails with ClassCastException.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings itemKey) {
			return buildStudyData((RibbonSettings)itemKey);
		}

		public Ribbon buildStudyData(RibbonSettings itemKey) {
			return new Ribbon(itemKey, null);
		}
		
	};
	
	private final Duplicable s1;
	
	private final Duplicable s2;
	
	private final Duplicable s3;
	
	private final Duplicable s4;
	
	private final Duplicable s5;
	
	private final Duplicable s6;
	
	private final Duplicable s7;
	
	private final Duplicable s8;
	
	private final Duplicable s9;
	
	private final Duplicable s10;
	
	public Ribbon(RibbonSettings dataSettings, Ribbon ribbon) {
		// Delegates to the private constructor, which does all of the setup.
		this(dataSettings);
	}

	private Ribbon(RibbonSettings dataSettings) {
		super(dataSettings);
		// Every output series comes from the chart data's quote source and is bound to this study,
		// so getChartData must return a value here or construction fails with
		// NullPointerException.
		QuoteSource quoteSource = dataSettings.getChartData().getQuoteSource();
		s1 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s1"));
		s2 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s2"));
		s3 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s3"));
		s4 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s4"));
		s5 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s5"));
		s6 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s6"));
		s7 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s7"));
		s8 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s8"));
		s9 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s9"));
		s10 = quoteSource.getQuote(this, RibbonProperty.getInstance().getOutputSeriesProperty("s10"));
		
		// Each series is stored under its own data series code in the inherited outputSeriesByCode
		// map, so outputs can be found by code as well as through the getters.
		outputSeriesByCode.put(this.s1.getDataSeries().getCode(), this.s1);
		outputSeriesByCode.put(this.s2.getDataSeries().getCode(), this.s2);
		outputSeriesByCode.put(this.s3.getDataSeries().getCode(), this.s3);
		outputSeriesByCode.put(this.s4.getDataSeries().getCode(), this.s4);
		outputSeriesByCode.put(this.s5.getDataSeries().getCode(), this.s5);
		outputSeriesByCode.put(this.s6.getDataSeries().getCode(), this.s6);
		outputSeriesByCode.put(this.s7.getDataSeries().getCode(), this.s7);
		outputSeriesByCode.put(this.s8.getDataSeries().getCode(), this.s8);
		outputSeriesByCode.put(this.s9.getDataSeries().getCode(), this.s9);
		outputSeriesByCode.put(this.s10.getDataSeries().getCode(), this.s10);
	}

	public static final Ribbon getInstance(RibbonSettings ribbonSettings){
		// The cast is needed because the cache returns the general StudyData type; the cache
		// builds the instance on the first request for these settings.
		return (Ribbon)INSTANCES_CACHE.get(ribbonSettings);
	}
	@Override
	public void clearData() {
		s1.clear();
		s2.clear();
		s3.clear();
		s4.clear();
		s5.clear();
		s6.clear();
		s7.clear();
		s8.clear();
		s9.clear();
		s10.clear();
	}

	public DoubleSeries getS1() {
		return s1;
	}

	public DoubleSeries getS10() {
		return s10;
	}

	public DoubleSeries getS2() {
		return s2;
	}

	public DoubleSeries getS3() {
		return s3;
	}

	public DoubleSeries getS4() {
		return s4;
	}

	public DoubleSeries getS5() {
		return s5;
	}

	public DoubleSeries getS6() {
		return s6;
	}

	public DoubleSeries getS7() {
		return s7;
	}

	public DoubleSeries getS8() {
		return s8;
	}

	
	public DoubleSeries getS9() {
		return s9;
	}
	@Override
	public final DoubleSeries getTimeStamps() {
		// Time stamps are not stored here but taken from the parent study of the settings, so this
		// study has no time axis of its own.
		return ((RibbonSettings)getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		// Only s1 is checked; the ten series are cleared together and computed together, so s1
		// stands for all of them.
		return s1.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Uses the overload without offset, which clears all ten series and recomputes every
		// offset from the oldest computable one down to 0.
		StudyAlgorithm.RIBBON.compute(((RibbonSettings)getSettings()).getSourceCloses(),((RibbonSettings)getSettings()).getPeriod1(),((RibbonSettings)getSettings()).getPeriod2(),
				((RibbonSettings)getSettings()).getPeriod3(),((RibbonSettings)getSettings()).getPeriod4(),((RibbonSettings)getSettings()).getPeriod5(),
				((RibbonSettings)getSettings()).getPeriod6(),((RibbonSettings)getSettings()).getPeriod7(),((RibbonSettings)getSettings()).getPeriod8(),
				((RibbonSettings)getSettings()).getPeriod9(),((RibbonSettings)getSettings()).getPeriod10(),this.s1,this.s2,
				this.s3,this.s4,this.s5,this.s6,this.s7,this.s8,this.s9,this.s10);
	}

	@Override
	public void release() {
		// Only removes the cache entry; the series keep their values, and a later getInstance with
		// these settings builds a new Ribbon.
		INSTANCES_CACHE.remove((RibbonSettings)getSettings());
	}

	@Override
	public void updateData(boolean amend) {
		// Recomputes offset 0 only; amend goes to the algorithm as its update flag, and nothing is
		// written when closes hold fewer points than the smallest period.
		StudyAlgorithm.RIBBON.compute(((RibbonSettings)getSettings()).getSourceCloses(),((RibbonSettings)getSettings()).getPeriod1(),((RibbonSettings)getSettings()).getPeriod2(),
				((RibbonSettings)getSettings()).getPeriod3(),((RibbonSettings)getSettings()).getPeriod4(),((RibbonSettings)getSettings()).getPeriod5(),
				((RibbonSettings)getSettings()).getPeriod6(),((RibbonSettings)getSettings()).getPeriod7(),((RibbonSettings)getSettings()).getPeriod8(),
				((RibbonSettings)getSettings()).getPeriod9(),((RibbonSettings)getSettings()).getPeriod10(),this.s1,this.s2,
				this.s3,this.s4,this.s5,this.s6,this.s7,this.s8,this.s9,this.s10,0, amend);
	}
}
