/*
 * Shows a value between a minimum and a maximum as an indicator placed along a horizontal track,
 * with the two bounds as text labels. The constructor inflates the slider layout into this view
 * and colors the track, indicator and labels from the application's presenter, so the application
 * context must be a BaseApplication. updateSlider sets the labels at once but places the indicator
 * inside a one-shot global layout listener, because the track's measured width is known only after
 * layout.
 */
package com.veldefen.ui.quotelist;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldefen.ui.BaseApplication;

import unnamed.ResourceIds4;
import unnamed.ViewIds;

public class SliderView extends RelativeLayout {

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SliderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public final void initViews() {
        inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sliderView = inflater.inflate(ResourceIds4.sliderLayout, this, true);
        trackView = sliderView.findViewById(ViewIds.sliderTrack);
        // SRC mode replaces the background's own colors with the filter color.
        trackView.getBackground().setColorFilter(((BaseApplication) getContext().getApplicationContext()).getPresenter().getVolumeLabelColor(), PorterDuff.Mode.SRC);
        indicatorView = sliderView.findViewById(ViewIds.sliderIndicator);
        indicatorView.setBackgroundColor(((BaseApplication) getContext().getApplicationContext()).getPresenter().getFillHeight());
        topLabel = (TextView) sliderView.findViewById(ViewIds.sliderTopLabel);
        topLabel.setTextColor(((BaseApplication) getContext().getApplicationContext()).getPresenter().getFillHeight());
        bottomLabel = (TextView) sliderView.findViewById(ViewIds.sliderBottomLabel);
        bottomLabel.setTextColor(((BaseApplication) getContext().getApplicationContext()).getPresenter().getFillHeight());
    }

    public LayoutInflater inflater;
    public View sliderView;
    public View trackView;
    public TextView topLabel;
    public TextView bottomLabel;
    public View indicatorView;

    public void setBottomLabel(String label) {
        bottomLabel.setText(label);
    }

    public void setTopLabel(String label) {
        topLabel.setText(label);
    }

    public static View getIndicatorView(SliderView view) {
        return view.indicatorView;
    }

    public static View getTrackView(SliderView view) {
        return view.trackView;
    }

    public void updateSlider(final float value, final String minValue, final String maxValue) {
        setTopLabel(minValue);
        setBottomLabel(maxValue);

        // A zero value hides the indicator at once; the listener checks again when it runs.
        if (value == 0) {
            indicatorView.setVisibility(View.GONE);
        } else {
            indicatorView.setVisibility(View.VISIBLE);
        }

        float scale = getContext().getResources().getDisplayMetrics().density;

        trackView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing itself first makes each listener run only once; every updateSlider call
                // adds a new one.
                getTrackView(SliderView.this).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                float percent = 0;
                float actualWidthPx = getTrackView(SliderView.this).getMeasuredWidth();

                float actualWidthDpi;
                if (value == 0) {
                    indicatorView.setVisibility(GONE);
                    return;
                } else {
                    indicatorView.setVisibility(VISIBLE);
                }
                float max = 0, min;

                // If maxValue fails to parse, both max and min are 0; if only minValue fails, max
                // keeps its parsed value and min is 0.
                try {
                    max = Float.parseFloat(maxValue);
                    min = Float.parseFloat(minValue);
                } catch (NumberFormatException ex) {
                    min = 0;
                    ex.printStackTrace();
                }

                // The indicator's measured height serves as its width in the offset below.
                float indicatorWidth = getIndicatorView(SliderView.this).getMeasuredHeight();

                float range = max - min;
                float relateToZero = value - min;
                // A zero range leaves percent at 0.
                if (range != 0) {
                    percent = 100 * relateToZero / range;
                }

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getIndicatorView(SliderView.this).getLayoutParams();
                // Alignment rules left by an earlier call are cleared before a new one is set.
                params.removeRule(ALIGN_PARENT_START);
                params.removeRule(ALIGN_PARENT_END);

                if (value > min && value < max) {

                    // The offset is converted to dp and back to px, so pixelValue is about percent
                    // of the track width minus the indicator size. Example: min 10, max 20, value
                    // 15, a 400 px track, an 8 px indicator and density 2 give percent 50, then
                    // (200 - 8) / 2 = 96 dp, which is a 192 px left margin.
                    actualWidthDpi = (percent / 100 * actualWidthPx - indicatorWidth) / scale;
                    DisplayMetrics metrics = SliderView.this.getContext().getResources().getDisplayMetrics();
                    int pixelValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, actualWidthDpi, metrics);
                    if (pixelValue < 0) {
                        params.addRule(ALIGN_PARENT_START);
                    } else if (pixelValue > actualWidthPx) {
                        params.addRule(ALIGN_PARENT_END);
                    } else {
                        params.setMargins(pixelValue, 0, 0, 0);
                    }

                    getIndicatorView(SliderView.this).setLayoutParams((params));
                } else if (value <= min) {
                    params.setMargins(0, 0, 0, 0);
                    params.addRule(ALIGN_PARENT_START);
                    getIndicatorView(SliderView.this).setLayoutParams(params);
                } else {
                    params.addRule(ALIGN_PARENT_END);

                    getIndicatorView(SliderView.this).setLayoutParams((params));
                }
            }
        });
    }
}
