/*
 * Opens a date picker for an expiry row when its date button is clicked. The picker starts on the
 * date held in the owning field's calendar and cannot go earlier than tomorrow. The chosen date
 * goes to a DateSetListener built around this listener, which reads the row, button and format
 * stored here.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import com.veldefen.ui.views.HoloButton;

import java.text.DateFormat;
import java.util.Calendar;

public class DateClickListener implements View.OnClickListener {
    public final Context context;
    public final HoloButton button;
    public final DateFormat format;
    public final ExpiryDateField.ExpiryRow row;

    public DateClickListener(ExpiryDateField.ExpiryRow expiryRow, Context context, 
    HoloButton holoButton, DateFormat dateFormat) {
        this.row = expiryRow;
        this.context = context;
        this.button = holoButton;
        this.format = dateFormat;
    }

    @Override
    public void onClick(View view) {
        // Fields 1, 2 and 5 are Calendar.YEAR, MONTH (zero-based) and DAY_OF_MONTH, so the dialog
        // opens on the date currently stored in the field.
        BoundedDatePickerDialog dialog = new BoundedDatePickerDialog(this.context, new DateSetListener(this), this.row.owner.calendar.get(1), this.row.owner.calendar.get(2), this.row.owner.calendar.get(5));
        // earliest selectable date is one day ahead
        Calendar calendar = Calendar.getInstance();
        // Setting milliseconds (field 14) to 999 before adding a day puts the bound at the end of
        // the current second: 10:00:00.123 today becomes 10:00:00.999 tomorrow.
        calendar.set(14, 999);
        calendar.add(5, 1);
        dialog.setMinDate(calendar.getTimeInMillis());
        dialog.show();
    }
}
