package unnamed;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Two-finger zoom of a chart painter, driven by ChartTouchHandler. The rate is the new finger
 * spread over the previous one; zooming in divides the visible span by it (zooming out multiplies),
 * keeping the value under the point between the fingers in place. Axis 1 zooms X, axis 2 the Y
 * scales of the panel. The renderer's zoom limits {minX, maxX, minY, maxY}, when set, bound the
 * result.
 */
public class PinchZoomHelper {

    public final AbstractSeriesChartPainter chart;
    public final boolean zoomIn;
    public float zoomRate;

    public PinchZoomHelper(AbstractSeriesChartPainter chart, boolean zoomIn, float zoomRate) {
        this.chart = chart;
        this.zoomIn = zoomIn;
        this.zoomRate = zoomRate;
    }

    public void setZoomRate(float zoomRate) {
        this.zoomRate = zoomRate;
    }

    public void zoom(int axis, float x, float y, int panel) {
        XYMultipleSeriesRenderer renderer = chart.getRenderer();
        double factor = zoomIn ? 1.0 / zoomRate : zoomRate;
        double[] limits = renderer.N0();
        if (axis == 1) {
            double focus = renderer.x1(x, y, renderer.l0(panel), panel)[0];
            double min = focus - (focus - renderer.u0()) * factor;
            double max = focus + (renderer.t0() - focus) * factor;
            if (limits != null) {
                min = Math.max(min, limits[0]);
                max = Math.min(max, limits[1]);
            }
            if (max > min) {
                renderer.l1(min);
                renderer.k1(max);
            }
        } else {
            for (int scale : renderer.q0(panel)) {
                double focus = renderer.x1(x, y, scale, panel)[1];
                double min = focus - (focus - renderer.D0(scale)) * factor;
                double max = focus + (renderer.B0(scale) - focus) * factor;
                if (limits != null) {
                    min = Math.max(min, limits[2]);
                    max = Math.min(max, limits[3]);
                }
                if (max > min) {
                    renderer.q1(min, scale);
                    renderer.p1(max, scale);
                }
            }
        }
    }
}
