/*
 * Lets a tap on a time series chart select the first data point near the touch. onDown records the
 * touch in the shared gesture state, onSingleTapUp compares the stored chart coordinates with each
 * point of the first series, and selectCandidate or clearSelection update the chart's selected
 * quote and request a redraw.
 */
package unnamed;

import android.view.MotionEvent;

import java.util.List;

import org.achartengine.model.Point;

public class ChartTouchListener
        extends ChartGestureListener {

    /**
     * List that selectCandidate indexes into; until setCandidates is called it stays null and
     * selection by index does nothing.
     */
    public List<? extends QuoteValues> candidates = null;

    public ChartTouchListener(ChartView host, AbstractSeriesChartPainter chart) {
        super(host, chart);
    }

    @Override public boolean scheduleReset() {
        return false;
    }


    public final void clearSelection() {
        ((TimeSeriesChart) chart).selectedQuote = null;
        host.requestRedraw();
    }

    public void setCandidates(List<? extends QuoteValues> candidates) {
        this.candidates = candidates;
    }

    public final void selectCandidate(int index) {
        if (candidates == null) return;
        TimeSeriesChart ts = (TimeSeriesChart) chart;
        // candidates.get throws IndexOutOfBoundsException if the list is shorter than the series
        // index passed in.
        ts.selectedQuote = candidates.get(index);
        ts.selectedIndex = index;
        host.requestRedraw();
    }

    @Override public boolean onDown(MotionEvent e) {
        // Records the touch here so that onSingleTapUp can read state.chartPoint afterwards.
        state.update(e);
        return false;
    }

    @Override public boolean onSingleTapUp(MotionEvent e) {
        ChartDataSeries chartDataSeries0 = chart.getDataset().getSeriesAt(0);
        double[] seriesX = chartDataSeries0.getData().getRows()[0];
        double[] seriesY = chartDataSeries0.getData().getRows()[1];
        double toleranceX = state.getRatio();
        double toleranceY = state.getScale();
        // Select the first data point lying within tolerance of the touch point
        for (int i = 0; i < seriesX.length; i++) {
            // The point's x is the loop index i, not seriesX[i].
            Point point = new Point(i, seriesY[i]);
            if (point.m(state.chartPoint[0], state.chartPoint[1],
                    toleranceX, toleranceY)) {
                selectCandidate(i);
                return true;
            }
        }
        clearSelection();
        return false;
    }
}
