/*
 * Draws each point of a series as a filled bar centred on its x position, running from its y value
 * down to the baseline. Each bar's colour comes from a series value chosen through the
 * seriesIndexes list. The bar width is derived from the spread of the x positions and the display
 * density. The legend entry is a 12-pixel square, which matches the fixed label offset.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class BarChartRenderer extends AbstractSeriesChartPainter {
    /**
     * Starts null, so setSeriesIndexes must run before addSeriesIndex or any drawing; each entry,
     * read at grid-step offset plus point index, names the series value that colours that bar.
     */
    public List seriesIndexes;

    public BarChartRenderer(ChartData dataset, XYMultipleSeriesRenderer renderer, float baseWidth) {
        super(dataset, renderer);

    }

    private float getBaseWidth() {
        return AppGlobals.density;
    }

    /**
     * Returns half a bar width: the x span from points[start] to points[end-1] divided by twice
     * end, or 10 when start is not below end or the span is zero, then divided by density times
     * (c0() + 1). Example: start 0, end 5, x from 0 to 400 gives 400/10 = 40; with density 2 and
     * c0() 1, 40/4 = 10.
     */
    private float computeBarWidth(int start, float[] points, int end, int seriesCount) {
        int span = end * 2;
        float halfWidth = 0.0F;
        if (start < end) {
            halfWidth = (points[end - 1] - points[start]) / (float) span;
        }

        float width = halfWidth;
        if (halfWidth == 0.0F) {
            width = 10.0F;
        }

        return (float) ((double) width / ((double) this.getBaseWidth() * (this.renderer.c0() + 1.0D)));
    }

    public void addSeriesIndex(int index) {
        this.seriesIndexes.add(index);
    }

    @Override
    public void drawSeriesLabel(Canvas canvas, ChartRenderer2 seriesRenderer, float x, float y, int seriesIndex, Paint paint) {
        canvas.drawRect(x, y - 6.0F, x + 12.0F, 6.0F + y, paint);
    }

    @Override
    public int getLabelOffset(int seriesIndex) {
        return 12;
    }

    @Override
    public void drawSeriesShape(Canvas canvas, Paint paint, float[] xPoints, float[] yPoints, ChartRenderer2 seriesRenderer, float baseline, int seriesNumber, int start, int end) {
        // Colour and style of the shared paint are saved here and restored after the loop, since
        // drawing switches it to FILL and to per-bar colours.
        int color = paint.getColor();
        Paint.Style style = paint.getStyle();
        IndicatorValue[] values = seriesRenderer.getSeries();
        paint.setStyle(Paint.Style.FILL);
        float halfWidth = this.computeBarWidth(start, xPoints, end, this.dataset.getSeriesCount());
        if (seriesRenderer.isPanEnabled()) {
            // Series with panning enabled get bars 1.8 times as wide.
            halfWidth = (float) ((double) halfWidth * 1.8D);
        }

        int offset = seriesRenderer.getGridSteps();

        for (int index = start; index < end; ++index) {
            // The grid-step offset shifts the lookup so this point reads its own entry in
            // seriesIndexes.
            int valueIndex = ((Integer) this.seriesIndexes.get(offset + index)).intValue();
            paint.setColor(values[valueIndex].getColor());
            canvas.drawRect(xPoints[index] - halfWidth, yPoints[index], xPoints[index] + halfWidth, baseline, paint);
        }

        paint.setColor(color);
        paint.setStyle(style);
    }

    public void setSeriesIndexes(List seriesIndexes) {
        this.seriesIndexes = seriesIndexes;
    }
}
