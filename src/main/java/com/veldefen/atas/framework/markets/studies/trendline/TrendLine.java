/*
 * Builds a straight line from an origin point and a per-bar slope held in the settings, as two
 * output series: X holds source timestamps and Y the projected values. Instances come from a
 * shared cache keyed by settings, and release removes them. rebuildData finds the bar whose
 * timestamp equals the stored origin X and seeds the line there. updateData then extends the line
 * by one slope step per new bar and at intervals writes the latest point back to the settings'
 * store, so later rebuilds start from that point.
 */
package com.veldefen.atas.framework.markets.studies.trendline;

import com.veldefen.atas.framework.markets.StudyData;

import unnamed.DoubleSeries;
import unnamed.Duplicable;
import unnamed.QuoteSource;
import unnamed.StudyDataCache;
import unnamed.StudyDataSettings;

public class TrendLine extends StudyData {

	/**
	 * The generic override casts and hands off to the typed overload, so settings of any other
	 * class fail with ClassCastException when an instance is built.
	 */
	private static final StudyDataCache INSTANCES_CACHE = new StudyDataCache() {

		@Override
		public StudyData buildStudyData(StudyDataSettings instanceSettings) {
			return this.buildStudyData((TrendLineSettings) instanceSettings);
		}

		public TrendLine buildStudyData(
				TrendLineSettings instanceSettings) {
			return new TrendLine(instanceSettings);
		}
	};

	// y value projected barStep bars ahead along the slope
	private final double getFutureY(final double y, final int barStep) {
		// Example: slope 0.5, y 100 and barStep 3 give 100 + 0.5 * 3 = 101.5; a negative barStep
		// projects backwards.
		return y + ((TrendLineSettings) this.getSettings()).getSlope()
				* barStep;
	}

	private final Duplicable x;

	private final Duplicable y;

	/**
	 * Offset of the last appended point, counted back from the end of the source times; -1 means
	 * no origin bar was found, and clearData restores that value.
	 */
	public int xIndex = -1;

	private TrendLine(final TrendLineSettings instanceSettings) {
		super(instanceSettings);

		final QuoteSource quoteSource = instanceSettings.getChartData()
				.getQuoteSource();

		this.x = quoteSource
				.getQuote(
						this,
						TrendLineProperty.getInstance()
								.getOutputSeriesProperty(
										TrendLineProperty.OUTPUT_SERIES_X));

		this.y = quoteSource
				.getQuote(
						this,
						TrendLineProperty.getInstance()
								.getOutputSeriesProperty(
										TrendLineProperty.OUTPUT_SERIES_Y));

		// Registering each series under its own code is what lets the base class find these
		// outputs by code.
		this.outputSeriesByCode.put(
				this.x.getDataSeries().getCode(), this.x);

		this.outputSeriesByCode.put(
				this.y.getDataSeries().getCode(), this.y);

	}

	/**
	 * Projects from the latest Y value, not from the origin, so getFutureY(1) in updateData adds
	 * one slope step to the last point.
	 */
	public final double getFutureY(final int barStep) {

		return this.getFutureY(this.y.value(),
				barStep);

	}

	public final static TrendLine getInstance(
			final TrendLineSettings instanceSettings) {
		return (TrendLine) INSTANCES_CACHE.get(instanceSettings);
	}

	@Override
	public void clearData() {

		this.x.clear();

		this.y.clear();

		this.xIndex = -1;

	}

	@Override
	public final DoubleSeries getTimeStamps() {
		return ((TrendLineSettings) this.getSettings()).getParentStudy()
				.getTimeStamps();
	}

	public final DoubleSeries getX() {

		return this.x;

	}

	public final int getXIndex() {

		return this.xIndex;

	}

	public final DoubleSeries getY() {

		return this.y;

	}

	public boolean isEmpty() {
		// Only X is checked because rebuildData and updateData always append to X and Y together;
		// empty means no bar matched the origin X.
		return this.x.isEmpty();
	}

	@Override
	public void rebuildData() {
		// Clearing first keeps a rebuild from appending onto old points, and it resets xIndex to
		// -1 for the case where no bar matches.
		this.clearData();

		final TrendLineSettings settings = (TrendLineSettings) this
				.getSettings();

		final TrendLineSettings.TrendLineStore store = settings
				.getTrendLineStore();

		// Read from the store rather than from getOriginX, so an origin moved forward by
		// updateData is the one used here. The store is null until setTrendLineStore has been
		// called on the settings, so one must be set before the first rebuild.
		final double originPointX = store.getOriginPointX(settings);

		for (int ts = 0; ts < ((TrendLineSettings) this.getSettings())
				.getSourceTimes().length(); ts++) {

			if (originPointX == ((TrendLineSettings) this
					.getSettings())
					.getSourceTimes().valueAt(ts)) {

				// When the value at index 1 is a number, an extra point is added one step before
				// the matched bar. Example: slope 2, origin Y 10 and ts 4 give 10 + 2 * 3 = 16
				// here and 10 + 2 * 4 = 18 for the point that follows.
				if (!Double.isNaN(((TrendLineSettings) this
						.getSettings())
						.getSourceTimes().valueAt(1))) {
					this.x.append(
							((TrendLineSettings) this
									.getSettings())
									.getSourceTimes().valueAt(1));
					this.y.append(this.getFutureY(
							store.getOriginPointY(settings), ts - 1));
				}

				this.x.append(
						((TrendLineSettings) this.getSettings())
								.getSourceTimes().value());

				this.y.append(this.getFutureY(
							store.getOriginPointY(settings), ts));

				// Example: 100 source times and a match at ts 4 give xIndex 100 - 1 - 4 = 95.
				this.xIndex = ((TrendLineSettings) this
						.getSettings())
						.getSourceTimes().length() - 1 - ts;

			}

		}
	}

	@Override
	public void release() {
		// Dropping the cached instance means the next getInstance with these settings builds a new
		// one.
		INSTANCES_CACHE.remove((TrendLineSettings) this
				.getSettings());
	}

	@Override
	public void updateData(boolean forNewBar) {

		// There is nothing to extend until rebuildData has seeded the line.
		if (this.x.isEmpty()) {

			return;

		}

		if (forNewBar) {

			final TrendLineSettings settings = (TrendLineSettings) this
					.getSettings();

			// Y is appended before X, and getFutureY(1) reads the last Y before this append.
			this.y.append(this.getFutureY(1));

			this.x.append(settings.getSourceTimes()
					.value());

			this.xIndex++;

			// move the stored origin point forward every half series length
			if (this.xIndex
					% (settings.getSourceTimes()
							.length() / 2) == 0) {

				// Example: with 100 source times, the origin is stored each time xIndex reaches a
				// multiple of 50.
				settings.getTrendLineStore()
						.putOriginPoint(
								settings, this.x
										.value(),
								this.y.value());

			}

		}

	}

}
