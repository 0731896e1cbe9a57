package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * The picture of a list row that follows the finger while the row is dragged. It floats in its
 * own window above the list; the row is grabbed where the touch went down.
 */
public class DragShadow {

    public final WindowManager windowManager;
    public final WindowManager.LayoutParams params;
    public final ImageView image;
    public final Bitmap bitmap;
    /** Where the touch went down, inside the row. */
    public final int grabX, grabY;
    public final int rowHeight;
    /** The list's top left corner on the screen. */
    public final int listLeft, listTop;
    public boolean shown;

    /**
     * @param row  the touched row, a child of the list
     * @param down the touch that starts the drag, in list coordinates
     */
    public DragShadow(Context context, View row, MotionEvent down) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.rowHeight = row.getHeight();
        this.grabX = (int) down.getX() - row.getLeft();
        this.grabY = (int) down.getY() - row.getTop();

        int[] origin = new int[2];
        View list = (View) row.getParent();
        list.getLocationOnScreen(origin);
        this.listLeft = origin[0];
        this.listTop = origin[1];

        this.bitmap = Bitmap.createBitmap(Math.max(1, row.getWidth()), Math.max(1, rowHeight),
                Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(bitmap));

        this.image = new ImageView(context);
        this.image.setImageBitmap(bitmap);
        // The shadow is see-through, so the drop spot under it stays visible.
        this.image.setAlpha(0.7f);

        this.params = new WindowManager.LayoutParams();
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = listLeft + row.getLeft();
        params.y = listTop + row.getTop();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        params.token = row.getWindowToken();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = 0;
        windowManager.addView(image, params);
        shown = true;
    }

    /**
     * Moves the shadow so the grabbed point stays under the finger (list coordinates).
     */
    public void updatePosition(int x, int y) {
        params.x = listLeft + x - grabX;
        params.y = listTop + y - grabY;
        if (shown) {
            windowManager.updateViewLayout(image, params);
        }
    }

    /**
     * The y that the shadow stands for: the middle of the dragged row, wherever in the row it was
     * grabbed.
     */
    public int adjustY(int y) {
        return y - grabY + rowHeight / 2;
    }

    /**
     * Removes the shadow; it is not shown again.
     */
    public void finish() {
        if (shown) {
            shown = false;
            windowManager.removeView(image);
            image.setImageDrawable(null);
            bitmap.recycle();
        }
    }
}
