package com.veldefen.ui.chart;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.finchart.LineTradingAnalysis;
import com.veldefen.ui.chart.line.LinesActivity;

import java.util.List;

import org.achartengine.model.Line;
import org.achartengine.model.LineAnnotation;
import org.achartengine.model.LineMeasureTool;

import unnamed.AppGlobals;
import unnamed.ChartCallbacks;
import unnamed.ChartOrder;
import unnamed.ChartSeriesBase;
import unnamed.ChartView;
import unnamed.ConditionNode;
import unnamed.IndicatorValue;
import unnamed.ToolbarListener;
import unnamed.TradingChartView;
import unnamed.ViewIds;

/**
 * The chart screen's toolbar (layout toolbar_chart): one inner toolbar per kind of selected chart
 * item (instrument series, trading analysis, annotation line, measure tool), of which one shows at
 * a time, the control that opens the line picker, and the orders-on-chart control. The chart view reports its line selection here (it is
 * the chart's ChartCallbacks), and the inner toolbars report their actions here.
 */
public class ToolBarChart extends RelativeLayout implements ChartCallbacks {

    /** What the measure toolbar needs besides the common toolbar actions. */
    public interface MeasureToolbarListener extends ToolbarChartInner.ToolbarListener {
        NDChartType getChartType();
    }

    public ToolbarChartInstrument instrumentToolbar;
    public ToolBarChartAnalysis analysisToolbar;
    public ToolBarChartAnnotation annotationToolbar;
    public ToolBarChartMeasure measureToolbar;
    public OrdersOnChartView ordersView;

    public BaseChartHost host;
    public ChartFragment fragment;
    public TradingChartView chart;
    public ChartView chartView;
    public long[] timestamps;
    public VeldeFenTradingAccount account;
    /** The item whose toolbar shows; null when none does. */
    public ToolbarChartInner.ChartItem selected;

    /** Set by any toolbar change; the fragment then offers to save the chart. */
    public boolean changed;
    public boolean interactive = true;
    public boolean analysisActive;
    public boolean primaryIndicator;
    public boolean secondaryIndicator;

    public final ItemActions itemActions = new ItemActions();

    public ToolBarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ToolBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        instrumentToolbar = (ToolbarChartInstrument) findViewById(ViewIds.toolbarChartInstrument);
        analysisToolbar = (ToolBarChartAnalysis) findViewById(ViewIds.toolbarChartAnalysis);
        annotationToolbar = (ToolBarChartAnnotation) findViewById(ViewIds.toolbarChartAnnotation);
        measureToolbar = (ToolBarChartMeasure) findViewById(ViewIds.toolbarChartMeasure);
        ordersView = (OrdersOnChartView) findViewById(ViewIds.ordersOnChartView);

