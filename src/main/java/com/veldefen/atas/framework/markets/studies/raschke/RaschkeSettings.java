/*
 * Validated, immutable inputs for one Raschke study: three periods and the closes series. The map
 * constructor passes the raw maps to the superclass, then reads each period through
 * RaschkeProperty. It throws IllegalArgumentException when any period or the closes series is
 * missing. The typed constructor packs its arguments into such maps and delegates to the map
 * constructor. getInputParameters and getInputSeries rebuild fresh maps from the stored fields,
 * and Raschke reads the periods and series when it calls StudyAlgorithm.LBR.
 */
package com.veldefen.atas.framework.markets.studies.raschke;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class RaschkeSettings extends StudyDataSettings {

	/*
	 * Input parameters values
	 */
	private final int fastPeriod;
	private final int slowPeriod;
	private final int signalPeriod;

	/*
	 * Input series values
	 */
	private final DoubleSeries sourceCloses;

	public RaschkeSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(RaschkeProperty.getInstance(), inputParameters, inputSeries);

		/*
		 * Get input parameters values
		 */
		final Integer fastPeriod = RaschkeProperty.getInstance().getParameterValue(RaschkeProperty.INPUT_PARAMETER_FAST_PERIOD, inputParameters, Integer.class);
		if (fastPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + RaschkeProperty.INPUT_PARAMETER_FAST_PERIOD + " specified for study: " + RaschkeProperty.getInstance().getStudyCode());
		}
		this.fastPeriod = fastPeriod;
		final Integer slowPeriod = RaschkeProperty.getInstance().getParameterValue(RaschkeProperty.INPUT_PARAMETER_SLOW_PERIOD, inputParameters, Integer.class);
		if (slowPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + RaschkeProperty.INPUT_PARAMETER_SLOW_PERIOD + " specified for study: " + RaschkeProperty.getInstance().getStudyCode());
		}
		this.slowPeriod = slowPeriod;
		final Integer signalPeriod = RaschkeProperty.getInstance().getParameterValue(RaschkeProperty.INPUT_PARAMETER_SIGNAL_PERIOD, inputParameters, Integer.class);
		if (signalPeriod == null) {
			throw new IllegalArgumentException("No value for paramer: " + RaschkeProperty.INPUT_PARAMETER_SIGNAL_PERIOD + " specified for study: " + RaschkeProperty.getInstance().getStudyCode());
		}
		this.signalPeriod = signalPeriod;

		/*
		 * Get input series values
		 */
		sourceCloses = inputSeries.get(RaschkeProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + RaschkeProperty.INPUT_SERIES_CLOSES + " specified for study: " + RaschkeProperty.getInstance().getStudyCode());
		}
	}

	public RaschkeSettings(final int fastPeriod, final int slowPeriod, final int signalPeriod, final DoubleSeries sourceHighs, final DoubleSeries sourceLows, final DoubleSeries sourceCloses) {
		// Building the maps first sends typed construction through the same lookups and null
		// checks as map construction.
		this(buildInputParameters(fastPeriod, slowPeriod, signalPeriod), buildInputSeries(sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(final int fastPeriod, final int slowPeriod, final int signalPeriod) {
		// The keys are the RaschkeProperty parameter names. The ints are autoboxed to Integer, the
		// type the map constructor asks getParameterValue for.
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(RaschkeProperty.INPUT_PARAMETER_FAST_PERIOD, fastPeriod);
		inputParameters.put(RaschkeProperty.INPUT_PARAMETER_SLOW_PERIOD, slowPeriod);
		inputParameters.put(RaschkeProperty.INPUT_PARAMETER_SIGNAL_PERIOD, signalPeriod);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(RaschkeProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	public static final RaschkeSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// A new settings object is built on every call, and nothing is shared between calls.
		return new RaschkeSettings(inputParameters, inputSeries);
	}

	public final int getFastPeriod() {
		return fastPeriod;
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Each call returns a new map, so changing it does not affect this object's fields.
		return buildInputParameters(fastPeriod, slowPeriod, signalPeriod);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	public final int getSignalPeriod() {
		return signalPeriod;
	}

	public final int getSlowPeriod() {
		return slowPeriod;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// The minimum is delegated to StudyAlgorithm.LBR with the slow and fast periods. The
		// signal period is not part of it.
		return StudyAlgorithm.LBR.getSourceMinimumPoints(slowPeriod, fastPeriod);
	}

}
