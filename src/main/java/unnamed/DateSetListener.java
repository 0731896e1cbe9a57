/*
 * Writes the date picked in the dialog back into the field's calendar, redraws the date button
 * with the click listener's format and has the field re-check its validity.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Date;

public class DateSetListener implements DatePickerDialog.OnDateSetListener {
    public final DateClickListener clickListener;

    public DateSetListener(DateClickListener dateClickListener) {
        this.clickListener = dateClickListener;
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
        // set(year, month, day) leaves hour and minute untouched, so a time picked earlier is
        // kept.
        this.clickListener.row.owner.calendar.set(year, month, dayOfMonth);
        this.clickListener.button.setText(this.clickListener.format.format(new Date(this.clickListener.row.owner.calendar.getTimeInMillis())));
        this.clickListener.row.owner.notifyListener();
    }
}
