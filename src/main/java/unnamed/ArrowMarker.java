package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * A pressable marker drawn in a rectangle of the chart (the arrows at the edge of a row that
 * point to trading lines outside the visible range). A click runs update, which subclasses use to
 * move the visible range; the pressed marker is drawn with a frame.
 */
public class ArrowMarker {
    public final Rect bounds = new Rect();
    public boolean pressed;

    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    public Rect getBounds() {
        return bounds;
    }

    public boolean contains(int x, int y) {
        return bounds.contains(x, y);
    }

    public void setPressed(boolean pressed) {
        this.pressed = pressed;
    }

    public boolean isSelected() {
        return pressed;
    }

    /**
     * Called when the marker is clicked; releases it. Returns whether the chart must be redrawn.
     */
    public boolean update() {
        boolean wasPressed = pressed;
        pressed = false;
        return wasPressed;
    }

    public boolean click() {
        return update();
    }

    /** Frames the marker while it is pressed; the paint's style is restored. */
    public void draw(Canvas canvas, Paint paint) {
        if (pressed) {
            Paint.Style style = paint.getStyle();
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(bounds, paint);
            paint.setStyle(style);
        }
    }
}
