/*
 * Draws a chart series as point markers, optionally joined by line segments, choosing each point's
 * marker and segment color from a parallel list of integer indexes. drawSeriesElement forwards to
 * drawSeriesShape, which walks the visible range, draws segments and markers for all but the last
 * point, then draws the last point's marker separately and restores the paint. Colors come from
 * the first and second series of the first series renderer.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.List;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class PointSeriesRenderer extends AbstractSeriesChartPainter {

    public final MarkerBase[] pointMarkers;
    /**
     * Marker index per point, offset by the grid-step value at drawing time; null until setIndexes
     * is called, which addIndex needs first.
     */
    public List indexes;

    public PointSeriesRenderer(ChartData context, XYMultipleSeriesRenderer renderer, MarkerBase[] pointMarkers) {
        super(context, renderer);
        this.pointMarkers = pointMarkers;
    }

    @Override
    public void drawSeriesLabel(Canvas canvas, ChartRenderer2 chartStyle, float x, float y, int epsDataPos, Paint paint) {
        // A 30-pixel horizontal stroke, matching the 30 returned by getLabelOffset.
        canvas.drawLine(x, y, x + 30, y, paint);
    }

    @Override
    public int getLabelOffset(int chartType) {
        return 30;
    }

    @Override
    public void drawSeriesElement(ChartDataSeries series, Canvas canvas, Paint paint, float xPoint[], float yPoint[], ChartRenderer2 chartStyle, float v, int dataSeriesPosition, int startIndex, int endIndex) {
        drawSeriesShape(canvas, paint, xPoint, yPoint, chartStyle, v, dataSeriesPosition, startIndex, endIndex);
    }

    @Override
    public final void drawSeriesShape(Canvas canvas, Paint paint, float xPoint[], float yPoint[], ChartRenderer2 chartStyle, float v, int chartType, int indexStart, int indexEnd) {
        // Base offset into indexes, so point i reads entry index + i.
        int index = chartStyle.getGridSteps();
        // Saved so the caller's paint is restored at the end.
        float strokeWidth = paint.getStrokeWidth();
        int prevColor = paint.getColor();
        Paint.Style prevStyle = paint.getStyle();
        float density = chartStyle.getLabelSpacing();
        int markerIndex = 0;
        int color_1 = getSecondaryColor();
        int color_3 = getPrimaryColor();
        // Stroke is density-scaled: 4x when zoom is enabled, else 2x when pan is enabled, else 1x.
        paint.setStrokeWidth(AppGlobals.density);
        if(chartStyle.isZoomEnabled()) {
            paint.setStrokeWidth(AppGlobals.density * 4F);
        } else if(chartStyle.isPanEnabled()) {
            paint.setStrokeWidth(AppGlobals.density * 2F);
        }
        // With a positive spacing the points are joined by lines; otherwise only the markers are drawn
        if(density > 0.0F) {
            int currentPoint = indexStart;
            do {
                // Stops one short of indexEnd because each step draws the segment to the next
                // point; the last point is drawn after the loop.
                if(currentPoint >= indexEnd - 1) {
                    break;
                }
                if(indexes != null && indexes.size() > index + currentPoint) {
                    markerIndex = ((Integer)indexes.get(index + currentPoint)).intValue();
                } else {
                    markerIndex = 0;
                }
                // Marker index 0 uses the primary color; 1 or higher uses the secondary. Example:
                // entry 2 picks the secondary color and pointMarkers[2] if the array has at least
                // three markers.
                int color = markerIndex >= 1 ? color_1 : color_3;
                paint.setColor(color);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawLine(xPoint[currentPoint], yPoint[currentPoint], xPoint[currentPoint + 1], yPoint[currentPoint + 1], paint);
                if(pointMarkers != null && pointMarkers.length > markerIndex) {
                    pointMarkers[markerIndex].draw(canvas, paint, xPoint[currentPoint], yPoint[currentPoint]);
                }
                currentPoint++;
            } while(true);
        } else {
            for(int currentPos = indexStart; currentPos < indexEnd - 1; currentPos++) {
                markerIndex = ((Integer)indexes.get(index + currentPos)).intValue();
                if(pointMarkers != null && pointMarkers.length > markerIndex) {
                    pointMarkers[markerIndex].draw(canvas, paint, xPoint[currentPos], yPoint[currentPos]);
                }
            }

        }
        // The last point is handled here for both branches; a null or too-short list falls back to
        // marker 0.
        if(indexEnd > 0 && indexes != null && indexes.size() > index + indexEnd - 1) {
            markerIndex = ((Integer)indexes.get(index + indexEnd - 1)).intValue();
        } else {
            markerIndex = 0;
        }
        // The >= 0 test skips negative entries, which would otherwise index the marker array.
        // Example: indexStart 0 and indexEnd 3 give segments 0-1 and 1-2, markers at 0 and 1 in
        // the loop, and the marker at 2 here.
        if(markerIndex >= 0 && indexEnd > 0 && pointMarkers != null && pointMarkers.length > markerIndex) {
            pointMarkers[markerIndex].draw(canvas, paint, xPoint[indexEnd - 1], yPoint[indexEnd - 1]);
        }
        paint.setColor(prevColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(prevStyle);
    }

    public void addIndex(int index) {
        indexes.add(Integer.valueOf(index));
    }

    public int getPrimaryColor() {
        return getRenderer().getSeriesRenderer(0).getSeries()[0].getColor();
    }

    public int getSecondaryColor() {
        // With only one series the secondary color falls back to the first series' color.
        IndicatorValue options[] = getRenderer().getSeriesRenderer(0).getSeries();
        if(options.length >= 2) {
            return options[1].getColor();
        } else {
            return options[0].getColor();
        }
    }

    public void setIndexes(List indexes) {
        this.indexes = indexes;
    }
}
