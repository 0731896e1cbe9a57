/*
 * Computes one output series, main, from the close prices held in a BbpbSettings. It hands those
 * closes, with the period and smoothing factor, to StudyAlgorithm.BBPB, together with three
 * scratch series that receive intermediate band values. Instances live in a static cache keyed by
 * settings: getInstance asks the cache, the cache's buildStudyData creates a study through the
 * two-argument constructor, and release drops the entry again. rebuildData recomputes the whole
 * output, updateData recomputes at index 0, and timestamps are borrowed from the parent study.
 */
package com.veldefen.atas.framework.markets.studies.bbpb;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;
import unnamed.StudyAlgorithm;

public class Bbpb extends StudyData {
	
	// Instances are built and cached per settings; they are obtained through getInstance(...)
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {
		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
			// The cache works with the base settings type, so this cast makes an argument of any
			// other settings type fail with ClassCastException instead of building a wrong study.
			return buildStudyData((BbpbSettings) settings);
		}

		public Bbpb buildStudyData(BbpbSettings settings) {
			return new Bbpb(settings, null);
		}
	};

	/**
	 * The three temp series are requested with a null series property and this class never puts
	 * them into outputSeriesByCode, so main is the only series it registers as an output.
	 */
	private final Duplicable tempMiddleUp;

	private final Duplicable tempBollUp;

	private final Duplicable tempBollDown;

	private final Duplicable main;

	// Used by the instances cache
	public Bbpb(BbpbSettings settings, Bbpb ignored) {
		this(settings);
	}

	public static final Bbpb getInstance(BbpbSettings settings) {
		// The cast holds because this cache's buildStudyData only ever creates Bbpb objects.
		return (Bbpb) INSTANCES_CACHE.get(settings);
	}

	private Bbpb(BbpbSettings settings) {
		super(settings);
		QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		this.tempMiddleUp = quoteSource.getQuote(this, null);
		this.tempBollUp = quoteSource.getQuote(this, null);
		this.tempBollDown = quoteSource.getQuote(this, null);
		this.main = quoteSource.getQuote(this, BbpbProperty.getInstance().getOutputSeriesProperty(BbpbProperty.OUTPUT_SERIES_MAIN));
		outputSeriesByCode.put(main.getDataSeries().getCode(), main);
	}

	@Override
	public void clearData() {
		tempMiddleUp.clear();
		tempBollUp.clear();
		tempBollDown.clear();
		main.clear();
	}

	public final DoubleSeries getMain() {
		return main;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		// Output values line up with the parent study's timestamps; this study keeps no time
		// series of its own.
		return ((BbpbSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return main.isEmpty();
	}

	// Recomputes all output values from the source closes
	@Override
	public void rebuildData() {
		StudyAlgorithm.BBPB.compute(
				((BbpbSettings)getSettings()).getSourceCloses(), 
				((BbpbSettings)getSettings()).getPeriod(), 
				((BbpbSettings)getSettings()).getSmoothingFactor(), 
				tempMiddleUp, 
				tempBollUp, 
				tempBollDown, 
				main
				);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((BbpbSettings)getSettings());
	}

	@Override
	public void updateData(boolean last) {
		// Takes the same inputs as rebuildData, but goes through the overload that also takes a
		// start index and the create-or-update flag.
		StudyAlgorithm.BBPB.compute(
				((BbpbSettings)getSettings()).getSourceCloses(), 
				((BbpbSettings)getSettings()).getPeriod(), 
				((BbpbSettings)getSettings()).getSmoothingFactor(), 
				this.tempMiddleUp, 
				this.tempBollUp, 
				this.tempBollDown, 
				main, 
				0, // This is the staring index for the update
				last // This is used to know if the last value has to be created or updated
				);
	}
}
