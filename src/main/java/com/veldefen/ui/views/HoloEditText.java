/*
 * Edit text that takes its text color and regular typeface from the app theme, with an optional
 * alternate color, and passes selection changes on to registered listeners. Each constructor
 * creates the listener list and applies the theme outside edit mode, and setUseAltColor or
 * refreshTheme reapply it.
 */
package com.veldefen.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AppModule;
import unnamed.ChartStyle;
import unnamed.ThemeHost;

public class HoloEditText extends EditText {

    public ThemeHost theme;
    public boolean useAltColor = false;
    public List selectionListeners;
    public Context context;

    public interface SelectionListener {
        void onSelectionChanged2(int selStart, int selEnd);
    }

    public HoloEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        selectionListeners = new ArrayList();
        if (!isInEditMode()) {
            // At this point useAltColor is still false, so the normal color is used until
            // setUseAltColor is called.
            applyTheme(useAltColor);
        }
    }

    public HoloEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        selectionListeners = new ArrayList();
        if (!isInEditMode()) {
            applyTheme(useAltColor);
        }
    }

    public HoloEditText(Context context) {
        super(context);
        this.context = context;
        selectionListeners = new ArrayList();
        if (!isInEditMode()) {
            applyTheme(useAltColor);
        }
    }

    public void addSelectionListener(SelectionListener listener) {
        selectionListeners.add(listener);
    }

    public final void applyTheme(boolean alt) {
        theme = AppModule.getThemeHost(context);
        ChartStyle chart = theme.getPresenter();

        // With no presenter, the text color is left as it is, but the typeface is still applied.
        if (chart != null) {
            this.setTextColor(AppModule.resolveTextColor(chart, alt));
        }
        if (theme.getTypefaceRegular() != null) {
            this.setTypeface(theme.getTypefaceRegular());
        }
    }

    /** Puts back the platform's edit text background after an error background was set. */
    public void resetBackground() {
        setBackgroundResource(android.R.drawable.edit_text);
    }

    public void refreshTheme() {
        applyTheme(useAltColor);
    }

    public void setUseAltColor(boolean value) {
        useAltColor = value;
        applyTheme(useAltColor);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The null check covers selection callbacks that arrive before the constructor body has
        // created the list.
        if (selectionListeners != null && selectionListeners.size() > 0) {
            Iterator<SelectionListener> iterator = selectionListeners.iterator();
            while (iterator.hasNext()) {
                // Listeners are called in the order they were added, after the platform has
                // handled the change.
                iterator.next().onSelectionChanged2(selStart, selEnd);
            }
        }
    }
}
