/*
 * Holds the two plotted EFCC series, efcc and trigger, plus two internal scratch series, and fills
 * them through StudyAlgorithm.EFCC. A static cache keeps one instance per settings object.
 * rebuildData recomputes everything, updateData recomputes only the newest point, and release
 * drops the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.efcc;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Efcc extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public Efcc buildStudyData(StudyDataSettings studyDataSettings) {
			return new Efcc((EfccSettings) studyDataSettings);
		}
		
	};
	
	public static final Efcc getInstance(EfccSettings settings) {
		return (Efcc) INSTANCES_CACHE.get(settings);
	}
	
	private final Duplicable efcc;
	
	private final Duplicable trigger;

	
	private final Duplicable tempCc;
	private final Duplicable tempCcTrigger;
	
	private Efcc(final EfccSettings settings) {
		super(settings);
		
		final QuoteSource quotes = settings.getChartData().getQuoteSource();
		
		// Output series get a series property so they can be drawn. The two temporaries below pass
		// null and are never put in outputSeriesByCode, so they stay internal.
		efcc = quotes.getQuote(this, EfccProperty.getInstance().getOutputSeriesProperty(EfccProperty.OUTPUT_SERIES_EFCC));
		trigger = quotes.getQuote(this, EfccProperty.getInstance().getOutputSeriesProperty(EfccProperty.OUTPUT_SERIES_TRIGGER));
		tempCc = quotes.getQuote(this, null);
		tempCcTrigger = quotes.getQuote(this, null);
		
		outputSeriesByCode.put(efcc.getDataSeries().getCode(), efcc);
		outputSeriesByCode.put(trigger.getDataSeries().getCode(), trigger);
	}

	@Override
	public void clearData() {
		efcc.clear();
		trigger.clear();
		// The temporaries are cleared too because the algorithm checks tempCc's length before
		// producing output. Without this, a later update would build on old CC values.
		tempCc.clear();
		tempCcTrigger.clear();
	}
	
	public final DoubleSeries getEfcc() {
		return efcc;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((EfccSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	

	public final DoubleSeries getTrigger() {
		return trigger;
	}

	public boolean isEmpty() {
		return efcc.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Full recompute: the algorithm clears all four series and replays every usable index,
		// from the oldest down to 0.
		StudyAlgorithm.EFCC.compute(((EfccSettings) getSettings()).getSourceCloses(), ((EfccSettings) getSettings()).getAlpha(),((EfccSettings) getSettings()).getPeriod(), tempCc, tempCcTrigger, efcc, trigger);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((EfccSettings) getSettings());
	}

	@Override
	public void updateData(boolean newPoint) {
		// Index 0 targets the newest point. newPoint chooses between appending and updating in
		// place.
		StudyAlgorithm.EFCC.compute(((EfccSettings) getSettings()).getSourceCloses(), ((EfccSettings) getSettings()).getAlpha(),((EfccSettings) getSettings()).getPeriod(), tempCc, tempCcTrigger, efcc, trigger, 0, newPoint);
	}
}
