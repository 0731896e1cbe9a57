/*
 * Draws a multi-row XY chart onto an Android Canvas, using series values from a ChartData dataset
 * and pixel geometry from an XYMultipleSeriesRenderer and its RowLayout, whose rows are looked up
 * by id to clip each series. drawChart first adjusts the right margin for every axis id and refits
 * the Y ranges of the visible window through fitRanges. It then paints backgrounds, series data, X
 * ticks, row borders, Y labels, grid lines, the legend, annotation lines and row titles in that
 * order, so later steps draw over earlier ones. drawSeriesData builds a shared array of x
 * positions and an interleaved array of y pixels that subclasses turn into shapes in
 * drawSeriesShape. State shared between passes lives in renderer fields such as u0, v0 and x0,
 * which are written during a draw, and in savedMaxima and savedMinima, which fitRanges clears and
 * refills on every call.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.achartengine.model.Line;
import org.achartengine.model.LineHorizontal;
import org.achartengine.model.Point;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Subclasses only have to supply drawSeriesShape; the other steps can be overridden one at a time
 * because drawChart calls them through public, non-final methods.
 */
public abstract class AbstractSeriesChartPainter extends ChartDrawer implements SelectableChart {

    /**
     * Holds the annotation lines; drawSeriesLines reads its linesBySeries lists keyed by row id,
     * and its isEnabled, isDirty and isSelectionActive flags decide what is drawn and how.
     */
    public LineSelector annotations = new LineSelector(this);

    /**
     * Series 0 of this dataset is the reference series for computeXOffset and hasDataNear, so the
     * dataset must hold at least one series before either is called.
     */
    public ChartData dataset;

    public XYMultipleSeriesRenderer renderer;

    /**
     * drawChart passes this view's right padding to adjustRightMargin on every pass, so it has to
     * be set through setLegend before the first draw.
     */
    public ChartView legend;
    /**
     * Written by setIndex, which also pushes the same number to every series renderer as its label
     * size.
     */
    public int index;
    /**
     * Filled by fitRanges for each margin index with the D0 value taken before the reset, and
     * written back through q1 when the recomputed minY is still Double.MAX_VALUE; savedMinima does
     * the same for B0 and p1.
     */
    public HashMap<Integer, Double> savedMaxima = new HashMap<>();
    public HashMap<Integer, Double> savedMinima = new HashMap<Integer, Double>();


    /**
     * Only stored and returned here, through setParent and getParent.
     */
    public AbstractSeriesChartPainter parent;

    /**
     * The graphical representation of the XY chart.
     *
     * @param dataset  the dataset
     * @param renderer the multiple series renderer
     */
    public AbstractSeriesChartPainter(ChartData dataset, XYMultipleSeriesRenderer renderer) {
        // No other state is prepared here; legend and parent stay null until their setters run.
        this.dataset = dataset;
        this.renderer = renderer;
    }

    /**
     * Recomputes the Y ranges of the axes from the values of the visible area.
     */
    public void fitRanges() {
        // Clearing first keeps a value captured on an earlier pass from being restored into this
        // pass.
        savedMinima.clear();
        savedMaxima.clear();
        // Both ends of the window are truncated to int sample indices and passed to computeRange
        // below.
        int startCoord = (int) renderer.u0();
        int endCoord = (int) renderer.t0();
        int length = dataset.getSeriesCount();
        // First pass: for each series that is not fit to screen and whose tick count passes P0,
        // keep the current bounds of its margin index and reset them to Double.MAX_VALUE and
        // Double.MIN_VALUE, so the second pass rebuilds them from the data.
        for (int i = 0; i < length; i++) {
            ChartRenderer2 seriesRenderer = renderer.l(i);
            int tCount = seriesRenderer.getTickCount();
            if (!seriesRenderer.isFitToScreen()) {
                int marginIndex = seriesRenderer.getMargin();
                renderer.V(marginIndex);
                if (renderer.P0(tCount)) {
                    // Only bounds that differ from the reset values are kept, so a margin index
                    // already reset by an earlier series in this loop adds no entry.
                    if (Double.MAX_VALUE != renderer.D0(marginIndex))
                        savedMaxima.put(marginIndex, renderer.D0(marginIndex));
                    if (Double.MIN_VALUE != renderer.B0(marginIndex))
                        savedMinima.put(marginIndex, renderer.B0(marginIndex));
                    renderer.q1(Double.MAX_VALUE, marginIndex);
                    renderer.p1(Double.MIN_VALUE, marginIndex);
                }
            }
        }
        // Second pass: rebuild the bounds from the visible samples of each series that has data.
        for (int i = 0; i < length; i++) {
            ChartRenderer2 seriesRenderer = renderer.l(i);
            if (!seriesRenderer.isFitToScreen()) {
                ChartDataSeries seriesIndex = dataset.getSeries(i);
                int tCount = seriesRenderer.getTickCount();
                int marginIndex = seriesRenderer.getMargin();
                if (seriesIndex.size() != 0) {
                    // The range is recomputed when P0 holds for the tick count or a bound still
                    // holds Double.MAX_VALUE.
                    if (renderer.P0(tCount) ||
                            renderer.D0(marginIndex) == Double.MAX_VALUE || renderer.B0(marginIndex) == Double.MAX_VALUE) {
                        // Only the first series has its end clamped to its last sample; for
                        // example endCoord 120 on a 100-sample series uses 99, while later series
                        // get endCoord unchanged.
                        double[] range = seriesIndex.computeRange(startCoord, i == 0 ? (Math.min(endCoord, seriesIndex.size() - 1)) : endCoord);
                        double minY = range[0];
                        double maxY = range[1];
                        // Merging with the bound already on the renderer lets several series that
                        // share a margin index widen the range built by earlier series instead of
                        // replacing it.
                        if (renderer.D0(marginIndex) != Double.MAX_VALUE)
                            minY = Math.min(minY, renderer.D0(marginIndex));
                        if (renderer.B0(marginIndex) != Double.MIN_VALUE)
                            maxY = Math.max(maxY, renderer.B0(marginIndex));
                        if (minY == maxY) {
                            // widen a flat range so that it never becomes empty or inverted
                            double padding = minY != 0 ? Math.abs(minY) * 0.1 : 1;
                            // For example minY and maxY both 50 give a padding of 5 and the range
                            // 45 to 55, while a flat 0 gives -1 to 1.
                            minY -= padding;
                            maxY += padding;
                        }
                        // If minY is still Double.MAX_VALUE, the value kept in savedMaxima is
                        // written back instead; with no saved entry the renderer keeps what it
                        // holds.
                        if (Double.MAX_VALUE != minY)
                            renderer.q1(minY, marginIndex);
                        else if (savedMaxima.get(marginIndex) != null) {
                            renderer.q1(savedMaxima.get(marginIndex), marginIndex);
                        }
                        // Same fallback for the other bound, taken from savedMinima.
                        if (Double.MAX_VALUE != maxY)
                            renderer.p1(maxY, marginIndex);
                        else if (savedMinima.get(marginIndex) != null) {
                            renderer.p1(savedMinima.get(marginIndex), marginIndex);
                        }
                    }
                }
            }
        }

    }

