/*
 * Draws each bar as a candle: a vertical line in the border color, then a body rectangle whose
 * fill color depends on whether startY is above or below endY. All three colors are series colors
 * read from k0().l(0) on every draw.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.chart.BarChart_;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ColoredBarChart extends BarChart_ {

    public ColoredBarChart(ChartData dataset, XYMultipleSeriesRenderer renderer, BarChart_.Type type) {
        super(dataset, renderer, type);
    }

    public int getAltFillColor() {
        return this.k0().l(0).getSeries()[1].getColor();
    }

    // Draws one candle: a vertical line and a body rectangle kept at least one pixel tall.
    @Override
    public void w0(Canvas canvas, float left, float top, float right, float bottom, float halfWidth, int seriesIndex, int pointIndex, Paint paint, float startY, float endY) {
        // The body runs from left minus halfWidth to right plus halfWidth, and halfWidth is reused
        // to hold that right edge.
        float bodyLeft = left - halfWidth;
        halfWidth += right;
        if (Math.abs(startY - endY) < 1.0F) {
            // Keeps the body at least one pixel tall, so startY 100 and endY 100.4 give endY 99.
            endY = startY < endY ? startY - 1.0F : 1.0F + startY;
        }

        paint.setColor(this.getBorderColor());
        canvas.drawLine(left, top, left, bottom, paint);
        float endCopy = endY;
        right = startY;
        // Both branches pass the smaller y as the rectangle's top and the larger y as its bottom.
        if (startY > endY) {
            paint.setColor(this.getAltFillColor());
            top = startY;
            left = endCopy;
            canvas.drawRect(bodyLeft, left, halfWidth, top, paint);
        } else {
            paint.setColor(this.getFillColor());
            top = endY;
            left = right;
            canvas.drawRect(bodyLeft, left, halfWidth, top, paint);
        }


    }

    public int getFillColor() {
        return this.k0().l(0).getSeries()[0].getColor();
    }

    public int getBorderColor() {
        return this.k0().l(0).getXSeries()[0].getColor();
    }
}
