package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

import unnamed.AbstractSeriesChartPainter;
import unnamed.ChartData;
import unnamed.ChartRenderer2;

/**
 * Bar chart painter. With four value indices per point (low, high, open, close, as
 * OhlcChartRenderer.buildIndexArray orders them) each point is one price bar; otherwise each
 * point is a bar from the zero line up to its first value (volumes). Subclasses draw the bar
 * shape in w0 and may narrow the bars in x0.
 */
public class BarChart_ extends AbstractSeriesChartPainter {

    public enum Type { DEFAULT }

    public final Type type;

    public BarChart_(ChartData dataset, XYMultipleSeriesRenderer renderer) {
        this(dataset, renderer, Type.DEFAULT);
    }

    public BarChart_(ChartData dataset, XYMultipleSeriesRenderer renderer, Type type) {
        super(dataset, renderer);
        this.type = type;
    }

    /** The renderer of this chart. */
    public XYMultipleSeriesRenderer k0() {
        return getRenderer();
    }

    @Override
    public void drawSeriesShape(Canvas canvas, Paint paint, float[] points, float[] values, ChartRenderer2 seriesRenderer,
                                float firstY, int seriesIndex, int offset, int length2) {
        int n = seriesRenderer.getSeriesIndices().length;
        float halfWidth = x0(points, seriesIndex, offset);
        for (int i = offset; i < length2; i++) {
            int base = i * n;
            if (base + n > values.length) {
                break;
            }
            float x = points[i];
            if (n >= 4) {
                float low = values[base];
                float high = values[base + 1];
                float open = values[base + 2];
                float close = values[base + 3];
                if (Float.isNaN(low) || Float.isNaN(high) || Float.isNaN(open) || Float.isNaN(close)) {
                    continue;
                }
                w0(canvas, x, high, x, low, halfWidth, seriesIndex, i, paint, open, close);
            } else {
                float top = values[base];
                if (Float.isNaN(top)) {
                    continue;
                }
                w0(canvas, x, top, x, firstY, halfWidth, seriesIndex, i, paint, top, firstY);
            }
        }
    }

    /**
     * Draws one bar around x from startY to stopY, halfWidth to each side, in the first line
     * colour of its series renderer.
     */
    public void w0(Canvas canvas, float startX, float startY, float stopX, float stopY, float halfWidth, int seriesIndex,
                   int pointIndex, Paint paint, float yO, float yC) {
        paint.setColor(k0().l(seriesIndex).getFirstSeriesId());
        canvas.drawRect(startX - halfWidth, Math.min(startY, stopY), stopX + halfWidth, Math.max(startY, stopY), paint);
    }

    /** Half the horizontal step between two bars, in pixels (10 before the first frame set one). */
    public float x0(float[] points, int seriesNr, int startIndex) {
        double step = getRenderer().u0;
        if (step <= 0) {
            step = 10;
        }
        return (float) (step / 2);
    }

    @Override
    public void drawSeriesLabel(Canvas canvas, ChartRenderer2 renderer, float x, float y, int seriesIndex, Paint paint) {
        canvas.drawRect(x, y - 5, x + 10, y + 5, paint);
    }

    @Override
    public int getLabelOffset(int labelWidth) {
        return 10;
    }
}
