/*
 * Keeps trading overlays on a price chart: order and position lines in series 0 of the chart's
 * line selector are kept in step with incoming order and position lists, linked limit and stop
 * orders are joined to their parent by connectors with pip-distance labels, and marker arrows at
 * the axis edges show trading lines priced outside the visible range. syncLines rebuilds the
 * scratch maps, matches existing lines, creates lines for the rest and records them in orderLines
 * and positionLines, which the data getters later read under the legend lock. The draw methods run
 * per line and call centerLine first when a line has no tmpx, while drawArrows reuses markers from
 * arrowCache and places each one at most once per pass. The instance registers itself as the
 * selector's listener, so selection, deselection and creation events reach it as soon as it is
 * constructed.
 */
package org.achartengine.finchart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.FillType;
import android.graphics.Rect;
import android.text.TextPaint;

import com.veldefen.common.trading.NDChartOrderSide;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.model.Line;
import org.achartengine.model.LineTradingOrder;
import org.achartengine.model.LineTradingPosition;
import org.achartengine.model.Point;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

import unnamed.AppGlobals;
import unnamed.ArrowMarker;
import unnamed.ChartOrder;
import unnamed.ChartPosition;
import unnamed.LineSelector;
import unnamed.PriceSeries;
import unnamed.StringIds;
import unnamed.TradingChartView;
import unnamed.TradingUtils;

/**
 * Every lookup here scans the list stored under key 0 in the selector's linesBySeries, which is
 * the only series these methods add trading lines to.
 */
public class MainChartTrading implements LineSelector.LineListener {

    /**
     * The only route to the line selector, legend lock, shape renderer, price series and trading
     * helper that every method here uses.
     */
    public final TradingChartView chart;

    // Live trading state
    public List tradingLines = new ArrayList();
    /**
     * Scratch map rebuilt by each syncLines call, keyed by ChartOrder.hashCode(); after the
     * matching pass it holds only the orders that still need a new line.
     */
    public HashMap ordersById = new HashMap();
    /**
     * Scratch map keyed by getPositionId(); like ordersById, it ends each syncLines call holding
     * only positions with no existing line.
     */
    public HashMap positionsById = new HashMap();

    /**
     * Chooses which edge a marker sits on: UP for lines priced above the visible top, DOWN for
     * lines below the visible bottom.
     */
    public enum ARROW_DIRECTION {UP, DOWN}

    /**
     * Markers already placed during the current drawArrows pass; cleared at the start of each
     * pass, so a marker shared by several lines of one colour and direction is placed only once.
     */
    public Set drawnArrows = new HashSet();
    /**
     * One marker per colour and direction, keyed by arrowKey, so markers are built once and reused
     * across frames.
     */
    public HashMap arrowCache = new HashMap();
    /**
     * Position id to its line; survives between syncLines calls, losing entries whose position
     * disappears and gaining entries for new positions.
     */
    public Map positionLines = new HashMap();
    /**
     * Order hash code to its line, filled only by syncLines; the legend-lock getters read it.
     */
    public Map orderLines = new HashMap();

    /**
     * Registering here means selection, deselection and creation callbacks start as soon as the
     * object exists.
     */
    public MainChartTrading(TradingChartView view) {
        this.chart = view;
        view.getLineSelector().addListener(this);
    }

    /**
     * Returns the first order line in series 0 whose ChartOrder equals the take-profit order of
     * l's order, or null when series 0 has no list or nothing matches; l must carry an order
     * because its take profit is read for each candidate.
     */
    public final LineTradingOrder findFirstLinkedOrder(LineTradingOrder l) {
        synchronized (chart.getLineSelector()) {
            // No list under key 0 means no trading lines have been added yet.
            ArrayList x = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
            if (x == null) return null;
            Iterator it = x.iterator();
            while (it.hasNext()) {
                Line ln = (Line) it.next();
                if (ln instanceof LineTradingOrder && ((LineTradingOrder) ln).y0() != null && ((LineTradingOrder) ln).y0().equals(l.y0().getTakeProfit()))
                    return (LineTradingOrder) ln;
            }
        }
        return null;
    }

    /**
     * Mirror of findFirstLinkedOrder, matching against the stop-loss order instead of the
     * take-profit order.
     */
    public final LineTradingOrder findSecondLinkedOrder(LineTradingOrder l) {
        synchronized (chart.getLineSelector()) {
            ArrayList x = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
            if (x == null) return null;
            Iterator it = x.iterator();
            while (it.hasNext()) {
                Line ln = (Line) it.next();
                if (ln instanceof LineTradingOrder && ((LineTradingOrder) ln).y0() != null && ((LineTradingOrder) ln).y0().equals(l.y0().getStopLoss()))
                    return (LineTradingOrder) ln;
            }
        }
        return null;
    }

    /**
     * Collects the order lines in series 0 whose order is one of the position's limit orders, in
     * series order, all while the selector monitor is held.
     */
    public final List getPositionBuyOrders(LineTradingPosition pos) {
        synchronized (chart.getLineSelector()) {
            HashMap bySeries = chart.getLineSelector().linesBySeries;
            List toReturn = new ArrayList();
            ArrayList x = (ArrayList) bySeries.get(0);
            if (x != null) {
                Iterator it = x.iterator();
                while (it.hasNext()) {
                    Line ln = (Line) it.next();
                    if (ln instanceof LineTradingOrder && ((LineTradingOrder) ln).y0() != null) {
                        LineTradingOrder lo = (LineTradingOrder) ln;
                        ChartOrder o = lo.y0();
                        // getBuyOrders rebuilds the limit-order list for every candidate line, so
                        // the work grows with lines times the position's listeners.
                        if (getBuyOrders(pos.w0()).contains(o)) {
                            toReturn.add(lo);
                        }

                    }
                }
            }
            return toReturn;
        }
    }

    /**
     * Same scan as getPositionBuyOrders but keeps the lines whose order is one of the position's
     * stop orders.
     */
    public final List getPositionSellOrders(LineTradingPosition pos) {
        ArrayList x1 = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
        List toReturn = new ArrayList();
        if (x1 != null) {
            Iterator it = x1.iterator();
            while (it.hasNext()) {
                Line ln = (Line) it.next();
                if (ln instanceof LineTradingOrder) {
                    LineTradingOrder lo = (LineTradingOrder) ln;
                    if (lo.y0() != null) {
                        ChartOrder o = lo.y0();
                        if (getSellOrders(pos.w0()).contains(o)) {
                            toReturn.add(lo);
                        }
                    }
                }
            }
        }
        return toReturn;
    }

