/*
 * Draws and hit-tests the arrow, ellipse, rectangle and triangle shapes of a TradingChartView.
 * Each point array holds one screen point as x then y: xs is the first point, ys the second, and a
 * triangle's third vertex comes from line.y0(). Every draw method saves the paint's style and
 * alpha, fills the path at alpha 60, strokes it at full alpha, then restores both. Hit tests
 * compare a touch square or radius with the shape's bounding box or triangle.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.achartengine.model.Line;
import org.achartengine.model.LineShape;
import org.achartengine.model.LineShapeArrow;
import org.achartengine.model.LineShapeEllipse;
import org.achartengine.model.LineShapeRectangle;
import org.achartengine.model.LineShapeTriangle;
import org.achartengine.model.Point;

public class ShapeRenderer {
    public final TradingChartView chart;

    public ShapeRenderer(TradingChartView chart) {
        this.chart = chart;
    }

    /**
     * The arrow spans the two points truncated to whole pixels, with p1 taken from ys and p2 from
     * xs; it always returns false.
     */
    public boolean drawArrow(Canvas canvas, Paint paint, TextPaint textPaint, LineShapeArrow line, int index, float[] xs, float[] ys, int startIndex, int endIndex, int startIndex2, int endIndex2, int startIndex3, int endIndex3, float scale, ArrayList arrow, double centerY) {
        long p1x = (long)ys[0];
        long p1y = (long)ys[1];
        long p2x = (long)xs[0];
        long p2y = (long)xs[1];
        // Sizes scale with the marker size x0. For example, a marker size (x0) of 20 gives a length and height
        // of 15 and a width of 5.
        float arrowLength = this.chart.getRenderer().x0 * 3.0F / 4.0F;
        float arrowWidth = this.chart.getRenderer().x0 / 4.0F;
        float arrowHeight = this.chart.getRenderer().x0 * 3.0F / 4.0F;
        Paint.Style style = paint.getStyle();
        int originalAlpha = paint.getAlpha();
        Path path = this.chart.getRenderer().createArrowPath(canvas, paint, p1x, p1y, p2x, p2y, arrowLength, arrowHeight, arrowWidth);
        // Translucent fill first, then an opaque outline over it on the same path.
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(60);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        canvas.drawPath(path, paint);
        paint.setAlpha(originalAlpha);
        paint.setStyle(style);
        return false;
    }

    /**
     * Ellipse and rectangle both go through drawShape, which picks the outline from the line's
     * type; both return false.
     */
    public boolean drawEllipse(Canvas canvas, Paint paint, TextPaint textPaint, LineShapeEllipse line, int index, float[] xs, float[] ys, int startIndex, int endIndex, int startIndex2, int endIndex2, int startIndex3, int endIndex3, float scale, ArrayList points, double centerY) {
        drawShape(canvas, paint, textPaint, line, index, xs, ys, startIndex, endIndex, startIndex2, endIndex2, startIndex3, endIndex3, scale, points, centerY);
        return false;
    }

    public boolean drawRectangle(Canvas canvas, Paint paint, TextPaint textPaint, LineShapeRectangle line, int index, float[] xs, float[] ys, int startIndex, int endIndex, int startIndex2, int endIndex2, int startIndex3, int endIndex3, float scale, ArrayList points, double centerY) {
        drawShape(canvas, paint, textPaint, line, index, xs, ys, startIndex, endIndex, startIndex2, endIndex2, startIndex3, endIndex3, scale, points, centerY);
        return false;
    }

    public final void drawShape(Canvas canvas, Paint paint, TextPaint textPaint, Line line, int index, float[] xs, float[] ys, int startIndex, int endIndex, int startIndex2, int endIndex2, int startIndex3, int endIndex3, float scale, ArrayList points, double centerY) {
        // Bounding box of the two points, shifted right by scale; see getBounds.
        RectF rect = getBounds(xs, ys, scale);
        Paint.Style style = paint.getStyle();
        int originalAlpha = paint.getAlpha();
        paint.getColor();
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(60);
        Path path = new Path();
        // Any line that is not a LineShapeRectangle is drawn as an oval inscribed in the box.
        if (line instanceof LineShapeRectangle) {
            path.addRect(rect, Path.Direction.CW);
        } else {
            path.addOval(rect, Path.Direction.CW);
        }

        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAlpha(255);
        canvas.drawPath(path, paint);
        paint.setStyle(style);
        paint.setAlpha(originalAlpha);
    }

    /**
     * Triangle from the two passed points and the point from line.y0(), mapped to the screen
     * through the renderer's y1 with endIndex and startIndex; nothing is drawn when that point is
     * null. Always returns false.
     */
    public boolean drawTriangle(Canvas canvas, Paint paint, TextPaint textPaint, LineShapeTriangle line, int index, float[] xs, float[] ys, int startIndex, int endIndex, int startIndex2, int endIndex2, int startIndex3, int endIndex3, float scale, ArrayList points, double centerY) {
        Point vertex = line.y0();
        if (vertex == null) {
            return false;
        } else {
            float[] coords = this.chart.getRenderer().y1(new double[]{vertex.d(), vertex.k()}, endIndex, startIndex);
            Paint.Style style = paint.getStyle();
            int originalAlpha = paint.getAlpha();
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(60);
            Path path = new Path();
            // Path order is first point, second point, third vertex, then close, which adds the
            // third edge.
            path.moveTo(xs[0], xs[1]);
            path.lineTo(ys[0], ys[1]);
            path.lineTo(coords[0], coords[1]);
            path.close();
            canvas.drawPath(path, paint);
            paint.setAlpha(255);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawPath(path, paint);
            paint.setStyle(style);
            paint.setAlpha(originalAlpha);
            return false;
        }
    }

    /**
     * The chart's trading layer (the legend's navigator), which shows the selected and the active
     * trading line.
     */
    public ChartCallbacks getTradingPanel() {
        return this.chart.getLegend().getNavigator();
    }

    /**
     * Scans every series' lines, keeps the largest x of any LineShape point at or before the
     * chart's start index, and returns how far that x lies past the size of series 0, else 0.
     * Example: largest such x 120 with 100 prices gives 20; with 150 prices it gives 0. Negative x
     * values never count, since offset starts at 0.
     */
    public int getOffset() {
        int offset = 0;
        HashMap lines = this.chart.getLineSelector().linesBySeries;
        for (Integer level : (Set<Integer>) lines.keySet()) {
            ArrayList list = (ArrayList) lines.get(level);
            // A series key may map to null; it is skipped.
            if (list == null) {
                continue;
            }
            for (Line line : (ArrayList<Line>) list) {
                if (!(line instanceof LineShape)) {
                    continue;
                }
                for (Point point : line.O()) {
                    if (point.mX <= this.chart.getStartIndex()) {
                        offset = (int) Math.max(offset, point.mX);
                    }
                }
            }
        }

        ChartDataSeries serie = (PriceSeries)this.chart.getDataset().getSeries(0);
        return serie.size() < offset ? offset - serie.size() : 0;
    }

    /**
     * Normalises two corner points into a rectangle whatever their order, then shifts it right by
     * scale. Example: xs (50, 80), ys (10, 20) and scale 5 give left 15, top 20, right 55, bottom
     * 80.
     */
    public final RectF getBounds(float[] xs, float[] ys, float scale) {
        float left = Math.min(xs[0], ys[0]);
        float right = Math.max(xs[0], ys[0]);
        float top = Math.min(xs[1], ys[1]);
        float bottom = Math.max(xs[1], ys[1]);
        return new RectF(left + scale, top, right + scale, bottom);
    }

    /**
     * Hit when a square of half-side value centred on the touch intersects the arrow's unshifted
     * bounding box, so a touch inside the box but off the arrow itself still counts. A null line
     * fails the instanceof test and returns false.
     */
    public boolean isArrowHit(LineShapeArrow line, int index, float value, float xObject, float yObject, float[] xs, float[] ys) {
        if (!(line instanceof LineShapeArrow)) {
            return false;
        } else {
            RectF bounds = this.getBounds(xs, ys, 0.0F);
            RectF rect = new RectF(xObject - value, yObject - value, xObject + value, yObject + value);
            return RectF.intersects(bounds, rect);
        }
    }

    /**
     * Same box test as isArrowHit: touches inside the bounding box but outside the ellipse, such
     * as near its corners, also count.
     */
    public boolean isEllipseHit(LineShapeEllipse line, int index, float value, float xObject, float yObject, float[] xs, float[] ys) {
        if (!(line instanceof LineShapeEllipse)) {
            return false;
        } else {
            RectF bounds = this.getBounds(xs, ys, 0.0F);
            RectF rect = new RectF(xObject - value, yObject - value, xObject + value, yObject + value);
            return RectF.intersects(bounds, rect);
        }
    }

    /**
     * Same box test as isArrowHit; here the box is the rectangle itself, widened by value through
     * the touch square.
     */
    public boolean isRectangleHit(LineShapeRectangle line, int index, float value, float xObject, float yObject, float[] xs, float[] ys) {
        if (!(line instanceof LineShapeRectangle)) {
            return false;
        } else {
            RectF bounds = this.getBounds(xs, ys, 0.0F);
            RectF rect = new RectF(xObject - value, yObject - value, xObject + value, yObject + value);
            return RectF.intersects(bounds, rect);
        }
    }

    /**
     * Hit when the touch lies within radius of the vertex from line.y0(), or strictly inside the
     * triangle it forms with pointB and pointC. Unlike drawTriangle, that vertex is mapped with
     * the renderer's l0(index) and index. A null line or null vertex returns false.
     */
    public boolean isTriangleHit(LineShapeTriangle line, int index, float radius, float x, float y, float[] pointB, float[] pointC) {
        if (!(line instanceof LineShapeTriangle)) {
            return false;
        } else {
            Point apex = line.y0();
            if (apex == null) {
                return false;
            } else {
                int serie = this.chart.getRenderer().l0(index);
                float[] apexPoint = this.chart.getRenderer().y1(new double[]{apex.d(), apex.k()}, serie, index);
                // Check if the clicked point is within the apex radius
                if (isWithinRadius(apexPoint[0], apexPoint[1], radius, x, y)) {
                    return true;
                }


                // Calculate barycentric coordinates
                float gamma = ((pointC[1] - apexPoint[1]) * (x - apexPoint[0]) + (apexPoint[0] - pointC[0]) * (y - apexPoint[1])) /
                        ((pointC[1] - apexPoint[1]) * (pointB[0] - apexPoint[0]) + (apexPoint[0] - pointC[0]) * (pointB[1] - apexPoint[1]));
                // gamma weights pointB, delta pointC and epsilon the vertex. Example: vertex (0,
                // 0), B (10, 0), C (0, 10) and touch (2, 2) give 0.2, 0.2, 0.6, a hit; touch (8,
                // 8) gives epsilon -0.6, a miss.
                float delta = ((apexPoint[1] - pointB[1]) * (x - apexPoint[0]) + (pointB[0] - apexPoint[0]) * (y - apexPoint[1])) /
                        ((pointC[1] - apexPoint[1]) * (pointB[0] - apexPoint[0]) + (apexPoint[0] - pointC[0]) * (pointB[1] - apexPoint[1]));
                // The strict comparisons make points on an edge a miss; for three collinear points
                // the shared denominator is 0, no set of ratios passes, and only the radius test
                // can hit.
                float epsilon = 1 - gamma - delta;

                // Check if the clicked point is inside the triangle
                return (gamma > 0 && delta > 0 && epsilon > 0);


            }
        }
    }

    // Helper method to check if a point is within a certain radius of another point
    public final boolean isWithinRadius(float x1, float y1, float radius, float x2, float y2) {
        // Euclidean distance with an inclusive bound: (0, 0) to (3, 4) is 5, so radius 5 is a hit.
        float distance = (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
        return distance <= radius;
    }


}
