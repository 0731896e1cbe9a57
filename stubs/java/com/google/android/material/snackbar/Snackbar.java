// Replacement for com.google.android.material:material's Snackbar (not served): a bar with the message
// and an optional action button at the bottom of the window's content, taken away again after the
// duration or when the action is tapped.
package com.google.android.material.snackbar;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    private final View anchor;
    private final LinearLayout bar;
    private final int duration;

    private Snackbar(View anchor, CharSequence text, int duration) {
        this.anchor = anchor;
        this.duration = duration;
        bar = new LinearLayout(anchor.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF323232);
        int padding = (int) (12 * anchor.getResources().getDisplayMetrics().density);
        bar.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(anchor.getContext());
        message.setTextColor(Color.WHITE);
        message.setText(text);
        bar.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return new Snackbar(view, view.getResources().getText(resId), duration);
    }

    public Snackbar setAction(CharSequence text, final View.OnClickListener listener) {
        Button action = new Button(anchor.getContext());
        action.setText(text);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss();
            }
        });
        bar.addView(action);
        return this;
    }

    public Snackbar setAction(int resId, View.OnClickListener listener) {
        return setAction(anchor.getResources().getText(resId), listener);
    }

    public void show() {
        View content = anchor.getRootView().findViewById(android.R.id.content);
        ViewGroup parent = content instanceof ViewGroup ? (ViewGroup) content
                : anchor.getRootView() instanceof ViewGroup ? (ViewGroup) anchor.getRootView() : null;
        if (parent == null) {
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        parent.addView(bar, params);
        if (duration != LENGTH_INDEFINITE) {
            bar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, duration == LENGTH_SHORT ? 1500L : 2750L);
        }
    }

    public void dismiss() {
        if (bar.getParent() instanceof ViewGroup) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
    }
}
