package unnamed;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Base of the chart touch tools. Holds the painter a drag moves and its renderer as chart, and
 * applies new visible X and Y ranges to that renderer, then repaints.
 */
public abstract class ChartTool {
    public final AbstractSeriesChartPainter painter;
    public final XYMultipleSeriesRenderer chart;

    public ChartTool(ChartDrawer chartDrawer) {
        this.painter = (AbstractSeriesChartPainter) chartDrawer;
        this.chart = this.painter.getRenderer();
    }

    /**
     * The pan hit the X limit; a trading chart asks for the bars of the wanted range.
     */
    public void onXLimitReached(double min, double max) {
        if (painter instanceof TradingChartView) {
            ((TradingChartView) painter).requestCustomRange(min, max);
        }
    }

    public void setXRange(double min, double max) {
        chart.l1(min);
        chart.k1(max);
    }

    public void setYRange(double min, double max, int scale) {
        chart.q1(min, scale);
        chart.p1(max, scale);
    }
}
