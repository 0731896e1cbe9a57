/*
 * A row layout implementing Checkable by delegating checked state, toggling and enabling to a
 * checkbox child found after inflation. It also exposes a label and a content container that can
 * be swapped.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.ViewIds2;

public class CheckableItemView extends RelativeLayout implements Checkable {

    /**
     * All three child references stay null until onFinishInflate, so every method that
     * dereferences them needs the XML children inflated first.
     */
    public com.veldefen.ui.views.HoloCheckBox checkBox = null;
    public TextView label = null;
    public FrameLayout contentContainer = null;

    public CheckableItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public com.veldefen.ui.views.HoloCheckBox getCheckBox() {
        return checkBox;
    }

    public void setSelectable(boolean value) {
        // intentionally empty
    }

    public void setContent(View view) {
        // Any earlier content is removed, so the container holds only the new view, which is then
        // made visible.
        contentContainer.removeAllViews();
        contentContainer.addView(view);
        contentContainer.setVisibility(VISIBLE);
    }

    @Override
    public int getBaseline() {
        // The row reports the label's baseline, so baseline-aligned parents line it up with the
        // text.
        return label.getBaseline();
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        checkBox = (com.veldefen.ui.views.HoloCheckBox)findViewById(ViewIds2.checkbox);
        label = (TextView)findViewById(ViewIds2.label);
        contentContainer = (FrameLayout)findViewById(ViewIds2.content_container);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        // Both the checkbox and the label follow the row's enabled state, not only the container.
        super.setEnabled(isEnabled);

        checkBox.setEnabled(isEnabled);
        label.setEnabled(isEnabled);
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }
}
