/*
 * Defines the pass-through study's schema as a lazily created singleton. It has no input
 * parameters, six input series borrowed by name from the chart's output properties, and six
 * solid-line output series. Input and output codes use the same six strings, so each output is
 * named like the input it copies. The builders run once, in the private constructor, when
 * SingletonHolder is first loaded by getInstance.
 */
package com.veldefen.atas.framework.markets.studies.dummy;

import com.veldefen.atas.framework.markets.properties.DrawStyle;
import com.veldefen.atas.framework.markets.properties.DrawType;
import com.veldefen.atas.framework.markets.studies.chart.ChartProperty;

import java.util.ArrayList;
import java.util.List;

import unnamed.SeriesColor;
import unnamed.StudyAlgorithm;
import unnamed.StudyParameterProperty;
import unnamed.StudyProperty;
import unnamed.StudySeriesProperty;

public class DummyProperty extends StudyProperty {

	/**
	 * The study code is taken from StudyAlgorithm.DUMMY, so this schema and that algorithm share
	 * one identifier.
	 */
	public static final String STUDY_CODE = StudyAlgorithm.DUMMY.getCode();
	public static final String INPUT_SERIES_OPENS = "opens";
	public static final String INPUT_SERIES_HIGHS = "highs";
	public static final String INPUT_SERIES_LOWS = "lows";
	public static final String INPUT_SERIES_CLOSES = "closes";
	public static final String INPUT_SERIES_VOLUMES = "volumes";
	public static final String INPUT_SERIES_OPEN_INT = "openInterests";

	public static final String OUTPUT_SERIES_OPENS = "opens";
	public static final String OUTPUT_SERIES_HIGHS = "highs";
	public static final String OUTPUT_SERIES_LOWS = "lows";
	public static final String OUTPUT_SERIES_CLOSES = "closes";
	public static final String OUTPUT_SERIES_VOLUMES = "volumes";
	public static final String OUTPUT_SERIES_OPEN_INT = "openInterests";

	private static final List<StudyParameterProperty> buildInputParameters() {

		// The list is empty because this study takes no parameters.
		final List<StudyParameterProperty> ips = new ArrayList<StudyParameterProperty>();

		return ips;
	}

	private static final List<StudySeriesProperty> buildInputSeriesProperties() {

		final List<StudySeriesProperty> ist = new ArrayList<StudySeriesProperty>(
				6);

		// Each name must match an output property that ChartProperty defines. The order of these
		// calls fixes the input series order, from opens first to open interests last.
		ist.add(ChartProperty.getInstance().getOutputSeriesProperty(
				INPUT_SERIES_OPENS));
		ist.add(ChartProperty.getInstance().getOutputSeriesProperty(
				INPUT_SERIES_HIGHS));
		ist.add(ChartProperty.getInstance().getOutputSeriesProperty(
				INPUT_SERIES_LOWS));
		ist.add(ChartProperty.getInstance().getOutputSeriesProperty(
				INPUT_SERIES_CLOSES));
		ist.add(ChartProperty.getInstance().getOutputSeriesProperty(
				INPUT_SERIES_VOLUMES));
		ist.add(ChartProperty.getInstance().getOutputSeriesProperty(
				INPUT_SERIES_OPEN_INT));

		return ist;
	}

	private static final List<StudySeriesProperty> buildOutputSeriesProperties() {

		final List<StudySeriesProperty> ost = new ArrayList<StudySeriesProperty>(
				6);

		// The index from ost.size() numbers the outputs 0 to 5 in the order they are added, opens
		// first and open interests last. Each output gets its own fixed colour.
		ost.add(new StudySeriesProperty(ost.size(), STUDY_CODE,
				OUTPUT_SERIES_OPENS, new SeriesColor[] { new SeriesColor(255, 0, 0) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		ost.add(new StudySeriesProperty(ost.size(), STUDY_CODE,
				OUTPUT_SERIES_HIGHS, new SeriesColor[] { new SeriesColor(0, 255, 0) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		ost.add(new StudySeriesProperty(ost.size(), STUDY_CODE,
				OUTPUT_SERIES_LOWS, new SeriesColor[] { new SeriesColor(0, 0, 255) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		ost.add(new StudySeriesProperty(ost.size(), STUDY_CODE,
				OUTPUT_SERIES_CLOSES, new SeriesColor[] { new SeriesColor(125, 0, 255) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		ost.add(new StudySeriesProperty(ost.size(), STUDY_CODE,
				OUTPUT_SERIES_VOLUMES, new SeriesColor[] { new SeriesColor(0, 125, 255) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));
		ost.add(new StudySeriesProperty(ost.size(), STUDY_CODE,
				OUTPUT_SERIES_OPEN_INT, new SeriesColor[] { new SeriesColor(125, 125, 255) },
				DrawType.DRAW_LINE, DrawStyle.STYLE_SOLID));

		return ost;
	}

	public static final DummyProperty getInstance() {

		return SingletonHolder.INSTANCE;
	}

	/**
	 * Java loads this holder, and so builds INSTANCE, only on the first getInstance call; class
	 * initialisation keeps it to one instance.
	 */
	public static class SingletonHolder {

		private static final DummyProperty INSTANCE = new DummyProperty();

		private SingletonHolder() {
		}
	}

	private DummyProperty() {
		super(STUDY_CODE, buildInputParameters(), buildInputSeriesProperties(),
				buildOutputSeriesProperties(), true);
	}
}