    /**
     * Hands out the live map, so callers see every later syncLines change without taking the
     * legend lock.
     */
    public Map getPositionLines() {
        return positionLines;
    }

    /**
     * Builds a horizontal line at the order price running from x 0 to x 1, with fixed endpoints,
     * type 4 and f set, and the order attached through E0; the caller decides whether it goes into
     * the selector.
     */
    public final LineTradingOrder createOrderLine(ChartOrder o) {
        LineTradingOrder line = new LineTradingOrder();
        line.x0 = new Point(0.0D, o.getPrice());
        line.x1 = new Point(1.0D, o.getPrice());
        line.x0.isDraggable = false;
        line.x1.isDraggable = false;
        line.type = 4;
        line.f = true;
        line.E0(o);
        return line;
    }

    /**
     * Same shape as createOrderLine but at the position's getAmount value, which the drawing and
     * profit code also use as the position's level.
     */
    public final LineTradingPosition createPositionLine(ChartPosition o) {
        LineTradingPosition lp = new LineTradingPosition();
        lp.x0 = new Point(0.0D, o.getAmount());
        lp.x1 = new Point(1.0D, o.getAmount());
        lp.x0.isDraggable = false;
        lp.x1.isDraggable = false;
        lp.type = 4;
        lp.f = true;
        lp.y0(o);
        return lp;
    }

    /**
     * Has an effect only when the selected line is an order line whose order has a parent
     * position.
     */
    public void refreshTrading() {
        applyPipSize(chart.getLineSelector().getSelectedLine());
    }

