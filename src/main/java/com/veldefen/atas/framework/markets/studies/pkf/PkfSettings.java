/*
 * Carries the values one study instance is computed with: period, smoothing period, moving
 * average, and the high, low and close series. The map constructor reads each value by a
 * PkfProperty key constant and throws IllegalArgumentException on the first one missing. The typed
 * constructor packs its arguments into those same maps and delegates, so both paths are checked
 * alike. Pkf and the PKF algorithm read the getters, and getInputParameters and getInputSeries
 * hand the values back in map form.
 */
package com.veldefen.atas.framework.markets.studies.pkf;

import com.veldefen.atas.framework.markets.studies.MvgAlgo;

import java.util.HashMap;
import java.util.Map;

import unnamed.DoubleSeries;
import unnamed.StudyAlgorithm;
import unnamed.StudyDataSettings;

public class PkfSettings extends StudyDataSettings
{

	private final int period;
	private final int smaPeriod;
	private final MvgAlgo smaAlgo;
	private final DoubleSeries sourceHighs;
	private final DoubleSeries sourceLows;
	private final DoubleSeries sourceCloses;

	public PkfSettings(Map<String, Object> inputParameters, Map<String, DoubleSeries> inputSeries)
	{
		// The raw maps reach the superclass before any check here runs.
		super(PkfProperty.getInstance(), inputParameters, inputSeries);

		// The period is requested as an Integer; a null result means it is absent, and
		// construction ends with an exception naming the parameter and study.
		final Integer period = PkfProperty.getInstance().getParameterValue(PkfProperty.INPUT_PARAMETER_PERIOD,
				inputParameters, Integer.class);
		if (period == null)
			throw new IllegalArgumentException("No value for paramer: " + PkfProperty.INPUT_PARAMETER_PERIOD
					+ " specified for study: " + PkfProperty.getInstance().getStudyCode());
		this.period = period;

		final Integer smaPeriod = PkfProperty.getInstance().getParameterValue(PkfProperty.INPUT_PARAMETER_SMA_PERIOD,
				inputParameters, Integer.class);
		if (smaPeriod == null)
			throw new IllegalArgumentException("No value for paramer: " + PkfProperty.INPUT_PARAMETER_SMA_PERIOD
					+ " specified for study: " + PkfProperty.getInstance().getStudyCode());
		this.smaPeriod = smaPeriod;

		// The moving average is checked like the periods, so a null value ends construction with
		// the same kind of exception.
		final MvgAlgo smaAlgo = PkfProperty.getInstance().getParameterValue(PkfProperty.INPUT_PARAMETER_SMA_ALGO,
				inputParameters, MvgAlgo.class);
		if (smaAlgo == null || !MvgAlgo.class.isInstance(smaAlgo))
			throw new IllegalArgumentException("No value for paramer: " + PkfProperty.INPUT_PARAMETER_SMA_ALGO
					+ " specified for study: " + PkfProperty.getInstance().getStudyCode());
		this.smaAlgo = smaAlgo;

		// Series are read straight from the map by key, with no lookup through the property; an
		// absent key fails with its name in the message.
		final DoubleSeries sourceHighs = inputSeries.get(PkfProperty.INPUT_SERIES_HIGHS);
		if (sourceHighs == null)
			throw new IllegalArgumentException("No series: " + PkfProperty.INPUT_SERIES_HIGHS + " specified for study: "
					+ PkfProperty.getInstance().getStudyCode());
		this.sourceHighs = sourceHighs;

		final DoubleSeries sourceLows = inputSeries.get(PkfProperty.INPUT_SERIES_LOWS);
		if (sourceLows == null)
			throw new IllegalArgumentException("No series: " + PkfProperty.INPUT_SERIES_LOWS + " specified for study: "
					+ PkfProperty.getInstance().getStudyCode());
		this.sourceLows = sourceLows;

		final DoubleSeries sourceCloses = inputSeries.get(PkfProperty.INPUT_SERIES_CLOSES);
		if (sourceCloses == null)
			throw new IllegalArgumentException("No series: " + PkfProperty.INPUT_SERIES_CLOSES
					+ " specified for study: " + PkfProperty.getInstance().getStudyCode());
		this.sourceCloses = sourceCloses;
	}

	/**
	 * Arguments follow the order of buildInputParameters and buildInputSeries: period, smoothing
	 * period and moving average, then highs, lows and closes.
	 */
	public PkfSettings(int period, int smaPeriod, MvgAlgo smavTwoAlgo, DoubleSeries sourceHighs,
			DoubleSeries sourceLows, DoubleSeries sourceCloses)
	{
		this(buildInputParameters(period, smaPeriod, smavTwoAlgo), buildInputSeries(sourceHighs, sourceLows,
				sourceCloses));
	}

	private static final Map<String, Object> buildInputParameters(int period, int smaPeriod, MvgAlgo smavTwoAlgo)
	{
		final Map<String, Object> inputParameters = new HashMap<String, Object>();
		inputParameters.put(PkfProperty.INPUT_PARAMETER_PERIOD, period);
		inputParameters.put(PkfProperty.INPUT_PARAMETER_SMA_PERIOD, smaPeriod);
		inputParameters.put(PkfProperty.INPUT_PARAMETER_SMA_ALGO, smavTwoAlgo);

		return inputParameters;
	}

	private static final Map<String, DoubleSeries> buildInputSeries(DoubleSeries highs, DoubleSeries lows, DoubleSeries closes)
	{
		final Map<String, DoubleSeries> inputSeries = new HashMap<String, DoubleSeries>();
		inputSeries.put(PkfProperty.INPUT_SERIES_HIGHS, highs);
		inputSeries.put(PkfProperty.INPUT_SERIES_LOWS, lows);
		inputSeries.put(PkfProperty.INPUT_SERIES_CLOSES, closes);

		return inputSeries;
	}

	/**
	 * Builds a new object on every call, so nothing is cached or shared here.
	 */
	public static final PkfSettings getInstance(Map<String, Object> inputParameters,
			Map<String, DoubleSeries> inputSeries)
	{
		return new PkfSettings(inputParameters, inputSeries);
	}

	@Override
	public final Map<String, Object> getInputParameters()
	{
		// A fresh HashMap is built from the fields on each call, so changes a caller makes to the
		// returned map do not reach these settings.
		return buildInputParameters(period, smaPeriod, smaAlgo);
	}

	@Override
	public final Map<String, DoubleSeries> getInputSeries()
	{
		// Like the parameters, the series map is rebuilt on each call under the same three keys
		// the constructor reads.
		return buildInputSeries(sourceHighs, sourceLows, sourceCloses);
	}

	@Override
	public final int getPeriod()
	{
		return period;
	}

	public final MvgAlgo getSmaAlgo()
	{
		return smaAlgo;
	}

	public final int getSmaPeriod()
	{
		return smaPeriod;
	}

	public final DoubleSeries getSourceCloses()
	{
		return sourceCloses;
	}

	public final DoubleSeries getSourceHighs()
	{
		return sourceHighs;
	}

	public final DoubleSeries getSourceLows()
	{
		return sourceLows;
	}

	@Override
	public int getSourceMinimumPoints()
	{
		// Delegates to StudyAlgorithm.PKF and passes it all three parameters of this settings
		// object.
		return StudyAlgorithm.PKF.getSourceMinimumPoints(period, smaPeriod, smaAlgo);
	}
}
