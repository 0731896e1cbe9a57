/*
 * Wraps a RangeTimePicker in a dialog whose positive button passes the picker and its hour, minute
 * and second to the listener, the second being -1 when seconds are off. The negative button only
 * dismisses. The reset, setStartTime and setEndTime methods forward to the picker, so callers can
 * change the bounds while the dialog exists.
 */
package com.veldefen.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;

import unnamed.StringRes;
import unnamed.ThemedAlertDialog;

/**
 * Time dialog on a RangeTimePicker that reports the chosen time to the listener only when the
 * positive button is pressed.
 */
public class RangeTimePickerDialog extends ThemedAlertDialog {

    public interface OnRangeTimeSetListener {
        void onRangeTimeSet(RangeTimePicker view, int hour, int minute, int second);
    }

    public final RangeTimePicker picker;

    public RangeTimePickerDialog(Context context, final OnRangeTimeSetListener listener, int hour, int minute, int second,
                                 boolean is24HourView, boolean rangeEnabled, boolean secondsEnabled) {
        super(context);
        picker = new RangeTimePicker(context, hour, minute, second, is24HourView, rangeEnabled, secondsEnabled);
        // The picker fills the dialog with zero spacing on every side.
        setView(picker, 0, 0, 0, 0);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(StringRes.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Values are read when the button is pressed, so they reflect any clamping done by
                // the bounds.
                listener.onRangeTimeSet(picker, picker.getHour(), picker.getMinute(), picker.getSecond());
            }
        });
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public void reset() {
        picker.reset();
    }

    public void setStartTime(long timeInMillis) {
        picker.setStartTime(timeInMillis);
    }

    public void setEndTime(long timeInMillis) {
        picker.setEndTime(timeInMillis);
    }
}