    /**
     * @param orders    - The orders to show
     * @param positions - The positions to show.
     */
    public void syncLines(List orders, List positions) {
        // The legend lock guards tradingLines, the two scratch maps, orderLines and positionLines;
        // getOrderData, getActiveOrderLines, getPositionLineList and getPositionData read under
        // the same lock.
        synchronized (chart.getLegend().getLock()) {
            // Only when both lists are null is nothing touched; if just one is null its map stays
            // empty and every existing line of that kind is removed below.
            if (orders == null && positions == null) {
                return;
            }
            // Scratch state from the previous call is discarded before rebuilding.
            tradingLines.clear();
            ordersById.clear();
            positionsById.clear();
            final Set toRemove = new HashSet();
            final Set<LineTradingPosition> positionsToRemove = new HashSet<LineTradingPosition>();
            // Orders for other symbols are dropped, compared case-insensitively; positions are
            // taken without any symbol filter.
            String cs = chart.getWorkspaceConfig().getSymbol();
            if (orders != null) {
                Iterator it1 = orders.iterator();

                while (it1.hasNext()) {
                    ChartOrder o = (ChartOrder) it1.next();
                    if (o.getScale().getSymbol().equalsIgnoreCase(cs)) {
                        // Keyed by hash code, so two orders with equal hash codes collapse to the
                        // later one.
                        ordersById.put(o.hashCode(), o);
                    }
                }
            }
            if (positions != null) {
                Iterator it1 = positions.iterator();
                while (it1.hasNext()) {
                    ChartPosition o = (ChartPosition) it1.next();
                    // A repeated position id keeps only the last position seen.
                    positionsById.put(o.getPositionId(), o);
                }
            }
            final ArrayList x5;
            // The selector monitor is held while walking series 0, like the other scans in this
            // class.
            synchronized (chart.getLineSelector()) {
                x5 = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
                if (x5 != null) {
                    Iterator it = x5.iterator();
                    while (it.hasNext()) {
                        final Line line = (Line) it.next();
                        if (line instanceof LineTradingOrder) {
                            // Existing order lines are matched by looking up z0() in the
                            // hash-code-keyed map.
                            ChartOrder order = (ChartOrder) ordersById.get(((LineTradingOrder) line).z0());
                            if (order != null) {
                                ((LineTradingOrder) line).E0(order);
                                // Removing the matched order leaves only unmatched orders; for
                                // example with orders A and B and a line only for A, A's line is
                                // refreshed and only B gets a new line later.
                                ordersById.remove(order.hashCode());
                                // UI work is posted to AppGlobals.handler, so it runs later and
                                // outside both locks held here.
                                if (line.l()) {
                                    AppGlobals.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getChart(MainChartTrading.this).getShapeRenderer().getTradingPanel().highlightSeries(line);
                                        }
                                    });
                                }
                            } else {
                                // Stale lines are collected and removed after the loop, which
                                // avoids changing x5 while it is being iterated.
                                toRemove.add(line);
                                // Dropping the entry keeps getOrderData and getActiveOrderLines
                                // from returning the vanished order.
                                orderLines.remove(((LineTradingOrder) line).z0());
                                if (line.l()) {
                                    AppGlobals.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Passing null clears the panel's highlight because
                                            // the highlighted line is going away.
                                            getChart(MainChartTrading.this).getShapeRenderer().getTradingPanel().highlightSeries(null);
                                        }
                                    });
                                }
                            }
                        }
                        if (line instanceof LineTradingPosition) {
                            // The position line's id from x0() is the key into positionsById.
                            final String i = ((LineTradingPosition) line).x0();

                            ChartPosition pos = (ChartPosition) positionsById.get(i);
                            if (pos != null) {
                                ((LineTradingPosition) line).y0(pos);
                                // Same pruning as for orders: what remains in positionsById after
                                // the loop needs a new line.
                                positionsById.remove(pos.getPositionId());

                                if (line.l()) {
                                    AppGlobals.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getChart(MainChartTrading.this).getShapeRenderer().getTradingPanel().highlightSeries(line);
                                        }
                                    });
                                }
                            } else {
                                // Removed from the selector after the loop, together with the
                                // stale order lines.
                                positionsToRemove.add((LineTradingPosition) line);
                                positionLines.remove(i);
                                if (line.l()) {
                                    AppGlobals.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            getChart(MainChartTrading.this).getShapeRenderer().getTradingPanel().highlightSeries(null);
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            }

            // Every order still in the map has no line yet, so each gets one.
            Iterator it2 = ordersById.keySet().iterator();
            while (it2.hasNext()) {
                int id = (Integer) it2.next();
                LineTradingOrder line = createOrderLine((ChartOrder) ordersById.get(id));
                tradingLines.add(line);
                // Recording the new line lets a later syncLines drop it and lets the getters
                // report it.
                orderLines.put(id, line);
            }

            Iterator it3 = positionsById.keySet().iterator();
            while (it3.hasNext()) {
                String posId = (String) it3.next();
                LineTradingPosition line = createPositionLine((ChartPosition) positionsById.get(posId));
                tradingLines.add(line);
                positionLines.put(posId, line);
            }

            LineSelector selector = chart.getLineSelector();
            // The new lines and the stale sets never overlap, since stale lines came from x5 and
            // new lines did not, so adding before removing is order-independent.
            selector.addLines(0, tradingLines);
            selector.removeLines(0, toRemove);
            selector.removeLines(0, positionsToRemove);
        }
        // Notified after the legend lock is released.
        chart.notifyChartChanged();
    }

    /**
     * Static accessor used by the posted Runnables to reach the view.
     */
    public static TradingChartView getChart(MainChartTrading mainChartTrading) {
        return mainChartTrading.chart;
    }

    /**
     * Chooses an x for l in the widest gap left by other trading lines' tmpx positions between
     * u0() and t0(), then passes (that x, l's y) to l.u0(); series must map to a list.
     */
    public final void centerLine(XYMultipleSeriesRenderer r, int series, Line l) {
        double dest = 0;
        ArrayList x2 = (ArrayList) chart.getLineSelector().linesBySeries.get(series);
        // Both markers start at the midpoint; dL ends as the smallest tmpx x between u0() and the
        // midpoint, dR as the largest between the midpoint and t0().
        double dR = (r.t0() + r.u0()) / 2;
        double dL = dR;
        for (int x = 0; x < x2.size(); x++) {
            Line l1 = (Line) x2.get(x);
            if ((l1 instanceof LineTradingPosition || l1 instanceof LineTradingOrder) && l1.tmpx != null) {
                if (l1.tmpx.mX < dL && l1.tmpx.mX > r.u0()) {
                    dL = l1.tmpx.mX;
                }
                if (l1.tmpx.mX > dR && l1.tmpx.mX < r.t0()) {
                    dR = l1.tmpx.mX;
                }
            }
        }
        // Example with u0()=0, t0()=100 and lines at 30 and 80: dL=30, dR=80, left gap 30 beats
        // right gap 20, so dest is 15; with no lines both gaps are 50, the tie goes right and dest
        // is 75.
        if (dL - r.u0() > r.t0() - dR) {
            dest = (dL + r.u0()) / 2;
        } else {
            dest = (dR + r.t0()) / 2;
        }
        l.u0(new Point(dest, l.x0.mY));
    }

    /**
     * Only order lines whose order has a parent position receive the pip size; the order must not
     * be null because its parent position is read.
     */
    public final void applyPipSize(Line l) {
        if (l instanceof LineTradingOrder) {
            LineTradingOrder lto = (LineTradingOrder) l;
            if (lto.y0().getParentPosition() != null) {
                ((LineTradingOrder) l).C0(getPipSize());
            }
        }
    }

    /**
     * Called by line selector when a line is deselected.
     */
    @Override
    public void onLineDeselected(Line l) {
        // Only order lines need extra work; the trading panel is updated for every deselected
        // line.
        if (l instanceof LineTradingOrder) {
            LineTradingOrder line = (LineTradingOrder) l;
            // When hasTakeProfit() or hasStopLoss() is true, the matching linked line gets G0()
            // if it is present in the selector.
            if (line.A0()) {
                line.H0();
                ChartOrder o = line.y0();
                if (o.hasTakeProfit()) {
                    LineTradingOrder first = findFirstLinkedOrder(line);
                    if (first != null) first.G0();
                }
                if (o.hasStopLoss()) {
                    LineTradingOrder second = findSecondLinkedOrder(line);
                    if (second != null) second.G0();
                }
            }
        }
        // Runs for any line type, after the linked lines have been handled.
        chart.getShapeRenderer().getTradingPanel().updateSeries(l);
    }

    /**
     * Called by line selector when a line is selected.
     */
    @Override
    public void onLineSelected(Line l) {
        // The pip size is applied first so the panel reads the line after C0 has received the
        // latest value.
        applyPipSize(l);
        chart.getShapeRenderer().getTradingPanel().updateSeries(l);
    }

    @Override
    public void onLineCreated(Line l, double x, double y, int mode) {
        // The linked lines are looked up before F0(y) runs; both lookups compare ChartOrder
        // objects, not line positions.
        if (l instanceof LineTradingOrder) {
            final LineTradingOrder line = (LineTradingOrder) l;
            if (line.A0()) {
                LineTradingOrder first = findFirstLinkedOrder(line);
                LineTradingOrder second = findSecondLinkedOrder(line);
                // y is the creation price passed by the selector, applied only when B0() is false.
                if (!line.B0()) {
                    line.F0(y);
                }

                if (first != null)
                    first.G0();

                if (second != null)
                    second.G0();
            }
        }
    }

    /**
     * Adds a single line for o to series 0 with D0(true) and f cleared; it is not recorded in
     * orderLines, so a later syncLines removes it unless its z0() key appears among the orders
     * passed then.
     */
    public LineTradingOrder addOrderLine(ChartOrder o, Line l) {
        LineTradingOrder targetLine = null;
        List<LineTradingOrder> orderLines = new ArrayList<LineTradingOrder>();

        LineTradingOrder lt = createOrderLine(o);
        lt.D0(true);
        // Overrides the true set by createOrderLine.
        lt.f = false;
        targetLine = lt;
        orderLines.add(lt);

        LineSelector s = chart.getLineSelector();
        s.addLines(0, orderLines);
        s.setDirty(true);

        chart.notifyChartChanged();
        return targetLine;
    }

    /**
     * Adds the parent line plus its take-profit and stop-loss lines in one addLines call, then
     * makes the parent the selector's pending line and highlights it.
     */
    public void addOrderWithLinks(ChartOrder o) {
        List<LineTradingOrder> orderLines = new ArrayList<LineTradingOrder>();

        LineTradingOrder lt = createOrderLine(o);
        // Kept separately because lt is reassigned to each linked line below.
        LineTradingOrder linked = lt;
        lt.D0(true);
        lt.f = false;
        orderLines.add(lt);
        if (o.getTakeProfit() != null) {
            lt = createOrderLine(o.getTakeProfit());
            lt.D0(true);
            lt.f = false;
            orderLines.add(lt);
        }
        if (o.getStopLoss() != null) {
            lt = createOrderLine(o.getStopLoss());
            lt.D0(true);
            lt.f = false;
            orderLines.add(lt);
        }

        LineSelector s = chart.getLineSelector();
        s.addLines(0, orderLines);
        s.setDirty(true);
        s.setPendingLine(linked);
        chart.getShapeRenderer().getTradingPanel().highlightSeries(linked);
    }

    /**
     * The returned marker's update() scans series 0 for same-colour trading lines beyond the
     * visible range and passes the nearest one's level, offset by o0(), to the renderer; its
     * draw() paints an up or down glyph.
     */
    public final ArrowMarker createArrowMarker(final int color, final ARROW_DIRECTION direction, final XYMultipleSeriesRenderer renderer, final int pos) {

        ArrowMarker arrowMarker = new ArrowMarker() {
            @Override
            public boolean update() {
                int scale = 0;
                double val = 0;
                int alabel = 0;
                ArrayList x = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
                if (x == null) {
                    return super.update();
                }
                // scale and pos are the same index; alabel is the axis index the renderer reports
                // for it.
                scale = pos;
                alabel = renderer.k0(pos);
                if (direction == ARROW_DIRECTION.UP) {
                    // UP case: val starts at B0(pos), and the loop keeps the lowest same-colour
                    // level above it; e.g. val 1.2000 with lines at 1.2050 and 1.2100 gives max
                    // 1.2050.
                    val = renderer.B0(pos);
                    double max = 0;
                    synchronized (chart.getLineSelector()) {
                        Iterator it = x.iterator();
                        max = val;
                        while (it.hasNext()) {
                            Line l = (Line) it.next();
                            if (l instanceof LineTradingOrder || l instanceof LineTradingPosition) {
                                double dy = l.L()
                                        .k();
                                // Matching on E() ties each marker to lines of its own colour;
                                // levels equal to val are excluded by the strict comparison.
                                if (color == l.E() && dy > val) {
                                    // max still equal to val means nothing has been recorded yet,
                                    // so the first hit is taken as is.
                                    if (max == val) {
                                        max = dy;
                                    } else {
                                        max = Math.min(dy, max);
                                    }
                                }
                            }
                        }
                    }
                    // With no qualifying line max stays val, so p1 still receives val plus the
                    // height.
                    double height = renderer.o0(alabel, scale, renderer.x0);
                    renderer.X0(alabel, false);
                    renderer.p1((max + height), pos);
                } else {
                    // DOWN case mirrors UP: starting at D0(pos), it keeps the highest same-colour
                    // level below it and passes that minus the height to q1.
                    val = renderer.D0(pos);
                    double min = 0;
                    synchronized (chart.getLineSelector()) {
                        Iterator it = x.iterator();
                        min = val;
                        while (it.hasNext()) {
                            Line l = (Line) it.next();
                            if (l instanceof LineTradingOrder || l instanceof LineTradingPosition) {
                                double dy = l.L()
                                        .k();
                                if (color == l.E() && dy < val) {
                                    if (min == val) {
                                        min = dy;
                                    } else {
                                        min = Math.max(dy, min);
                                    }
                                }
                            }
                        }
                    }
                    double height = renderer.o0(alabel, scale, renderer.x0);
                    renderer.X0(alabel, false);
                    renderer.q1((min - height), pos);
                }

                return super.update();
            }

            @Override
            public void draw(Canvas canvas, Paint paint) {
                // The caller's paint style is saved and restored; the colour set here stays on the
                // paint.
                Style s = paint.getStyle();
                // A selected marker takes the renderer's F0 colour; otherwise the glyph methods
                // apply the marker colour.
                if (this.isSelected()) {
                    paint.setColor(renderer.F0);
                    paint.setStyle(Style.FILL_AND_STROKE);
                }

                if (direction == ARROW_DIRECTION.UP) {
                    drawUpArrow(canvas, paint);
                } else {
                    drawDownArrow(canvas, paint);
                }
                paint.setStyle(s);
                super.draw(canvas, paint);
            }

            // Anchors at three quarters of the bounds' width and height, e.g. bounds 0..40 give
            // x=30 and y=30; with x0=16 bars sit at 28, 30, 32 and 34 and the head runs from 34
            // down to its tip at 38.
            public final void drawDownArrow(Canvas canvas, Paint paint) {
                if (!isSelected()) {
                    paint.setColor(color);
                }
                float x0 = renderer.x0;
                float bodyHeight = x0 / 8;
                float arrowHeight = x0 / 2;

                // Bounds are integers, so the quarter offsets use integer division, e.g. a height
                // of 10 gives 10/4 = 2.
                float y = getBounds().bottom - (getBounds().bottom - getBounds().top) / 4;
                float x = getBounds().right - (getBounds().right - getBounds().left) / 4;


                paint.setStyle(Style.FILL_AND_STROKE);
                Path path = new Path();
                path.setFillType(FillType.EVEN_ODD);
                path.moveTo(x - 2, y + x0 / 4);
                path.lineTo(x - x0, y + x0 / 4);
                path.lineTo(x - arrowHeight, y + arrowHeight);
                path.lineTo(x - 2, y + x0 / 4);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawLine(x - x0, y - bodyHeight, x - 1, y - bodyHeight, paint);
                canvas.drawLine(x - x0, y, x - 1, y, paint);
                canvas.drawLine(x - x0, y + bodyHeight, x - 1, y + bodyHeight, paint);
                canvas.drawLine(x - x0, y + x0 / 4, x - 1, y + x0 / 4, paint);
                canvas.drawLine(x - 1 - x0, y + x0 / 4, x - 1 - x0 / 2, y + x0 / 2, paint);
                canvas.drawLine(x - 1, y + x0 / 4, x - 1 - x0 / 2, y + x0 / 2, paint);
            }

            // Anchors at a quarter of the height from the top, e.g. bounds 0..40 give y=10; with
            // x0=16 the tip is at 2, the head base at 6 and bars at 8, 10 and 12.
            public final void drawUpArrow(Canvas canvas, Paint paint) {
                if (!isSelected()) {
                    paint.setColor(color);
                }
                float x0 = renderer.x0;
                float bodyHeight = x0 / 8;
                float arrowHeight = x0 / 2;

                float y = getBounds().bottom - (getBounds().bottom - getBounds().top) * 3 / 4;
                float x = getBounds().right - (getBounds().right - getBounds().left) / 4;

                paint.setStyle(Style.FILL_AND_STROKE);
                Path path = new Path();
                path.setFillType(FillType.EVEN_ODD);
                path.moveTo(x - 2, y - x0 / 4);
                path.lineTo(x - x0, y - x0 / 4);
                path.lineTo(x - arrowHeight, y - arrowHeight);
                path.lineTo(x - 2, y - x0 / 4);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawLine(x - x0, y - x0 / 4, x, y - x0 / 4, paint);
                canvas.drawLine(x - 1, y - x0 / 4, x - 1 - x0 / 2, y - arrowHeight, paint);
                canvas.drawLine(x - 1 - x0, y - x0 / 4, x - 1 - x0 / 2, y - arrowHeight, paint);
                canvas.drawLine(x - x0, y - bodyHeight, x - 1, y - bodyHeight, paint);
                canvas.drawLine(x - x0, y, x - 1, y, paint);
                canvas.drawLine(x - x0, y + bodyHeight, x - 1, y + bodyHeight, paint);
            }
        };
        // Stores the marker under the same key drawArrows uses, so it is reused instead of
        // rebuilt.
        arrowCache.put(arrowKey(color, direction), arrowMarker);
        return arrowMarker;
    }

    /**
     * Update all linked orders to parent
     *
     * @param lto - Order which is changing.
     * @param x   - The new X coordinate
     * @param y   - The new Y coordinate
     */
    public void updateLinkedOrders(LineTradingOrder lto, double x, double y) {
        // Nothing to move when the parent order has neither a take profit nor a stop loss.
        if (!lto.y0()
                .hasTakeProfit() && !lto.y0().hasStopLoss()) {
            return;
        }
        LineTradingOrder first = findFirstLinkedOrder(lto);
        LineTradingOrder second = findSecondLinkedOrder(lto);

        if (first != null) {
            // The offset is the linked order's getDirection() times the parent's take-profit
            // distance; e.g. direction -1 and distance 0.0050 with the parent dragged to 1.2000
            // moves the take profit to 1.1950.
            double tpDistance = first.y0()
                    .getDirection()
                    * lto.y0()
                    .getTakeProfitDistance();
            // A linked line with no tmpx first receives u0() at the new x and the parent's current
            // y before A() is called.
            if (first.tmpx == null) {
                first.u0(new Point(x, lto.x0.mY));
            }

            first.A(x, y + tpDistance);
        }

        if (second != null) {
            // Same as the take-profit step, using the stop-loss distance.
            double slDistance = second.y0()
                    .getDirection()
                    * lto.y0()
                    .getStopLossDistance();

            if (second.tmpx == null) {
                second.u0(new Point(x, lto.x0.mY));
            }
            second.A(x, y + slDistance);
        }
    }

    /**
     * Callers pass alabel in the pos slot and pos in the alabel slot, so the y1 call here gets the
     * same argument order as the y1 calls in the drawing methods.
     */
    public final void drawArrow(Canvas canvas, double x, double y, int pos, int alabel, Paint paint, XYMultipleSeriesRenderer renderer, ARROW_DIRECTION direction) {
        float[] toDraw = renderer.y1(new double[]{x, y}, pos, alabel);
        Point start = null;
        Point p2 = null;
        Point p3 = null;
        // DOWN puts the tip 2 px above the target with the base x0/4 above it, pointing down onto
        // the target; UP mirrors this below; e.g. x0=36 gives a base 9 px away and 4 px either
        // side.
        if (direction == ARROW_DIRECTION.DOWN) {
            start = new Point(toDraw[0], toDraw[1] - 2);
            p2 = new Point(toDraw[0] - renderer.x0 / 9, toDraw[1] - renderer.x0 / 4);
            p3 = new Point(toDraw[0] + renderer.x0 / 9, toDraw[1] - renderer.x0 / 4);
        } else {
            start = new Point(toDraw[0], toDraw[1] + 2);
            p2 = new Point(toDraw[0] - renderer.x0 / 9, toDraw[1] + renderer.x0 / 4);
            p3 = new Point(toDraw[0] + renderer.x0 / 9, toDraw[1] + renderer.x0 / 4);
        }
        Path path = new Path();
        path.setFillType(FillType.EVEN_ODD);
        path.moveTo((float) start.mX, (float) start.mY);
        path.lineTo((float) p2.mX, (float) p2.mY);
        path.lineTo((float) p3.mX, (float) p3.mY);
        path.close();
        paint.setStyle(Style.FILL_AND_STROKE);
        // The paint keeps FILL_AND_STROKE and anti-aliasing after returning.
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws connectors from the order's point to its take-profit and stop-loss lines at the same
     * x, labels each with its pip distance, rings the order point when any link exists, and always
     * returns true.
     */
    public boolean drawOrderLine(Canvas canvas, Paint paint, TextPaint textPaint, LineTradingOrder l, int calc, float[] calcRange, float[] mCalcRange, int pos, int alabel, int startX, int endX, int startY, int endY, float minY, ArrayList points, double y, XYMultipleSeriesRenderer renderer) {
        // Centring first gives the line a tmpx, which px0 needs below.
        if (l.tmpx == null) {
            centerLine(renderer, alabel, l);
        }
        LineTradingOrder lto = l;
        ChartOrder co = lto.y0();
        NumberFormat nf = TradingUtils.twoDecimalFormat;
        LineTradingOrder linkedFirstOrder = findFirstLinkedOrder(lto);
        LineTradingOrder linkedSecondOrder = findSecondLinkedOrder(lto);
        float width = paint.getStrokeWidth();
        // Connectors use one density-scaled pixel; the caller's width is restored at the end.
        paint.setStrokeWidth(AppGlobals.density * 1);

        int origColor = paint.getColor();
        // Screen point of the order at its own tmpx x, used as the shared end of every connector.
        float[] px0 = renderer.y1(new double[]{lto.tmpx.mX, lto.x0.mY}, alabel, pos);
        paint.setStyle(Style.FILL_AND_STROKE);

        float coordY = 0;
        double diff = 0;

        /**
         * Draw the first linked order
         */
        if (linkedFirstOrder != null) {
            if (linkedFirstOrder.tmpx == null) {
                centerLine(renderer, alabel, linkedFirstOrder);
            }
            paint.setColor(linkedFirstOrder.E());
            float[] px1 = renderer.y1(new double[]{lto.tmpx.mX, linkedFirstOrder.x0.mY}, alabel, pos);
            // Compares data prices: a take profit below the order gets a DOWN arrow at the
            // take-profit level, otherwise an UP arrow.
            if (lto.x0.mY > (linkedFirstOrder).x0.mY) {
                drawArrow(canvas, lto.tmpx.mX, linkedFirstOrder.x0.mY, alabel, pos, paint, renderer, ARROW_DIRECTION.DOWN);
            } else {
                drawArrow(canvas, lto.tmpx.mX, linkedFirstOrder.x0.mY, alabel, pos, paint, renderer, ARROW_DIRECTION.UP);
            }

            canvas.drawLine(px1[0], px1[1], px0[0], px0[1], paint);
            // The label is centred between the two ends of the connector.
            coordY = (px1[1] + px0[1]) / 2;
            // When l() holds the linked line's current y is used, otherwise its order's stored
            // price.
            diff = linkedFirstOrder.l() ? linkedFirstOrder.x0.mY : linkedFirstOrder.y0()
                    .getPrice();
            // Pip distance comes from TradingUtils.priceDifference with the order's pip decimals,
            // formatted to two decimals and drawn vertically at the connector's x.
            drawVerticalText(nf.format(TradingUtils.priceDifference(co.getPrice(), diff, co.getScale().getPipDecimals())) + " pips", coordY, px1[0], canvas, textPaint, linkedFirstOrder.E());
        }
        /**
         * Draw the second linked order
         */
        if (linkedSecondOrder != null) {
            if (linkedSecondOrder.tmpx == null) {
                centerLine(renderer, alabel, linkedSecondOrder);
            }
            paint.setColor(linkedSecondOrder.E());
            float[] px1 = renderer.y1(new double[]{lto.tmpx.mX, linkedSecondOrder.x0.mY}, alabel, pos);

            // The stop loss is marked with a small dot of radius x0/8 instead of an arrow.
            canvas.drawCircle(px1[0], px1[1], renderer.x0 / 8, paint);
            canvas.drawLine(px1[0], px1[1], px0[0], px0[1], paint);
            coordY = (px1[1] + px0[1]) / 2;
            diff = linkedSecondOrder.l() ? linkedSecondOrder.x0.mY : linkedSecondOrder.y0()
                    .getPrice();
            drawVerticalText(nf.format(TradingUtils.priceDifference(co.getPrice(), diff, co.getScale().getPipDecimals())) + " pips", coordY, px1[0], canvas, textPaint, linkedSecondOrder.E());
        }

        // The white ring of radius x0/4 marks the order point only when at least one link was
        // drawn.
        if (linkedSecondOrder != null || linkedFirstOrder != null) {
            paint.setStyle(Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(px0[0], px0[1], renderer.x0 / 4, paint);
        }
        // Colour and width are restored; the style stays as last set.
        paint.setColor(origColor);
        paint.setStrokeWidth(width);
        return true;
    }

    /**
     * Position counterpart of drawOrderLine: limit orders linked to the position get arrows, stop
     * orders get dots, each with a pip label measured from getAmount(); always returns true.
     */
    public boolean drawPositionLine(Canvas canvas, Paint paint, TextPaint textPaint, LineTradingPosition l, int calc, float[] calcRange, float[] mCalcRange, int pos, int alabel, int startX, int endX, int startY, int endY, float minY, ArrayList points, double y, XYMultipleSeriesRenderer renderer) {
        if (l.tmpx == null) {
            centerLine(renderer, alabel, l);
        }
        // Each list comes from a full scan of series 0.
        List<LineTradingOrder> ordersBuy = getPositionBuyOrders(l);
        List<LineTradingOrder> ordersSell = getPositionSellOrders(l);

        float width = paint.getStrokeWidth();
        paint.setStrokeWidth(AppGlobals.density * 1);

        int origColor = paint.getColor();
        // Despite its name this holds the ChartPosition, whose amount is the level every pip
        // distance below is measured from.
        ChartPosition lto = l.w0();
        NumberFormat nf = TradingUtils.twoDecimalFormat;
        float[] px0 = renderer.y1(new double[]{l.tmpx.mX, l.x0.mY}, alabel, pos);
        paint.setStyle(Style.FILL_AND_STROKE);

        float coordY = 0;
        double diff = 0;

        /**
         * Draw the linked buy orders
         */
        for (int x = 0; x < ordersBuy.size(); x++) {
            LineTradingOrder buyLine = ordersBuy.get(x);
            paint.setColor(buyLine.E());
            float[] px1 = renderer.y1(new double[]{l.tmpx.mX, buyLine.x0.mY}, alabel, pos);
            if (l.x0.mY > buyLine.x0.mY) {
                drawArrow(canvas, l.tmpx.mX, buyLine.x0.mY, alabel, pos, paint, renderer, ARROW_DIRECTION.DOWN);
            } else {
                drawArrow(canvas, l.tmpx.mX, buyLine.x0.mY, alabel, pos, paint, renderer, ARROW_DIRECTION.UP);
            }

            canvas.drawLine(px1[0], px1[1], px0[0], px0[1], paint);
            coordY = (px1[1] + px0[1]) / 2;
            // Unlike drawOrderLine, the line's current y is always used here.
            diff = buyLine.x0.mY;
            drawVerticalText(nf.format(TradingUtils.priceDifference(lto.getAmount(), diff, lto.getInstrument().getPipDecimals())) + " pips", coordY, px1[0], canvas, textPaint, buyLine.E());
        }
        /**
         * Draw the linked sell orders
         */
        for (int x = 0; x < ordersSell.size(); x++) {
            LineTradingOrder sellLine = ordersSell.get(x);
            paint.setColor(sellLine.E());
            float[] px1 = renderer.y1(new double[]{l.tmpx.mX, sellLine.x0.mY}, alabel, pos);

            canvas.drawCircle(px1[0], px1[1], renderer.x0 / 8, paint);
            canvas.drawLine(px1[0], px1[1], px0[0], px0[1], paint);
            coordY = (px1[1] + px0[1]) / 2;
            diff = sellLine.x0.mY;
            drawVerticalText(nf.format(TradingUtils.priceDifference(lto.getAmount(), diff, lto.getInstrument().getPipDecimals())) + " pips", coordY, px1[0], canvas, textPaint, sellLine.E());
        }

        /**
         * Draw a circle to block the line if we have orders linked
         */
        if (!(ordersBuy.isEmpty() && ordersSell.isEmpty())) {
            paint.setStyle(Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(px0[0], px0[1], renderer.x0 / 4, paint);
        }
        paint.setColor(origColor);
        paint.setStrokeWidth(width);
        if (l.w0() == null || l.w0()
                .iterateListeners() == null) {
            paint.setColor(Color.rgb(255, 0, 0));
            paint.setPathEffect(renderer.s0);
        }
        return true;
    }

    /**
     * Rotates the canvas -90 degrees about a point half a text height left of x, so the centred
     * text reads bottom-to-top beside the connector; save and restore undo only the rotation,
     * leaving textPaint's alignment and colour changed.
     */
    public final void drawVerticalText(String s, float y, float x, Canvas canvas, TextPaint textPaint, int color) {
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setColor(color);
        canvas.save();
        canvas.rotate(-90, x - textPaint.getTextSize() / 2, y);
        canvas.drawText(s, x - textPaint.getTextSize() / 2, y, textPaint);
        canvas.restore();
    }

    /**
     * For each trading line with a tmpx whose level falls outside the range from D0 to B0, fetches
     * or builds the marker for its colour and direction and places it once per pass along the axis
     * row's top or bottom edge.
     */
    public void drawArrows(Canvas canvas, Paint paint, XYMultipleSeriesRenderer mRenderer, int pos) {
        // Draw all arrows.
        drawnArrows.clear();
        double top = mRenderer.B0(pos);
        double bottom = mRenderer.D0(pos);

        // Each marker cell is twice x0 square.
        int w = (int) (mRenderer.x0 * 2);
        int h = (int) (mRenderer.x0 * 2);
        int startX = 0, startY = 0;

        int axis = mRenderer.k0(pos);

        Rect r = mRenderer.m0()
                .getRow(axis);
        // Both counters start at -1, so the first marker of each direction gets index 0 and sits
        // flush with the row's right edge.
        int upPos = -1;
        int downPos = -1;
        ArrowMarker toDraw = null;
        ARROW_DIRECTION direction = null;

        ArrayList x1 = (ArrayList) chart.getLineSelector().linesBySeries.get(0);
        if (x1 == null) return;
        Iterator iterator = x1.iterator();
        while (iterator.hasNext()) {
            Line l = (Line) iterator.next();
            if (l.tmpx == null || !(l instanceof LineTradingOrder || l instanceof LineTradingPosition))
                continue;

            double yCoord = l.L()
                    .k();
            direction = null;
            // Levels equal to either bound count as visible and get no marker.
            if (yCoord < bottom) {
                direction = ARROW_DIRECTION.DOWN;
            } else if (yCoord > top) {
                direction = ARROW_DIRECTION.UP;
            } else {
                continue;
            }
            String key = arrowKey(l.E(), direction);
            toDraw = (ArrowMarker) arrowCache.get(key);
            if (toDraw == null) {
                toDraw = createArrowMarker(l.E(), direction, mRenderer, pos);
                arrowCache.put(key, toDraw);
            }

            // Several lines of one colour and direction share one marker, so only the first places
            // it.
            if (drawnArrows.contains(toDraw)) continue;
            if (direction == ARROW_DIRECTION.DOWN) {
                downPos++;
            } else {
                upPos++;
            }
            // Arrows are stacked leftwards from the right edge of the axis area
            if (direction == ARROW_DIRECTION.UP) {
                // Example with w=40: UP markers go right to left with right edges at r.right,
                // r.right-40 and so on.
                startX = r.right - w * (upPos);
                startY = r.top;
            } else {
                startX = r.right - w * downPos;
                startY = r.bottom;
            }


            // UP cells hang down from the row top; DOWN cells sit up from the row bottom.
            toDraw.setBounds(startX - w, direction == ARROW_DIRECTION.UP ? startY : startY - h, startX, direction == ARROW_DIRECTION.UP ? startY + h : startY);
            toDraw.draw(canvas, paint);

            drawnArrows.add(toDraw);
        }


    }

    /**
     * Live set from the last drawArrows pass.
     */
    public Set getDrawnArrows() {
        return drawnArrows;
    }

    /**
     * Plain concatenation, e.g. colour -65536 with UP gives "-65536UP".
     */
    public final String arrowKey(int color, ARROW_DIRECTION direction) {
        return color + direction.toString();
    }

    /**
     * Reads the last value of price-series slot 104; the series must hold at least one point,
     * since an empty one gives index -1.
     */
    public final double getPipSize() {
        PriceSeries ps = chart.getPriceSeries();
        int count = ps.size();
        return ps.getSeries(104)[count - 1];
    }

    /**
     * Returns the first order line in series 0 whose order equals the given one, or null when
     * there is no selector, no list or no match; order must not be null.
     */
    public LineTradingOrder findOrderLine(ChartOrder order) {
        LineSelector selector = chart.getLineSelector();
        if (selector == null) return null;
        ArrayList x = (ArrayList) selector.linesBySeries.get(0);
        if (x == null) return null;
        for (Line line : (ArrayList<Line>) x) {
            if (line instanceof LineTradingOrder) {
                if (order.equals(((LineTradingOrder) line).y0()))
                    return (LineTradingOrder) line;
            }
        }
        return null;
    }

    /**
     * Only lines created by syncLines are in orderLines, so lines added through addOrderLine or
     * addOrderWithLinks are not reported.
     */
    public List getOrderData() {
        List<ChartOrder> orderList = new ArrayList<ChartOrder>();
        synchronized (chart.getLegend().getLock()) {
            for (LineTradingOrder l : (Collection<LineTradingOrder>) orderLines.values()) {
                orderList.add(l.y0());
            }
        }
        return orderList;
    }

    /**
     * Retrieve the order lines whose order has no parent order or position, or null if there are none
     */
    public List getActiveOrderLines() {
        List orderList = null;
        synchronized (chart.getLegend().getLock()) {
            Collection orderLines2 = orderLines.values();
            if (!orderLines2.isEmpty()) {
                orderList = new ArrayList();
                for (LineTradingOrder l : (Collection<LineTradingOrder>) orderLines2) {
                    if (!l.y0().hasParentOrder() && !l.y0().hasParentPosition())
                        orderList.add(l);
                }
                // Returns null rather than an empty list when every line was filtered out,
                // matching the no-lines case.
                if (orderList.isEmpty()) {
                    orderList = null;
                }
            }
        }
        return orderList;
    }

    /**
     * Returns a copy of the position lines, or null when there are none.
     */
    public List getPositionLineList() {
        List orderList = null;
        synchronized (chart.getLegend().getLock()) {
            Collection positionLines2 = positionLines.values();
            if (!positionLines2.isEmpty()) {
                orderList = new ArrayList(positionLines2);
            }
        }
        return orderList;
    }

    /**
     * Unlike getPositionLineList, never returns null; the list is empty when there are no position
     * lines.
     */
    public List getPositionData() {
        List<ChartPosition> positionList = new ArrayList<ChartPosition>();
        synchronized (chart.getLegend().getLock()) {
            Iterator it = positionLines.values().iterator();
            while (it.hasNext()) {
                LineTradingPosition l = (LineTradingPosition) it.next();
                positionList.add(l.w0());
            }
        }
        return positionList;
    }

    /**
     * Formats y with the order's scale decimals; child orders get a LIMIT or STOP label with side,
     * volume and profit text, standalone orders get BUY or SELL with the price.
     */
    public String formatOrderLabel(LineTradingOrder line, double y) {
        ChartOrder o = line.y0();
        String sval = TradingUtils.getDecimalFormat(o.getScale()
                .getDecimals())
                .format(y);
        String labelValue = "";
        String p = TradingUtils.formatVolume(o.getQuantity());
        // A child order that is neither limit nor stop, or a standalone order with another side,
        // yields an empty string.
        if (o.hasParentPosition() || o.hasParentOrder()) {
            if (o.isLimit()) {
                labelValue = AppGlobals.resources.getString(StringIds.LIMIT) + ": " + sval + " [" + o.getSide().toString() + " " + p + "]" + " (P/L: " + formatProfitLoss(line) + ")";
            } else if (o.isStop()) {
                labelValue = AppGlobals.resources.getString(StringIds.STOP) + ": " + sval + " [" + o.getSide().toString() + " " + p + "]" + " (P/L: " + formatProfitLoss(line) + ")";
            }
        } else {
            if (o.getSide() == NDChartOrderSide.BUY) {
                labelValue = AppGlobals.resources.getString(StringIds.BUY) + ": " + sval;
            } else if (o.getSide() == NDChartOrderSide.SELL) {
                labelValue = AppGlobals.resources.getString(StringIds.SELL) + ": " + sval;
            }
        }
        return labelValue;
    }

    /**
     * Without a currency or scale the PROFIT_LOSS resource text is returned unchanged; otherwise
     * the line level minus the parent's level, times directionOf the parent's side, is passed
     * through convertProfit.
     */
    public final String formatProfitLoss(LineTradingOrder lto) {
        String pl = AppGlobals.resources.getString(StringIds.PROFIT_LOSS);
        ChartOrder o = lto.y0();
        String currency = chart.getTradingHelper().getCurrency();
        double profit = 0;
        if (currency != null && o.getScale() != null) {
            o.getScale().getPipDecimals();
            ChartOrder linkedOrder = o.getParentOrder();
            ChartPosition parentPosition = o.getParentPosition();
            // A parent order takes precedence over a parent position; with neither, zero is
            // converted.
            if (linkedOrder != null) {
                // Example: line at 1.2100, parent price 1.2000 and directionOf returning 1 give
                // 0.0100 before conversion.
                double diff = lto.x0.mY - linkedOrder.getPrice();
                diff *= o.directionOf(linkedOrder.getSide());
                profit = diff;
            } else if (parentPosition != null) {
                double diff = lto.x0.mY - parentPosition.getAmount();
                diff *= o.directionOf(parentPosition.getSide());
                profit = diff;
            }
            profit = chart.getTradingHelper().convertProfit(profit, o);
            pl = TradingUtils.twoDecimalFormat.format(profit) + " " + currency;
        }
        return pl;
    }

    /**
     * The profit shown is the position's margin value, not a price difference; sides other than
     * SELL and BUY yield an empty string.
     */
    public String formatPositionLabel(LineTradingPosition tl, double y) {
        ChartPosition position = tl.w0();
        NDChartOrderSide side = position.getSide();
        NumberFormat format = TradingUtils.twoDecimalFormat;
        NumberFormat df = TradingUtils.getDecimalFormat(position.getInstrument()
                .getDecimals());
        String currency = chart.getTradingHelper().getCurrency();
        if (NDChartOrderSide.SELL == side) {
            return AppGlobals.resources.getString(StringIds.POSITION_SELL) + ": " + df.format(y) + "(P/L: " + format.format(position.getMarginValue()) + " " + currency + ")";
        } else if (NDChartOrderSide.BUY == side) {
            return AppGlobals.resources.getString(StringIds.POSITION_BUY) + ": " + df.format(y) + "(P/L:  " + format.format(position.getMarginValue()) + " " + currency + ")";
        }
        return "";
    }

    /**
     * Limit orders among the position's listeners; a null position or null iterator gives an empty
     * list, and each listener is cast to ChartOrder.
     */
    public List getBuyOrders(ChartPosition position) {
        Iterator it = position == null ? null : position.iterateListeners();
        List orderList = new ArrayList();
        if (it == null) return orderList;
        while (it.hasNext()) {
            Object o = it.next();
            ChartOrder order = (ChartOrder) o;
            if (order.isLimit()) {
                orderList.add(order);
            }
        }
        return orderList;
    }

    /**
     * Same as getBuyOrders but keeps the stop orders.
     */
    public List getSellOrders(ChartPosition position) {
        Iterator it = position == null ? null : position.iterateListeners();
        List orderList = new ArrayList();
        if (it == null) return orderList;
        while (it.hasNext()) {
            Object o = it.next();
            ChartOrder order = (ChartOrder) o;
            if (order.isStop()) {
                orderList.add(order);
            }
        }
        return orderList;
    }
}
