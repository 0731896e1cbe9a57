/*
 * Lays out hour, minute and second NumberPicker wheels side by side and keeps them within optional
 * start and end times. Bounds are stored as seconds of the day, set from epoch milliseconds read
 * in the default time zone. Every wheel turn or bound change reruns applyBounds, which narrows the
 * hour wheel first and then the lower wheels from the values the higher ones hold after clamping.
 * When rangeEnabled is false, the stored bounds are ignored and the wheels span the whole day.
 */
package com.veldefen.utils.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * Hour, minute and (optionally) second wheels. With the range on, the wheels only offer the times
 * between the start and end bounds set on the picker.
 */
public class RangeTimePicker extends LinearLayout {
    public final NumberPicker hourPicker;
    public final NumberPicker minutePicker;
    public final NumberPicker secondPicker;
    public final boolean rangeEnabled;
    public final boolean secondsEnabled;
    /** Bounds in seconds of the day; -1 when unbounded. */
    public int startSecondOfDay = -1;
    public int endSecondOfDay = -1;

    public RangeTimePicker(Context context, int hour, int minute, int second, boolean is24HourView,
                           boolean rangeEnabled, boolean secondsEnabled) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        this.rangeEnabled = rangeEnabled;
        this.secondsEnabled = secondsEnabled;
        // Wheels are added in hour, minute, second order, which is their left-to-right order in
        // the horizontal layout; the second wheel is built even when seconds are off, only hidden.
        hourPicker = addPicker(context, 23, hour);
        minutePicker = addPicker(context, 59, minute);
        secondPicker = addPicker(context, 59, second);
        if (!is24HourView) {
            hourPicker.setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    // Maps 0..23 to a 12-hour label: 0 gives 12 AM, 12 gives 12 PM, 13 gives 1 PM.
                    return ((value + 11) % 12 + 1) + (value < 12 ? " AM" : " PM");
                }
            });
        }
        secondPicker.setVisibility(secondsEnabled ? View.VISIBLE : View.GONE);
    }

    private NumberPicker addPicker(Context context, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(value);
        // Any wheel turn re-narrows the lower wheels, so leaving the start hour, for example,
        // frees the minute wheel back to 0..59.
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                applyBounds();
            }
        });
        addView(picker);
        return picker;
    }

    public void setStartTime(long timeInMillis) {
        startSecondOfDay = secondOfDay(timeInMillis);
        applyBounds();
    }

    public void setEndTime(long timeInMillis) {
        endSecondOfDay = secondOfDay(timeInMillis);
        applyBounds();
    }

    /**
     * Drops both bounds.
     */
    public void reset() {
        startSecondOfDay = -1;
        endSecondOfDay = -1;
        applyBounds();
    }

    private static int secondOfDay(long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        // Example: 14:30:15 local time gives 14*3600 + 30*60 + 15 = 52215.
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    /**
     * Narrows each wheel to the bounds; the minute and second wheels are narrowed only while the
     * wheels above them stand on a bound. NumberPicker clamps the shown value into the new range.
     */
    public final void applyBounds() {
        int start = rangeEnabled ? startSecondOfDay : -1;
        int end = rangeEnabled ? endSecondOfDay : -1;
        // With start 52215 the hour wheel starts at 14; at hour 14 the minute wheel starts at
        // 52215/60%60 = 30, and at 14:30 the second wheel starts at 15.
        hourPicker.setMinValue(start >= 0 ? start / 3600 : 0);
        hourPicker.setMaxValue(end >= 0 ? end / 3600 : 23);
        // The hour is read after its range is set, so the minute bounds follow the clamped value
        // rather than the one before narrowing.
        int hour = hourPicker.getValue();
        boolean atStartHour = start >= 0 && hour == start / 3600;
        boolean atEndHour = end >= 0 && hour == end / 3600;
        minutePicker.setMinValue(atStartHour ? start / 60 % 60 : 0);
        minutePicker.setMaxValue(atEndHour ? end / 60 % 60 : 59);
        int minute = minutePicker.getValue();
        secondPicker.setMinValue(atStartHour && minute == start / 60 % 60 ? start % 60 : 0);
        secondPicker.setMaxValue(atEndHour && minute == end / 60 % 60 ? end % 60 : 59);
    }

    public int getHour() {
        return hourPicker.getValue();
    }

    public int getMinute() {
        return minutePicker.getValue();
    }

    /**
     * -1 when the seconds are off (not picked).
     */
    public int getSecond() {
        return secondsEnabled ? secondPicker.getValue() : -1;
    }
}
