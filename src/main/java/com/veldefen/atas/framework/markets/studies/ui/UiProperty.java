/*
 * Describes the study once per run: its code, a single period parameter, the closes series it
 * takes from the chart, and the two line series it draws. The constructor hands StudyProperty the
 * lists built by the static helpers. The one instance is reached through getInstance, whose holder
 * class creates it on first use. Ui and UiSettings read the parameter name, the series keys and
 * the output series properties from it.
 */
package com.veldefen.atas.framework.markets.studies.ui;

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

/** Ulcer index study property. */
public class UiProperty extends StudyProperty {

	// series
	public static final String INPUT_SERIES_CLOSES = "closes";
	/**
	 * Ui passes these codes to getOutputSeriesProperty to fetch its two output series.
	 */
	public static final String OUTPUT_SERIES_PLUS = "plus";
	public static final String OUTPUT_SERIES_MINUS = "minus";

	// parameters
	public static final String INPUT_PARAMETER_PERIOD = "period";

	/**
	 * the study code, used as key in maps etc
	 */
	public static final String STUDY_CODE = StudyAlgorithm.UI.getCode();

	/*
	 * private constructor, it's a singleton, the only instance is returned by
	 * getInstance()
	 */
	private UiProperty() {
		// STUDY_CODE is already set here, because UiProperty's static fields are initialized
		// before the holder class can call this constructor.
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(), buildOutputSeriesProperties());
	}

	private static final List<StudyParameterProperty> buildInputParameters() {
		final List<StudyParameterProperty> list = new ArrayList<StudyParameterProperty>(1);

		// list.size() gives the parameter position 0; the default period is 10 and the same number
		// opens the IntegerRange.
		list.add(new StudyParameterProperty(list.size(), STUDY_CODE, INPUT_PARAMETER_PERIOD, 10, new IntegerRange(10, 100, 1)));

		return list;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(1);

		// The closes series is the chart's own output series, looked up by the chart's code rather
		// than through this class's constant.
		list.add(ChartProperty.getInstance().getOutputSeriesProperty("closes"));

		return list;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {
		final List<StudySeriesProperty> list = new ArrayList<StudySeriesProperty>(2);

		// list.size() is read before each add, so plus gets position 0 and minus position 1; both
		// are drawn as solid lines.
		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_PLUS, new SeriesColor[] { new SeriesColor(0xa5, 42, 42) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		list.add(new StudySeriesProperty(list.size(), STUDY_CODE, OUTPUT_SERIES_MINUS, new SeriesColor[] { new SeriesColor(0x1a, 00, 0x5c) }, DrawType.DRAW_LINE,
				DrawStyle.STYLE_SOLID));

		return list;
	}

	/**
	 * @return instance of property
	 */
	public static final UiProperty getInstance() {
		// The JVM initializes SingletonHolder, and so builds INSTANCE, only when this method first
		// reads it.
		return SingletonHolder.INSTANCE;
	}

	/**
	 * Holder of the lazily created singleton instance
	 */
	public static class SingletonHolder {
		/**
		 * The actual single instance of this object
		 */
		private static final UiProperty INSTANCE = new UiProperty();

		/**
		 * Avoids instantiation, only getInstance() allowed
		 */
		private SingletonHolder() {
			super();
		}
	}

}
