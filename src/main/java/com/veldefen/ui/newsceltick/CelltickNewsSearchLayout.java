/*
 * Layout that styles its inflated children once inflation finishes. It sets the rows container to
 * vertical with the app background color and dividers between rows. It styles the search box and
 * input, colors the filter, sort and third-row labels, and binds the alert row's title. The rows
 * and the input are kept in public fields for other code to use.
 */
package com.veldefen.ui.newsceltick;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.pagerindicator.IcsLinearLayout;

import unnamed.AppNavigation;
import unnamed.DimenRes;
import unnamed.DrawableUtils;
import unnamed.StringRes;
import unnamed.ViewIds;

/**
 * Class responsible for searching Celltick news items.
 *
 */

public class CelltickNewsSearchLayout extends RelativeLayout {

    public LinearLayout filterLayout;
    public LinearLayout sortLayout;
    public LinearLayout thirdRow;
    public RelativeLayout alertRow;

    public View searchBox;
    public EditText searchInput;

    public CelltickNewsSearchLayout(Context context, AttributeSet attrs) {
        // Two-argument constructor, the form used when the view is inflated from XML.
        super(context, attrs);
    }

    public final String getResourceString(int resourceId) {
        return getContext().getString(resourceId);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so the lookups in setupViews must run here and not
        // in the constructor.
        setupViews();
    }


    public final void setupViews() {
        IcsLinearLayout layout = findViewById(ViewIds.searchRowsLayout);
        layout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        layout.setOrientation(IcsLinearLayout.VERTICAL);
        ShapeDrawable separatorBg = new ShapeDrawable();
        // Divider height is one density-independent pixel converted to pixels and truncated.
        // Density 2.0 gives 2 px, and 1.5 gives 1 px.
        separatorBg.setIntrinsicHeight((int) (AbstractBaseApplication.density * 1.0F));
        layout.setDividerDrawable(separatorBg);
        layout.setShowDividers(IcsLinearLayout.SHOW_DIVIDER_MIDDLE);

        searchBox = findViewById(ViewIds.searchBox);
        searchInput = findViewById(ViewIds.searchInput);

        searchBox.setBackgroundDrawable(DrawableUtils.createFadeDrawable(false));
        searchInput.setHintTextColor(AppNavigation.getAppState().getTextColor());
        // The keyboard shows a search action for the input.
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

        filterLayout = findViewById(ViewIds.filterRow);
        ((TextView) filterLayout.findViewById(ViewIds.filterRowText)).setTextColor( AppNavigation.getAppState().getTextColor());

        sortLayout = findViewById(ViewIds.sortRow);
        ((TextView) sortLayout.findViewById(ViewIds.sortRowText)).setTextColor(AppNavigation.getAppState().getTextColor());

        thirdRow = findViewById(ViewIds.thirdRow);
        ((TextView) thirdRow.findViewById(ViewIds.thirdRowText)).setTextColor( AppNavigation.getAppState().getTextColor());

        alertRow = findViewById(ViewIds.alertRow);
        // The alert row gets its title from a string resource and an empty value.
        bindRow(alertRow, getResourceString(StringRes.alertRowTitle), "");
    }

    /**
     * Fills any row holding rowTitle and rowValue views. It sets the row's minimum height from a
     * dimension resource, makes the title bold and the value regular, and gives both the app text
     * color.
     */
    public final void bindRow(RelativeLayout row, String key, String value) {
        row.setMinimumHeight((int) getResources().getDimension(DimenRes.rowMinHeight));

        TextView title = row.findViewById(ViewIds.rowTitle);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextColor(AppNavigation.getAppState().getTextColor());
        title.setText(key);

        TextView main = row.findViewById(ViewIds.rowValue);
        main.setTypeface(Typeface.DEFAULT);
        main.setTextColor(AppNavigation.getAppState().getTextColor());
        main.setText(value);

    }
}