        ToolbarChartInner[] inner = {instrumentToolbar, analysisToolbar, annotationToolbar, measureToolbar};
        for (ToolbarChartInner toolbar : inner) {
            toolbar.setListener(itemActions);
            toolbar.bindListeners();
        }
        TextView draw = (TextView) findViewById(ViewIds.drawLineButton);
        draw.setTextColor(AppGlobals.getConfig().getTheme().getTextColor());
        draw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLines();
            }
        });
    }

    /**
     * Opens the line picker for the bound chart; the line chosen there comes back to the fragment (request 1004) and
     * is placed with the next tap on the chart.
     */
    public void openLines() {
        if (chart != null) {
            fragment.startActivityForResult(new Intent(getContext(), LinesActivity.class)
                    .putExtra("com.veldefen.chart_type", itemActions.getChartType().getValue()), 1004);
        }
    }

    /**
     * Binds the toolbar to the loaded chart: the host switches the main chart type, the fragment
     * owns the screen, the timestamps are the chart's bars.
     */
    public void bindChart(BaseChartHost host, ChartFragment fragment, long[] timestamps, TradingChartView chart) {
        this.host = host;
        this.fragment = fragment;
        this.timestamps = timestamps;
        this.chart = chart;
        changed = false;
        if (analysisActive) {
            chart.setTradingAnalysisVisible(true);
        }
        if (account != null) {
            ordersView.attachChart(chart);
        }
    }

    /** The saved chart shows the trading analysis: it is switched on when the chart is bound. */
    public void activateAnalysis() {
        analysisActive = true;
        if (chart != null) {
            chart.setTradingAnalysisVisible(true);
        }
    }

    public boolean hasChanges() {
        return changed;
    }

    /** A non-interactive toolbar shows no item toolbar. */
    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
        setEnabled(interactive);
        if (!interactive) {
            hideToolbars();
        }
    }

    /** Marks that the instrument has data for the primary ("^A") flag. */
    public void setPrimaryIndicator(boolean on) {
        primaryIndicator = on;
        analysisToolbar.primaryButton.setSelected(on);
    }

    /** Marks that the instrument has data for the secondary ("^B") flag. */
    public void setSecondaryIndicator(boolean on) {
        secondaryIndicator = on;
        analysisToolbar.tradingButton.setSelected(on);
    }

    /** Puts the ask and bid lines read before the chart settings were applied back on the main series. */
    public static void showAskLine(TradingChartView chart, List askLine, List bidLine) {
        if (askLine != null) {
            chart.getLineSelector().addLines(0, askLine);
        }
        if (bidLine != null) {
            chart.getLineSelector().addLines(0, bidLine);
        }
        chart.notifyChartChanged();
    }

    /**
     * Back first closes an open item toolbar and ends the chart selection: false then, so the
     * screen stays. True when no item toolbar was open.
     */
    public boolean canClose() {
        if (instrumentToolbar.getVisibility() == View.VISIBLE || analysisToolbar.getVisibility() == View.VISIBLE
                || annotationToolbar.getVisibility() == View.VISIBLE || measureToolbar.getVisibility() == View.VISIBLE) {
            hideToolbars();
            if (chart != null) {
                chart.clearSelection();
            }
            return false;
        }
        return true;
    }

    public final void hideToolbars() {
        selected = null;
        instrumentToolbar.setVisibility(View.INVISIBLE);
        analysisToolbar.setVisibility(View.INVISIBLE);
        annotationToolbar.setVisibility(View.INVISIBLE);
        measureToolbar.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the toolbar for the kind of the selected line; the other lines (trend lines, shapes, orders) have no item
     * toolbar.
     */
    public final void showToolbarFor(Line line) {
        if (!interactive) {
            return;
        }
        if (line instanceof LineMeasureTool) {
            measureToolbar.onSelect((ToolbarChartInner.ChartItem) line);
        } else if (line instanceof LineTradingAnalysis) {
            analysisToolbar.onSelect((ToolbarChartInner.ChartItem) line);
        } else if (line instanceof LineAnnotation) {
            annotationToolbar.onSelect((ToolbarChartInner.ChartItem) line);
        } else {
            hideToolbars();
        }
    }

    // ChartCallbacks: the chart view's line selection and trading layer

    @Override
    public void hideLegend() {
        hideToolbars();
    }

    @Override
    public void addSeries(Line series) {
        changed = true;
        showToolbarFor(series);
    }

    /** A new line is being drawn: no item is selected meanwhile. */
    @Override
    public void removeSeries(Line series) {
        hideToolbars();
    }

    /** The selected line changed; null when the selection was cleared. */
    @Override
    public void updateSeries(Line series) {
        if (series == null) {
            hideToolbars();
        } else {
            showToolbarFor(series);
        }
    }

    @Override
    public void refresh() {
        ordersView.refreshCounts();
        if (chart != null) {
            chart.notifyChartChanged();
        }
    }

    @Override
    public void clearSelection() {
        hideToolbars();
    }

    /** The crosshair and the item toolbars do not show together. */
    @Override
    public void setCrosshair(boolean value) {
        if (value) {
            hideToolbars();
        }
    }

    /** Instrument series selected on the chart are shown in the instrument toolbar. */
    @Override
    public ToolbarListener getOrderLayer() {
        return instrumentToolbar;
    }

    @Override
    public void setAccount(VeldeFenTradingAccount account) {
        this.account = account;
        if (chart != null) {
            ordersView.attachChart(chart);
        }
    }

    /** The previous selection's toolbar closes when another line is selected. */
    @Override
    public void linkSeries(Line s, Line ls, int offset) {
        if (s != null && s != ls) {
            hideToolbars();
        }
    }

    /** A trading order line is being moved: the orders control is updated. */
    @Override
    public void highlightSeries(Line series) {
        ordersView.refreshCounts();
    }

    @Override
    public boolean isLoaded() {
        return chart != null;
    }

    @Override
    public void setListener(ChartView listener) {
        this.chartView = listener;
    }

    @Override
    public OrdersOnChartView getOrdersView() {
        return ordersView;
    }

    @Override
    public void scrollToLatest() {
        if (chart != null) {
            chart.scrollToEnd(false);
        }
    }

    /** The order with this external id among the account's orders; null when there is none. */
    public final ChartOrder findOrder(long extOrderId) {
        List orders = ordersView.standaloneOrders;
        if (orders != null) {
            for (Object o : orders) {
                ChartOrder order = (ChartOrder) o;
                if (String.valueOf(extOrderId).equals(order.getOrderId())) {
                    return order;
                }
            }
        }
        return null;
    }

    /** The order is drawn on the chart, as when it is checked in the orders menu. */
    @Override
    public void selectOrder(long extOrderId) {
        ChartOrder order = findOrder(extOrderId);
        if (order != null && !ordersView.containsOrder(ordersView.getChartOrders(), order)) {
            ordersView.insertOrder(order);
            ordersView.pushToChart();
        }
    }

    /** The drawn orders, keyed by their hash as the chart's trading layer keys them. */
    @Override
    public SparseArray getMarkers() {
        SparseArray markers = new SparseArray();
        for (Object o : ordersView.getChartOrders()) {
            markers.put(o.hashCode(), o);
        }
        return markers;
    }

    @Override
    public void setRange(long min, long max) {
        if (chart != null) {
            chart.requestCustomRange(min, max);
        }
    }

    /** A study item was picked on the chart: the line toolbars close. */
    @Override
    public void setFormatter(ConditionNode pattern) {
        hideToolbars();
    }

    /** The order is drawn and the chart scrolled to the latest bars, where it shows. */
    @Override
    public void focusOrder(long extOrderId) {
        selectOrder(extOrderId);
        scrollToLatest();
    }

    /** The order is taken off the chart, as when it is unchecked in the orders menu. */
    @Override
    public void cancelOrder(long extOrderId) {
        ChartOrder order = findOrder(extOrderId);
        if (order != null) {
            ordersView.removeOrder(order);
            ordersView.pushToChart();
        }
    }

    @Override
    public void setEditable(boolean ok) {
        setInteractive(ok);
    }

    @Override
    public void reset() {
        hideToolbars();
        changed = false;
        ordersView.clearAll();
    }

    /**
     * Receives the inner toolbars' actions and carries them out on the bound chart.
     */
    public class ItemActions implements MeasureToolbarListener, ToolBarChartAnalysis.AnalysisActions,
            ToolbarChartInstrument.InstrumentListener {

        @Override
        public void onSelect(ToolbarChartInner.ChartItem item) {
            selected = item;
        }

        /** A dismissed toolbar ends the selection on the chart. */
        @Override
        public void onHide(ToolbarChartInner.ChartItem item) {
            if (chart != null) {
                chart.clearSelection();
            }
        }

        @Override
        public void onRemove(ToolbarChartInner.ChartItem item) {
            changed = true;
            if (chart == null) {
                return;
            }
            if (item instanceof ChartSeriesBase) {
                chart.getOverlayList().remove(item);
                ((ChartSeriesBase) item).releaseSeries();
            } else {
                chart.getLineSelector().removeSelected();
            }
            chart.notifyChartChanged();
        }

        @Override
        public void onChanged() {
            changed = true;
            if (chart != null) {
                chart.notifyChartChanged();
            }
        }

        @Override
        public NDChartType getChartType() {
            return chart.getDataManager().getStudy().getChartType();
        }

        /** The trading button opens the chart's order menu. */
        @Override
        public void onActionSelected(ToolbarChartInner.ChartItem analysisTarget) {
            ordersView.showActionMenu(ordersView.tradeButton);
        }

        @Override
        public void openConfig(ToolbarChartInner.ChartItem analysisTarget) {
            chart.getTradingAnalysisRenderer().showPicker(getContext());
        }

        /** Trading from the chart is possible while the orders control is shown. */
        @Override
        public boolean isTradingEnabled() {
            return account != null && ordersView.getVisibility() == View.VISIBLE;
        }

        @Override
        public void applyInstrument(ToolbarChartInner.ChartItem item, NDChartType newType,
                                    ChartHost.ChartResultCallback callback, IndicatorValue[] params) {
            changed = true;
            ((ChartSeriesBase) item).createChart(newType, chart, fragment.getApp().getExecutor(), callback, params);
        }
    }
}
