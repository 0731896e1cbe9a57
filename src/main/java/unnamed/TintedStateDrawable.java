/*
 * State list drawable that applies one colour filter while selected and another otherwise.
 * SRC_ATOP draws the colour only over the drawable's existing pixels.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;

public class TintedStateDrawable extends StateListDrawable {
    public int normalColor;
    public int selectedColor;

    public TintedStateDrawable(int normalColor2, int selectedColor2) {
        this.normalColor = normalColor2;
        this.selectedColor = selectedColor2;
    }

    @Override
    public boolean onStateChange(int[] stateSet) {
        boolean selected = false;
        // Only state_selected counts; other states, such as pressed, keep the normal colour.
        for (int state : stateSet) {
            if (state == android.R.attr.state_selected) {
                selected = true;
            }
        }
        if (selected) {
            setColorFilter(this.selectedColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            setColorFilter(this.normalColor, PorterDuff.Mode.SRC_ATOP);
        }
        // The superclass still picks the matching child drawable and reports whether it changed.
        return super.onStateChange(stateSet);
    }
}
