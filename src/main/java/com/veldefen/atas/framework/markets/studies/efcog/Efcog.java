/*
 * Holds the EFCOG study's plotted series, efcog and trigger, plus one internal COG scratch series,
 * and fills them through StudyAlgorithm.EFCOG. A static cache keeps one instance per settings
 * object. rebuildData recomputes everything, updateData recomputes only the newest point, and
 * release removes the instance from the cache.
 */
package com.veldefen.atas.framework.markets.studies.efcog;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Efcog extends StudyData {

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public Efcog buildStudyData(StudyDataSettings studyDataSettings) {
			// Only the cache calls the private constructor.
			return new Efcog((EfcogSettings) studyDataSettings);
		}
		
	};
	
	public static final Efcog getInstance(EfcogSettings settings) {
		return (Efcog) INSTANCES_CACHE.get(settings);
	}
	
	private final Duplicable efcog;
	
	private final Duplicable trigger;
	
	private final Duplicable tempCog;
	
	private Efcog(final EfcogSettings settings) {
		super(settings);
		
		final QuoteSource quotes = settings.getChartData().getQuoteSource();
		
		efcog = quotes.getQuote(this, EfcogProperty.getInstance().getOutputSeriesProperty(EfcogProperty.OUTPUT_SERIES_EFCOG));
		trigger = quotes.getQuote(this, EfcogProperty.getInstance().getOutputSeriesProperty(EfcogProperty.OUTPUT_SERIES_TRIGGER));
		// Because its property is null, tempCog is not registered in outputSeriesByCode and is not
		// exposed as an output.
		tempCog = quotes.getQuote(this, null);
		
		outputSeriesByCode.put(efcog.getDataSeries().getCode(), efcog);
		outputSeriesByCode.put(trigger.getDataSeries().getCode(), trigger);
	}

	@Override
	public void clearData() {
		efcog.clear();
		trigger.clear();
		// tempCog is cleared too because the algorithm gates output on its length. Without this, a
		// later update would build on old COG values.
		tempCog.clear();
	}
	
	public final DoubleSeries getEfcog() {
		return efcog;
	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((EfcogSettings) getSettings()).getParentStudy().getTimeStamps();
	}

	public final DoubleSeries getTrigger() {
		return trigger;
	}

	public boolean isEmpty() {
		return efcog.isEmpty();
	}

	@Override
	public void rebuildData() {
		StudyAlgorithm.EFCOG.compute(((EfcogSettings) getSettings()).getSourceCloses(), ((EfcogSettings) getSettings()).getPeriod(), tempCog, efcog, trigger);
	}

	@Override
	public void release() {
		INSTANCES_CACHE.remove((EfcogSettings) getSettings());
	}

	@Override
	public void updateData(boolean newPoint) {
		// Index 0 is the newest point. newPoint chooses between appending to efcog and updating it
		// in place.
		StudyAlgorithm.EFCOG.compute(((EfcogSettings) getSettings()).getSourceCloses(), ((EfcogSettings) getSettings()).getPeriod(), tempCog, efcog, trigger, 0, newPoint);
	}
}
