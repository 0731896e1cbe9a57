/*
 * Animates a view's height between zero and a fixed target by writing the layout params height on
 * each frame and requesting a new layout, growing when expanding and shrinking otherwise.
 */
package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandCollapseAnimation extends Animation {

    public final View view;
    public final int targetHeight;
    public final boolean expanding;

    public ExpandCollapseAnimation(final View view, final int targetHeight,
                                   final boolean expanding) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.expanding = expanding;
    }

    @Override
    public void applyTransformation(final float interpolatedTime,
                                    final Transformation t) {
        // With a target of 200 at interpolated time 0.25, expanding gives 50 and collapsing gives
        // 150; the int cast drops any fraction.
        final int newHeight = (int) (expanding ? targetHeight * interpolatedTime : targetHeight * (1f - interpolatedTime));
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(final int width, final int height,
                           final int parentWidth, final int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