    /**
     * Sizes the right margin to the widest tick label of one axis. For example a widest label of
     * 80 px with margins[3] at 200 and a single axis id gives 200 > 130, so the margin becomes 80
     * plus neutralRightMargin and x0 becomes 40.
     */
    public final void adjustRightMargin(int activeId, Paint paint, int neutralRightMargin) {
        List<Integer> width = new ArrayList<>();
        for (Double value : renderer.L0(activeId)) {
            String s = renderer.J0(value, activeId);
            Rect bounds = new Rect();
            // Labels are measured at a fixed 12 * density text size, and the caller's size is
            // restored after each measurement so the paint is left as it was.
            float ts = paint.getTextSize();
            paint.setTextSize(12 * AppGlobals.density);
            paint.getTextBounds(s, 0, s.length(), bounds);
            width.add(bounds.width());
            paint.setTextSize(ts);
        }
        // After sorting, the last element is the widest label.
        Collections.sort(width);
        // The margins array is read as top, left, bottom, right, the same layout drawChart uses
        // for the plot bounds.
        int[] margins = renderer.k();
        Paint.Align align = renderer.A0(activeId);
        // Only right-aligned axes are resized; an axis without tick values leaves the layout
        // untouched.
        if (!width.isEmpty() && align == Paint.Align.RIGHT) {
            int max = width.get(width.size() - 1);
            // The margin shrinks when it is over 50 px wider than the widest label and r0() has
            // one id, and grows when it is narrower than that label on a small screen or with more
            // than one id.
            if ((margins[3] > max + 50 && renderer.r0().size() == 1) ||
                    (margins[3] < max && (!AppGlobals.largeScreen || renderer.r0().size() > 1))
                    ) {
                // x0 is also read by drawXAxisTicks as half the side of its corner markers.
                renderer.x0 = width.get(width.size() - 1) / 2;
                renderer.L(new int[]{margins[0], margins[1], margins[2], max + neutralRightMargin});
                // The rectangle is rebuilt from the updated margins as left, top, right, bottom
                // and handed to the RowLayout as a copy before relayout, so the rows are
                // recomputed against the new right margin.
                Rect oldRect = new Rect(renderer.k()[1], renderer.k()[0], renderer.k()[3]
                        , renderer.k()[2]);
                renderer.m0().setMargins(new Rect(oldRect));
                renderer.m0().relayout();
            }
        }
    }

