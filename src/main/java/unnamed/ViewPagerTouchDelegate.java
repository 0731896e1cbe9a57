/*
 * Lets a registered view inside a ViewPager claim the touches that land on it. Views are kept per
 * page position; the intercept test checks whether a touch falls inside the current page's view on
 * screen and remembers the answer, so that later touch events are passed to that view.
 */
package unnamed;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.veldefen.ui.views.ViewPager_;

import java.util.HashMap;

public class ViewPagerTouchDelegate implements ViewPager_.TouchInterceptor {

    public Rect hitRect = new Rect();
    public HashMap<Integer, View> viewsByPosition = new HashMap<>();
    public boolean hitInside;
    public ViewPager_ viewPager;

    @Override
    public boolean onInterceptTouch(MotionEvent ev) {
        if (viewPager == null) return false;
        View view = viewsByPosition.get(viewPager.getCurrentItem());
        if (view != null) {
            float x = ev.getRawX();
            float y = ev.getRawY();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            view.getHitRect(hitRect);
            // The hit rect is in parent coordinates, so it is moved to the view's screen position
            // to be compared with the event's raw screen coordinates.
            hitRect.offsetTo(location[0], location[1]);
            if (hitRect.contains((int) x, (int) y)) {
                hitInside = true;
                return true;
            }
        }
        hitInside = false;
        return false;
    }

    public void clear() {
        viewsByPosition.clear();
        viewPager = null;
    }

    public void putView(int itemPosition, View view) {
        // Passing null unregisters the position.
        if (view == null)
            viewsByPosition.remove(itemPosition);
        else
            viewsByPosition.put(itemPosition, view);
    }

    public void setViewPager(ViewPager_ viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (viewPager == null || viewsByPosition == null) return false;
        View view = viewsByPosition.get(viewPager.getCurrentItem());
        if (hitInside && view != null)
            return view.onTouchEvent(ev);
        return false;
    }
}
