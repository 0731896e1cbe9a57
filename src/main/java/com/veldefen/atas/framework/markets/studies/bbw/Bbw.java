/*
 * Produces one output series, main, by passing the closes, period and smoothing factor from a
 * BbwSettings to StudyAlgorithm.BBW. Three scratch series collect the middle, upper and lower band
 * values along the way, and the upper and lower ones can also be read through getters. A static
 * cache keyed by settings supplies instances via getInstance and drops them on release.
 * rebuildData recomputes everything, updateData recomputes at index 0 with the create-or-update
 * flag, and timestamps come from the parent study.
 */
package com.veldefen.atas.framework.markets.studies.bbw;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class Bbw extends StudyData {
	
	// Instances are built and cached per settings; they are obtained through getInstance(...)
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// Narrowing to BbwSettings here means settings of any other type fail with
			// ClassCastException rather than producing a mismatched study.
			return buildStudyData((BbwSettings) settings);
		}

		public Bbw buildStudyData(BbwSettings settings) {
			return new Bbw(settings, null);
		}
	};

	/**
	 * These three series are obtained with a null series property and are not added to
	 * outputSeriesByCode; in this class only main is registered, under its data series code.
	 */
	private final Duplicable tempBollMiddle;

	private final Duplicable tempBollUp;

	private final Duplicable tempBollDown;

	private final Duplicable main;

	// Used by the instances cache
	public Bbw(BbwSettings settings, Bbw ignored) {
		this(settings);
	}

	public static final Bbw getInstance(BbwSettings settings) {
		// The cast is valid because this cache's buildStudyData creates nothing but Bbw objects.
		return (Bbw) INSTANCES_CACHE.get(settings);
	}

	private Bbw(BbwSettings settings) {
		super(settings);
		QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		this.tempBollMiddle = quoteSource.getQuote(this, null);
		this.tempBollUp = quoteSource.getQuote(this, null);
		this.tempBollDown = quoteSource.getQuote(this, null);
		this.main = quoteSource.getQuote(this, BbwProperty.getInstance().getOutputSeriesProperty(BbwProperty.OUTPUT_SERIES_MAIN));
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	@Override
	public void clearData() {
		tempBollMiddle.clear();
		tempBollUp.clear();
		tempBollDown.clear();
		main.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	/**
	 * Gives callers a scratch series that is not registered as an output; it holds whatever the
	 * last compute call wrote to it and is emptied by clearData.
	 */
	public final DoubleSeries getTempBollDown() {
		return tempBollDown;
	}

	public final DoubleSeries getTempBollUp() {
		return tempBollUp;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Output values are aligned with the parent study's timestamps instead of a series kept
		// here.
		return ((BbwSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	// Recomputes all output values from the source closes
	@Override
	public void rebuildData() {
		StudyAlgorithm.BBW.compute(
				((BbwSettings)getSettings()).getSourceCloses(), 
				((BbwSettings)getSettings()).getPeriod(), 
				((BbwSettings)getSettings()).getSmoothingFactor(), 
				tempBollMiddle, 
				tempBollUp, 
				tempBollDown, 
				main
				);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((BbwSettings)getSettings());
	}

	@Override
	public void updateData(boolean last) {
		// Same inputs as rebuildData, routed through the overload that takes a start index and a
		// flag saying whether the last value is new.
		StudyAlgorithm.BBW.compute(
				((BbwSettings)getSettings()).getSourceCloses(), 
				((BbwSettings)getSettings()).getPeriod(), 
				((BbwSettings)getSettings()).getSmoothingFactor(), 
				this.tempBollMiddle, 
				this.tempBollUp, 
				this.tempBollDown, 
				this.main, 
				0, // This is the staring index for the update
				last // This is used to know if the last value has to be created or updated
				);
	}
}