    /**
     * Synchronized on this painter, so two threads drawing the same instance run one after the
     * other and do not overwrite each other's renderer fields in the middle of a pass.
     */
    public synchronized void drawChart(Canvas canvas, int x, int y, int width, int height, Paint paint, TextPaint textPaint) {
        // Margins are adjusted and ranges refit before the margins are read below, so the plot
        // bounds and Y scales of this pass already reflect the relayout.
        for (int id : renderer.r0()) {
            adjustRightMargin(id, paint, legend.getPaddingRight());
        }
        fitRanges();
        paint.setAntiAlias(renderer.o());
        paint.setFilterBitmap(true);
        paint.setDither(true);
        int length = dataset.getSeriesCount();
        int[] margins = renderer.k();
        int left = x + margins[1];
        int top = y + margins[0];
        int right = x + width;
        right -= margins[3];
        int legendSize;
        // Space at the bottom is reserved for the legend only when renderer.x() is true.
        if (renderer.x()) {
            legendSize = renderer.i();
        } else {
            legendSize = 0;
        }
        int bottom = y + height - margins[2] - legendSize;
        LinkedHashMap<Integer, Rect> rects = renderer.m0().getRows();
        // The whole area is painted first, with false and 0 as the last two arguments, unlike the
        // four edge strips drawn later.
        drawBackground(renderer, canvas, x, y, width, height, paint, false, 0);
        int startCoord = (int) renderer.u0();
        int endCoord = (int) renderer.t0();
        // An inverted window leaves only the background on the canvas.
        if (startCoord > endCoord)
            return;
        double plotWidth = right - left;
        // Pixels per sample index; for example 600 px across indices 0 to 100 gives 6.
        double delta = plotWidth / (endCoord - startCoord);
        // While the u0 field is still 0, both ends of the window are shifted by the same addDelta
        // and written back through k1 and l1, and delta is recomputed because truncating both ends
        // to int can change their difference.
        if (renderer.u0 == 0) {
            double addDelta = renderer.j0() / delta + renderer.c0;
            endCoord = (int) (endCoord + addDelta);
            startCoord = (int) (startCoord + addDelta);
            renderer.k1(endCoord);
            renderer.l1(startCoord);
            delta = plotWidth / (endCoord - startCoord);
        }
        // Storing delta in u0 means the shift above runs only until u0 is nonzero, and
        // drawSeriesData and computeXOffset read this field as the x step between samples.
        renderer.u0 = delta;
        float xOffset = computeXOffset(startCoord, endCoord, left, right);
        renderer.v0 = xOffset;
        // Counts series, not rows, whose row has a positive height, so a row shared by two series
        // counts twice; drawXAxisTicks uses this count to decide on the bottom-corner marker.
        int visibleRows = 0;
        for (int i = 0; i < length; i++) {
            ChartRenderer2 seriesRenderer = renderer.l(i);
            int id = seriesRenderer.getTickCount();
            Rect clip = renderer.m0().getRow(id);
            if (clip.height() > 0)
                visibleRows++;
            int rendererIndex = seriesRenderer.getMargin();
            renderer.V(rendererIndex);
            renderer.W(rendererIndex);
        }
        // Four strips below, above, left of and right of the plot are repainted with g0(), after
        // the full background and before the series data.
        drawBackground(renderer, canvas, x, bottom, width, height - bottom, paint, true,
                renderer.g0());
        drawBackground(renderer, canvas, x, y, width, margins[0], paint, true,
                renderer.g0());
        drawBackground(renderer, canvas, x, y, left - x, height - y, paint, true,
                renderer.g0());
        drawBackground(renderer, canvas, right, y, margins[3], height - y, paint, true,
                renderer.g0());
        // The hook receives the end of the window after any shift made above; isUpdateEnabled
        // returns true in this class.
        if(isUpdateEnabled()) {
            onMaxLabelChanged(endCoord);
        }

        // onTop ends true only when some series was drawn and renderer.w() is true; it then gates
        // the X label styling and the Y grid lines.
        boolean onTop = drawSeriesData(canvas, paint, length, startCoord, endCoord, xOffset);
        if (renderer.w() && onTop) {
            onTop = true;
        } else
            onTop = false;
        boolean showLabels = renderer.u();
        if (onTop || showLabels) {
            // The tick count is the smaller of the window span and width / x0(); for example a
            // span of 100, width 600 and x0() of 40 ask for 15 ticks.
            List<Double> xLabels = getTickValues(startCoord, endCoord, (int)Math.min( Math.abs(endCoord - startCoord),width/ renderer.x0()));
            float screenXOffset = left + xOffset;
            if (onTop) {
                paint.setColor(renderer.w0());
                paint.setTextSize(renderer.h());
                paint.setTextAlign(renderer.v0());
                // Left-aligned labels are nudged right by a quarter of the text size so they do
                // not start exactly on the tick.
                if (renderer.v0() == Paint.Align.LEFT)
                    screenXOffset += renderer.h() / 4;
            }
            drawXTickMarks(xLabels, renderer.z0(), canvas, paint, screenXOffset, top, bottom
                    , delta, startCoord, endCoord);
            // Row numbers start at 1 and are compared with the row count, so drawXAxisTicks can
            // leave out the bottom-corner marker on the last row.
            int rowNumber = 1;
            int tCount = rects.size();
            for (int rowIndex : rects.keySet()) {
                Rect rect = rects.get(rowIndex);
                drawXAxisTicks(canvas, paint, rowIndex, rowNumber, tCount, visibleRows, rect.bottom, rect.top, x, x + width);
                rowNumber++;
            }
        }

        // Borders are drawn per row after the tick markers, so their lines lie over the markers'
        // edges.
        for (int rowIndex : rects.keySet()) {
            Rect rect = rects.get(rowIndex);
            drawBorder(canvas, paint, left, rect.top, right, rect.bottom);
        }


        Set<Integer> axes = renderer.r0();
        for (int id : axes) {
            int rendererIndex = renderer.k0(id);
            Rect clip = renderer.m0().getRow(rendererIndex);
            // An axis without its own label count from F0 falls back to the I0() value.
            Integer labelsCount = renderer.F0(id);
            if(labelsCount == null){
                labelsCount = renderer.I0();
            }
            // Y tick values come from niceTicks over the D0 and B0 values of the axis id, so
            // fitRanges must have run first.
            List<Double> yLabels = AxisTicks.niceTicks(renderer.D0(id), renderer.B0(id), labelsCount);
            drawYTickLabels(yLabels, canvas, paint, id, left, right, clip.top, clip.bottom);
        }

        if (onTop) {
            for (int id : axes) {
                drawYGridLines(id, canvas, paint, left, right, width, xOffset);
            }
        }

        // Legend titles are the series names in series order.
        if (renderer.x()) {
            String[] legendTitles = new String[length];
            for (int i = 0; i < length; i++) {
                legendTitles[i] = dataset.getSeries(i).getName();
            }
            drawLegend(canvas, renderer, legendTitles, left, right, y, width, height,
                    legendSize, textPaint, true);
        }

        if (renderer.r()) {
            // Passing -1 as actindex draws the annotation lines of every row.
            drawSeriesLines(canvas, paint, textPaint, -1, left, right, top, bottom, xOffset);
        }
        for (int id : rects.keySet()) {
            Rect rect = rects.get(id);
            // Rows with a negative width get no title; titles are drawn last so they sit over all
            // other content.
            int dif = rect.right - rect.left;
            if (dif >= 0) {
                drawSeriesTitle(canvas, textPaint, id, rect.top, rect.bottom, rect.right, rect.left);
            }
        }
    }


    /**
     * The rectangle is outlined with four lines in the c() color only when renderer.s() is true;
     * otherwise nothing is drawn and the paint color is unchanged.
     */
    public void drawBorder(Canvas canvas, Paint paint, int leftStart, int top, int right, int bottom) {
        if (renderer.s()) {
            paint.setColor(renderer.c());
            canvas.drawLine(leftStart, bottom, right, bottom, paint);
            canvas.drawLine(leftStart, top, right, top, paint);
            canvas.drawLine(right, top, right, bottom, paint);
            canvas.drawLine(leftStart, top, leftStart, bottom, paint);
        }
    }

    /**
     * This default draws nothing and returns null; drawSeriesLines calls it for each collected
     * draggable point and ignores the result.
     */
    public float[] drawPointMarker(Canvas canvas, Paint paint, TextPaint textPaint, int index, int leftStart, int right, int top, int bottom, float xOffset, Point point) {
        return null;
    }


    /**
     * drawSeriesLines passes the row's top and bottom here, so vertical lines span the full row
     * height.
     */
    public void drawLineSegment(Canvas canvas, Paint paint, TextPaint textPaint, Line line, int lineNumber, float[] points, float[] endPoints, int index, int rendererIndex, int leftStart, int right, int top, int bottom, float xOffset) {
        // e0 is evaluated at the right edge into startY and at the left edge into endY; the line
        // is then drawn from (startX, endY) to (endX, startY), pairing each x with the y computed
        // at that edge.
        double startY = renderer.e0(points, endPoints, right);
        double endY = renderer.e0(points, endPoints, leftStart);
        float startX = leftStart;
        float endX = right;
        // Both ends at the same x make a vertical line: it is drawn at points[0] from row top to
        // row bottom.
        if (line.x0.mX == line.x1.mX) {
            startY = top;
            endY = bottom;
            startX = points[0];
            endX = startX;
        }
        // A line whose l() is true is drawn 4 px wide while the selector is dirty; the width is
        // set back to 0, a hairline, right after.
        if(line.l() && annotations.isDirty()){
            paint.setStrokeWidth(4);
        }
        canvas.drawLine(startX + xOffset, (float) endY, endX + xOffset, (float) startY, paint);
        paint.setStrokeWidth(0);
    }

