/*
 * Turns touch events on a chart view into panning and pinch zooming of one chart panel. The
 * constructor and updateRenderer take the renderer from a painter and build the gesture listener,
 * the detector and the helpers. onTouchEvent first lets the detector and the listener consume
 * events, then tracks pointer positions in fields kept between calls. A down selects the panel
 * under the finger, moves pan or zoom that panel, and up, cancel or pointer-up clear the tracking
 * state.
 */
package unnamed;

import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartTouchHandler {
    /**
     * Down position in host coordinates; both the pan threshold and the pan-axis ratio are
     * measured from it.
     */
    public float lastDownY;
    public float lastDownX;
    public final ChartView host;
    public XYMultipleSeriesRenderer renderer;
    public GestureDetector gestureDetector;
    public ChartGestureListener gestureHandler;
    /**
     * Previous first-pointer position, updated after each handled move; it is -1,-1 after a
     * pointer-up, so moves are ignored until the next down.
     */
    public float startX;
    public float startY;
    /**
     * Previous second-pointer position; 0,0 means a pinch has not been seeded yet.
     */
    public float secondStartY;
    public float secondStartX;
    public int panelId;
    /**
     * -1 until the first pinch move picks 1 (horizontal spread) or 2 (vertical spread); it stays
     * fixed until up, cancel or pointer-up.
     */
    public int zoomAxis = -1;
    /**
     * 0 until a drag passes the threshold, then 2 for mostly horizontal drags and 1 for mostly
     * vertical ones.
     */
    public int panAxis = 0;


    public RectF plotBounds = new RectF();
    public PinchZoomHelper pinchHelper;
    public TrailingStopTracker zoomHelper;

    public ChartTouchHandler(ChartView paper, AbstractSeriesChartPainter painter) {
        host = paper;
        // Replaces the empty RectF from the field initializer with the host's rectangle.
        plotBounds = host.getDrawRect();
        renderer = painter.getRenderer();
        gestureHandler = new ChartGestureListener(paper, painter);
        gestureDetector = new GestureDetector(gestureHandler);
        // Each helper is built only when its renderer flag is set; Q0 also gates onTouchEvent, and
        // U0 gates pinch zoom.
        if (renderer.Q0()) {
            zoomHelper = new TrailingStopTracker(painter);
        }
        if (renderer.U0()) {
            pinchHelper = new PinchZoomHelper(painter, true, 1.0f);
        }
    }

    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (renderer == null || !renderer.Q0()) {
            return false;
        }
        int action = motionEvent.getActionMasked();
        // Up and cancel schedule the listener's reset before the detector sees the event, so the
        // reset happens even when the detector consumes it.
        if (action == 1 || action == 3) {
            gestureHandler.scheduleReset();
        }
        if (gestureDetector.onTouchEvent(motionEvent)) {
            return true;
        }
        // A gesture the listener has already handled is consumed here, with no pan or zoom.
        if (gestureHandler.handled) {
            return true;
        }
        int[] iArr = {0, 0};
        host.getLocationOnScreen(iArr);
        // f is the gap between the pointer's Y relative to the host's screen position and its Y in
        // event coordinates; adding f to getY gives host coordinates.
        float rawY = motionEvent.getRawY() - ((float) iArr[1]);
        float y3 = motionEvent.getY(0);
        float f = rawY - y3;
        if (renderer == null || action != 2) {
            if (action == 0) {
                lastDownX = motionEvent.getX(0);
                lastDownY = motionEvent.getY(0) + f;
                startX = lastDownX;
                startY = lastDownY;
                selectPanel(startX, startY);
            } else if (action == 1 || action == 3 || action == 6) {
                lastDownX = 0.0f;
                float f2 = 0.0f;
                lastDownY = f2;
                startX = f2;
                startY = f2;
                secondStartX = f2;
                float f3 = f2;
                secondStartY = f3;
                // After one of two fingers lifts, the -1 start values make the remaining finger's
                // moves be ignored until a new down.
                if (action == 6) {
                    startX = -1.0f;
                    startY = -1.0f;
                }
                zoomAxis = -1;
                panAxis = 0;
            }
            return renderer != null && !renderer.q();
        }
        if ((startX < 0.0f && startY < 0.0f) || renderer == null) {
            return renderer != null && !renderer.q();
        }
        float x = motionEvent.getX(0);
        float y4 = f + motionEvent.getY(0);
        if (motionEvent.getPointerCount() > 1 && renderer.U0()) {
            // Two pointers: pinch zoom along the dominant axis
            float x2 = motionEvent.getX(1);
            float y5 = f + motionEvent.getY(1);
            // The first two-pointer move only records both positions, so the rate below compares
            // two measured spreads.
            if (secondStartX == 0.0f && secondStartY == 0.0f) {
                secondStartX = x2;
                secondStartY = y5;
                startX = x;
                startY = y4;
                return true;
            }
            float abs = Math.abs(x - x2);
            float abs2 = Math.abs(y4 - y5);
            float abs3 = Math.abs(startX - secondStartX);
            float abs4 = Math.abs(startY - secondStartY);
            if (zoomAxis == -1) {
                // Example: spreads of 10 px across and 50 px down give 50/10 = 5 > 4, so zoom runs
                // along axis 2; a zero horizontal spread also picks 2 and skips the division.
                if (abs == 0.0f || Math.abs(abs2 / abs) > 4.0f) {
                    zoomAxis = 2;
                    if (renderer.P0(panelId)) {
                        renderer.m0().dragRow(panelId);
                        renderer.X0(panelId, false);
                    }
                } else {
                    zoomAxis = 1;
                }
            }
            // The rate is the current spread over the previous move's spread: 220 px now after 200
            // px gives 1.1.
            float f4 = zoomAxis == 1 ? abs / abs3 : abs2 / abs4;
            applyZoom(f4, zoomAxis, x + ((x2 - x) / 2.0f), y4 + ((y5 - y4) / 2.0f));
            Log.d("ChartZoom", "panel id " + panelId + " zoomRate applied " + f4);
            secondStartX = x2;
            secondStartY = y5;
        } else if (renderer.Q0()) {
            if (panAxis == 0 && (Math.abs(y4 - lastDownY) > renderer.x0 || Math.abs(x - lastDownX) > renderer.x0)) {
                // Example: dx 20 and dy 30 give 1.5 ≤ 3, so panAxis is 2; dx 5 and dy 30 give 6,
                // so panAxis is 1, and a dx of 0 also gives 1.
                if (x - lastDownX != 0.0f && !(Math.abs((y4 - lastDownY) / (x - lastDownX)) > 3.0f)) {
                    panAxis = 2;
                } else {
                    if (renderer.P0(panelId)) {
                        renderer.m0().dragRow(panelId);
                        renderer.X0(panelId, false);
                    }
                    panAxis = 1;
                }
            }
            // Clearing these lets a later second finger seed a fresh pinch.
            secondStartX = 0.0f;
            secondStartY = 0.0f;
            // Returning here, or at the zoomHelper check, leaves start unchanged, so the next move
            // is measured from the older point and the movement carries over.
            if (host.isDrawing()) {
                return true;
            }
            int i2 = panAxis;
            if (zoomHelper != null && !zoomHelper.updateTrailingStops(startX, startY, x, y4, i2, panelId)) {
                return true;
            }
        }
        startX = x;
        startY = y4;
        host.requestRedraw();
        return true;
    }

    /**
     * Sets the panel for this gesture; both pinch and pan act on it.
     */
    public final void selectPanel(float f, float f2) {
        panelId = renderer.m0().findRowAt(f, f2, -1);
    }

    public final void applyZoom(float f, int i, float f2, float f3) {
        // Rates outside the open range 0.5 to 1.5 are dropped, such as 2.0 from a sudden jump in
        // pointer positions.
        if (((double) f) > 0.5d && ((double) f) < 1.5d) {
            pinchHelper.setZoomRate(f);
            pinchHelper.zoom(i, f2, f3, panelId);
        }
    }

    public void addGestureListener(GestureDetector.SimpleOnGestureListener simpleOnGestureListener) {
        gestureHandler.addListener(simpleOnGestureListener);
    }

    public void removeGestureListener(GestureDetector.SimpleOnGestureListener simpleOnGestureListener) {
        gestureHandler.removeListener(simpleOnGestureListener);
    }

    /**
     * Helpers are rebuilt only when their flags are set; otherwise the existing instances stay.
     */
    public void updateRenderer(AbstractSeriesChartPainter painter) {
        renderer = painter.getRenderer();
        gestureHandler.reset(painter);
        if (renderer.Q0()) {
            zoomHelper = new TrailingStopTracker(painter);
        }
        if (renderer.U0()) {
            pinchHelper = new PinchZoomHelper(painter, true, 1.0f);
        }
    }


    public void setGestureHandler(ChartGestureListener gestureHandler) {
        // Listeners registered on the old handler are carried over, and the detector is rebuilt
        // because it is bound to a single listener.
        gestureHandler.setListeners(this.gestureHandler.getListeners());
        this.gestureHandler = gestureHandler;
        gestureDetector = new GestureDetector(gestureHandler);
    }

}
