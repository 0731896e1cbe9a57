/*
 * Lets the user pick a date with a DatePickerDialog and, when time is enabled, a time with a
 * RangeTimePickerDialog, then reports the combined value as epoch milliseconds to a
 * TimeSelectListener. A single Calendar starts at the time given to the constructor; show() reads
 * its date, onDateSet writes the chosen date back while keeping the time of day, and
 * computeTimeMillis later writes the chosen time onto that same date. An optional TimedRecord
 * limits the time picker's start and end only when those bounds fall on the chosen day.
 */
package com.veldefen.utils.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

import unnamed.DateRangeUtils;
import unnamed.TimedRecord;
import unnamed.ThemedAlertDialog;

public class DateTimePicker {
    /**
     * Optional bounds for the time picker; its sequence acts as the start and its update time as
     * the end, and a null value leaves the time picker unlimited.
     */
    public TimedRecord timeRange;
    /**
     * Created only by show(), so it stays null until the first show() call.
     */
    public DatePickerDialog dialog;
    public TimeSelectListener listener;
    public boolean timeEnabled, rangeEnabled, secondsEnabled;

    /**
     * Shared by the date and time steps: the date step fixes year, month and day, and
     * computeTimeMillis then sets the time on that date.
     */
    public final Calendar calendar;
    public int year, month, day, hour, minute, second;
    public Context context;

    public DateTimePicker(Context context, long flag, long time, TimeSelectListener listener) {
        // The decoded flags are read by position: 0 turns on time selection, 1 turns on range
        // limits and 2 turns on seconds.
        boolean[] flags = DateRangeUtils.getFlags(flag);
        // An unset flag value forces range limits off, whatever position 1 of the decoded array
        // holds.
        if (DateRangeUtils.isUnset(flag)) {
            this.rangeEnabled = false;
        } else {
            this.rangeEnabled = flags[1];
        }
        this.timeEnabled = flags[0];
        this.secondsEnabled = flags[2];

        this.context = context;
        this.listener = listener;

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
    }

    public DateTimePicker(Context context, boolean timeEnabled, boolean rangeEnabled, boolean secondsEnabled, long time, TimeSelectListener listener) {
        this.context = context;
        this.listener = listener;

        this.rangeEnabled = rangeEnabled;
        this.secondsEnabled = secondsEnabled;
        this.timeEnabled = timeEnabled;

        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
    }

    /**
     * Writes the time onto the shared calendar's current date and returns its millis; -1 for
     * minute or second means 0, so (14, -1, -1) gives 14:00:00 on the chosen day.
     */
    public final long computeTimeMillis(int hour, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        if (minute != -1) {
            calendar.set(Calendar.MINUTE, minute);
        } else {
            calendar.set(Calendar.MINUTE, 0);
        }
        if (second != -1) {
            calendar.set(Calendar.SECOND, second);
        } else {
            calendar.set(Calendar.SECOND, 0);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Needs show() to have run first, because the dialog field is null until then.
     */
    public void setDateRange(long minDate, long maxDate) {
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.getDatePicker().setMinDate(minDate);
    }

    public void setTimeRange(TimedRecord range) {
        timeRange = range;
    }

    /**
     * Uses its own Calendar so the shared one is left untouched; month is zero-based, the same as
     * the value DatePicker reports.
     */
    public final boolean isSameDay(int year, int month, int day, long timeInMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        return calendar.get(Calendar.DAY_OF_MONTH) == day && calendar.get(Calendar.MONTH) == month && calendar.get(Calendar.YEAR) == year;
    }

    public interface TimeSelectListener {
        public void onTimeSelected(long timeInMillis);
    }

    public void show() {
        // Copies the calendar's date into the fields so the date dialog opens on the starting
        // date.
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        dialog = new DatePickerDialog(context, ThemedAlertDialog.getThemeResId(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // The callback's year, month and day hide the fields of the same names; the
                // calendar takes the picked date but keeps its current hour, minute and second.
                calendar.set(year, month, day, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
                if (timeEnabled) {
                    // The time picker opens on the calendar's current time of day.
                    hour = calendar.get(Calendar.HOUR_OF_DAY);
                    minute = calendar.get(Calendar.MINUTE);
                    second = calendar.get(Calendar.SECOND);
                    RangeTimePickerDialog timePicker = new RangeTimePickerDialog(context, new RangeTimePickerDialog.OnRangeTimeSetListener() {
                        @Override
                        public void onRangeTimeSet(RangeTimePicker view, int hour, int minute,
                                                   int second) {
                            // The listener gets the picked date together with the picked time.
                            listener.onTimeSelected(computeTimeMillis(hour, minute, second));
                        }
                    },
                            hour, minute, second, true, rangeEnabled, secondsEnabled);
                    if (timeRange != null) {
                        timePicker.reset();
                        // Each bound is applied only if it falls on the picked day, so a range
                        // that runs over several days limits the start on its first day and the
                        // end on its last.
                        if (isSameDay(year, month, day, timeRange.getSequence())) {
                            timePicker.setStartTime(timeRange.getSequence());
                        }

                        if (isSameDay(year, month, day, timeRange.getUpdateTime())) {
                            timePicker.setEndTime(timeRange.getUpdateTime());
                        }
                    }
                    timePicker.show();
                } else {
                    // Without time selection the listener fires at once with the picked date and
                    // the original time of day.
                    listener.onTimeSelected(calendar.getTimeInMillis());
                }
            }
        }, year, month, day);
        dialog.show();
    }
}
