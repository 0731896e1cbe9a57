/*
 * Static helpers that write chart series properties through an XmlSerializer and line indicator
 * data up with the main series. padWithNaN and getStartIndex share the same shift arithmetic: the
 * data is placed so that its end lines up with the main series, and the leading gap is filled with
 * NaN. writeLineProperties writes an lnp element with optional fill, stroke colors and symbols,
 * and writeBarProperties writes a barp element with a color list.
 */
package unnamed;

import java.io.IOException;

import org.xmlpull.v1.XmlSerializer;

/**
 * Writes chart series properties.
 */
public abstract class ChartXmlWriter {

	public AbstractSeriesChartPainter chartSettings;

	public static void writeLines(XmlWritable[] symbols,
			IndicatorValue[] strokeColors, IndicatorValue[] colors,
			float strokeWidth, XmlSerializer writer, String ref,
			ServiceProvider service) throws IOException {
		// Same as writeLineProperties, with no fill color.
		writeLineProperties(symbols, null, strokeColors, colors, strokeWidth,
				writer, ref, service);
	}

	public static double[] padWithNaN(int dataStartIndex, DoubleSeries dataSeries) {
		double[] series = null;
		// Example with dataStartIndex 10 and 7 values. Start 0: the array has 10 slots, values at
		// 3..9 and NaN at 0..2. Start -2: the array has 8 slots, j = 10 - 7 - 2 = 1, values at
		// 1..7. Start +2: the array has 12 slots, j = 5, values at 5..11.
		int seriesLength = Math.max(dataStartIndex, dataSeries.length());
		int j = 0;
		if (dataSeries.getStart() == 0) { // The seriesData is not shifted.
			series = new double[seriesLength];
			j = seriesLength - dataSeries.length();
			dataSeries.copyTo(0, series, j, dataSeries.length());
		} else if (dataSeries.getStart() < 0) {
			// The seriesData is shifted to the left
			int start = Math.abs(dataSeries.getStart());
			series = new double[seriesLength - start];
			// A left shift larger than the gap clamps j to 0, so the copy starts at the head of
			// the array.
			if ((j = (seriesLength - dataSeries.length() - start)) < 0) {
				j = 0;
			}
			dataSeries.copyTo(0, series, j, seriesLength - start - j);
		} else { // The seriesData is shifted to the right
			series = new double[seriesLength + dataSeries.getStart()];
			j = (seriesLength + dataSeries.getStart()) - dataSeries.length();
			dataSeries.copyTo(0, series, j, dataSeries.length());
		}

		// pad with NaN values so it matches the number of values in
		// the main series
		for (int i = 0; i < j; i++) {
			series[i] = Double.NaN;
		}
		return series;
	}

	/**
	 * Returns the same j that padWithNaN computes, the index of the first real value, or 0 for a
	 * null series.
	 */
	public static int getStartIndex(int dataStartIndex,
			DoubleSeries dataSeries) {
		int startIndex = 0;

		if (dataSeries == null) {
			return startIndex;
		}

		int seriesLength = Math.max(dataStartIndex, dataSeries.length());
		if (dataSeries.getStart() == 0) { // The seriesData is not shifted.
			startIndex = seriesLength - dataSeries.length();
		} else if (dataSeries.getStart() < 0) {
			// The seriesData is shifted to the left
			int start = Math.abs(dataSeries.getStart());
			startIndex = seriesLength - dataSeries.length() - start;
			if (startIndex < 0) {
				startIndex = 0;
			}
		} else { // The seriesData is shifted to the right
			startIndex = (seriesLength + dataSeries.getStart())
					- dataSeries.length();
		}
		return startIndex;
	}

	/**
	 * Returns the right shift only; zero or negative starts count as 0. For example, start 3 gives
	 * 3 and start -2 gives 0.
	 */
	public static int getPositiveShift(DoubleSeries dataSeries) {
		int shiftIndex = 0;
		int start = dataSeries.getStart();
		if (start > 0) {
			shiftIndex = start;
		}
		return shiftIndex;
	}

