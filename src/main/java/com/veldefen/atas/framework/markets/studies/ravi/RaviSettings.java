/*
 * Validated, immutable inputs for one RAVI study: the short and long cycles and the closes series.
 * The map constructor hands the maps to the superclass, then reads each cycle through
 * RaviProperty. It throws IllegalArgumentException if either cycle or the closes series is
 * missing. The typed constructor builds such maps and delegates to the map constructor. The
 * getters rebuild fresh maps from the fields, and getSourceMinimumPoints reuses the algorithm's
 * required-points rule.
 */
package com.veldefen.atas.framework.markets.studies.ravi;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class RaviSettings extends StudyDataSettings {

	/*
	 * Input parameters values
	 */
	private final int shortCycle;
	private final int longCycle;

	/*
	 * Input series values
	 */
	private final DoubleSeries sourceCloses;

	public RaviSettings(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		super(RaviProperty.getInstance(), inputParameters, inputSeries);

		/*
		 * Get input parameters values
		 */
		final Integer shortCycle = RaviProperty.getInstance().getParameterValue(RaviProperty.INPUT_PARAMETER_SHORT_CYCLE, inputParameters, Integer.class);
		if (shortCycle == null) {
			throw new IllegalArgumentException("No value for paramer: " + RaviProperty.INPUT_PARAMETER_SHORT_CYCLE + " specified for study: " + RaviProperty.getInstance().getStudyCode());
		}
		this.shortCycle = shortCycle;
		final Integer longCycle = RaviProperty.getInstance().getParameterValue(RaviProperty.INPUT_PARAMETER_LONG_CYCLE, inputParameters, Integer.class);
		if (longCycle == null) {
			throw new IllegalArgumentException("No value for paramer: " + RaviProperty.INPUT_PARAMETER_LONG_CYCLE + " specified for study: " + RaviProperty.getInstance().getStudyCode());
		}
		this.longCycle = longCycle;

		/*
		 * Get input series values
		 */
		sourceCloses = inputSeries.get(RaviProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null) {
			throw new IllegalArgumentException("No series: " + RaviProperty.INPUT_SERIES_CLOSES + " specified for study: " + RaviProperty.getInstance().getStudyCode());
		}
	}

	public RaviSettings(final int shortCycle, final int longCycle, final DoubleSeries sourceCloses) {
		// Routing through the maps sends typed construction through the same lookups and null
		// checks.
		this(buildInputParameters(shortCycle, longCycle), buildInputSeries(sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(final int shortCycle, final int longCycle) {
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		// The ints are autoboxed to Integer, the type the map constructor requests.
		inputParameters.put(RaviProperty.INPUT_PARAMETER_SHORT_CYCLE, shortCycle);
		inputParameters.put(RaviProperty.INPUT_PARAMETER_LONG_CYCLE, longCycle);
		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(final DoubleSeries sourceCloses) {
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(RaviProperty.INPUT_SERIES_CLOSES, sourceCloses);
		return inputSeries;
	}

	public static final RaviSettings getInstance(final Map<String, Object> inputParameters, final Map<String, DoubleSeries> inputSeries) {
		// A new object is built on each call, and nothing is cached here.
		return new RaviSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters() {
		// Each call returns a new map, so changes to it never reach these fields.
		return buildInputParameters(shortCycle, longCycle);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries() {
		return buildInputSeries(sourceCloses);
	}

	public final int getLongCycle() {
		return longCycle;
	}

	public final int getShortCycle() {
		return shortCycle;
	}

	public final DoubleSeries getSourceCloses() {
		return sourceCloses;
	}

	@Override
	public int getSourceMinimumPoints() {
		// The count is delegated to StudyAlgorithm.RAVI with both cycles. RaviAlgo's
		// getRequiredPoints takes the larger cycle, which is 25 for the defaults 13 and 25.
		return StudyAlgorithm.RAVI.getRequiredPoints(shortCycle, longCycle);
	}
}