    public void drawSeriesLines(Canvas canvas, Paint paint, TextPaint textPaint, int actindex, int leftStart, int right, int top, int bottom, float xOffset) {
        // With the selector disabled, no annotation lines or point markers are drawn.
        if (!annotations.isEnabled()) {
            return;
        }
        canvas.getClipBounds();
        HashMap<Integer, List<Point>> draggables = new HashMap<>();
        int lineNumber = 0;
        Set<Integer> rows = renderer.m0().getRowIds();
        for (Integer i : rows) {
            List<Point> pointsOnSeries = new ArrayList<>();
            // Rows with no list of lines are skipped, and when actindex is not -1 every other row
            // is skipped.
            ArrayList<Line> lineHashMap = (ArrayList<Line>) annotations.linesBySeries.get(i);
            if (lineHashMap == null || (actindex != -1 && actindex != i)) {
                continue;
            }
            // Iterating a shallow copy keeps changes made to the stored list during drawing from
            // disturbing this loop.
            ArrayList<Line> lines = (ArrayList<Line>) lineHashMap.clone();
            int rendererIndex = renderer.l0(i);
            Rect rect = renderer.m0().getRow(i);
            // Each row's lines are clipped to its own rectangle; the matching restore follows
            // after the loop over its lines.
            canvas.save();
            canvas.clipRect(rect);
            // The paint's path effect is kept and put back once the row's lines are drawn.
            PathEffect pathEffect = paint.getPathEffect();
            for (Line line : lines) {
                paint.setColor(line.E());
                float[] point1 = renderer.y1(new double[]{line.x0.mX, line.x0.mY}, rendererIndex, i);
                float[] point2 = renderer.y1(new double[]{line.x1.mX, line.x1.mY}, rendererIndex, i);
                // Drag handles are drawn only for lines with l() true and e0() false while the
                // selector is dirty; horizontal lines draw none, and the handle radius is n0()
                // truncated to int.
                if(line.l() && annotations.isDirty() && !line.e0()){
                    for(Point point : line.O()) {
                        if(point.isDraggable) {
                            if(line instanceof LineHorizontal) continue;
                            float[] xy = renderer.y1(new double[]{point.mX, point.mY}, rendererIndex, i);
                            canvas.drawCircle(xy[0] + xOffset, xy[1], (int)renderer.n0(), paint);
                            // Draggable points whose l() is true are collected per row for the
                            // marker pass below.
                            if(point.l()) {
                                pointsOnSeries.add(point);
                            }
                        }
                    }
                }
                // lineNumber counts across all rows, so the first line drawn gets 1.
                lineNumber ++;
                drawLineSegment(canvas, paint, textPaint, line, lineNumber, point1, point2, i, rendererIndex, leftStart, right, rect.top, rect.bottom, xOffset);
            }
            paint.setPathEffect(pathEffect);
            if(pointsOnSeries.size() > 0){
                draggables.put(i, pointsOnSeries);
            }
            canvas.restore();
        }

        // Point markers are drawn after every row's clip has been restored, so they are not cut to
        // their row, and only while a selection is active.
        if(annotations.isSelectionActive()){
            for(int i : draggables.keySet()){
                List<Point> points = draggables.get(i);
                for(Point point : points){
                    drawPointMarker(canvas, paint, textPaint, i, leftStart, right, top, bottom, xOffset, point);
                }
            }
        }

    }

    /**
     * Draws the corner and side glyphs of one row in the A0 field color, each filled with the F0
     * color when its RowLayout hit or selection flag matches this row.
     */
    public void drawXAxisTicks(Canvas canvas, Paint paint, int rowIndex, int rowNumber, int tCount, int visibleRows, int bottom, int top, int left, int right) {
        paint.setStrokeWidth(1);
        paint.setColor(renderer.A0);
        int rightOffset = right - 1;
        int leftOffset = left + 1;

        // The glyph size follows x0; for example x0 of 20 gives a 40 px side and a hatch step of
        // 4.
        float sqMarkerSide = renderer.x0 * 2f;
        // The top-left triangle appears only when the layout has more than one row.
        if (tCount > 1) {
            if (renderer.m0().isTopHit && rowIndex == renderer.m0().lastTopHit) {
                paint.setColor(renderer.F0);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(leftOffset + 1f, top);
                path.lineTo(leftOffset + sqMarkerSide, top);
                path.lineTo(leftOffset + 1f, top + sqMarkerSide);
                path.lineTo(leftOffset + 1f, top);
                path.close();
                canvas.drawPath(path, paint);
            }

            canvas.drawLine(leftOffset + 1f, top,
                    leftOffset + sqMarkerSide, top, paint);

            canvas.drawLine(leftOffset + 1f, top,
                    leftOffset + 1f, top + sqMarkerSide, paint);

            canvas.drawLine(leftOffset + 1f, top + sqMarkerSide,
                    leftOffset + sqMarkerSide, top, paint);
        }
        RowLayout vu = renderer.m0();
        int step = (int) (sqMarkerSide / 10f);

        // The bottom-right corner glyph is drawn only when more than one row is visible and this
        // is not the last row.
        if (visibleRows > 1 && rowNumber != tCount) {
            if (vu.isSplit && vu.isSelectedBottom(rowIndex)) {
                paint.setColor(renderer.F0);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(rightOffset - 1f - 1f, bottom);
                path.lineTo(rightOffset - sqMarkerSide, bottom);
                path.lineTo(rightOffset - 1f - 1f, bottom - sqMarkerSide);
                path.close();
                canvas.drawPath(path, paint);
            }
            canvas.drawLine(rightOffset - sqMarkerSide, bottom,
                    rightOffset - 1f, bottom, paint);

            canvas.drawLine(rightOffset - 1f, bottom - sqMarkerSide,
                    rightOffset - 1f, bottom, paint);
            // Three diagonal hatch lines at 1, 2 and 3 steps from the corner, e.g. 4, 8 and 12 px
            // for a 40 px side.
            for (int i = 1; i < 4; i++) {
                int n = i * step;
                canvas.drawLine(rightOffset - n - 1f, bottom,
                        rightOffset - 1f, bottom - n, paint);
            }
        }
        // A full-height strip of width sqMarkerSide along the right edge is filled when the layout
        // was touched and this row is active.
        if (vu.wasTouched && vu.isActive(rowIndex)) {
            paint.setColor(renderer.F0);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(rightOffset - 1f, top + 1f);
            path.lineTo(rightOffset - sqMarkerSide, top + 1f);
            path.lineTo(rightOffset - sqMarkerSide, bottom - 1f);
            path.lineTo(rightOffset - 1f, bottom - 1f);
            path.close();
            canvas.drawPath(path, paint);
        }

        // The middle glyph is drawn when P0 is false for this row id; with a 40 px side, tick1,
        // tick2 and tick3 are 5, 10 and 20 px, and y_center uses integer division of the row
        // height.
        if (!renderer.P0(rowIndex)) {
            float tick1 = sqMarkerSide / 8f;
            float tick2 = sqMarkerSide / 4f;
            float tick3 = sqMarkerSide / 2f;
            float y_center = top + (bottom - top) / 2;
            // When this row is the last hit, the triangle above and the one below the center are
            // filled before their outlines are drawn.
            if (vu.hitRect && rowIndex == vu.lastHitId) {
                paint.setColor(renderer.F0);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                Path path = new Path();
                path.setFillType(Path.FillType.EVEN_ODD);
                path.moveTo(rightOffset - 1f - 1f, y_center - tick2);
                path.lineTo(rightOffset - sqMarkerSide, y_center - tick2);
                path.lineTo(rightOffset - tick3, y_center - tick3);
                path.lineTo(rightOffset - 1f - 1f, y_center - tick2);
                path.close();
                canvas.drawPath(path, paint);

                Path path1 = new Path();
                path1.setFillType(Path.FillType.EVEN_ODD);
                path1.moveTo(rightOffset - 1f - 1f, y_center + tick2);
                path1.lineTo(rightOffset - sqMarkerSide, y_center + tick2);
                path1.lineTo(rightOffset - tick3, y_center + tick3);
                path1.lineTo(rightOffset - 1f - 1f, y_center + tick2);
                path1.close();
                canvas.drawPath(path1, paint);

            }

            // The outline is five horizontal lines at -tick2, -tick1, 0, +tick1 and +tick2 around
            // the center, plus diagonals that close a triangle pointing up and one pointing down.
            canvas.drawLine(rightOffset - sqMarkerSide, y_center - tick2,
                    rightOffset, y_center - tick2, paint);

            canvas.drawLine(rightOffset - 1f, y_center - tick2,
                    rightOffset - 1f - tick3, y_center - tick3, paint);

            canvas.drawLine(rightOffset - 1f - sqMarkerSide, y_center - tick2,
                    rightOffset - 1f - tick3, y_center - tick3, paint);

            canvas.drawLine(rightOffset - sqMarkerSide, y_center - tick1,
                    rightOffset - 1f, y_center - tick1, paint);

            canvas.drawLine(rightOffset - sqMarkerSide, y_center,
                    rightOffset - 1f, y_center, paint);

            canvas.drawLine(rightOffset - sqMarkerSide, y_center + tick1,
                    rightOffset - 1f, y_center + tick1, paint);

            canvas.drawLine(rightOffset - sqMarkerSide, y_center + tick2,
                    rightOffset - 1f, y_center + tick2, paint);

            canvas.drawLine(rightOffset - 1f - sqMarkerSide, y_center + tick2,
                    rightOffset - 1f - tick3, y_center + tick3, paint);

            canvas.drawLine(rightOffset - 1f, y_center + tick2,
                    rightOffset - 1f - tick3, y_center + tick3, paint);
        }
        // Only the stroke width is reset; color and style stay as the last branch left them.
        paint.setStrokeWidth(0);
    }

