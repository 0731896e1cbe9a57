/*
 * Builds an alert dialog whose only view is a DatePicker, themed dark or light from the app state,
 * and reports the chosen date through an OnDateSetListener. The picker's change listener keeps
 * year, month and day up to date, so the OK button hands the latest selection to the callback,
 * while Cancel just closes the dialog. setMinDate and setMaxDate limit the picker, and they work
 * only after the constructor has built it.
 */
package unnamed;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.DatePicker;

public class BoundedDatePickerDialog extends ThemedAlertDialog {

  public int year;

  public int month;

  public int day;

  public DatePicker picker;

  public DatePickerDialog.OnDateSetListener dateSetListener;

  public DatePicker.OnDateChangedListener dateChangedListener;

  public BoundedDatePickerDialog(Context context, DatePickerDialog.OnDateSetListener cb, int year, int month, int day) {

    super(context);
    dateSetListener = cb;
    // The date is stored before initPicker runs, because picker.init reads these fields as the
    // starting date.
    this.year = year;
    this.month = month;
    this.day = day;
    this.initPicker(context);
  }

  public final void initPicker(Context context) {

    dateChangedListener = new DatePicker.OnDateChangedListener(){

      @Override
      public void onDateChanged(DatePicker view, int year, int month, int day) {

        // Each change is copied into the fields, so the OK handler can report it without reading
        // the picker.
        BoundedDatePickerDialog.this.year = year;
        BoundedDatePickerDialog.this.month = month;
        BoundedDatePickerDialog.this.day = day;

      }
    };
    int theme = AppNavigation.getAppState().isDark() ?
      android.R.style.Theme_DeviceDefault :
      android.R.style.Theme_DeviceDefault_Light;
    picker = new DatePicker(new ContextThemeWrapper(context, theme));
    picker.init(year, month, day, dateChangedListener);
    // Zero spacing on all four sides lets the picker fill the dialog.
    this.setView(picker, 0, 0, 0, 0);

    this.setButton(android.content.DialogInterface.BUTTON_POSITIVE, context.getString(StringRes.dialog_ok), new android.content.DialogInterface.OnClickListener(){

      @Override
      public void onClick(android.content.DialogInterface dialog, int which) {

        dateSetListener.onDateSet(picker, year, month, day);

      }
    });
    this.setButton(android.content.DialogInterface.BUTTON_NEGATIVE, context.getString(StringRes.dialog_cancel), new android.content.DialogInterface.OnClickListener(){

      @Override
      public void onClick(android.content.DialogInterface dialog, int which) {

      }
    });
  }

  public void setMaxDate(long maxDate) {

    this.picker.setMaxDate(maxDate);
  }

  public void setMinDate(long minDate) {

    this.picker.setMinDate(minDate);
  }
}
