/* Replacement for org.achartengine.renderer.XYMultipleSeriesRenderer (AChartEngine, not served): the settings of one
 * chart (series renderers, per-scale Y ranges, X range, rows, margins, colours, text sizes) and its value/pixel
 * mapping. Member names are the ones the app's callers use. Series renderers are ChartRenderer2: their tickCount is
 * the row they are drawn in and their margin the Y scale they use. */
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.achartengine.model.CrosshairPoint;

import unnamed.ChartRenderer2;
import unnamed.ChartSettings3;
import unnamed.RowLayout;

public class XYMultipleSeriesRenderer extends ChartSettings3 {

    public enum Orientation { HORIZONTAL, VERTICAL }

    /** Half the size of a point marker / arrow, in pixels (set from the widest Y label by the painter). */
    public float x0 = 5.0F;
    /** Pixels per X unit of the last drawn frame (0 until the first frame). */
    public double u0;
    /** X pixel offset of the last drawn frame. */
    public float v0;
    /** Extra X units added to the right of the last value. */
    public double c0;
    /** Colour of the axis labels. */
    public int A0 = 0xFFCCCCCC;
    /** Colour of the axes. */
    public int F0 = 0xFFCCCCCC;
    /** Whether the lower right corner marker is drawn. */
    public boolean B0;
    /** Crosshair position, in values. */
    public final CrosshairPoint w0 = new CrosshairPoint();
    /** Dash of the crosshair and trading lines. */
    public PathEffect s0 = new DashPathEffect(new float[]{10.0F, 5.0F}, 0.0F);
    /** Width of the price marker drawn at the right edge, in pixels. */
    public float t0 = 10.0F;
    /** Texts written at the right and left of the top label row. */
    public String D0 = "";
    public String E0 = "";

    public final int scaleNumber;
    public Orientation orientation = Orientation.HORIZONTAL;
    public final RowLayout rowLayout = new RowLayout();
    public int[] margins = new int[]{20, 30, 10, 20};

    public double xMin = Double.MAX_VALUE;
    public double xMax = -Double.MAX_VALUE;
    /** Y range per scale (any scale number the series renderers carry); unset scales read MAX_VALUE / -MAX_VALUE. */
    public final Map<Integer, Double> yMin = new HashMap<Integer, Double>();
    public final Map<Integer, Double> yMax = new HashMap<Integer, Double>();
    public final Map<Integer, Boolean> rowAutoRange = new HashMap<Integer, Boolean>();
    public final Map<Integer, Boolean> scaleAxisVisible = new HashMap<Integer, Boolean>();
    public final Map<Integer, Integer> scaleLabelsCount = new HashMap<Integer, Integer>();
    public final Map<Integer, Paint.Align> yLabelsAlign = new HashMap<Integer, Paint.Align>();
    public final Map<Integer, Paint.Align> yAxisAlign = new HashMap<Integer, Paint.Align>();
    public final Map<Integer, Integer> yLabelsColor = new HashMap<Integer, Integer>();
    public final Map<Integer, Map<Double, String>> yTextLabels = new HashMap<Integer, Map<Double, String>>();
    public final Map<Integer, Map<Double, Integer>> yTextLabelColors = new HashMap<Integer, Map<Double, Integer>>();
    public final Map<Double, String> xTextLabels = new TreeMap<Double, String>();
    public final Map<Integer, CharSequence> rowTitles = new HashMap<Integer, CharSequence>();
    /** Pan limits {minX, maxX, minY, maxY}: how far the X range may be panned; null for none. */
    public double[] panLimits;
    /** Zoom limits {minX, maxX, minY, maxY}: the widest X range zooming may reach; null for none. */
    public double[] zoomLimits;

