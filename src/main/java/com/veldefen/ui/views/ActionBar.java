/*
 * A custom action bar that colors its icons, search field, clear button, background and title from
 * the app's current color scheme once its XML children have been inflated. applyTheme first caches
 * two colors in fields, then tints each child and stores references to some of them.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppNavigation;
import unnamed.DrawableUtils;
import unnamed.ResourceIds2;
import unnamed.ViewIds;
import unnamed.ViewStyles;

@Deprecated
public class ActionBar extends RelativeLayout {

    /**
     * Light indicator-text color from the app state. applyTheme sets it and tintIcon reads it, so
     * it is zero until applyTheme has run.
     */
    public int themeColor;
    public int themeBackground;

    public TextView titleView;
    public ViewGroup headerGroup;
    public View backgroundView;
    public View borderView;

    public List items = new ArrayList();

    // region Constructor

    public ActionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // endregion

    // region Theming

    public final void tintIcon(int resID, int drawableID) {
        ImageView view;
        // The cast requires the child with this id to be an ImageView. ViewStyles.applyImageTint
        // receives the drawable id together with both cached theme colors.
        view = (ImageView)findViewById(resID);
        ViewStyles.applyImageTint(view, drawableID, themeColor, themeBackground);
    }

    public final void applyTheme() {
        // Both colors must be assigned before the tintIcon calls below, which read these fields
        // rather than taking the colors as arguments.
        themeColor = AppNavigation.getAppState().getIndicatorStyle().getLightText();
        themeBackground = AppNavigation.getAppState().getColorScheme().getNearBlack();

        headerGroup = (ViewGroup)findViewById(ViewIds.action_bar_header);

        tintIcon(ViewIds.search_button, ResourceIds2.ic_search);
        tintIcon(ViewIds.action_button, ResourceIds2.ic_action);
        tintIcon(ViewIds.menu_button, ResourceIds2.ic_menu);

        HoloEditText edit = (HoloEditText)findViewById(ViewIds.search_field);
        // The tinted search icon goes in the third slot of the left, top, right, bottom order, so
        // it sits at the right of the field.
        edit.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableUtils.createTintedDrawable(ResourceIds2.ic_search, themeColor), null);

        ImageView clearIcon = (ImageView)findViewById(ViewIds.clear_button);
        clearIcon.setImageDrawable(DrawableUtils.createTintedDrawable(ResourceIds2.ic_clear, themeColor));

        backgroundView = findViewById(ViewIds.action_bar_background);
        backgroundView.setBackgroundDrawable(ViewStyles.getThemeDrawable(themeBackground));

        titleView = (TextView)findViewById(ViewIds.action_bar_title);
        titleView.setTextColor((AppNavigation.getAppState().getColorScheme().getGray()));

        borderView = findViewById(ViewIds.action_bar_border);
        View container = findViewById(ViewIds.action_bar_container);
        container.setBackgroundColor(AppNavigation.getAppState().getColorScheme().getNearBlack());
    }

    // endregion

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The layout-editor preview has no app state to read colors from, so theming is skipped
        // there.
        if(isInEditMode()) return;

        // This runs after inflation, so every findViewById in applyTheme can reach the XML
        // children.
        applyTheme();
    }
}