	public static boolean isNotDuplicateColor(IndicatorValue[] colors,
			ServiceProvider dataApi) {
		// Each color is compared only with the palette entry at the same index, not with the whole
		// palette; one match returns false. The result is true when dataApi or its color list is
		// null.
		for (int i = 0;i<(colors.length);i++) {

			if (dataApi != null) {
				LineColorList colorList = dataApi.getAccountService().getSeriesSource();
				if (colorList != null && colorList.getEntry(i).getCode() == colors[i].getColor()) {
					return false;
				}
			}
		}

		return true;
	}

	public static void writeColorList(IndicatorValue[] colors, XmlSerializer xmlWriter) throws IOException {

		// A null or empty array writes nothing, so no empty cfls element appears.
		if (colors != null && colors.length > 0) { // Color list
			xmlWriter.startTag("", "cfls");
			for (int i = 0; i < colors.length; i++) {
				xmlWriter.startTag("", "clr");
				// A blank name is left out; rgba is always written.
				if (!StringUtils3.isBlank(colors[i].getName())) {
					xmlWriter.attribute("", "nam", colors[i].getName());
				}
				xmlWriter.attribute("", "rgba",
						ArgbColorUtils.toHex(colors[i].getColor()));
				xmlWriter.endTag("", "clr");
			}
			xmlWriter.endTag("", "cfls");
		}
	}

	public static void writeBarProperties(IndicatorValue[] colors, XmlSerializer xmlWriter, String ref) throws IOException {
		xmlWriter.startTag("", "barp");
        xmlWriter.attribute("", "vis", Boolean.toString(true)); // Visible or invisible
		xmlWriter.attribute("", "ref", ref); // Symbol reference
		writeColorList(colors, xmlWriter);
		xmlWriter.endTag("", "barp");
	}
	/**
	 * Writes the line properties element of a series.
	 */
	public static void writeLineProperties(XmlWritable[] symbols, IndicatorValue lineFill,
			IndicatorValue[] strokeColors, IndicatorValue[] colors,
			float strokeWidth, XmlSerializer xmlWriter, String ref, ServiceProvider service) throws IOException {
		xmlWriter.startTag("", "lnp");
		xmlWriter.attribute("", "vis", Boolean.toString(true));
		xmlWriter.attribute("", "sw", Float.toString(strokeWidth)); // Stroke width
		xmlWriter.attribute("", "ls", "solid"); // Line style
		xmlWriter.attribute("", "ref", ref); // Symbol reference

		// cfl must be set before the stks or syms child tags start, because XmlSerializer accepts
		// attributes only right after startTag.
		if (lineFill != null) {
			xmlWriter.attribute("", "cfl", ArgbColorUtils.toHex(lineFill.getColor()));
		}

		// The whole stks block is left out when any stroke color equals the palette entry at its
		// index.
		if (strokeColors != null && strokeColors.length > 0 && isNotDuplicateColor(strokeColors, service)) { // Stroke color list
			xmlWriter.startTag("", "stks");
			for (int i = 0; i < strokeColors.length; i++) {
				xmlWriter.startTag("", "clr");
				xmlWriter.attribute("", "rgba",
						ArgbColorUtils.toHex(strokeColors[i].getColor()));
				if (!StringUtils3.isBlank(strokeColors[i].getName())) {
					xmlWriter.attribute("", "nam", strokeColors[i].getName());
				}
				xmlWriter.endTag("", "clr");
			}
			xmlWriter.endTag("", "stks");
		}

		if (symbols != null && symbols.length > 0) { // Symbols
			xmlWriter.startTag("", "syms");
			for (int i = 0; i < symbols.length; i++) {
				// Each symbol writes its own XML inside the open syms element, with null as the
				// first argument.
				symbols[i].writeXml(null, xmlWriter);
			}
			xmlWriter.endTag("", "syms");
		}

		xmlWriter.endTag("", "lnp");
	}

	public final AbstractSeriesChartPainter getChartSettings() {
		return chartSettings;
	}
}
