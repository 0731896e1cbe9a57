/*
 * Builds a single shared description of the study. It covers the study code from
 * StudyAlgorithm.BBW, an integer period and a double smoothing factor as input parameters, the
 * closes input series borrowed from ChartProperty, and one drawn output series called main. The
 * three static builders produce these lists for the StudyProperty constructor, and getInstance
 * hands out the one object. BbwSettings and Bbw look values up through the string keys declared
 * here, so changing a key affects both sides.
 */
package com.veldefen.atas.framework.markets.studies.bbw;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.IntegerRange;
import unnamed.StudyParameterProperty;
import unnamed.DoubleRange;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;
import unnamed.StudyAlgorithm;

public class BbwProperty extends StudyProperty {
	
	public static final String STUDY_CODE = StudyAlgorithm.BBW.getCode();
	
	// Input properties
	
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String INPUT_PARAMETER_SMOOTHING_FACTOR = "smoothingFactor";
	public static final String INPUT_SERIES_CLOSES	= "closes";

	public static final String OUTPUT_SERIES_MAIN = "main";
	
	public BbwProperty(BbwProperty property) {
		this();
	}

	private BbwProperty() {
		super(	BbwProperty.STUDY_CODE, 
				BbwProperty.buildInputParameters(), 
				BbwProperty.buildInputSeriesProperties(), 
				BbwProperty.buildOutputSeriesProperties()
				);
	}

	public static final BbwProperty getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * INSTANCE is created only when this holder class is first initialized, on the first
	 * getInstance call. At that point BbwProperty's own static fields, including STUDY_CODE, are
	 * already set for the constructor to read.
	 */
	public static class SingletonHolder {
		private static final BbwProperty INSTANCE = new BbwProperty(null);

		private SingletonHolder() {}
	}

	
	// Initializers
	
	private static final List<StudyParameterProperty> buildInputParameters() {
		List<StudyParameterProperty> parameters = new ArrayList(2);
		// The first argument is the list's size at the time of adding, which gives period position
		// 0 and smoothing factor position 1; reordering the adds renumbers them.
		parameters.add(new StudyParameterProperty(
				parameters.size(),
				BbwProperty.STUDY_CODE, 
				INPUT_PARAMETER_PERIOD, 
				Integer.valueOf(20), 
				new IntegerRange(Integer.valueOf(10), Integer.valueOf(1000), Integer.valueOf(1))
				));
		parameters.add(new StudyParameterProperty(
				parameters.size(),
				BbwProperty.STUDY_CODE, 
				INPUT_PARAMETER_SMOOTHING_FACTOR, 
				Double.valueOf(2.0), 
				new DoubleRange(Double.valueOf(0.01), Double.valueOf(100.0), Double.valueOf(0.001))
				));
		return parameters;
	}
	
	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		List<StudySeriesProperty> inputProperties = new ArrayList(1);
		// The closes series property is taken from the ChartProperty
		inputProperties.add(ChartProperty.getInstance().getOutputSeriesProperty(INPUT_SERIES_CLOSES));
		return inputProperties;
	}
    
    private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		List<StudySeriesProperty> outputProperties = new ArrayList(1);
		// This is the single output at position 0. Its code, main, is the one Bbw uses with
		// getOutputSeriesProperty to create its drawn series.
		outputProperties.add(new StudySeriesProperty(
				outputProperties.size(),
				BbwProperty.STUDY_CODE,
				OUTPUT_SERIES_MAIN,
				new SeriesColor[] {
						new SeriesColor(119, 136, 153) // LightSlateGray
				},
				DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID 
				));
		return outputProperties;
    }

}
