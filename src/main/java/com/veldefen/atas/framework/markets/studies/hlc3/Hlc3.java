/*
 * Computes the mean of high, low and close for a chart as a single output series named main. One
 * instance per settings object is kept in a static cache. rebuildData recomputes all points
 * through StudyAlgorithm.HLC3, and updateData recomputes only index 0 with the caller's forming
 * flag.
 */
package com.veldefen.atas.framework.markets.studies.hlc3;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.Duplicable;
import unnamed.DoubleSeries;
import unnamed.QuoteSource;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class Hlc3 extends StudyData
{

	//region Static fields

	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache()
	{
		//region Overrides

		@Override
		public StudyData buildStudyData(final StudyDataSettings settings)
		{
			// Casts to Hlc3Settings and dispatches to the typed overload; any other settings type
			// fails with a ClassCastException.
			return buildStudyData((Hlc3Settings) settings);
		}

		public Hlc3 buildStudyData(final Hlc3Settings settings)
		{
			return new Hlc3(settings, null);
		}

		//endregion
	};

	//endregion

	//region Constructors

	public Hlc3(final Hlc3Settings settings, final Hlc3 hlc)
	{
		// The second argument is unused; this delegates straight to the private constructor.
		this(settings);
	}

	private Hlc3(final Hlc3Settings settings)
	{
		super(settings);

		final QuoteSource quoteSource = settings.getChartData().getQuoteSource();

		// The single output series comes from the chart's quote source, keyed by the main output
		// property, and is then registered under its data series code in outputSeriesByCode.
		this.main = quoteSource.getQuote(this, Hlc3Property.getInstance().getOutputSeriesProperty(Hlc3Property.OUTPUT_SERIES_MAIN));

		this.outputSeriesByCode.put(this.main.getDataSeries().getCode(), this.main);
	}

	//endregion

	//region Statics (Public)

	public static final Hlc3 getInstance(final Hlc3Settings settings)
	{
		return (Hlc3) INSTANCES_CACHE.get(settings);
	}

	//endregion

	//region Fields (Private)

	private final Duplicable main;

	// endregion

	//region Overrides (Methods)

	@Override
	public void clearData()
	{
		this.main.clear();
	}

	@Override
	public void release()
	{
		// Removes the entry for this instance's settings from the shared cache.
		INSTANCES_CACHE.remove((Hlc3Settings) getSettings());
	}

	@Override
	public void rebuildData()
	{

		// Clears main and refills it with one value for each index the three inputs have in
		// common.
		StudyAlgorithm.HLC3.compute(
			((Hlc3Settings) getSettings()).getSourceHighs(),
			((Hlc3Settings) getSettings()).getSourceLows(),
			((Hlc3Settings) getSettings()).getSourceCloses(),
			this.main
		);
	}

	@Override
	public void updateData(final boolean forming)
	{
		// Only index 0 is recomputed; nothing is written if any input is empty.
		StudyAlgorithm.HLC3.compute(
			((Hlc3Settings) getSettings()).getSourceHighs(),
			((Hlc3Settings) getSettings()).getSourceLows(),
			((Hlc3Settings) getSettings()).getSourceCloses(),
			this.main,
			0,
			forming
		);
	}

	//endregion

	//region Properties (Public)

	public boolean isEmpty()
	{
		return this.main.isValid();
	}

	public final DoubleSeries getMain()
	{
		return this.main;
	}

	@Override
	public final DoubleSeries getTimeStamps()
	{
		// Uses the parent study's time stamps, so main lines up with that study's bars.
		return ((Hlc3Settings) getSettings()).getParentStudy().getTimeStamps();
	}

	//endregion
}
