package unnamed;

import android.graphics.Canvas;

/**
 * Implementations paint at (x, y) for the given percent.
 */
public interface Painter {
    /**
     *
     * @param canvas the {@link Canvas} to paint on
     * @param x the x coordinate to start painting
     * @param y the y coordinate to start painting
     * @param percent the percentage to paint
     */
    public void draw(Canvas canvas, float x, float y, int percent);

}
