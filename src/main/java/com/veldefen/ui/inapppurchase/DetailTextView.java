/*
 * A text view that reports each completed layout pass to one optional listener, so callers can act
 * once the text has its final size and position. The listener is a single public slot: setListener
 * replaces it and removeListener clears it.
 */
package com.veldefen.ui.inapppurchase;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.NullChecks;

public final class DetailTextView extends AppCompatTextView {


    public interface OnLayoutListener {
        void onViewLaidOut(TextView textView);
    }

    public OnLayoutListener listener;

    public DetailTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        NullChecks.checkNotNull(context);
    }

    public DetailTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        NullChecks.checkNotNull(context);
    }

    /**
     * Clears whichever listener is stored; the argument is not compared with it.
     */
    public final void removeListener(OnLayoutListener listener) {
        this.listener = null;
    }

    public final void setListener(OnLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Read into a local once so the null check and the call use the same listener.
        OnLayoutListener layoutListener = this.listener;
        if (layoutListener != null) {
            NullChecks.checkNotNull(layoutListener);
            layoutListener.onViewLaidOut(this);
        }
    }
}
