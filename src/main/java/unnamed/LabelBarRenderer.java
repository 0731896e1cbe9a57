/*
 * Draws a translucent box for each visible data point, spanning the point and up to lookback
 * earlier points, then outlines it and writes the label at its top. drawSeriesShape walks the
 * points in the given range. findBarLeft gives the left edge from an earlier x, computeBarRange
 * gives the vertical bounds from the packed y values, and computeBarWidth gives the padding. The
 * paint's style, alpha and color are restored afterwards.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class LabelBarRenderer extends AbstractSeriesChartPainter {
    public int lookback;
    public String label;

    public LabelBarRenderer(ChartData seriesDataset, XYMultipleSeriesRenderer xYMultipleSeriesRenderer, int i, String str) {
        super(seriesDataset, xYMultipleSeriesRenderer);
        this.lookback = i;
        this.label = str;
    }

    private float getScaleFactor() {
        return AppGlobals.density;
    }

    /**
     * Spreads the x span of the range over twice the end index, then divides by density times c0()
     * plus one. Example: start 0, end 10, x[0]=40 and x[9]=400 give 360/20 = 18; with density 2
     * and c0() 0 the width becomes 18/(2*1) = 9. An empty range or equal x values give 0, which is
     * replaced by 10.
     */
    private float computeBarWidth(int i, float[] fArr, int i2, int i3) {
        float f = 0.0f;
        int i4 = i2 * 2;
        if (i < i2) {
            f = (fArr[i2 - 1] - fArr[i]) / ((float) i4);
        }
        if (f == 0.0f) {
            f = 10.0f;
        }
        return (float) (((double) f) / (((double) getScaleFactor()) * (this.renderer.c0() + 1.0d)));
    }

    public boolean isDrawable(ChartRenderer2 chartRenderer2) {
        return true;
    }

    @Override
    public void drawSeriesLabel(Canvas canvas, ChartRenderer2 chartRenderer2, float f, float f2, int i, Paint paint) {
        // The 30-pixel legend line matches the offset returned by getLabelOffset.
        canvas.drawLine(f, f2, f + 30.0f, f2, paint);
        isDrawable(chartRenderer2);
    }

    @Override
    public int getLabelOffset(int i) {
        return 30;
    }

    @Override
    public void drawSeriesElement(ChartDataSeries seriesIndex, Canvas canvas, Paint paint, float[] fArr, float[] fArr2, ChartRenderer2 chartRenderer2, float f, int i, int i2, int i3) {
        drawSeriesShape(canvas, paint, fArr, fArr2, chartRenderer2, f, i, i2, i3);
    }

    @Override
    public void drawSeriesShape(Canvas canvas, Paint paint, float[] fArr, float[] fArr2, ChartRenderer2 chartRenderer2, float f, int i, int i2, int i3) {
        float[] fArr3 = fArr2;
        Paint.Style style = paint.getStyle();
        int alpha = paint.getAlpha();
        int color = paint.getColor();
        int fillColor = getFillColor();
        int borderColor = getBorderColor();
        int seriesCount = this.dataset.getSeriesCount();
        int i4 = i2;
        float computeBarWidth = computeBarWidth(i4, fArr, i3, seriesCount);
        while (i4 < i3) {
            // fArr2 packs three values per point at i*3, i*3+1 and i*3+2, while fArr holds one x
            // per point.
            int i5 = i4 * 3;
            int i6 = i5 + 1;
            int i7 = i5 + 2;
            float f2 = fArr[i4];
            float f3 = fArr3[i7];
            float f4 = fArr3[i6];
            int i8 = i5;
            float f5 = fArr3[i8];
            // A NaN first value marks a missing point, which gets no box and no label.
            if (!Float.isNaN(f5)) {
                float findBarLeft = findBarLeft(fArr, i4, computeBarWidth);
                float f6 = (f2 + (computeBarWidth * 2.0f));
                float[] computeBarRange = computeBarRange(fArr3, i7, i6, i8);
                float f7 = computeBarRange[0];
                float f8 = computeBarRange[1];
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(fillColor);
                // The fill is translucent at alpha 100; the outline drawn next is opaque at 255.
                paint.setAlpha(100);
                RectF rectF = new RectF(findBarLeft, f7, f6, f8);
                canvas.drawRect(rectF, paint);
                if (chartRenderer2.isPanEnabled()) {
                    paint.setStrokeWidth(AppGlobals.density * 2.0f);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                paint.setAlpha(255);
                canvas.drawRect(rectF, paint);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                paint.setTextAlign(Paint.Align.CENTER);
                paint.setTextSize(24.0f);
                // The label is centred between the box edges and placed one text height (24) below
                // the top bound.
                canvas.drawText(this.label, (findBarLeft + f6) / 2.0f, f7 + paint.getTextSize(), paint);
            }
            i4++;
            fArr3 = fArr2;
        }
        paint.setStyle(style);
        paint.setAlpha(alpha);
        paint.setColor(color);
    }

    // Steps the lookback down until the start index is inside the data.
    public final float findBarLeft(float[] fArr, int i, float f) {
        // Example: lookback 5 at index 3 steps down to 3, so the left edge is x[0] minus twice the
        // width.
        int i2 = this.lookback;
        while (true) {
            int i3 = i - i2;
            if (i3 < 0) {
                i2--;
            } else {
                return fArr[i3] - (f * 2.0f);
            }
        }
    }

    /**
     * Collects the values at i and i2 for the current point and for each of the lookback earlier
     * points, stepping back three slots per point. It returns the maximum of the first set and the
     * minimum of the second. Indices at or below zero are left out, and if either set is empty the
     * result stays {0, 0}.
     */
    public final float[] computeBarRange(float[] fArr, int i, int i2, int i3) {
        List arrayList = new ArrayList();
        List arrayList2 = new ArrayList();
        for (int i4 = 0; i4 <= this.lookback; i4++) {
            int i5 = i4 * 3;
            int i6 = i - i5;
            if (i6 > 0) {
                arrayList.add(Float.valueOf(fArr[i6]));
            }
            int i7 = i2 - i5;
            if (i7 > 0) {
                arrayList2.add(Float.valueOf(fArr[i7]));
            }
        }
        float[] fArr2 = new float[2];
        if (!arrayList.isEmpty() && !arrayList2.isEmpty()) {
            fArr2[0] = ((Float) Collections.max(arrayList)).floatValue();
            fArr2[1] = ((Float) Collections.min(arrayList2)).floatValue();
        }
        return fArr2;
    }

    /**
     * Both colors come from the first entry of getRenderer().l(0): the border from its X series
     * and the fill from its series.
     */
    public int getBorderColor() {
        return getRenderer().l(0).getXSeries()[0].getColor();
    }

    public int getFillColor() {
        return getRenderer().l(0).getSeries()[0].getColor();
    }
}
