package unnamed;

import android.util.SparseArray;

/**
 * The selection layer drawn over a chart view (ChartView.getCanvasView): the custom range being
 * selected (start and end time), the time under the crosshair, whether the chart is reloading,
 * and the interval labels the title adds per bar period. Every change redraws the host view.
 */
public class ChartCanvasView {
    public final ChartView host;
    /** Title suffix by bar period (seconds); a period without a label adds nothing. */
    public final SparseArray<String> intervalLabels = new SparseArray<String>();
    public long startTime;
    public long endTime;
    public long crosshairTime;
    public boolean reloading;

    public ChartCanvasView(ChartView host) {
        this.host = host;
    }

    public SparseArray<String> getIntervalLabels() {
        return this.intervalLabels;
    }

    public void selectStart(long time) {
        this.startTime = time;
        invalidateView();
    }

    public void selectEnd(long time) {
        this.endTime = time;
        invalidateView();
    }

    public void selectRange(long start, long end) {
        this.startTime = start;
        this.endTime = end;
        invalidateView();
    }

    public void setCrosshairTime(long time) {
        this.crosshairTime = time;
    }

    public long getCrosshairTime() {
        return this.crosshairTime;
    }

    public void setReloading(boolean reloading) {
        this.reloading = reloading;
        invalidateView();
    }

    public boolean isReloading() {
        return this.reloading;
    }

    /** Redraws after the chart's data or layout changed. */
    public void update() {
        invalidateView();
    }

    public void invalidateView() {
        this.host.requestRedraw();
    }
}
