/*
 * Holds and validates a trend line's inputs: slope, origin X and Y, and the timestamp series. It
 * can be built from parameter and series maps, or from plain values that are packed into maps and
 * pass through the same checks. getInputParameters and getInputSeries rebuild such maps from the
 * fields. A TrendLineStore attached after construction holds the live origin point that TrendLine
 * reads in rebuildData and moves forward in updateData. That point can therefore differ from the
 * fixed values returned by getOriginX and getOriginY.
 */
package com.veldefen.atas.framework.markets.studies.trendline;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyDataSettings;

public class TrendLineSettings extends StudyDataSettings {
	/**
	 * Keeps an origin point per settings object; each method takes the settings, so an
	 * implementation can key its points by them.
	 */
	public interface TrendLineStore {

		public double getOriginPointX(final TrendLineSettings instanceSettings);

		public double getOriginPointY(final TrendLineSettings instanceSettings);

		public void putIfAbsentOriginPoint(
				final TrendLineSettings instanceSettings, final double originX,
				final double originY);

		public void putOriginPoint(final TrendLineSettings instanceSettings,
				final double originX, final double originY);

	}

	/**
	 * Holds a single point and ignores the settings argument, so one instance serves one line. As
	 * an inner class, each instance belongs to an enclosing settings object.
	 */
	public final class SingleTrendLineStore implements TrendLineStore {

		private double originPointX;

		private double originPointY;

		@Override
		public double getOriginPointX(TrendLineSettings instanceSettings) {
			return this.originPointX;
		}

		@Override
		public double getOriginPointY(TrendLineSettings instanceSettings) {
			return this.originPointY;
		}

		/**
		 * Stores the given point on every call and keeps no record of an earlier one.
		 */
		@Override
		public void putIfAbsentOriginPoint(TrendLineSettings instanceSettings,
				double originX, double originY) {
			this.originPointX = originX;
			this.originPointY = originY;
		}

		@Override
		public void putOriginPoint(TrendLineSettings instanceSettings,
				double originX, double originY) {
			this.originPointX = originX;
			this.originPointY = originY;
		}

	}

	private static final Map<String, Object> buildInputParameters(
			final double slope, final double originX, final double originY) {
		// Builds a new map on each call, so a caller that changes it does not alter these
		// settings. The doubles are boxed to Double, the type the constructor asks for when
		// reading them back.
		final Map<String, Object> inputParameters = new HashMap<String, Object>();

		inputParameters.put(TrendLineProperty.INPUT_PARAMETER_SLOPE, slope);

		inputParameters.put(TrendLineProperty.INPUT_PARAMETER_ORIGIN_X, originX);

		inputParameters.put(TrendLineProperty.INPUT_PARAMETER_ORIGIN_Y, originY);

		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(
			final DoubleSeries timeStamps) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(TrendLineProperty.INPUT_SERIES_TIME_STAMPS, timeStamps);
		return inputSeries;
	}

	public static final TrendLineSettings getInstance(
			final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		return new TrendLineSettings(inputParameters, inputSeries);
	}

	private final double slope;

	private final double originX;

	private final double originY;

	private final DoubleSeries sourceTimes;

	/**
	 * Null until setTrendLineStore is first called; it is not set by either constructor.
	 */
	private TrendLineStore trendlineStore;

	/**
	 * When a parameter lookup or the series map returns null, the constructor throws
	 * IllegalArgumentException naming the key and the study code. The checks run in the order
	 * slope, originX, originY, times, so only the first missing input is reported.
	 */
	public TrendLineSettings(final Map<String, Object> inputParameters,
			final Map<String, DoubleSeries> inputSeries) {
		super(TrendLineProperty.getInstance(), inputParameters, inputSeries);
		final Double strSlope = TrendLineProperty.getInstance()
				.getParameterValue(TrendLineProperty.INPUT_PARAMETER_SLOPE,
						inputParameters, Double.class);
		if (strSlope == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ TrendLineProperty.INPUT_PARAMETER_SLOPE
					+ " specified for study: "
					+ TrendLineProperty.getInstance().getStudyCode());
		}
		this.slope = strSlope.doubleValue();

		final Double strOriginX = TrendLineProperty
				.getInstance().getParameterValue(
						TrendLineProperty.INPUT_PARAMETER_ORIGIN_X,
						inputParameters, Double.class);
		if (strOriginX == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ TrendLineProperty.INPUT_PARAMETER_ORIGIN_X
					+ " specified for study: "
					+ TrendLineProperty.getInstance().getStudyCode());
		}
		this.originX = strOriginX.doubleValue();

		final Double strOriginY = TrendLineProperty
				.getInstance().getParameterValue(
						TrendLineProperty.INPUT_PARAMETER_ORIGIN_Y,
						inputParameters, Double.class);
		if (strOriginY == null) {
			throw new IllegalArgumentException("No value for paramer: "
					+ TrendLineProperty.INPUT_PARAMETER_ORIGIN_Y
					+ " specified for study: "
					+ TrendLineProperty.getInstance().getStudyCode());
		}
		this.originY = strOriginY.doubleValue();

		this.sourceTimes = inputSeries
				.get(TrendLineProperty.INPUT_SERIES_TIME_STAMPS);
		if (this.sourceTimes == null) {
			throw new IllegalArgumentException("No series: "
					+ TrendLineProperty.INPUT_SERIES_TIME_STAMPS
					+ " specified for study: "
					+ TrendLineProperty.getInstance().getStudyCode());
		}
	}

	/**
	 * Delegates to the map constructor, so both ways of building settings share the same
	 * validation.
	 */
	public TrendLineSettings(final double slope, final double originX,
			final double originY, final DoubleSeries sourceTimes) {
		this(buildInputParameters(slope, originX, originY),
				buildInputSeries(sourceTimes));
	}

	@Override
	public Map<String, Object> getInputParameters() {
		return buildInputParameters(this.slope, this.originX, this.originY);

	}

	@Override
	public Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(this.sourceTimes);
	}

	public final double getOriginX() {
		return this.originX;
	}

	public final double getOriginY() {
		return this.originY;
	}

	public final double getSlope() {
		return this.slope;
	}

	/**
	 * A single bar is enough for the study to be computed.
	 */
	@Override
	public int getSourceMinimumPoints() {
		return 1;
	}

	public final DoubleSeries getSourceTimes() {
		return this.sourceTimes;
	}

	public final TrendLineStore getTrendLineStore() {

		return this.trendlineStore;

	}

	// only the first store set is kept; it receives this settings' origin point
	public final void setTrendLineStore(final TrendLineStore store) {

		// A later call with another store is ignored, and the origin is not passed to it.
		if (this.trendlineStore == null) {

			this.trendlineStore = store;

			store.putIfAbsentOriginPoint(this, this.originX, this.originY);

		}

	}
}
