/*
 * Turns touches on a trading chart into chart edits and selections, and relays double taps,
 * scrolls and confirmed single taps to a list of secondary gesture listeners. Each press or scroll
 * first maps the touch into TouchState, which keeps the hit row, chart coordinates and scale index
 * between callbacks. onDown decides which chart element claims the gesture and records that in
 * handled. onScroll drags the crosshair, the edited line or the row boundary only while handled is
 * true. onSingleTapUp works from the position that state saved, and scheduleReset posts resetState
 * to clear per-gesture flags under the host lock.
 */
package unnamed;

import android.view.GestureDetector;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.achartengine.model.CrosshairPoint;
import org.achartengine.model.Line;
import org.achartengine.model.Point;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Set by onDown when some element claims the press; onScroll does no chart work unless it is
     * true, and onSingleTapUp also sets it when it removes or activates a row.
     */
    public boolean handled;

    /**
     * Cast to TradingChartView in most handlers, so it must be one; replaced by reset.
     */
    public AbstractSeriesChartPainter chart;
    public TouchState state;

    /**
     * Supplies the lock shared with TouchState.update, resetState and row removal, plus the
     * touch-enabled flag and redraw requests.
     */
    public ChartView host;
    /**
     * Double taps go to every entry; scrolls and confirmed single taps stop at the first entry
     * that returns true.
     */
    public List listeners;

    public ChartGestureListener(ChartView view, AbstractSeriesChartPainter chartPainter) {
        this.state = new TouchState();
        this.listeners = new ArrayList();
        this.chart = chartPainter;
        this.host = view;
    }

    public synchronized void addListener(GestureDetector.SimpleOnGestureListener listener) {
        this.listeners.add(listener);
    }

    /**
     * Returns a new list, so callers can iterate or change it without touching the listener list.
     */
    public synchronized List getListeners() {
        return new ArrayList(this.listeners);
    }

    /**
     * Collects painters of the series at index id that pass both tests: their renderer's
     * l(0).getMargin() equals sr and hasDataNear(x, y, w, h) is true. An empty list means no
     * series was hit. onSingleTapUp passes the touch x, a per-scale y, the ratio as w and the
     * scale as h.
     */
    public List findLinesInRect(double x, double y, double w, double h, int sr, int id) {
        ChartController controller = ((TradingChartView) this.chart).getDataManager();
        Collection allSeries = controller.getSeriesForIndex(id);
        List lines = new ArrayList();
        AbstractSeriesChartPainter chart = controller.getChartManager().getChartData().getPainter();

        if (chart.getRenderer().l(0).getMargin() == sr) {
            chart.hasDataNear(x, y, w, h);
        }

        Iterator it;
        for (it = allSeries.iterator(); it.hasNext(); ) {
            ChartSeriesBase series2 = (ChartSeriesBase) it.next();
            AbstractSeriesChartPainter chart2 = series2.getChartData().getPainter();
            if (chart2.getRenderer().l(0).getMargin() == sr) {
                boolean isSelected = chart2.hasDataNear(x, y, w, h);
                if (isSelected) {
                    lines.add(chart2);
                }
            }
        }
        return lines;
    }

    /**
     * Applies the same margin and proximity test as findLinesInRect to the chart settings of every
     * series-list entry under each condition node that the news source returns for level id.
     */
    public List findLinesInSeries(double x, double y, double w, double h, int sr, int id) {
        Collection conditions = ((TradingChartView) this.chart).getNewsSource().getSeriesAtLevel(id);
        List conditionLines = new ArrayList();
        Iterator it = conditions.iterator();
        while (it.hasNext()) {
            Iterator it2 = ((ConditionNode) it.next()).getSeriesList().iterator();
            while (it2.hasNext()) {
                AbstractSeriesChartPainter childChart = ((ChartXmlWriter) it2.next()).getChartSettings();
                if (childChart.getRenderer().l(0).getMargin() == sr && childChart.hasDataNear(x, y, w, h)) {
                    conditionLines.add(childChart);
                }
            }
        }
        return conditionLines;
    }

    /**
     * Ends a gesture by turning off line editing, clearing every row-layout hit flag, setting both
     * row ids to -1 and unpressing all drawn arrows. All of this runs under the host lock that
     * TouchState.update holds while mapping a touch.
     */
    public final void resetState() {
        synchronized (this.host.getLock()) {
            TradingChartView selectableChart = (TradingChartView) this.chart;
            this.chart.getLineSelector().setEditing(false);
            RowLayout rowLayout = this.chart.getPlotArea();

            rowLayout.hasOverlap = false;
            rowLayout.isTopHit = false;
            rowLayout.hitRect = false;
            rowLayout.wasTouched = false;
            rowLayout.isSplit = false;
            rowLayout.activeId = -1;
            rowLayout.bottomId = -1;
            // Row ratios are recomputed only when a row drag changed the layout; changed is then
            // cleared, so the next reset does not recompute them again.
            if (rowLayout.changed) {
                rowLayout.refreshRatios();
            }
            rowLayout.changed = false;
            if (selectableChart.getTradingChart() != null) {
                Iterator it = selectableChart.getTradingChart().getDrawnArrows().iterator();
                while (it.hasNext()) {
                    ((ArrowMarker) it.next()).setPressed(false);
                }
            }
            this.host.requestRedraw();
        }
    }

    /**
     * resetState runs later on the thread of AppGlobals.handler, not inside this call; the result
     * is always true.
     */
    public boolean scheduleReset() {
        AppGlobals.handler.post(() -> {
            resetState();
        });
        return true;
    }

    public synchronized void removeListener(GestureDetector.SimpleOnGestureListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * A fresh TouchState drops the previous chart's row and scale index, so the next touch
     * recomputes them against the new painter. The listener list is kept.
     */
    public void reset(AbstractSeriesChartPainter chartPainter) {
        this.chart = chartPainter;
        this.state = new TouchState();
    }

    /**
     * Stores the given list itself, not a copy, so later addListener and removeListener calls
     * change the caller's list.
     */
    public synchronized void setListeners(List list) {
        this.listeners = list;
    }

    /**
     * The listeners' results are ignored, and false is returned in every case.
     */
    public boolean onDoubleTap(MotionEvent e) {
        Iterator iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            ((GestureDetector.SimpleOnGestureListener) iterator.next()).onDoubleTap(e);
        }
        return false;
    }

    public boolean onDown(MotionEvent motionEvent) {
        this.state.update(motionEvent);
        TradingChartView selectableChart = (TradingChartView) this.chart;
        // With no price series there is nothing to hit test, so the press is marked handled and
        // true is returned at once.
        if (selectableChart.getPriceSeries().size() == 0) {
            this.handled = true;
            return true;
        }
        XYMultipleSeriesRenderer renderer = this.chart.getRenderer();
        double scale = 0.0d;
        double ratio = 0.0d;
        // scale and ratio stay 0 when the touch is outside every row or no scale index is known.
        // Otherwise ratio is renderer.x0 divided by renderer.u0; for example, 800 / 400 gives 2.0.
        if (!(this.state.hitRow == -1 || this.state.scaleIndex == -1)) {
            scale = renderer.o0(this.state.hitRow, this.state.scaleIndex, renderer.x0);
            ratio = renderer.x0 / renderer.u0;
        }
        this.handled = false;
        boolean isAppOnTop = this.host.isTouchEnabled();
        CrosshairPoint point = this.chart.getRenderer().w0;
        // Crosshair dragging is cleared on every press and turned back on below only if this press
        // hits the crosshair.
        point.isDragging = false;
        LineSelector selectionHandler = (LineSelector) this.chart.getLineSelector();
        selectionHandler.setEditing(false);
        // Lines can be picked up only while touch is enabled, the selector is enabled and the
        // touch is off the axis.
        if (isAppOnTop && selectionHandler.isEnabled() && !this.state.onAxis) {
            selectionHandler.setRatio(ratio);

            List<Line> lines = selectionHandler.findLinesNear(this.state.activeRow, this.state.x, this.state.y, renderer.x0, this.state.chartPoint[0], this.state.chartPoint[1]);

            if (lines.isEmpty()) {
                if (selectionHandler.hasPendingLine()) {
                    this.handled = true;
                    // placed and selected before editing starts (editing refuses a selection), so the drag moves it
                    selectionHandler.commitPendingLine(this.state.chartPoint[0], this.state.chartPoint[1], this.state.activeRow);
                    selectionHandler.setEditing(true);
                } else {
                    selectionHandler.setEditing(false);
                    this.handled = false;
                }
            } else {
                this.handled = false;
                // Only lines whose l() is true claim the press and start editing; each receives
                // the touch point, and every one of its points is updated from it with ratio and
                // scale. If no returned line gives true, handled stays false.
                for (Line line : lines) {
                    if (line.l()) {
                        this.handled = true;
                        selectionHandler.setEditing(true);
                        line.u0(new Point(this.state.chartPoint[0], this.state.chartPoint[1]));
                        for (Point point2 : line.O()) {
                            point2.h(point2.m(this.state.chartPoint[0], this.state.chartPoint[1], ratio, scale));
                        }
                    }
                }
            }
        }
        RowLayout rowLayout = this.chart.getPlotArea();
        // Cleared on each press, so onScroll shifts rows only when selectRow below claims this
        // press.
        rowLayout.changed = false;
        // Each check from here runs only if nothing earlier claimed the press, which fixes their
        // priority: free area, arrow markers, top area, row hit (only while renderer.P0 is false
        // for the row), then row selection, which also marks the layout changed.
        if (!this.handled && rowLayout.updateFree(this.state.onAxis, this.state.hitRow)) {
            this.handled = true;
        }
        if (!this.handled && selectableChart.getTradingChart() != null) {
            // Every arrow containing the point is pressed, not only the first.
            for (ArrowMarker arrowMarker : (Set<ArrowMarker>) selectableChart.getTradingChart().getDrawnArrows()) {
                if (arrowMarker.contains((int) this.state.x, (int) this.state.y)) {
                    this.handled = true;
                    arrowMarker.setPressed(true);
                }
            }
        }
        if (!this.handled && rowLayout.hitTestTop(this.state.activeRow, this.state.x, this.state.y, renderer.x0)) {
            this.handled = true;
        }
        if (!this.handled && rowLayout.hitTestRow(this.state.activeRow, this.state.x, this.state.y, renderer.x0) && !renderer.P0(this.state.activeRow)) {
            this.handled = true;
        }
        if (!this.handled && rowLayout.selectRow(this.state.activeRow, this.state.x, this.state.y, renderer.x0)) {
            rowLayout.changed = true;
            this.handled = true;
        }
        // The crosshair test runs even when something above claimed the press, so one press can
        // both hit a row and start a crosshair drag.
        if (isAppOnTop && point.isEnabled && point.m(this.state.chartPoint[0], this.state.chartPoint[1], ratio, scale) && !this.state.onAxis) {
            point.isDragging = true;
            this.handled = true;
        }
        if (this.handled) {
            this.host.requestRedraw();
        }
        // Apart from the early return above, the result is false whatever was claimed; the claim
        // reaches onScroll through handled.
        return false;
    }

    public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float v, float v1) {
        boolean z;
        // When onDown claimed nothing, no chart work is done, and only the listeners below decide
        // the result.
        if (this.handled) {
            // Only the current event is mapped; motionEvent1, the initial press, is passed to the
            // listeners unchanged.
            this.state.update(motionEvent2);
            CrosshairPoint point = this.chart.getRenderer().w0;
            if (point.isDragging) {
                point.o(this.state.chartPoint[0], this.state.chartPoint[1], this.state.activeRow);
                this.host.requestRedraw();
                z = true;
            } else {
                z = false;
            }
            // Lines are not moved while the finger is over the axis, though the crosshair still
            // follows it.
            if (this.chart.getLineSelector().isEditing() && !this.state.onAxis) {
                this.chart.getLineSelector().moveSelected(this.state.chartPoint[0], this.state.chartPoint[1], this.state.activeRow);
                this.host.requestRedraw();
                z = true;
            }
            RowLayout rowLayout = this.chart.getPlotArea();
            if (rowLayout.changed) {
                // v1 is the vertical scroll distance since the previous onScroll, as
                // GestureDetector reports it.
                rowLayout.shiftRows(this.state.y, this.state.chartPoint[1], this.chart.getRenderer().x0, v1);
                this.host.requestRedraw();
                z = true;
            }
        } else {
            z = false;
        }
        // Listeners are consulted even after the chart used the scroll. The result is true if the
        // chart used it or any listener returns true, and the loop stops at that listener.
        Iterator it = this.listeners.iterator();
        while (true) {
            if (it.hasNext()) {
                if (((GestureDetector.SimpleOnGestureListener) it.next()).onScroll(motionEvent1, motionEvent2, v, v1)) {
                    z = true;
                    break;
                }
            } else {
                break;
            }
        }
        return z;
    }

    public boolean onSingleTapConfirmed(MotionEvent event) {
        Iterator iterator = this.listeners.iterator();
        // Starts as true when touch is disabled; each listener's result replaces it, and the first
        // true ends the loop. With no listeners and touch enabled the result is false; with one
        // listener returning false it is false even when touch is disabled.
        boolean z = true ^ this.host.isTouchEnabled();
        while (true) {
            if (iterator.hasNext()) {
                z = ((GestureDetector.SimpleOnGestureListener) iterator.next()).onSingleTapConfirmed(event);
                if (z) {
                    break;
                }
            } else {
                break;
            }
        }
        return z;
    }

    public boolean onSingleTapUp(MotionEvent event) {
        // Disabled touch starts the tap as handled, which skips the crosshair move and the
        // selection below but not the row, arrow, free-area and center-button steps.
        boolean isHandled = !this.host.isTouchEnabled();

        TradingChartView selectableChart = (TradingChartView) this.chart;
        XYMultipleSeriesRenderer renderer = this.chart.getRenderer();
        LineSelector selectionHandler = this.chart.getLineSelector();
        RowLayout rowLayout = this.chart.getPlotArea();

        // The position comes from TouchState as the last onDown or onScroll left it; event itself
        // is not read. A tap on a row's top area removes that row under the host lock.
        if (rowLayout.hitTestTop(this.state.activeRow, this.state.x, this.state.y, renderer.x0)) {
            synchronized (this.host.getLock()) {
                rowLayout.removeRow(this.state.activeRow);
            }
            this.handled = true;
            rowLayout.isTopHit = false;
            this.host.requestRedraw();
            isHandled = true;
        }
        CrosshairPoint point = this.chart.getRenderer().w0;
        if (!isHandled && point.isEnabled) {
            if (!this.state.onAxis) {
                point.o(this.state.chartPoint[0], this.state.chartPoint[1], this.state.activeRow);
                this.host.requestRedraw();
                isHandled = true;
            }
        }
        // A tap on a row's hit area sets X0 to TRUE for the row and calls dragRow when P0 is false
        // for it, and claims the tap either way.
        if (rowLayout.hitTestRow(this.state.activeRow, this.state.x, this.state.y, renderer.x0)) {
            if (!selectableChart.getRenderer().P0(this.state.activeRow)) {
                selectableChart.getRenderer().X0(this.state.activeRow, Boolean.TRUE);
                selectableChart.getRenderer().m0().dragRow(this.state.activeRow);
            }
            this.handled = true;
            rowLayout.hitRect = false;
            this.host.requestRedraw();
            isHandled = true;
        }
        if (selectableChart.getTradingChart() != null) {
            synchronized (this.host.getLock()) {
                // Iterated under the host lock; every arrow containing the point is clicked.
                for (ArrowMarker selectableMarker : (Set<ArrowMarker>) selectableChart.getTradingChart().getDrawnArrows()) {
                    if (selectableMarker.contains((int) this.state.x, (int) this.state.y)) {
                        selectableMarker.click();
                        this.host.requestRedraw();
                        isHandled = true;
                    }
                }
            }
        }
        // Gives the same values onDown computes, 0 each when there is no hit row or scale index.
        double scale = this.state.getScale();
        double ratio = this.state.getRatio();
        List clickMarks = new ArrayList();
        // For each scale index that renderer.q0 returns for the hit row, y is recomputed with x1
        // at the touch y, while x, ratio and level stay the same. Condition-series hits are added
        // before series hits.
        if (!isHandled && !this.state.onAxis) {
            Iterator it = renderer.q0(this.state.hitRow).iterator();
            while (it.hasNext()) {
                int rowScaleIndex = (Integer) it.next();
                double scale2 = renderer.o0(this.state.hitRow, rowScaleIndex, renderer.x0);
                double ratio2 = renderer.x1(0.0f, this.state.y, rowScaleIndex, this.state.hitRow)[1];
                List clickedLines = findLinesInSeries(this.state.chartPoint[0], ratio2, ratio, scale2, rowScaleIndex, this.state.activeRow);
                List rectLines = findLinesInRect(this.state.chartPoint[0], ratio2, ratio, scale2, rowScaleIndex, this.state.activeRow);
                clickMarks.addAll(clickedLines);
                clickMarks.addAll(rectLines);
            }
        }
        // Lines near the touch are added after the series hits, so when no item moves the
        // selection, a series hit wins over a line.
        if (!(isHandled || this.state.onAxis)) {
            List<Line> lines = selectionHandler.findLinesNear(this.state.activeRow, this.state.x, this.state.y,
                    renderer.x0, this.state.chartPoint[0], this.state.chartPoint[1]);

            clickMarks.addAll(lines);
            if (!clickMarks.isEmpty()) {
                selectionHandler.setSelectionActive(true);
                SelectableChart lastSelectable = null;
                Iterator it2 = clickMarks.iterator();
                // a tap on an already selected item moves the selection to the next hit
                while (it2.hasNext()) {
                    SelectableChart next = (SelectableChart) it2.next();
                    if (lastSelectable == null) {
                        lastSelectable = next;
                    }
                    // For hits [A, B, C] with B.l() true, lastSelectable starts as A. At B,
                    // B.h(false) is called, C is taken from the iterator, C.h(true) is called, and
                    // C becomes the result. If the l() item is last, nothing moves and A stays the
                    // result.
                    if (next.l() && it2.hasNext()) {
                        next.h(false);
                        lastSelectable = (SelectableChart) it2.next();
                        lastSelectable.h(true);
                    }
                }
                // Line hits act only when their Z() is true. Any other hit is cast to
                // AbstractSeriesChartPainter, which holds for everything the two find methods
                // return.
                if (lastSelectable != null) {
                    SeriesEncoder onNewsClickListener = selectableChart.getNewsSource();
                    if (lastSelectable instanceof Line) {
                        Line selectableLine = (Line) lastSelectable;
                        if (selectableLine.Z()) {
                            selectionHandler.setSelectedLine(selectableLine, this.state.activeRow);
                            selectableLine.u0(new Point(this.state.chartPoint[0], this.state.chartPoint[1]));
                            for (Point next2 : selectableLine.O()) {
                                next2.h(next2.m(this.state.chartPoint[0], this.state.chartPoint[1], ratio, scale));
                            }
                            onNewsClickListener.reset();
                            this.host.requestRedraw();
                        }
                    } else {
                        // A series hit clears line selection. If the series belongs to a condition
                        // node, the news source selects it and the navigator formatter switches to
                        // that node; otherwise the series is flagged with h(true) and passed to
                        // the order layer.
                        selectionHandler.clearSelection();
                        AbstractSeriesChartPainter series = (AbstractSeriesChartPainter) lastSelectable;
                        ConditionNode conditionNode = onNewsClickListener.findCondition(series);
                        if (conditionNode != null) {
                            onNewsClickListener.selectByType(series);
                            selectableChart.getLegend().getNavigator().setFormatter(conditionNode);
                        } else {
                            onNewsClickListener.reset();
                            series.h(true);
                            ChartSeriesBase chartSeriesBase = selectableChart.getDataManager().findSeriesByKey(series);
                            selectableChart.getLegend().getNavigator().getOrderLayer().onSelect(chartSeriesBase);
                        }
                        this.host.requestRedraw();
                    }
                }
                // The tap counts as handled once anything was hit, even a Line whose Z() is false.
                isHandled = true;
            }
        }
        // Runs on every tap, handled or not: a free-area hit clears the overlap flag and shows the
        // header menu.
        if (rowLayout.updateFree(this.state.onAxis, this.state.hitRow)) {
            rowLayout.hasOverlap = false;
            selectableChart.setHeaderMenuVisible(true);
        }
        // Uses the host's size, runs on every tap and does not change the returned result.
        if (selectableChart.isOnCenterButton(this.state.x, this.state.y, this.host.getWidth(), this.host.getHeight())) {
            selectableChart.onBadgeClicked();
        }
        return isHandled;
    }


    /**
     * Holds the touch position, hit row and chart coordinates between gesture callbacks; update
     * rewrites it and the handlers read it.
     */
    public class TouchState {
        public float x;
        public float y;
        public int hitRow;
        public int activeRow;
        /**
         * Stays -1 until the first touch lands in a row.
         */
        public int scaleIndex = -1;
        public boolean onAxis;
        /** Set while a press on the next button is held (drawn filled). */
        public boolean pressed;
        /**
         * Replaced by the array x1 returns on each update that hits a row.
         */
        public double[] chartPoint = {0.0d, 0.0d};
        /**
         * Reused buffer for the host's on-screen position.
         */
        public int[] screenLocation = {0, 0};

        // maps the touch to a chart row and to chart coordinates
        public void update(MotionEvent motionEvent) {
            // Taken under the host lock, the same lock that resetState and row removal use.
            synchronized (ChartGestureListener.this.host.getLock()) {
                float x = motionEvent.getX(0) - ChartGestureListener.this.chart.getRenderer().v0;
                ChartGestureListener.this.host.getLocationOnScreen(this.screenLocation);
                // Raw screen y minus the view's top on screen gives y relative to the view; x is
                // pointer 0's x shifted left by renderer.v0.
                float rawY = motionEvent.getRawY() - ((float) this.screenLocation[1]);
                int row = ChartGestureListener.this.chart.getPlotArea().findRowAt(x, rawY, this.activeRow);
                boolean axisHit = ChartGestureListener.this.chart.getPlotArea().isOverlapping(x, this.activeRow);
                this.hitRow = row;
                this.onAxis = axisHit;
                // When no row is hit, only hitRow and onAxis change; x, y, activeRow and
                // chartPoint keep their last in-row values.
                if (this.hitRow != -1) {
                    // The scale index is kept while the touch stays in the same row and is
                    // recomputed when it enters another row or none is set yet.
                    if (this.hitRow != this.activeRow || this.scaleIndex < 0) {
                        this.scaleIndex = ChartGestureListener.this.chart.getRenderer().l0(this.hitRow);
                    }
                    this.x = x;
                    this.y = rawY;
                    this.activeRow = this.hitRow;
                    this.chartPoint = ChartGestureListener.this.chart.getRenderer().x1(this.x, this.y, this.scaleIndex, this.hitRow);
                }
            }
        }

        /**
         * Reads the outer listener's current state and returns 0 when no row or scale index is
         * set.
         */
        public double getScale() {
            double scale = 0.0d;
            if (ChartGestureListener.this.state.hitRow != -1 && ChartGestureListener.this.state.scaleIndex != -1) {
                XYMultipleSeriesRenderer renderer = ChartGestureListener.this.chart.getRenderer();
                scale = renderer.o0(ChartGestureListener.this.state.hitRow, ChartGestureListener.this.state.scaleIndex, renderer.x0);
            }
            return scale;
        }

        /**
         * Returns renderer.x0 divided by renderer.u0 when a row and scale index are set, else 0.
         */
        public double getRatio() {
            double ratio = 0.0d;
            if (ChartGestureListener.this.state.hitRow != -1 && ChartGestureListener.this.state.scaleIndex != -1) {
                XYMultipleSeriesRenderer renderer = ChartGestureListener.this.chart.getRenderer();
                ratio = renderer.x0 / renderer.u0;
            }
            return ratio;
        }
    }
}