    /**
     * draw series data on the chart
     *
     * @param canvas value of the canvas property
     * @param paint the paint
     * @param length the series number
     * @param startCoord the start coordinate of the visible area
     * @param endCoord the end coordinate of the visible area
     * @param xOffset the xOffset to draw series data.
     * @return true if data is drawed
     */
    public boolean drawSeriesData(Canvas canvas, Paint paint, int length, int startCoord, int endCoord, float xOffset) {
        // The outer save and restore match the per-series save and restore below, leaving the
        // canvas state as it was on entry.
        canvas.save();
        canvas.getClipBounds();
        // This is the per-index pixel step that drawChart stored in u0, used as the distance
        // between neighbouring x positions.
        double pointMarkerSize = renderer.u0;
        float[] previousPoints = null;
        float[] points = null;
        boolean dataIsPresent = false;
        // the x positions are computed once and reused by the following series
        boolean pointsFilled = false;
        for (int seriesIndex = 0; seriesIndex < length; seriesIndex++) {
            ChartRenderer2 seriesRenderer = renderer.l(seriesIndex);
            // startIndex is read back after this call; offset below is positive only when it
            // exceeds startCoord.
            seriesRenderer.setStartValue(startCoord);
            ChartDataSeries series = dataset.getSeries(seriesIndex);
            int rendererIndex = seriesRenderer.getMargin();
            int tCount = seriesRenderer.getTickCount();
            Rect rect = renderer.m0().getRow(tCount);
            // Pixels per value unit for this row; for example a 200 px row over the range 0 to 50
            // gives 4, so the value 25 lands 100 px above the row bottom.
            double yCoef = (float) (rect.height() / (renderer.B0(rendererIndex) - renderer.D0(rendererIndex)));
            seriesRenderer.scale = yCoef;
            double minY = renderer.D0(rendererIndex);
            // A yCoef of 0, for example from a row with zero height, skips the series entirely.
            if (yCoef != 0) {
                int seriesLength = series.size();
                double[][] yValues = series.getData().getRows();
                // Series that are empty or start after the window are skipped and do not count as
                // drawn.
                if (seriesLength != 0 && startCoord <= seriesLength &&
                        yValues.length != 0) {
                    int lastIndex;
                    if (endCoord >= seriesLength) {
                        lastIndex = seriesLength - 1;
                    } else {
                        lastIndex = endCoord;
                    }
                    int startIndex = seriesRenderer.getStartValue();
                    int offset = startIndex > startCoord ? startIndex - startCoord : 0;
                    // Number of samples in the window; for example startCoord 10 and lastIndex 59
                    // give 50.
                    int length2 = lastIndex - startCoord + 1;
                    int[] indexes = seriesRenderer.getSeriesIndices();

                    // previousPoints is interleaved: sample j of channel k goes to slot j *
                    // indexes.length + k, so with three channels sample 2 of channel 1 is slot 7.
                    int toDraw = indexes.length * length2;
                    // The y buffer is shared by all series and only grows, so it may be longer
                    // than this series needs.
                    if (previousPoints == null || previousPoints.length < toDraw) {
                        previousPoints = new float[toDraw];
                    }
                    int firstIndex = -indexes.length;
                    int firstX = renderer.m0().getRow(tCount).left;
                    double rowBottom = renderer.m0().getRow(tCount).bottom;
                    // firstY is the pixel y of the value 0.0 in this row, passed on to
                    // drawSeriesShape.
                    float firstY = (float) (rowBottom - (0.0 - minY) * yCoef);
                    // A larger x buffer means the x positions must be computed again.
                    if (points == null || points.length < length2) {
                        points = new float[length2];
                        pointsFilled = false;
                    }
                    int mi;
                    int pointsLength;
                    // The first series drawn fills the x positions from the row's left edge plus
                    // xOffset; for example left 40, xOffset 0 and a step of 6 give 40, 46, 52 and
                    // so on.
                    if (!pointsFilled) {
                        float previousX = firstX + xOffset;
                        double[] seriesYValues = yValues[indexes[0]];
                        // The end is also clamped to the length of the channel's own values.
                        int endValues = Math.min(lastIndex, seriesYValues.length - 1);
                        mi = Math.max(0, startCoord);
                        pointsLength = firstIndex;
                        for (; mi <= endValues; mi++) {
                            points[mi - startCoord] = previousX;
                            previousX = (float) (previousX + pointMarkerSize);
                            pointsLength += indexes.length;
                            previousPoints[pointsLength] = (float) (rowBottom - (seriesYValues[mi] - minY) * yCoef);
                        }
                        // The remaining channels fill their interleaved slots starting at slot k.
                        for (int k = 1; k < indexes.length; k++) {
                            double[] seriesYValues2 = yValues[indexes[k]];
                            int endValues2 = Math.min(lastIndex, seriesYValues2.length - 1);
                            pointsLength = firstIndex + k;
                            for (mi = Math.max(0, startCoord); mi <= endValues2; mi++) {
                                pointsLength += indexes.length;
                                previousPoints[pointsLength] = (float) (rowBottom - (seriesYValues2[mi] - minY) * yCoef);
                            }
                        }
                        pointsFilled = true;
                    } else {
                        pointsLength = firstIndex;
                        mi = 0;
                        for (int k = 0; k < indexes.length; k++) {
                            double[] seriesYValues2 = yValues[indexes[k]];
                            int endValues2 = Math.min(lastIndex, seriesYValues2.length - 1);
                            mi = Math.max(0, startCoord);
                            pointsLength = firstIndex + k;
                            for (; mi <= endValues2; mi++) {
                                pointsLength += indexes.length;
                                previousPoints[pointsLength] = (float) (rowBottom - (seriesYValues2[mi] - minY) * yCoef);
                            }
                        }
                    }
                    // When the loops ran, pointsLength is the slot of the last y written and mi is
                    // one past the last sample index.
                    if (previousPoints.length > 0 && pointsLength >= 0) {
                        // When the series renderer's offset field is not -1, it selects a row of
                        // yValues whose value at the last drawn sample is formatted and passed to
                        // T, together with the y pixel of the last slot written; U gets the same
                        // pixel with the first series id.
                        int offsetIndex = seriesRenderer.offset;
                        if (offsetIndex != -1) {
                            String label = formatValue(yValues[offsetIndex][mi - 1]);
                            renderer.T(previousPoints[pointsLength], label, rendererIndex);
                            renderer.U(previousPoints[pointsLength], seriesRenderer.getFirstSeriesId(), rendererIndex);
                        }
                        // Each shape is clipped to its row rectangle so it cannot spill into
                        // neighbouring rows.
                        canvas.save();
                        canvas.clipRect(rect);
                        drawSeriesElement(series, canvas, paint, points, previousPoints, seriesRenderer, firstY, seriesIndex, offset, length2);
                        canvas.restore();
                    }
                    // The series counts as drawn even if the shape step above was skipped.
                    dataIsPresent = true;
                }
            }
        }
        canvas.restore();
        return dataIsPresent;
    }

