package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Renderer for a single area chart series.
 */
public class AreaRenderer extends AbstractSeriesChartPainter {

    public AreaRenderer(ChartData chartData, XYMultipleSeriesRenderer renderer) {
        super(chartData, renderer);
    }

    /**
     * Fill the area between the two lines of each point, switching the fill color wherever the lines cross.
     */
    private void fillSegments(final Canvas canvas, final Paint paint, float[] pointsStart, float[] pointsStop,
        final ChartRenderer2 renderer, final int endIndex, final int segmentNumber, final int indexBelowZero) {
        // The paint belongs to the caller, so its style, alpha and color are saved here and
        // restored after the loop.
        final Paint.Style prevStyle = paint.getStyle();
        final int prevAlpha = paint.getAlpha();
        final int prevColor = paint.getColor();
        final int negativeFillColor = getSecondaryColor();
        final int positiveFillColor = getPrimaryColor();
        paint.setStyle(Paint.Style.FILL);

        final Path currentPath = new Path();

        // pointsStart holds one x per point and pointsStop holds two y values per point,
        // interleaved: point 3 uses pointsStop[6] for the first line and pointsStop[7] for the
        // second.
        float currentStartX = pointsStart[segmentNumber];
        float currentStartY = pointsStop[segmentNumber << 1];
        currentPath.moveTo(currentStartX, currentStartY);

        boolean wasAboveZeroIntersection;
        int interruptSegmentCount = 0;
        // True when the first line is below the second at the starting point. A change in this
        // value between two points marks a crossing.
        if(currentStartY < pointsStop[(segmentNumber << 1) + 1]) {
            wasAboveZeroIntersection = true;
        } else {
            wasAboveZeroIntersection = false;
        }
        for(int nextSegmentNumber = segmentNumber; nextSegmentNumber <= indexBelowZero; nextSegmentNumber++) {
            final float y1_2 = pointsStop[(nextSegmentNumber << 1)];
            final float y2_2 = pointsStop[(nextSegmentNumber << 1) + 1];
            final boolean aboveZeroIntersection;
            if(y1_2 < y2_2) {
                aboveZeroIntersection = true;
            } else {
                aboveZeroIntersection = false;
            }
            // first case when cross below zero and last case when cross above zero
            if(wasAboveZeroIntersection == aboveZeroIntersection) {
                interruptSegmentCount++;
                currentPath.lineTo(pointsStart[nextSegmentNumber], y2_2);
            }

            // draw segment until below zero crossing
            if((wasAboveZeroIntersection != aboveZeroIntersection) || (nextSegmentNumber == indexBelowZero)) {
                float x1;
                float y1;
                if(wasAboveZeroIntersection != aboveZeroIntersection) {
                    // A crossing is never detected on the first pass, because
                    // wasAboveZeroIntersection was computed from the same point. So
                    // nextSegmentNumber - 1 is never below segmentNumber here.
                    final float x_1 = pointsStart[nextSegmentNumber - 1];
                    final float y1_1 = pointsStop[((nextSegmentNumber - 1) << 1)];
                    final float x_2 = pointsStart[nextSegmentNumber];

                    final float y2_1 = pointsStop[((nextSegmentNumber - 1) << 1) + 1];
                    final float firstEq = y1_2 * y2_1;
                    final float secondEq = y1_1 * y2_2;
                    final float divider = y2_1 - y2_2 - y1_1 + y1_2;

                    // intersection point of the two lines
                    x1 = (x_1 * y1_2 - y1_1 * x_2 - x_1 * y2_2 + x_2 * y2_1) / divider;
                    y1 = (firstEq - secondEq) / divider;
                    currentPath.lineTo(x1, y1);
                } else {
                    // Only reached on the last point without a crossing. The loop ends right
                    // after, so these values are never drawn from.
                    x1 = 0;
                    y1 = 0;
                }

                // go back round

                int pos = wasAboveZeroIntersection == aboveZeroIntersection ? nextSegmentNumber : nextSegmentNumber - 1;

                // The path ran forward along the second line; this walks back along the first line
                // to close the polygon. interruptSegmentCount is the number of second-line points
                // added.
                while(interruptSegmentCount > 0) {
                    currentPath.lineTo(pointsStart[pos], pointsStop[pos << 1]);
                    interruptSegmentCount--;
                    pos--;
                }
                // we ended to the first point in this segment. Go to the start of the next one
                currentPath.moveTo(currentStartX, currentStartY);

                // The color follows the orientation before the crossing. If the first line was
                // below, the secondary color is used, otherwise the primary.
                if(wasAboveZeroIntersection) {
                    paint.setColor(negativeFillColor);
                } else {
                    paint.setColor(positiveFillColor);
                }
                paint.setAlpha(80);

                canvas.drawPath(currentPath, paint);
                currentPath.close();
                currentPath.reset();
                // Revisits this point so the next polygon starts at the crossing and includes this
                // point on the second line. On the last point without a crossing nothing is
                // revisited and the loop ends.
                if(wasAboveZeroIntersection != aboveZeroIntersection) {
                    nextSegmentNumber--;
                }
                currentPath.moveTo(x1, y1);
                currentStartX = x1;
                currentStartY = y1;
                wasAboveZeroIntersection = aboveZeroIntersection;
            }
        }
        paint.setStyle(prevStyle);
        paint.setAlpha(prevAlpha);
        paint.setColor(prevColor);
    }

    @Override
    public final void drawSeriesLabel(final Canvas canvas, final ChartRenderer2 renderer, final float x, final float y,
        final int seriesNumber, final Paint valuePaint) {
    }

    @Override
    public final int getLabelOffset(final int seriesNumber) {
        return 0;
    }

    @Override
    public final void drawSeriesShape(final Canvas canvas, final Paint paint, final float[] pointsStart,
        final float[] pointsStop, final ChartRenderer2 renderer, final float previousX, final int previousY, final int startIndex, final int currentX) {

        // Fills points startIndex through currentX - 1. Nothing is drawn when that range is empty.
        final int indexBelowZero = currentX - 1;

        if(startIndex <= indexBelowZero) {
            fillSegments(canvas, paint, pointsStart, pointsStop, renderer, currentX, startIndex, indexBelowZero);
        }
    }

    /**
     * @return primary color of fill area
     */
    public int getPrimaryColor() {
        // Assumes the indicator has at least one color value.
        return getRenderer().getIndicatorColor(0).getSeries()[0].getColor();
    }

    /**
     * @return secondary color of fill area
     */
    public int getSecondaryColor() {
        final IndicatorValue[] colors = getRenderer().getIndicatorColor(0).getSeries();
        // With a single color both orientations are filled alike.
        if (colors.length >= 2) {
            return colors[1].getColor();
        }
        return colors[0].getColor();
    }

}
