/*
 * Describes the displaced moving average study as one shared instance. It declares two integer
 * parameters, period and displacement; one input series taken from the chart study's closes
 * output; and one output line named main. The lists are built by static helpers and passed,
 * together with a true flag, to the StudyProperty constructor. DmaSettings and Dma read parameter
 * keys and the output property through getInstance.
 */
package com.veldefen.atas.framework.markets.studies.dma;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class DmaProperty extends StudyProperty {

	/**
	 * The holder creates INSTANCE when getInstance first reads it, after STUDY_CODE and the key
	 * constants of this class are set.
	 */
	public static class SingletonHolder {
		private static final DmaProperty INSTANCE = new DmaProperty();

		private SingletonHolder() {}
	}
	
	public static final String STUDY_CODE = StudyAlgorithm.DMA.getCode();

	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_DISPLACEMENT = "displacement";

	public static final String INPUT_SERIES_CLOSES = "closes";
	
	public static final String OUTPUT_SERIES_MAIN = "main";
	
	public static final DmaProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}
	
	private DmaProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties(), true);
	}
	
	private static List<StudyParameterProperty> buildInputParameters() {
		
		final List<StudyParameterProperty> properties = new ArrayList<StudyParameterProperty>(2);
		
		// The period defaults to 14 within 1 through 999 and is parameter 0.
		properties.add(new StudyParameterProperty(
				properties.size(), 
				STUDY_CODE, 
				INPUT_PARAMETER_PERIOD,
				Integer.valueOf(14),
				new IntegerRange(Integer.valueOf(1), Integer.valueOf(999), Integer.valueOf(1))));
		
		
		// Displacement is parameter 1, defaulting to -7 within -999 through 999; DmaAlgo adds its
		// absolute value to the number of points needed.
		properties.add(new StudyParameterProperty(
				properties.size(), 
				STUDY_CODE, 
				INPUT_PARAMETER_DISPLACEMENT,
				Integer.valueOf(-7),
				new IntegerRange(Integer.valueOf(-999), Integer.valueOf(999), Integer.valueOf(1))));
		
		return properties;
	}
	
	private static List<StudySeriesProperty> buildInputSeriesProperties() {
		
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		
		// Reuses the chart study's closes output property as the sole input, matching
		// INPUT_SERIES_CLOSES.
		properties.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));
		
		return properties;
	}
	
	private static List<StudySeriesProperty> buildOutputSeriesProperties() {
		
		final List<StudySeriesProperty> properties = new ArrayList<StudySeriesProperty>(1);
		
		// The output main is drawn as a solid line in RGB 0, 153, 51.
		properties.add(new StudySeriesProperty(
				properties.size(), 
				STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[]{new SeriesColor(0, 153, 51)},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));
		
		return properties;
	}
}
