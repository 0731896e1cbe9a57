/*
 * Builds a toolbar in code: two tinted icons, a checkable toggle and a title, added in that order
 * as children of this LinearLayout. Tint, text and press colours are read from the app state's
 * indicator style while the views are created. Clicking the toggle flips its state and reports the
 * new state to the registered ToolBarListener. The title only changes its background while pressed
 * and leaves click handling to other listeners.
 */
package com.veldefen.ui.chart.multichart.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.ui.views.CheckableImageView;

import unnamed.ChartStyle;
import unnamed.DrawableIds;
import unnamed.ViewIds;
import unnamed.AppNavigation;
import unnamed.LayoutIds;
import unnamed.DrawableUtils;
import unnamed.ViewStyles;

public class ToolBarLight extends LinearLayout implements View.OnClickListener {

    public ImageView leftIcon;
    public ImageView rightIcon;
    public CheckableImageView toggleButton;
    public TextView titleView;
    /**
     * Receives toggle changes through setListener; it must be set before the toggle is first
     * clicked, since the click handler calls it directly.
     */
    public ToolBarListener listener;

    public ToolBarLight(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolBarLight(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Both constructors build every child here, so the view fields are set once construction
        // ends.
        initViews();
    }

    public interface ToolBarListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    public final void initViews() {
        leftIcon = createIcon(DrawableIds.iconLeft, ViewIds.toolbarLeftIcon);
        rightIcon = createIcon(DrawableIds.iconRight, ViewIds.toolbarRightIcon);

        // The checked entry is added before the wildcard because StateListDrawable uses the first
        // matching state, and the wildcard matches every state.
        StateListDrawable stateListDrawable = new StateListDrawable();
        int tintColor = AppNavigation.getAppState().getIndicatorStyle().getIconColor();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, DrawableUtils.createTintedDrawable(DrawableIds.iconToggleChecked, tintColor));
        stateListDrawable.addState(StateSet.WILD_CARD, DrawableUtils.createTintedDrawable(DrawableIds.iconToggleUnchecked, tintColor));
        stateListDrawable.setAlpha(255);
        // An SRC_ATOP colour filter over the whole state list paints its visible pixels in
        // tintColor.
        stateListDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);

        toggleButton = (CheckableImageView)
                LayoutInflater.from(getContext()).inflate(LayoutIds.toolbarToggle, ToolBarLight.this, false);
        toggleButton.setImageDrawable(stateListDrawable);
        toggleButton.setId(ViewIds.toolbarToggle);

        toggleButton.setBackgroundDrawable(ViewStyles.getThemeDrawable(AppNavigation.getAppState().getIndicatorStyle().getFaintTextOrDefault()));

        toggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The toggle flips first, so the listener receives the new checked state.
                toggleButton.toggle();
                listener.onCheckedChanged(v, toggleButton.isChecked());
            }
        });

        titleView = (TextView)
                LayoutInflater.from(getContext()).inflate(LayoutIds.toolbarTitle, ToolBarLight.this, false);
        titleView.setId(ViewIds.toolbarTitle);
        titleView.setTextColor(AppNavigation.getAppState().getIndicatorStyle().getTextColor());
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        titleView.setGravity(Gravity.CENTER);
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The faint colour marks the press; ACTION_UP and ACTION_CANCEL both
                        // restore a transparent background.
                        v.setBackgroundColor(AppNavigation.getAppState().getIndicatorStyle().getFaintTextOrDefault());
                        break;
                    case MotionEvent.ACTION_UP:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundColor(Color.TRANSPARENT);
                        break;
                }
                // Returning false leaves the event unconsumed, so the title's normal click
                // handling still runs.
                return false;
            }
        });

        addView(leftIcon);
        addView(rightIcon);
        addView(toggleButton);
        addView(titleView);
    }

    public void setListener(final ToolBarListener listener) {
        this.listener = listener;
    }

    public final ImageView createIcon(int drawableRes, int id) {
        ImageView iconView = (ImageView) LayoutInflater.from(getContext()).inflate(LayoutIds.toolbarIcon, this, false);

        // In the layout editor the app state is not read and the plain drawable is shown.
        if (isInEditMode()) {
            iconView.setImageResource(drawableRes);
        } else {
            ChartStyle chartStyle = AppNavigation.getAppState();
            ViewStyles.applyImageTint(iconView, drawableRes, chartStyle.getIndicatorStyle().getIconColor(),
                    chartStyle.getIndicatorStyle().getFaintTextOrDefault());
        }

        iconView.setId(id);

        return iconView;
    }

    @Override
    public void onClick(View v) {
    }

    public ImageView getLeftIcon() {
        return leftIcon;
    }

    public ImageView getRightIcon() {
        return rightIcon;
    }

    /**
     * Changes the state without calling the listener, which only the click handler does.
     */
    public void setChecked(final boolean checked) {
        toggleButton.setChecked(checked);
    }

    public TextView getTitleView() {
        return titleView;
    }

    /**
     * intervalType is passed where createIcon passes a drawable resource, with the same icon and
     * faint colours.
     */
    public void tintLeftIcon(final int intervalType) {
        ViewStyles.applyImageTint(leftIcon, intervalType, AppNavigation.getAppState().getIndicatorStyle().getIconColor(),
                AppNavigation.getAppState().getIndicatorStyle().getFaintTextOrDefault());
    }
}
