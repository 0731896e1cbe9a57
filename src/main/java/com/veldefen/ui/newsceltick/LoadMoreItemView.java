package com.veldefen.ui.newsceltick;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import unnamed.StringRes;

/**
 * Footer row of a news list that has more pages: a small spinner and the "load more" label.
 */
public class LoadMoreItemView extends LinearLayout {

    public final ProgressBar progress;

    public final TextView label;

    public LoadMoreItemView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progress.setIndeterminate(true);
        progress.setVisibility(View.GONE);
        addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        label = new TextView(context);
        label.setText(StringRes.news_load_more);
        label.setPadding(padding, 0, 0, 0);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows the spinner while the next page is fetched.
     */
    public void showLoading() {
        progress.setVisibility(View.VISIBLE);
    }

    /**
     * No more pages: the spinner stops showing.
     */
    public void showEndOfList() {
        progress.setVisibility(View.GONE);
    }
}
