/*
 * Serves the minus and plus directional indicator series for one set of DMI settings, with one
 * shared instance per settings: getInstance asks the cache, the cache builds a Dmi only through
 * the private constructor, and release removes the entry again. The constructor takes five series
 * from the chart's quote source. Three are unnamed scratch series for the running true-range and
 * directional-movement sums, and two are the named outputs. rebuildData and updateData pass all
 * five to the DMI algorithm, which reads and writes the scratch sums between calls.
 */
package com.veldefen.atas.framework.markets.studies.dmi;

import unnamed.StudyDataSettings;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;

public class Dmi extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings settings) {
		    // Casts to DmiSettings, so any other settings type fails here with a
		    // ClassCastException.
		    return buildStudyData((DmiSettings) settings);
		}

		
		public Dmi buildStudyData(DmiSettings settings) {
			return new Dmi(settings);
		}
	};

	private final Duplicable tempTr;
	private final Duplicable tempMinusDmi;
	private final Duplicable tempPlusDmi;
	private final Duplicable minusDi;
	private final Duplicable plusDi;

	private Dmi(DmiSettings settings) {
		super(settings);

		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();
		// Passing null for the property keeps these scratch series out of the output map, while
		// they still carry the smoothed sums from one update to the next.
		tempTr = quoteSource.getQuote(this, null);
		tempMinusDmi = quoteSource.getQuote(this, null);
		tempPlusDmi = quoteSource.getQuote(this, null);

		minusDi = quoteSource.getQuote(this, DmiProperty.getInstance().getOutputSeriesProperty(DmiProperty.OUTPUT_SERIES_MINUS_DI));
		plusDi = quoteSource.getQuote(this, DmiProperty.getInstance().getOutputSeriesProperty(DmiProperty.OUTPUT_SERIES_PLUS_DI));

		outputSeriesByCode.put(minusDi.getDataSeries().getCode(), minusDi);
		outputSeriesByCode.put(plusDi.getDataSeries().getCode(), plusDi);
	}

	public static final Dmi getInstance(DmiSettings settings) {
		return (Dmi) INSTANCES_CACHE.get(settings);
	}

	@Override
	public void clearData() {
		minusDi.clear();
		plusDi.clear();

		tempTr.clear();
		tempMinusDmi.clear();
		tempPlusDmi.clear();
	}

	public final DoubleSeries getMinusDi() {
		return minusDi;
	}

	public final DoubleSeries getPlusDi() {
		return plusDi;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((DmiSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public boolean isEmpty() {
		return minusDi.isValid() && plusDi.isValid();
	}

	@Override
	public void rebuildData() {
		// The nine-argument compute clears every output and scratch series before it recomputes,
		// so no earlier state survives a rebuild.
		StudyAlgorithm.DMI.compute(((DmiSettings) getSettings()).getSourceCloses(), ((DmiSettings) getSettings()).getSourceHighs(), ((DmiSettings) getSettings()).getSourceLows(), ((DmiSettings) getSettings()).getPeriod(), tempTr, tempMinusDmi, tempPlusDmi, minusDi, plusDi);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((DmiSettings) getSettings());
	}

	@Override
	public void updateData(boolean append) {
		StudyAlgorithm.DMI.compute(((DmiSettings) getSettings()).getSourceCloses(), ((DmiSettings) getSettings()).getSourceHighs(), ((DmiSettings) getSettings()).getSourceLows(), ((DmiSettings) getSettings()).getPeriod(), tempTr, tempMinusDmi, tempPlusDmi, minusDi, plusDi, 0, append);
	}
}
