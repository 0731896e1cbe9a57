package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A symbol drawn at a data point of a line series (e.g. a circle); draw centres it on (x, y).
 */
public abstract class MarkerBase {

    public abstract void draw(Canvas canvas, Paint paint, float x, float y);
}
