/*
 * Abstract chart series renderer whose helpers write incoming values into series 0 of
 * chartSettings' dataset. The book flag chooses between appending a new point (true) and
 * overwriting the last one (false). appendSeries replaces series data from a DoubleSeries once
 * isUsableRange accepts it, and sets start and end values on the ChartRenderer2 returned by l(0).
 */
package unnamed;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlSerializer;

public abstract class SeriesRenderer extends ChartXmlWriter {

	public abstract void drawSeries(Map<String, Double> ext, InterestSubscription interest);

	public abstract void drawSeriesRange(boolean book, Map<String, Double> ext, double min, double max, double range, double average);

	public abstract String getSeriesName();

	/**
	 * A null range counts as usable and an empty one does not. With a negative start, the series
	 * must be longer than the shift: start -3 with length 3 is rejected, while length 5 is
	 * accepted.
	 */
	public static boolean isUsableRange(DoubleSeries range) {

		if (range == null) {
			return true;
		}

		if (range.length() > 0) {
			if (range.getStart() < 0) {
				int offset = Math.abs(range.getStart());
				if (range.length() <= offset) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	public abstract void updateSeries(int chartLength, Map<String, Double> delRange, Map<String, Double> upRange);

	public final void applyLineValue(boolean book, String field, Map<String, Double> ext) {
		ChartDataSeries pair = chartSettings.getDataset().getSeries(0);
		// Unboxing the map value throws NullPointerException if field is absent from ext; the same
		// holds in the two helpers below.
		double val = ext.get(field);
		if (book) {
			(pair).append(val);
		} else {
			pair.replaceLast(val);
		}
	}

	public final void applyLineRange(boolean book, String field, Map<String, Double> ext, double min, double max, double range, double average) {
		ChartDataSeries pair = chartSettings.getDataset().getSeries(0);
		double val = ext.get(field);
		if (book) {
			(pair).append(val, min, max, range, average);
		} else {
			pair.replaceLast(val, min, max, range, average);
		}
	}

	public final void applyLinePair(boolean book, String bidField, String askField, Map<String, Double> ext) {
		ChartDataSeries pair = chartSettings.getDataset().getSeries(0);
		double bid = ext.get(bidField);
		double ask = ext.get(askField);
		if (book) {
			(pair).append(bid, ask);
		} else {
			pair.replaceLast(bid, ask);
		}
	}

    /**
     * Returns the padded array's length, or 0 when the range is unusable and the dataset is left
     * unchanged.
     */
    public final int appendSeries(int length, DoubleSeries ext) {

        int total = 0;

        // The range check comes first because padding and index helpers are only called for ranges
        // it accepts.
        final boolean withinRange = SeriesRenderer.isUsableRange(ext);
        if (withinRange) {

            double[] arr = ChartXmlWriter.padWithNaN(length, ext);
            int index = ChartXmlWriter.getStartIndex(length, ext);

            total = arr.length;

            double[][] dx = new double[1][];
            dx[0] = arr;

            ChartRenderer2 indexSeries = chartSettings.getRenderer().l(0);
            indexSeries.setStartValue(index);
            indexSeries.setEndValue(ChartXmlWriter.getPositiveShift(ext));

            chartSettings.getDataset().getSeries(0).replaceFrom(total, dx);
        }

        return total;
    }

	public abstract void writeXml(XmlSerializer serializer) throws IOException;

}