    public void drawSeriesElement(ChartDataSeries series, Canvas canvas, Paint paint, float[] points, float[] previousPoints, ChartRenderer2 seriesRenderer, float firstY, int seriesIndex, int offset, int length2) {
        seriesRenderer.getStroke();
        paint.getStrokeCap();
        paint.getStrokeJoin();
        paint.getStrokeMiter();
        paint.getPathEffect();
        paint.getStyle();

        // The subclass draws the shape; afterwards the paint is left with the maxSamples text size
        // and centered text for whatever draws text with it next.
        drawSeriesShape(canvas, paint, points, previousPoints, seriesRenderer, firstY, seriesIndex, offset, length2);
        paint.setTextSize(seriesRenderer.maxSamples);
        paint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * Receives length2 x positions in points and, in previousPoints, one y pixel per channel per
     * sample interleaved as built by drawSeriesData; it runs under a clip to the series row.
     */
    public abstract void drawSeriesShape(Canvas canvas, Paint paint, float[] points,
                                         float[] previousPoints, ChartRenderer2 seriesRenderer,
                                         float firstY, int seriesIndex, int offset, int length2);

    /**
     * The title is drawn 5 px inside the row's left edge at its top, wrapped to the row width, and
     * only when M0 has text for the id.
     */
    public void drawSeriesTitle(Canvas canvas, TextPaint textPaint, int id, int top, int bottom, int right, int left) {
        textPaint.setColor(renderer.g());
        textPaint.setTextSize(renderer.b0());
        textPaint.setTextAlign(Paint.Align.LEFT);
        CharSequence rowTitle = renderer.M0(id);
        if(rowTitle != null) {
            drawLayoutText(canvas, rowTitle, left + 5, top, textPaint, right - left);
        }
    }


    public void drawXTickMarks(List<Double> xLabels, Double[] xLabelValues, Canvas canvas,
                               Paint paint, float xOffset, int top, int bottom, double xPixelsPerUnit, double startCoord, double endCoord) {
        int length = xLabels.size();
        boolean showLabels = renderer.w();
        boolean showGridY = renderer.v();
        paint.setTextSize(renderer.h());
        float maxHeight = renderer.h();
        for (int i = 0; i < length; i++) {
            double label = xLabels.get(i);

            // Each tick value becomes a pixel x; for example an xOffset of 40, 6 px per unit,
            // start 10 and label 30 give 160.
            float xLabel = (float) (xOffset + xPixelsPerUnit * (label - startCoord));
            if (showLabels) {
                paint.setColor(renderer.w0());
                // A tick a third of the text size long hangs below the plot, with the text centred
                // on it at four thirds of the text size below the bottom.
                canvas.drawLine(xLabel, bottom, xLabel, bottom
                        + maxHeight / 3, paint);
                drawSpacedText(canvas, formatNumber(label), xLabel, bottom + maxHeight * 4 / 3,
                        paint, (int) maxHeight);
            }

            if (showGridY) {
                paint.setColor(renderer.f0());
                canvas.drawLine(xLabel, bottom, xLabel, top, paint);
            }
        }
        // The extra label values are always processed, and drawXLabelValues applies its own
        // showLabels check.
        drawXLabelValues(xLabelValues, canvas, paint, showLabels, xOffset, top, bottom, xPixelsPerUnit, startCoord, endCoord);

    }

    /**
     * draw x label values
     *
     * @param xLabelValues the values
     * @param canvas the canvas
     * @param paint the paint
     * @param showLabels show labels or not
     * @param xOffset the xOffset of labels
     * @param top top coordinate
     * @param bottom bottom coordinate
     * @param xPixelsPerUnit pixels for one unit
     * @param startCoord start coordinate
     * @param endCoord end coordinate
     */
    public void drawXLabelValues(Double[] xLabelValues, Canvas canvas, Paint paint, boolean showLabels,
                                 float xOffset, int top, int bottom, double xPixelsPerUnit, double startCoord, double endCoord) {
        // Grid lines for these values come from t(), but they are drawn only when showLabels is
        // true.
        boolean showGridX = renderer.t();
        float maxHeight = renderer.h();
        if (showLabels) {
            paint.setColor(renderer.w0());
            for (Double label : xLabelValues) {
                // Values outside the window are skipped rather than clipped.
                if (startCoord <= label && label <= endCoord) {
                    float xLabel = (float) (xOffset + xPixelsPerUnit * (label - startCoord));
                    paint.setColor(renderer.w0());
                    canvas.drawLine(xLabel, bottom, xLabel, bottom + maxHeight / 3, paint);
                    paint.setColor(renderer.A0);
                    canvas.drawText(renderer.y0(label), xLabel, bottom + maxHeight * 4 / 3, paint);
                    if (showGridX) {
                        paint.setColor(renderer.f0());
                        canvas.drawLine(xLabel, bottom, xLabel, top, paint);
                    }
                }
            }
        }
    }


    /**
     * draw the Y tick values
     *
     * @param yTextLabels the Y tick values
     * @param canvas the canvas
     * @param paint the paint
     * @param id the axis id
     * @param left left the left coordinate
     * @param right the right coordinate
     * @param top the top coordinate
     * @param bottom the bottom coordinate
     */
    public void drawYTickLabels(List<Double> yTextLabels, Canvas canvas, Paint paint, int id, int left, int right, int top, int bottom) {
        // A null or false visibility flag for this axis id draws neither labels nor grid lines.
        Boolean axesVisible = renderer.T0(id);
        if (axesVisible == null || !axesVisible){
            return;
        }
        float shiftMainLabel = renderer.k()[3];
        float shiftTextLabelValue = renderer.k()[1];
        boolean labelsOnLeft = false;
        // When the left margin is 0, the right margin width is used as the label shift and the
        // labels are treated as sitting on the left, with their background filled first.
        if (shiftTextLabelValue == 0f) {
            shiftTextLabelValue = shiftMainLabel;
            labelsOnLeft = true;
        }
        boolean showGridY = renderer.u();
        float yLabel;

        float textHeight = renderer.h() / 3f;

        Paint.Align mainLabelsAlign = renderer.A0(id);
        Paint.Align textLabelsAlign = renderer.G0(id);

        if (mainLabelsAlign == Paint.Align.LEFT) {
            if (labelsOnLeft) {
                fillLabelBackground(canvas, paint, left, top, bottom, shiftTextLabelValue);
            }

            // The text x depends on both alignments: left or right plot edge, plus the shift for
            // right-aligned text on the left side; a centered text alignment puts it at 0.
            if (textLabelsAlign == Paint.Align.RIGHT) {
                yLabel = left;
                if (labelsOnLeft) {
                    yLabel += shiftTextLabelValue;
                }
            } else if (textLabelsAlign == Paint.Align.LEFT) {
                yLabel = left;
            } else {
                yLabel = 0;
            }
        } else {
            if (textLabelsAlign == Paint.Align.RIGHT) {
                yLabel = right + shiftMainLabel;
            } else if (textLabelsAlign == Paint.Align.LEFT) {
                yLabel = right;
            } else {
                yLabel = 0;
            }
        }
        paint.setTextAlign(textLabelsAlign);
        paint.setTextSize(renderer.h());

        int length = yTextLabels.size();
        float textPosition;
        int axisIndex = renderer.k0(id);
        for (int i = 0; i < length; i++) {
            Double yTextLabel = yTextLabels.get(i);
            // Values that have J0 text get no numeric label here.
            boolean hasTextLabel = renderer.J0(yTextLabel, id) != null;
            // Element [1] of the y1 result is used as the pixel row for the label, the grid line
            // and the edge tick.
            textPosition = renderer.y1(new double[]{0, yTextLabel}, id, axisIndex)[1];
            if (axesVisible) {
                if (!hasTextLabel) {
                    paint.setColor(renderer.H0(id));
                    paint.setColor(renderer.A0);
                    canvas.drawText(formatValue(yTextLabel), yLabel, textPosition + textHeight, paint);
                }
            }
            // Grid lines across the plot follow u(), while the 5 px tick at the right edge is
            // drawn for every value.
            if (showGridY) {
                paint.setColor(renderer.f0());
                canvas.drawLine(left, textPosition, right, textPosition, paint);
            }
            canvas.drawLine(right - 5, textPosition, right, textPosition, paint);
        }
    }

    /**
     * Fills the background of the Y labels drawn on the left side.
     */
    public final void fillLabelBackground(Canvas canvas, Paint paint, float left, float top, float bottom, float width) {
        // Fills a rectangle of the given width starting at left with the F0 color, leaving the
        // paint in FILL_AND_STROKE style.
        paint.setColor(renderer.F0);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(left, top);
        float right = width + left;
        path.lineTo(right, top);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.close();
        canvas.drawPath(path, paint);
    }

    /**
     * Draws the Y grid lines.
     *
     * @param id the axis id
     * @param canvas the plotting canvas
     * @param paint the paint to be used in drawing
     * @param left the left X axis pixel position
     * @param right the right X axis pixel position
     * @param height the right bound of the label background
     * @param xOffset the x offset
     */
    public void drawYGridLines(int id, Canvas canvas, Paint paint, int left, int right,
                               int height, float xOffset) {
        // Each tick value from L0 is used directly as a pixel y, and ticks are taken in ascending
        // order after sorting.
        float shiftMainLabel = renderer.k()[3];
        float shiftTextLabelValue = renderer.k()[1];
        float textHeight = renderer.h() / 3f;

        Paint.Align mainLabelsAlign = renderer.A0(id);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(renderer.h());
        // Each label box is one text size tall, half of it above and half below its y.
        float maxHeight = renderer.h() / 2f;
        float lastYPosition = -Float.MAX_VALUE;
        Double[] yTicks = renderer.L0(id);
        Arrays.sort(yTicks);
        for (Double yTick : yTicks) {
            float yTextLabel = yTick.floatValue();
            float yPosition = yTextLabel;
            // For right-aligned labels, a box that would overlap the previous one is pushed down;
            // with text size 20, ticks at 100 and 110 give 110 - 10 < 100 + 10, so the second box
            // moves to 120.
            if (mainLabelsAlign == Paint.Align.RIGHT) {
                if (yPosition - maxHeight < lastYPosition + maxHeight) {
                    yPosition = lastYPosition + 2 * maxHeight;
                }
                lastYPosition = yPosition;
            }
            String text = renderer.J0(yTick, id);
            Integer color = renderer.K0(yTick, id);
            // Without a K0 color, the color left by the previous tick or caller carries over.
            if (color != null) {
                paint.setColor(color);
            }
            PathEffect pathEffect = paint.getPathEffect();
            // The line is drawn with the Z() path effect, and the original effect is put back
            // before the label box is filled.
            if (mainLabelsAlign == Paint.Align.LEFT) {
                paint.setPathEffect(renderer.Z());
                canvas.drawLine(left + shiftMainLabel, yTextLabel, right, yTextLabel, paint);
                paint.setPathEffect(pathEffect);
                canvas.drawRect(left + 1, yPosition + maxHeight, left + shiftMainLabel + 1, yPosition - maxHeight, paint);
            } else {
                paint.setPathEffect(renderer.Z());
                canvas.drawLine(left, yTextLabel, right, yTextLabel, paint);
                paint.setPathEffect(pathEffect);
                // The box reaches from the plot's right edge to the x passed as height; drawChart
                // passes the full view width there.
                canvas.drawRect(right, yPosition + maxHeight, height, yPosition - maxHeight,paint);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            // With the B0 flag set, the text uses the A0 color; otherwise it is white or black
            // depending on whether the box color is dark, to keep it readable.
            if (renderer.B0) {
                paint.setColor(renderer.A0);
            } else {
                paint.setColor(ArgbColorUtils.isDark(paint.getColor())? Color.WHITE : Color.BLACK);
            }

            if (text != null) {
                if (mainLabelsAlign == Paint.Align.LEFT) {
                    canvas.drawText(text, left, yPosition + textHeight, paint);
                } else {
                    canvas.drawText(text, right, yPosition + textHeight, paint);
                }
            }

        }
    }

    /**
     * For example 5 gives "5.0"; the series value labels and the Y labels both go through this
     * method.
     */
    public String formatValue(double value) {
        return Double.toString(value);
    }

    public ChartData getDataset() {
        return dataset;

    }

    public ChartView getLegend() {
        return legend;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Only the first series renderer is changed; the others keep their own setting.
     */
    public void setZoomEnabled(boolean b) {
        renderer.l(0).setZoomEnabled(b);
    }

    /** Selects the chart: its first series style is drawn selected. */
    @Override
    public void h(boolean selected) {
        // Selection here is the zoom flag of series renderer 0, so selecting or deselecting
        // switches its zoom.
        setZoomEnabled(selected);
    }

    /**
     * Reports the same flag that h sets.
     */
    @Override
    public boolean l() {
        return isZoomEnabled();
    }

    public LineSelector getLineSelector() {
        return annotations;
    }

    /**
     * Shifts the series horizontally only when the window does not start at 0. For example left
     * 40, u0 6 and a span of 90 put the last sample at 580; with right 600, t0 4 and the window
     * not ending at the last sample of series 0, the offset is 600 - 580 - 4 - 1 = 15.
     */
    public final float computeXOffset(int startCoord, int endCoord, float left, float right) {
        float xOffset = 0;
        if (startCoord > 0) {
            float delta = (float) (left + renderer.u0 * (endCoord - startCoord));
            if (endCoord != dataset.getSeries(0).size() - 1 && delta <= right)
                xOffset = right - delta - renderer.t0 - 1;
            else {
                // When the last sample would land past the right edge, the offset is negative and
                // pulls it back inside.
                if (delta + renderer.t0 > right) {
                    xOffset = right - delta - 2 * renderer.t0 + 3;
                }
            }
        }
        return xOffset;
    }

    public AbstractSeriesChartPainter getParent() {
        return parent;
    }

    public XYMultipleSeriesRenderer getRenderer() {
        return renderer;
    }

    public boolean isZoomEnabled() {
        return renderer.l(0).isZoomEnabled();
    }

    public RowLayout getPlotArea() {
        return renderer.m0();
    }

    /**
     * drawChart uses this for the X ticks, so overriding it changes only the X labels; the Y ticks
     * call niceTicks directly.
     */
    public List<Double> getTickValues(double minValue, double maxValue, int count) {
        return AxisTicks.niceTicks(minValue, maxValue, count);
    }

    /**
     * Gates the onMaxLabelChanged call in drawChart.
     */
    public boolean isUpdateEnabled() {
        return true;
    }

    /**
     * Checks only series 0: any of its value rows within yRange of y at an index within xRange / 2
     * + 1 of x. For example x 50 and xRange 10 scan indices 44 to 55, capped at the series size.
     */
    public boolean hasDataNear(double x, double y, double xRange, double yRange) {
        ChartDataSeries series = dataset.getSeries(0);
        int size = series.size();
        int offset = (int) (xRange / 2 + 1);

        int x0 = Math.max(0, (int) (x - offset));
        int x1 = (int) Math.min(x + offset, size);
        for (int i = x0; i < x1; i++) {
            for (int k = 0; k < series.getData().getRows().length; k++) {
                double yValue = series.getData().getRows()[k][i];
                double yDelta = Math.abs(yValue - y);
                if (yDelta <= yRange)
                    return true;
            }
        }
        return false;
    }

    public void setLegend(ChartView legend) {
        this.legend = legend;
    }

    public void setIndex(int index) {
        this.index = index;
        // The same number is handed to every series renderer returned by n() as its label size.
        for(ChartRenderer2 r : renderer.n()) {
            r.setLabelSize(index);
        }
    }

    public void setParent(AbstractSeriesChartPainter dynamicChart) {
        this.parent = dynamicChart;
    }

    /**
     * Empty hook called by drawChart with the end of the window after any shift.
     */
    public void onMaxLabelChanged(int endCoord) {
    }
}
