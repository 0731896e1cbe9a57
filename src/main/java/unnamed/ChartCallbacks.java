package unnamed;

import android.util.SparseArray;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.chart.OrdersOnChartView;

import org.achartengine.model.Line;

/**
 * The chart's trading layer, as the chart code calls it (ChartTradingController, LineSelector,
 * LineToolHandler, ChartView). It came with TradingListener.2.java, which held it under the name
 * TradingListener. Orders are addressed by their external id in selectOrder, focusOrder and
 * cancelOrder.
 */
public interface ChartCallbacks {

    public void hideLegend();

    public void addSeries(Line series);

    public void removeSeries(Line series);

    public void updateSeries(Line series);

    public void refresh();

    public void clearSelection();

    public void setCrosshair(boolean value);

    public ToolbarListener getOrderLayer();

    public void setAccount(VeldeFenTradingAccount account);

    public void selectOrder(long extOrderId);

    /**
     * Raw SparseArray, so callers must know the element type themselves.
     */
    public SparseArray getMarkers();

    public void linkSeries(Line s, Line ls, int offset);

    public void highlightSeries(Line series);

    boolean isLoaded();

    void setListener(ChartView listener);

    OrdersOnChartView getOrdersView();

    void scrollToLatest();

    void setRange(long min, long max);

    void setFormatter(ConditionNode pattern);

    void setEditable(boolean ok);

    void reset();

    void focusOrder(long extOrderId);

    void cancelOrder(long extOrderId);
}