    public String chartTitle = "";
    public float chartTitleTextSize = 15.0F;
    public float axisTitleTextSize = 12.0F;
    public float labelsTextSize = 10.0F;
    public float legendTextSize = 12.0F;
    public float axisSize;
    public float axisTextSize;
    public float symbolTextSize;
    public int legendHeight;
    public int labelsColor = 0xFFCCCCCC;
    public int xLabelsColor = 0xFFCCCCCC;
    public int gridColor = 0x33CCCCCC;
    public int panelColor = 0xFF000000;
    public int marginsColor = 0xFF000000;
    public float pointSize = 3.0F;
    public float lineWidth = 1.0F;
    public float xLabelsAngle;
    public float xLabelsPadding;
    public float yLabelsPadding;
    public float yLabelsVerticalPadding;
    public float xLabelsSpacing = 60.0F;
    public float yLabelsSpacing = 30.0F;
    public double rightPadding;
    public int xLabelsCount = 5;
    public int yLabelsCount = 5;
    public int selectableBuffer;
    public int legendLineCount;
    public boolean showLegend = true;
    public boolean showLabels = true;
    public boolean showGridX = true;
    public boolean showGridY = true;
    public boolean showCustomTextGrid = true;
    public boolean showAxes = true;
    public boolean showTickMarks = true;
    public boolean antialiasing = true;
    public boolean clickEnabled = true;
    public boolean panXEnabled = true;
    public boolean panYEnabled = true;
    public boolean zoomXEnabled = true;
    public boolean zoomYEnabled = true;
    public boolean inScroll;
    public boolean snapshotMode;
    public boolean externalZoom;
    public Paint.Align xLabelsAlign = Paint.Align.CENTER;
    public final Map<Integer, Boolean> seriesVisible = new HashMap<Integer, Boolean>();

    public XYMultipleSeriesRenderer() {
        this(1);
    }

    public XYMultipleSeriesRenderer(int scaleNumber) {
        this.scaleNumber = scaleNumber;
        this.backgroundColor = 0xFF000000;
    }

    public Orientation getOrientation() {
        return orientation;
    }

    // ---- series renderers

    public void b(ChartRenderer2 renderer) {
        addItem(renderer);
    }

    /** Inserts a series renderer at the given position. */
    public void a(int index, ChartRenderer2 renderer) {
        insertItem(index, renderer);
    }

    /** Removes a series renderer. */
    public void z(ChartRenderer2 renderer) {
        removeItem(renderer);
    }

    /** The number of series renderers. */
    public int m() {
        return getItemCount();
    }

    public ChartRenderer2 l(int index) {
        return getItem(index);
    }

    public ChartRenderer2 getSeriesRenderer(int index) {
        return getItem(index);
    }

    public ChartRenderer2 getSeriesRendererAt(int index) {
        return getItem(index);
    }

    public ChartRenderer2 getSeriesAt(int index) {
        return getItem(index);
    }

    public ChartRenderer2 getIndicatorColor(int index) {
        return getItem(index);
    }

    public ChartRenderer2[] n() {
        return getItems();
    }

    public void setSeriesVisible(int index, boolean visible) {
        seriesVisible.put(index, visible);
    }

    // ---- rows and scales

    public RowLayout m0() {
        return rowLayout;
    }

    public RowLayout getInsets() {
        return rowLayout;
    }

    /** The Y scales that the series use, in the order of the series. */
    public Set<Integer> r0() {
        Set<Integer> scales = new LinkedHashSet<Integer>();
        for (int i = 0; i < getItemCount(); i++) {
            scales.add(getItem(i).getMargin());
        }
        if (scales.isEmpty()) {
            scales.add(0);
        }
        return scales;
    }

    /** The Y scales drawn in the given row. */
    public List<Integer> q0(int row) {
        List<Integer> scales = new ArrayList<Integer>();
        for (int i = 0; i < getItemCount(); i++) {
            ChartRenderer2 r = getItem(i);
            if (r.getTickCount() == row && !scales.contains(r.getMargin())) {
                scales.add(r.getMargin());
            }
        }
        return scales;
    }

