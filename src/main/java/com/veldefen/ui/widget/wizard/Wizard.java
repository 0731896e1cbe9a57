/*
 * Steps through pages supplied by an adapter, showing the current page in a content frame, its
 * label as a title and a bar of cancel, previous, next and finish buttons. refresh is the path
 * every change takes: it checks the cached count, picks or reuses the page view, sets the title,
 * updates the buttons and applies the layout. setAdapter, attaching to a window, the data observer
 * and the previous and next handlers all lead into refresh. The adapter's isEnabled gates moving
 * forward, isSelectable moving back, and hasItems enabling finish, while the listener hears about
 * moves, finish and cancel.
 */
package com.veldefen.ui.widget.wizard;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;

import unnamed.AbstractSelectableAdapter;
import unnamed.AppNavigation;
import unnamed.ChartStyle;
import unnamed.StringRes;
import unnamed.StyleIds2;
import unnamed.ViewStyles;

public class Wizard extends RelativeLayout {
    /**
     * Page views cached by position and handed back to the adapter as the view to recycle;
     * replaced by a new array when needsReset is set.
     */
    public View[] contentViews;

    public LinearLayout buttonBar;

    public TextView previousButton;

    public TextView nextButton;

    public TextView finishButton;

    public TextView cancelButton;

    public TextView titleView;

    public FrameLayout contentFrame;

    public WizardListener listener;

    /**
     * Set to false in init; applyLayout uses the bottom layout when this is true and the top
     * layout otherwise.
     */
    public boolean titleAtTop;

    public boolean initialized;

    /**
     * Set when the adapter or its data changes so the next refresh allocates a fresh page array.
     */
    public boolean needsReset;

    /**
     * Adapter count captured when the adapter is set, attached or changed; refresh throws if the
     * adapter's count no longer matches it.
     */
    public int count;

    /**
     * When false, setNextEnabled and setPreviousEnabled change nothing, and updateButtons hides a
     * previous or next button whose step the adapter disallows.
     */
    public boolean navigationEnabled;

    public DataSetObserver adapterObserver;

    public AbstractSelectableAdapter adapter;

    public int position;

    public ChartStyle theme;

