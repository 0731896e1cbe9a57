package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.LinkedHashSet;
import java.util.Set;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The event chart's painter (EventChartView): a marker line chart that also holds the quote
 * picked by a tap (ChartTouchListener) and rings that point when it is drawn.
 */
public class TimeSeriesChart extends MarkerLineRenderer {

    public QuoteValues selectedQuote;
    public int selectedIndex;

    public TimeSeriesChart(ChartData dataset, XYMultipleSeriesRenderer renderer, MarkerBase marker) {
        super(dataset, renderer, marker);
        // a chart of its own (not a child of MultiSeriesRenderer, which lays out its rows): one row per series' row
        Set<Integer> rows = new LinkedHashSet<Integer>();
        for (ChartRenderer2 series : renderer.n()) {
            rows.add(series.getTickCount());
        }
        int[] m = renderer.k();
        renderer.m0().setRowsWithMargins(rows, new Rect(m[1], m[0], m[3], m[2]));
    }

    @Override
    public void drawSeriesElement(ChartDataSeries seriesIndex, Canvas canvas, Paint paint, float[] points, float[] values, ChartRenderer2 chartRenderer, float base, int serieSize, int from, int to) {
        super.drawSeriesElement(seriesIndex, canvas, paint, points, values, chartRenderer, base, serieSize, from, to);
        if (selectedQuote != null && selectedIndex >= from && selectedIndex < to) {
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(points[selectedIndex], values[selectedIndex], 4 * AppGlobals.density, paint);
            paint.setStyle(style);
        }
    }
}
