package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The painter of StudyPlainLineSeries: a marker line chart drawn as a plain line, so where the parent
 * would put a marker on each point it only joins the points.
 */
public class LineChartRenderer extends MarkerLineRenderer {

    public LineChartRenderer(ChartData dataset, XYMultipleSeriesRenderer renderer, MarkerBase marker) {
        super(dataset, renderer, marker);
    }

    @Override
    public void drawLineMarkers(Canvas canvas, Paint paint, float[] points, float[] values, int from, int to, int seriesColor) {
        drawLines(canvas, paint, points, values, from, to, seriesColor);
    }
}