    public Wizard(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public Wizard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public Wizard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Wizard(Context context) {
        super(context);
        init();
    }

    /**
     * Pins the bar to the bottom and fits the content between the title and the bar.
     */
    public final void applyBottomLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        buttonBar.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ABOVE, buttonBar.getId());
        params.addRule(BELOW, titleView.getId());
        contentFrame.setLayoutParams(params);
    }

    public final void applyLayout() {
        if (titleAtTop) {
            applyBottomLayout();
        } else {
            applyTopLayout();
        }
    }

    /**
     * Puts the bar directly under the content with the content's left and right edges, and the
     * content under the title.
     */
    public final void applyTopLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, contentFrame.getId());
        params.addRule(ALIGN_RIGHT, contentFrame.getId());
        params.addRule(ALIGN_LEFT, contentFrame.getId());
        buttonBar.setLayoutParams(params);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, titleView.getId());
        contentFrame.setLayoutParams(params);
    }

    public void setFinishEnabled(boolean enabled) {
        finishButton.setEnabled(enabled);
    }

    public void setFinishText(CharSequence text) {
        finishButton.setText(text);
    }

    public void setNextEnabled(boolean enabled) {
        if (this.navigationEnabled) {
            nextButton.setEnabled(enabled);
        }
    }

    public void setPreviousEnabled(boolean enabled) {
        if (this.navigationEnabled) {
            previousButton.setEnabled(enabled);
        }
    }

    public void setTitleVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNavigationEnabled(boolean enabled) {
        this.navigationEnabled = enabled;
    }

    public void setListener(WizardListener listener) {
        this.listener = listener;
    }

    /**
     * The upper bound is left to refresh: with count 3 at position 2 and isEnabled(2) true,
     * position becomes 3, clampPosition sets it back to 2, and the listener gets onNext(2) because
     * it reads the field after refresh.
     */
    public final void goNext() {
        if (adapter != null && adapter.isEnabled(position)) {
            position++;
            refresh();
            WizardListener l = listener;
            if (l != null) {
                l.onNext(position);
            }
        }
    }

    /**
     * Moving back from page 0 gives -1, which clampPosition raises to 0 before the listener is
     * told.
     */
    public final void goPrevious() {
        if (adapter != null && adapter.isSelectable(position)) {
            position--;
            refresh();
            WizardListener l = listener;
            if (l != null) {
                l.onPrevious(position);
            }
        }
    }

    /**
     * Width 0 with weight 1 makes the buttons share the bar width evenly; padding is 8dp sideways
     * and 16dp vertically.
     */
    public final Button createButton(String text) {
        HoloButton b = new HoloButton(new ContextThemeWrapper(getContext(), StyleIds2.buttonStyle));
        b.setText(text);

        b.setMaxLines(2);
        b.setGravity(Gravity.CENTER);
        float density = AbstractBaseApplication.density;
        b.setPadding((int) (8 * density), (int) (16 * density), (int) (8 * density), (int) (16 * density));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        b.setLayoutParams(params);
        return b;
    }

    /**
     * Posted from the content frame's size change, so it runs after the layout in which the height
     * changed.
     */
    public final void adjustBarLayout() {
        // The bar's own height, as a layout that squeezes it under the content would not give it
        buttonBar.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
        int height = buttonBar.getMeasuredHeight();
        // Switches to the bottom layout when the bar would run past this view's bottom, or has not
        // been laid out yet. Example: height 800, bar top 760, measured height 96; 40 < 96, so it
        // switches.
        if (getHeight() - buttonBar.getTop() < height || buttonBar.getHeight() == 0) {
            applyBottomLayout();
        }
    }

    /**
     * Guards the cached count that sizes the page array and the button logic.
     */
    public final void checkAdapterUnchanged() {
        if (adapter != null && adapter.getCount() != count) {
            throw new RuntimeException("Adapter data set modified without calling notifyDataSetChanged()");
        }
    }

    /**
     * onChanged refreshes at once; onInvalidated only marks the reset and updates the count, so
     * the display changes at the next refresh.
     */
    public class WizardDataObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            needsReset = true;
            count = adapter.getCount();
            refresh();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
            needsReset = true;
            count = adapter.getCount();
        }
    }

    /**
     * Drops the cached page views and count; onAttachedToWindow restores the count from the
     * adapter.
     */
    public final void reset() {
        contentViews = null;
        count = 0;
    }

    /**
     * Cancel always takes one weight unit and each visible button adds one: on the last of one
     * page, previous and next are hidden and finish is shown, giving 2; in the middle of three
     * pages with both moves allowed, previous and next give 3.
     */
    public final void updateButtons(int position) {
        boolean previous = position > 0;
        boolean next = position < count - 1;
        boolean finish = position == count - 1;

        boolean previousEnabled = adapter.isSelectable(position);
        boolean nextEnabled = adapter.isEnabled(position);
        boolean finishEnabled = adapter.hasItems();

        int weightSum;

        cancelButton.setVisibility(View.VISIBLE);

        // Previous appears only past the first page, and when the adapter disallows going back it
        // still appears, disabled, if navigation is enabled.
        if (previous && (previousEnabled || navigationEnabled)) {
            setPreviousEnabled(previousEnabled);
            previousButton.setVisibility(View.VISIBLE);
            weightSum = 2;
        } else {
            previousButton.setVisibility(View.GONE);
            weightSum = 1;
        }

        if (next && (nextEnabled || navigationEnabled)) {
            setNextEnabled(nextEnabled);
            nextButton.setVisibility(View.VISIBLE);
            weightSum++;
        } else {
            nextButton.setVisibility(View.GONE);
        }

        if (finish) {
            setFinishEnabled(finishEnabled);
            finishButton.setVisibility(View.VISIBLE);
            weightSum++;
        } else {
            finishButton.setVisibility(View.GONE);
        }

        buttonBar.setWeightSum(weightSum);
    }

    /**
     * Each button is created once and kept, so later calls only add the existing buttons back into
     * an emptied bar.
     */
    public final void createButtons() {
        if (previousButton == null) {
            previousButton = createButton(AbstractBaseApplication.resources.getString(StringRes.previous));
            previousButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goPrevious();
                }
            });
        }

        if (nextButton == null) {
            nextButton = createButton(AbstractBaseApplication.resources.getString(StringRes.next));
            nextButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goNext();
                }
            });
        }

        if (finishButton == null) {
            finishButton = createButton(AbstractBaseApplication.resources.getString(StringRes.finish));
            finishButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }

        if (cancelButton == null) {
            cancelButton = createButton(AbstractBaseApplication.resources.getString(StringRes.cancel));
            cancelButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCancel();
                }
            });
        }

        // The add order fixes the left-to-right order. Adding the same buttons again would throw
        // because they already have a parent, so this runs from init, and again from refresh only
        // after the bar has been emptied.
        buttonBar.addView(cancelButton);
        buttonBar.addView(previousButton);
        buttonBar.addView(nextButton);
        buttonBar.addView(finishButton);

    }

    /**
     * Registers only when no observer exists, which avoids a second registration after setAdapter
     * and re-registers after a detach cleared it; then reloads the count and redraws.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (adapter != null && adapterObserver == null) {
            adapterObserver = new WizardDataObserver();
            adapter.registerDataSetObserver(adapterObserver);
            needsReset = true;
            count = adapter.getCount();
            refresh();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops listening to the adapter while detached and drops cached pages; the adapter itself
        // stays set.
        super.onDetachedFromWindow();

        if (adapter != null && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
            adapterObserver = null;
        }

        reset();

        return;
    }

    public AbstractSelectableAdapter getAdapter() {
        return adapter;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Builds the title (id 1, hidden at first), the content frame (id 2) and the button bar (id
     * 3); the layout methods refer to these ids. The title sits centered at the top in a 48dp
     * band.
     */
    public final void init() {
        theme = AppNavigation.getAppState();
        titleAtTop = false;

        initialized = true;

        Context context = getContext();
        titleView = ViewStyles.createLabel(context, "");
        titleView.setGravity(Gravity.CENTER);
        titleView.setId(1);
        titleView.setVisibility(View.GONE);
        if (AbstractBaseApplication.getBoldTypeface() != null) {
            titleView.setTypeface(AbstractBaseApplication.getBoldTypeface());
        } else {
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }

        // A change in height posts adjustBarLayout so the bar is checked once the new layout is
        // done.
        contentFrame = new FrameLayout(context) {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                super.onSizeChanged(w, h, oldw, oldh);
                if (oldh != h) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            adjustBarLayout();
                        }
                    });
                }
            }
        };

        contentFrame.setMinimumWidth((int) (350 * AbstractBaseApplication.density));

        contentFrame.setId(2);

        buttonBar = new LinearLayout(getContext());
        // These params only hold until refresh calls applyLayout, which replaces them.
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * AbstractBaseApplication.density));

        buttonBar.setLayoutParams(params1);

        buttonBar.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(Gravity.CENTER);
        buttonBar.setId(3);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (48 * AbstractBaseApplication.density));

        params.addRule(ALIGN_PARENT_TOP);
        params.addRule(CENTER_HORIZONTAL);

        addView(titleView, params);

        addView(contentFrame);
        addView(buttonBar);

        createButtons();

        return;
    }

    public final boolean isValidIndex(int index, View[] items) {
        return items != null && index >= 0 && index < items.length;
    }

    public final void onCancel() {
        WizardListener l = listener;
        if (l == null) {
            return;
        }

        l.onCancel();
    }

    public final void onFinish() {
        WizardListener l = listener;
        if (l == null) {
            return;
        }

        l.onFinish();
    }

    /**
     * Keeps position within 0 to count - 1; the upper check comes first, so a count of 0 ends at
     * 0.
     */
    public final void clampPosition() {
        if (position >= count) {
            position = count - 1;
        }

        if (position < 0) {
            position = 0;
        }
    }

    /**
     * With no adapter or no pages, the bar and frame are emptied; the next non-empty refresh adds
     * the kept buttons back through createButtons.
     */
    public final void refresh() {
        if (adapter == null || adapter.getCount() == 0) {
            buttonBar.removeAllViews();
            contentFrame.removeAllViews();
            return;
        }

        if (buttonBar.getChildCount() == 0) {
            createButtons();
        }

        checkAdapterUnchanged();

        if (contentViews == null || needsReset) {
            // The array is sized to the cached count, so the count check above must pass first.
            contentViews = new View[count];
        }

        clampPosition();

        // Passes the cached view for this position, or null, for the adapter to reuse.
        View recycle = isValidIndex(position, contentViews) ? contentViews[position] : null;

        View current = adapter.getView(position, recycle, contentFrame);

        contentViews[position] = current;

        titleView.setText(adapter.getItemLabel(position));
        setContentView(current);
        updateButtons(position);

        applyLayout();
    }

    /**
     * Stops observing the previous adapter before observing the new one; a null adapter leads
     * refresh to empty the view.
     */
    public void setAdapter(AbstractSelectableAdapter provider) {
        if (adapter != null && adapterObserver != null) {
            adapter.unregisterDataSetObserver(adapterObserver);
        }

        this.adapter = provider;

        if (adapter != null) {
            adapterObserver = new WizardDataObserver();
            adapter.registerDataSetObserver(adapterObserver);
            count = adapter.getCount();
            needsReset = true;
        }

        refresh();
    }

    /**
     * Replaces the frame's child unless it is already this view, in which case the view is only
     * redrawn and laid out again.
     */
    public final void setContentView(View view) {
        if (view == null || contentFrame.getChildCount() == 0 ||
                !contentFrame.getChildAt(0).equals(view)) {

            contentFrame.removeAllViews();
            contentFrame.addView(view);
        } else {
            view.invalidate();
            view.requestLayout();
        }

        return;
    }

    /**
     * onFinish and onCancel come from the finish and cancel buttons; onNext and onPrevious are
     * called after the page has refreshed.
     */
    public static interface WizardListener {
        public void onFinish();

        /**
         * Called when the wizard has moved to the nth page.
         *
         * @param n 0 based index
         */
        public void onNext(int n);

        /**
         * Called when the wizard has moved back to the nth page.
         *
         * @param n 0 based index
         */
        public void onPrevious(int n);

        public void onCancel();
    }
}
