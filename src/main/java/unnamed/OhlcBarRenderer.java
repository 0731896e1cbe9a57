/*
 * Draws OHLC-style bars on top of BarChart_. x0 sets the half-width of each bar and, as a side
 * effect, the length of the open and close ticks. w0 then draws, for each bar, an outline
 * rectangle plus a tick on the left at yO and a tick on the right at yC. Colors are read from the
 * first renderer's XSeries by index: 0 increasing, 1 decreasing, 2 equal, 3 line.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.chart.BarChart_;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class OhlcBarRenderer extends BarChart_{
    /**
     * Tick overhang in pixels, rewritten by every x0 call; w0 reads whatever the last x0 call
     * stored, or 1 before any call.
     */
    public float barWidth = 1;

    public OhlcBarRenderer(ChartData dataset, XYMultipleSeriesRenderer renderer, BarChart_.Type type) {
        super(dataset, renderer, type);
    }

    public int getLineColor(){
        return k0().l(0).getXSeries()[3].getColor();
    }
    public int getDecreasingColor(){
        return k0().l(0).getXSeries()[1].getColor();
    }
    public int getEqualColor(){
        return k0().l(0).getXSeries()[2].getColor();
    }
    public int getIncreasingColor(){
        return k0().l(0).getXSeries()[0].getColor();
    }

    @Override
    public void w0(Canvas canvas, float startX, float startY, float stopX, float stopY, float startYO, int start, int range, Paint paint, float yO, float yC) {
        float right = startX + startYO;
        float left = startX - startYO;

        // A copy, so the stroke width of 8 and the fill style do not leak into the caller's paint;
        // the caller's paint still gets its color changed here.
        Paint paintV2 =  new Paint(paint);
        paintV2.setStrokeWidth(8);
        paintV2.setStyle(Paint.Style.FILL_AND_STROKE);

        float equalPercent = (float) 0.01;
        // Open and close within 0.01 of each other count as equal.
        if (Math.abs(yO-yC)<equalPercent) {
            // The close tick is moved 0.1 away from yO so that both ticks stay visible; for
            // example, with yO 50.0 and yC 50.005, h becomes 49.9.
            float h = yO + 0.1f;
            if (yO < yC)
                h = yO - 0.1f;
            paint.setColor(getEqualColor());
            paintV2.setColor(getEqualColor());
            canvas.drawLine(left-barWidth, yO, right, yO, paintV2);
            canvas.drawLine(left, h, right+barWidth, h, paintV2);
            canvas.drawRect(left, startY, right, stopY, paint);
        } else if (yO > yC) {
            paint.setColor(getDecreasingColor());//This affects the surrounding rectangle
            paintV2.setColor(getDecreasingColor());
            canvas.drawLine(left-barWidth, yO, right, yO, paintV2);
            canvas.drawLine(left, yC, right+barWidth, yC, paintV2);
            canvas.drawRect(left, startY, right, stopY, paint);
        } else {
            paint.setColor(getIncreasingColor());
            paintV2.setColor(getIncreasingColor());
            canvas.drawLine(left, yC, right+barWidth, yC, paintV2);
            canvas.drawLine(left-barWidth, yO, right, yO, paintV2);
            canvas.drawRect(left, startY, right, stopY, paint);
        }
    }

    @Override
    public float x0(float[] points, int seriesNr, int startIndex) {
        // Example: if the parent returns 10, barWidth becomes 15 and the half-width returned to
        // the drawing code is 5.
        float halfX = super.x0(points, seriesNr, startIndex);
        barWidth =  halfX*1.5f;
        return halfX / 2;
    }
}
