/*
 * Draws each bar as a filled rectangle plus a horizontal line that overhangs the right edge by
 * capWidth. x0 sets capWidth from the inherited width, and w0 uses the latest value x0 left, which
 * is 1.0 before any call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.chart.BarChart_;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChartPainter extends BarChart_ {
    public float capWidth = 1.0f;

    public BarChartPainter(ChartData dataset, XYMultipleSeriesRenderer renderer, BarChart_.Type type) {
        super(dataset, renderer, type);
    }

    @Override
    public void w0(Canvas canvas, float startX, float startY, float endX, float endY, float barWidth, int seriesIndex, int flags, Paint paint, float lineX, float lineY) {
        float right = startX + barWidth;
        float left = startX - barWidth;
        // Values under 0.01 apart are pushed apart. For example, lineX 5.0 and lineY 5.005 give
        // lineY 4.9; if lineY had been the smaller one, it would become lineX + 0.1.
        if (Math.abs(lineX - lineY) < 0.01f) {
            lineY = lineX < lineY ? lineX - 0.1f : lineX + 0.1f;
        }
        paint.setColor(getBarColor());
        canvas.drawLine(left, lineY, right + capWidth, lineY, paint);
        canvas.drawRect(left, startY, right, endY, paint);
    }

    @Override
    public float x0(float[] coords, int offset, int length) {
        float strokeWidth = super.x0(coords, offset, length);
        // An inherited width of 4 gives capWidth 6 and a return value of 2.
        capWidth = strokeWidth * 1.5f;
        return strokeWidth / 2.0f;
    }

    public int getBarColor() {
        return k0().l(0).getXSeries()[0].getColor();
    }
}