    /** The row that the given scale is drawn in. */
    public int k0(int scale) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getMargin() == scale) {
                return getItem(i).getTickCount();
            }
        }
        return scale;
    }

    /** The first scale drawn in the given row. */
    public int l0(int row) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItem(i).getTickCount() == row) {
                return getItem(i).getMargin();
            }
        }
        return row;
    }

    public int l0(Integer row) {
        return l0(row.intValue());
    }

    public Rect rowRect(int row) {
        Rect r = rowLayout.getRow(row);
        if (r == null) {
            r = rowLayout.getBounds();
        }
        return r != null ? r : new Rect();
    }

    /** Sets the title written at the top of the row. */
    public void u1(CharSequence title, int row) {
        rowTitles.put(row, title);
    }

    public CharSequence M0(int row) {
        return rowTitles.get(row);
    }

    /** Whether the Y range of the row is fitted to the data. */
    public boolean P0(int row) {
        Boolean auto = rowAutoRange.get(row);
        return auto == null || auto;
    }

    public void X0(int row, boolean auto) {
        rowAutoRange.put(row, auto);
    }

    public void X0(int row, Boolean auto) {
        X0(row, auto.booleanValue());
    }

    // ---- ranges

    public double u0() {
        return xMin;
    }

    public double t0() {
        return xMax;
    }

    public void l1(double min) {
        xMin = min;
    }

    public void l1(int min) {
        xMin = min;
    }

    public void k1(double max) {
        xMax = max;
    }

    public void k1(int max) {
        xMax = max;
    }

    public void setXAxisMin(int min) {
        xMin = min;
    }

    public double D0(int scale) {
        Double min = yMin.get(scale);
        return min == null ? Double.MAX_VALUE : min;
    }

    public double B0(int scale) {
        Double max = yMax.get(scale);
        return max == null ? -Double.MAX_VALUE : max;
    }

    public void q1(double min, int scale) {
        yMin.put(scale, min);
    }

    public void q1(Double min, int scale) {
        q1(min.doubleValue(), scale);
    }

    public void p1(double max, int scale) {
        yMax.put(scale, max);
    }

    public void p1(Double max, int scale) {
        p1(max.doubleValue(), scale);
    }

    /** Removes the scale's Y text labels (the value boxes that the painter adds with T on each frame). */
    public void V(int scale) {
        yTextLabels.remove(scale);
    }

    /** Removes the colours of the scale's Y text labels (added with U). */
    public void W(int scale) {
        yTextLabelColors.remove(scale);
    }

    /** Sets the pan limits {minX, maxX, minY, maxY}; null removes them. */
    public void d1(double[] limits) {
        panLimits = limits;
    }

    public double[] i0() {
        return panLimits;
    }

    /** Sets the zoom limits {minX, maxX, minY, maxY}; null removes them. */
    public void w1(double[] limits) {
        zoomLimits = limits;
    }

    public double[] N0() {
        return zoomLimits;
    }

    /** Free space right of the last bar, in pixels. */
    public double j0() {
        return rightPadding;
    }

    /** The extra X units kept right of the last value. */
    public double c0() {
        return c0;
    }

    // ---- value <-> pixel

    /** Screen point of the value point {x, y} on the scale, drawn in the row. */
    public float[] y1(double[] value, int scale, int row) {
        Rect r = rowRect(row);
        double xSpan = xMax - xMin;
        double ySpan = B0(scale) - D0(scale);
        float x = (float) (r.left + (xSpan == 0 ? 0 : (value[0] - xMin) * r.width() / xSpan));
        float y = (float) (r.bottom - (ySpan == 0 ? 0 : (value[1] - D0(scale)) * r.height() / ySpan));
        return new float[]{x, y};
    }

    public float[] y1(double[] value, int scale, Integer row) {
        return y1(value, scale, row.intValue());
    }

    /** Value point {x, y} of the screen point on the scale, in the row. */
    public double[] x1(float x, float y, int scale, int row) {
        Rect r = rowRect(row);
        double xSpan = xMax - xMin;
        double ySpan = B0(scale) - D0(scale);
        double vx = r.width() == 0 ? xMin : xMin + (x - r.left) * xSpan / r.width();
        double vy = r.height() == 0 ? D0(scale) : D0(scale) + (r.bottom - y) * ySpan / r.height();
        return new double[]{vx, vy};
    }

    /** The Y span, in values of the scale, of the given number of pixels in the row. */
    public double o0(int row, int scale, float pixels) {
        Rect r = rowRect(row);
        return r.height() == 0 ? 0 : pixels * (B0(scale) - D0(scale)) / r.height();
    }

    /** The pixel height in the row of the given span of values of the scale (the inverse of o0). */
    public double s0(int row, int scale, double value) {
        Rect r = rowRect(row);
        double span = B0(scale) - D0(scale);
        return span == 0 ? 0 : value * r.height() / span;
    }

    /** Y at x on the straight line through p1 and p2 (p1's y when the line is vertical). */
    public double e0(float[] p1, float[] p2, double x) {
        if (p2[0] == p1[0]) {
            return p1[1];
        }
        return p1[1] + (x - p1[0]) * (p2[1] - p1[1]) / (p2[0] - p1[0]);
    }

    public float e0(float[] p1, float[] p2, float x) {
        return (float) e0(p1, p2, (double) x);
    }

    /** X at y on the straight line through p1 and p2 (p1's x when the line is horizontal). */
    public float d0(float[] p1, float[] p2, float y) {
        if (p2[1] == p1[1]) {
            return p1[0];
        }
        return p1[0] + (y - p1[1]) * (p2[0] - p1[0]) / (p2[1] - p1[1]);
    }

    /**
     * Path of an arrow from (x1, y1) to (x2, y2): a shaft of the given width ending in a head of the given length
     * and height whose tip is at (x2, y2).
     */
    public android.graphics.Path createArrowPath(Canvas canvas, Paint paint, long x1, long y1, long x2, long y2,
            float headLength, float headHeight, float shaftWidth) {
        double dx = x2 - x1;
        double dy = y2 - y1;
        double length = Math.sqrt(dx * dx + dy * dy);
        android.graphics.Path path = new android.graphics.Path();
        if (length == 0) {
            return path;
        }
        // unit vectors along the arrow and across it
        double ux = dx / length;
        double uy = dy / length;
        double nx = -uy;
        double ny = ux;
        double head = Math.min(headLength, length);
        double baseX = x2 - ux * head;
        double baseY = y2 - uy * head;
        double halfShaft = shaftWidth / 2.0;
        double halfHead = headHeight / 2.0;
        path.moveTo((float) (x1 + nx * halfShaft), (float) (y1 + ny * halfShaft));
        path.lineTo((float) (baseX + nx * halfShaft), (float) (baseY + ny * halfShaft));
        path.lineTo((float) (baseX + nx * halfHead), (float) (baseY + ny * halfHead));
        path.lineTo(x2, y2);
        path.lineTo((float) (baseX - nx * halfHead), (float) (baseY - ny * halfHead));
        path.lineTo((float) (baseX - nx * halfShaft), (float) (baseY - ny * halfShaft));
        path.lineTo((float) (x1 - nx * halfShaft), (float) (y1 - ny * halfShaft));
        path.close();
        return path;
    }

    /** Draws a dashed line from (x1, y1) to (x2, y2) in the crosshair dash. */
    public void Y(Canvas canvas, Paint paint, float x1, float y1, float x2, float y2) {
        PathEffect old = paint.getPathEffect();
        paint.setPathEffect(s0);
        canvas.drawLine(x1, y1, x2, y2, paint);
        paint.setPathEffect(old);
    }

    public PathEffect Z() {
        return s0;
    }

    // ---- labels

    public Double[] L0(int scale) {
        Map<Double, String> labels = yTextLabels.get(scale);
        return labels == null ? new Double[0] : labels.keySet().toArray(new Double[0]);
    }

    public String J0(Double value, int scale) {
        Map<Double, String> labels = yTextLabels.get(scale);
        return labels == null ? null : labels.get(value);
    }

    public Integer K0(Double value, int scale) {
        Map<Double, Integer> colors = yTextLabelColors.get(scale);
        return colors == null ? null : colors.get(value);
    }

    public void T(float value, String text, int scale) {
        Map<Double, String> labels = yTextLabels.get(scale);
        if (labels == null) {
            labels = new TreeMap<Double, String>();
            yTextLabels.put(scale, labels);
        }
        labels.put((double) value, text);
    }

    /** Sets the colour of the Y text label at the value on the scale. */
    public void U(float value, int color, int scale) {
        Map<Double, Integer> colors = yTextLabelColors.get(scale);
        if (colors == null) {
            colors = new HashMap<Double, Integer>();
            yTextLabelColors.put(scale, colors);
        }
        colors.put((double) value, color);
    }

    public String y0(Double x) {
        return xTextLabels.get(x);
    }

    public Double[] z0() {
        return xTextLabels.keySet().toArray(new Double[0]);
    }

    public Integer F0(int scale) {
        return scaleLabelsCount.get(scale);
    }

    /** Sets how many Y labels the scale shows. */
    public void r1(Integer count, int scale) {
        scaleLabelsCount.put(scale, count);
    }

    public int I0() {
        return yLabelsCount;
    }

    /** Sets the X axis's labels' count (not the Y axis's, which the painter asks I0 for and which stays above zero). */
    public void O0(int count) {
        xLabelsCount = count;
    }

    public void setXLabelsCount(int count) {
        xLabelsCount = count;
    }

    public float x0() {
        return xLabelsSpacing;
    }

    public Paint.Align A0(int scale) {
        Paint.Align a = yLabelsAlign.get(scale);
        return a != null ? a : Paint.Align.RIGHT;
    }

    public Paint.Align G0(int scale) {
        Paint.Align a = yAxisAlign.get(scale);
        return a != null ? a : Paint.Align.LEFT;
    }

    public void o1(Paint.Align align, int scale) {
        yLabelsAlign.put(scale, align);
    }

    public void s1(Paint.Align align, int scale) {
        yAxisAlign.put(scale, align);
    }

    public Paint.Align v0() {
        return xLabelsAlign;
    }

    public int H0(int scale) {
        Integer c = yLabelsColor.get(scale);
        return c != null ? c : labelsColor;
    }

    public Boolean T0(int scale) {
        Boolean v = scaleAxisVisible.get(scale);
        return v != null ? v : Boolean.TRUE;
    }

    public void i1(int scale, boolean visible) {
        scaleAxisVisible.put(scale, visible);
    }

    public void i1(int scale, Boolean visible) {
        i1(scale, visible.booleanValue());
    }

    // ---- margins and sizes

    /** Margins: top, left, bottom, right. */
    public int[] k() {
        return margins;
    }

    public void L(int[] margins) {
        this.margins = margins;
    }

    public int[] getMargins() {
        return margins;
    }

    public void setMargins(int[] margins) {
        this.margins = margins;
    }

    public void setMarginTop(float v) {
        margins[0] = (int) v;
    }

    public void setMarginLeft(float v) {
        margins[1] = (int) v;
    }

    public void setMarginBottom(float v) {
        margins[2] = (int) v;
    }

    public void setMarginRight(float v) {
        margins[3] = (int) v;
    }

    public int i() {
        return legendHeight;
    }

    public void setLegendHeight(int h) {
        legendHeight = h;
    }

    public float h() {
        return labelsTextSize;
    }

    public void I(float size) {
        labelsTextSize = size;
    }

    public void setLabelsTextSize(float size) {
        labelsTextSize = size;
    }

    public float f() {
        return axisTitleTextSize;
    }

    public void E(float size) {
        axisTitleTextSize = size;
    }

    public float b0() {
        return chartTitleTextSize;
    }

    public void Y0(float size) {
        chartTitleTextSize = size;
    }

    public void setLegendTextSize(float size) {
        legendTextSize = size;
    }

    public void D(String title) {
        chartTitle = title;
    }

    /** Height of the legend row, in pixels. */
    public void j1(float height) {
        legendHeight = (int) height;
    }

    public float n0() {
        return pointSize;
    }

    public void setPointSize(int size) {
        pointSize = size;
    }

    public void e1(double padding) {
        rightPadding = padding;
    }

    public void e1(float padding) {
        rightPadding = padding;
    }

    public void f1(float padding) {
        xLabelsPadding = padding;
    }

    public void K(float padding) {
        yLabelsPadding = padding;
    }

    public void J(int padding) {
        yLabelsVerticalPadding = padding;
    }

    public void Z0(float width) {
        lineWidth = width;
    }

    public void m1(float angle) {
        xLabelsAngle = angle;
    }

    /** Space between two X labels, in pixels. */
    public void n1(float spacing) {
        xLabelsSpacing = spacing;
    }

    /** Space between two Y labels, in pixels. */
    public void t1(float spacing) {
        yLabelsSpacing = spacing;
    }

    public float getAxisSize() {
        return axisSize;
    }

    public void setAxisSize(float size) {
        axisSize = size;
    }

    public float getAxisTextSize() {
        return axisTextSize;
    }

    public void setAxisTextSize(float size) {
        axisTextSize = size;
    }

    public float getSymbolTextSize() {
        return symbolTextSize;
    }

    public void setSymbolTextSize(float size) {
        symbolTextSize = size;
    }

    // ---- colours

    public void C(int color) {
        setBackgroundColor(color);
    }

    public int c() {
        return getBackgroundColor();
    }

    public void B(int color) {
        panelColor = color;
    }

    public void b1(int color) {
        marginsColor = color;
    }

    public int g0() {
        return marginsColor;
    }

    public void A(boolean apply) {
        setBackgroundEnabled(apply);
    }

    public boolean s() {
        return isBackgroundEnabled();
    }

    /** Sets the labels' colour, which the painter draws the axis labels in (A0). */
    public void H(int color) {
        labelsColor = A0 = color;
    }

    public int g() {
        return labelsColor;
    }

    public void a1(int color) {
        xLabelsColor = color;
    }

    public int w0() {
        return xLabelsColor;
    }

    public void g1(int color) {
        gridColor = color;
    }

    public int f0() {
        return gridColor;
    }

    // ---- switches

    public void N(boolean show) {
        showGridX = show;
        showGridY = show;
    }

    public void setShowGrid(boolean show) {
        N(show);
    }

    public boolean t() {
        return showGridX;
    }

    public boolean v() {
        return showGridY;
    }

    public void M(boolean show) {
        showLegend = show;
    }

    public void setShowLegend(boolean show) {
        showLegend = show;
    }

    public boolean x() {
        return showLegend;
    }

    /**
     * F(true) hides the labels under the plot and the last-value marker (w): EventChartView's chart, whose points stand
     * at their index and whose series' marker reads its first row, the events' times, sets F(true) after N(true) and
     * names no X labels or formats of its own; ChartLoadTask.createChart's F(false) keeps the time labels that
     * TradingChartView draws on w(). R (false on both) sets nothing that a drawing here reads: the grid (u, v, t) is
     * N's, the legend (x) M's.
     */
    public void F(boolean hide) {
        showLabels = !hide;
    }

    public void R(boolean show) {
    }

    /** The time labels under the plot and the last-price marker (TickerChart's thumbnail turns them off). */
    public void setShowLabels(boolean show) {
        showLabels = show;
    }

    /** The grid lines at the price ticks, and the time ticks' pass that draws the vertical ones (v). */
    public boolean u() {
        return showGridX;
    }

    public boolean w() {
        return showLabels;
    }

    public void setShowCustomTextGrid(boolean show) {
        showCustomTextGrid = show;
    }

    public void setShowAxes(boolean show) {
        showAxes = show;
    }

    public boolean r() {
        return showAxes;
    }

    public void S(boolean antialias) {
        antialiasing = antialias;
    }

    public boolean o() {
        return antialiasing;
    }

    public void setClickEnabled(boolean enabled) {
        clickEnabled = enabled;
    }

    public void c1(boolean x, boolean y) {
        panXEnabled = x;
        panYEnabled = y;
    }

    public void setPanEnabled(boolean x, boolean y) {
        c1(x, y);
    }

    /** Whether the chart pans. */
    public boolean Q0() {
        return panXEnabled || panYEnabled;
    }

    public void v1(boolean x, boolean y) {
        zoomXEnabled = x;
        zoomYEnabled = y;
    }

    public void setZoomEnabled(boolean enabled) {
        v1(enabled, enabled);
    }

    /** Whether the chart zooms. */
    public boolean U0() {
        return zoomXEnabled || zoomYEnabled;
    }

    /** Whether the chart is scrolling now. */
    public boolean q() {
        return inScroll;
    }

    public void setSnapshotMode(boolean snapshot) {
        snapshotMode = snapshot;
    }
}
