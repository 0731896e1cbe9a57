/*
 * A RelativeLayout implementing Checkable that builds its own themed checkbox in code, pinned
 * right and centered vertically. setContent then places a caller's view to the checkbox's left.
 * View ids drive the LEFT_OF rule, so ensureDistinctIds runs before the rule is added. Checked
 * state and toggling pass straight through to the checkbox.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.veldefen.ui.AbstractBaseApplication;

import unnamed.StyleIds2;

public class CustomCheckableItemView extends RelativeLayout implements Checkable {

    public HoloCheckBox checkBox;
    public View content;

    // region Constructor & Init

    public CustomCheckableItemView(Context context) {
        this(context, null, 0);
    }

    public CustomCheckableItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCheckableItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupCheckBox();
    }

    // endregion

    /**
     * Performs some defensive coding to ensure that there are always distinct IDs
     */
    public final void ensureDistinctIds() {
        if(content == null) return;

        // For example, if the content also has id 1, the checkbox becomes 2 so that the LEFT_OF
        // rule does not refer to the content itself.
        if(content.getId() == checkBox.getId()) {
            checkBox.setId(content.getId() + 1);
        }

        // Content without an id gets the checkbox id plus one, e.g. 2 when the checkbox is 1.
        if(content.getId() == View.NO_ID) {
            content.setId(checkBox.getId() + 1);
        }
    }

    public final void setupCheckBox() {
        // Calling super skips any override and clears children, so the checkbox is the first and
        // only child at this point.
        super.removeAllViews();

        // apply the check box theme
        Context context = new ContextThemeWrapper(getContext(), StyleIds2.CheckBoxTheme);

        checkBox = new HoloCheckBox(context);
        checkBox.setFocusable(false);
        // The checkbox neither takes focus nor handles clicks, so touches reach the row, which
        // toggles it through the Checkable methods.
        checkBox.setClickable(false);

        // 48dp converted to px
        int size = (int)(AbstractBaseApplication.density * 48);

        // The box is 48dp square, e.g. 96px at density 2.
        RelativeLayout.LayoutParams lp = new LayoutParams(size, size);
        checkBox.setLayoutParams(lp);
        // The rules are added after setLayoutParams but still apply, because the view holds this
        // same params object.
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);

        // A fixed id gives the content's LEFT_OF rule something to anchor to.
        checkBox.setId(1);

        super.addView(checkBox);
    }

    public void setContent(View view) {
        content = view;
        ensureDistinctIds();

        RelativeLayout.LayoutParams lp;

        // Existing RelativeLayout params are reused and mutated, so the caller's object receives
        // the rules below.
        if(view.getLayoutParams() instanceof LayoutParams) {
            lp = (LayoutParams)view.getLayoutParams();
        }
        else if(view.getLayoutParams() == null) {
            // Views without params get wrap-content width and a 48dp height, matching the
            // checkbox.
            lp = new LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    (int)(AbstractBaseApplication.density * 48)
            );
        }
        else {
            // Params of another layout type are copied into RelativeLayout params, keeping width
            // and height.
            lp = new LayoutParams(view.getLayoutParams());
        }

        lp.addRule(LEFT_OF, checkBox.getId());
        lp.addRule(CENTER_VERTICAL, RelativeLayout.TRUE);

        view.setLayoutParams(lp);

        // Each call adds the view without removing earlier content.
        super.addView(view);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }
}
