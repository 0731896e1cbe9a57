/*
 * Extends ListView with a theme-driven selector that paints pressed, checked and selected rows in
 * the theme's divider color.
 */
package com.veldefen.ui.widget;

import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.widget.ListView;

import unnamed.ChartStyle;

public class HoloListView extends ListView {

    public HoloListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HoloListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only the three listed states get the flat rectangle; rows in any other state match no entry
     * and show no highlight. Drawing on top keeps the highlight visible over row backgrounds.
     */
    public void applyThemeSelector(ChartStyle theme) {
        setDrawSelectorOnTop(true);
        ShapeDrawable highlight = new ShapeDrawable(new RectShape());
        highlight.getPaint().setColor(theme.getIndicatorStyle().getDividerColor());

        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[] {android.R.attr.state_pressed}, highlight);
        selector.addState(new int[] {android.R.attr.state_checked}, highlight);
        selector.addState(new int[] {android.R.attr.state_selected}, highlight);

        setSelector(selector);
    }

}
