/*
 * Describes the DPO study's schema as a lazily created singleton. It has one integer input
 * parameter for the period, one input series reused from the chart's "closes" output property, and
 * one solid-line output series named "main". The private builders run once, inside the
 * constructor, when SingletonHolder is first loaded by getInstance.
 */
package com.veldefen.atas.framework.markets.studies.dpo;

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

public class DpoProperty extends StudyProperty {

	public static final String STUDY_CODE = StudyAlgorithm.DPO.getCode();
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_PARAMETER_PERIOD = "period";
	public static final String OUTPUT_SERIES_MAIN = "main";

	private static final List<StudyParameterProperty> buildInputParameters() {

		final List<StudyParameterProperty> ips = new ArrayList<StudyParameterProperty>(
				1);

		// Default period 10, allowed range 1..999 in steps of 1.
		ips.add(new StudyParameterProperty(ips.size(), DpoProperty.STUDY_CODE,
				DpoProperty.INPUT_PARAMETER_PERIOD, 10,
				new IntegerRange(1, 999, 1)));

		return ips;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {

		final List<StudySeriesProperty> ist = new ArrayList<StudySeriesProperty>(
				1);

		// The name must match an output series property that ChartProperty defines.
		ist.add(ChartProperty.getInstance().getOutputSeriesProperty(
				DpoProperty.INPUT_SERIES_CLOSES));

		return ist;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {

		final List<StudySeriesProperty> ost = new ArrayList<StudySeriesProperty>(
				1);

		// The index from ost.size() makes "main" output 0; Dpo looks up this property by the same
		// code to obtain its series.
		ost.add(new StudySeriesProperty(ost.size(), DpoProperty.STUDY_CODE,
				DpoProperty.OUTPUT_SERIES_MAIN, new SeriesColor[] { SeriesColor.DEFAULT_LINE },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return ost;
	}

	public static final DpoProperty getInstance() {

		return SingletonHolder.INSTANCE;
	}

	/**
	 * Java initialises INSTANCE only when this holder class is first loaded, so the instance is
	 * created on first use and class initialisation keeps it to one.
	 */
	public static class SingletonHolder {

		private static final DpoProperty INSTANCE = new DpoProperty();

		private SingletonHolder() {
		}
	}

	private DpoProperty() {
		super(DpoProperty.STUDY_CODE, DpoProperty.buildInputParameters(),
				DpoProperty.buildInputSeriesProperties(),
				DpoProperty.buildOutputSeriesProperties(), 0.0);
	}
}
