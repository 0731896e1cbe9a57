/*
 * Holds an expiry date and time in a Calendar and shows it as a row with a label, a date button
 * and a time button. The pickers opened by those buttons write straight into the shared calendar
 * and then call notifyListener, which tells the OrderDialogHost whether the value still lies in
 * the future. The row is built once in the constructor, so the calendar and enabled flag must be
 * set before it; setLabel and setEnabled later change the built views directly.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.veldefen.ui.views.HoloButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExpiryDateField implements ViewProvider {
    public Calendar calendar;
    public boolean enabled = true;
    public String label;
    public OrderDialogHost listener;
    public ExpiryRow view;

    /**
     * A null date means now plus one day; a given date is used exactly as passed, even if it is
     * already past.
     */
    public  ExpiryDateField(Context context, Date date) {
        super();
        Date startDate = date;
        if (startDate == null) {
            startDate = new Date();
        }
        this.calendar = Calendar.getInstance();
        this.calendar.setTime(startDate);
        if (date == null) {
            // no date given: default to one day ahead
            this.calendar.set(14, 999);
            this.calendar.add(5, 1);
        }
        // Built last because buildLayout reads the calendar for both button texts and the enabled
        // flag for the initial state.
        this.view = this.new ExpiryRow(context);
    }

    /**
     * Passes false so this check never shows a toast; without a listener nothing happens.
     */
    public final void notifyListener() {
        if (this.listener != null) {
            this.listener.setOrderEnabled(this.isValid(false));
        }
    }

    /**
     * A new Date is built on each call, so later picker changes do not alter a date already
     * returned.
     */
    public Date getDate() {
        return new Date(this.calendar.getTimeInMillis());
    }

    @Override
    public View getView() {
        return this.view;
    }

    /**
     * Valid only when strictly later than the current clock, so a time equal to now counts as
     * expired. With showError, a long toast (duration 1) reports the failure.
     */
    public boolean isValid(boolean showError) {
        if (this.calendar.getTimeInMillis() > System.currentTimeMillis()) {
            return true;
        }
        if (showError) {
            Toast.makeText(this.view.getContext(), "Invalid expiration date", 1).show();
        }
        return false;
    }

    /**
     * Visibility 0 is VISIBLE and 8 is GONE, so hiding takes the time button out of the layout and
     * leaves the date button alone in its container.
     */
    public void setButtonVisible(boolean visible) {
        HoloButton holoButton = this.view.timeButton;
        int visibility = visible ? 0 : 8;
        holoButton.setVisibility(visibility);
    }

    /**
     * The flag is also read by the row's constructor, and the row passes it down to its child
     * views.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (this.view != null) {
            this.view.setEnabled(enabled);
        }
    }

    /**
     * The stored label is read only while the row is built, so after construction the label view
     * is updated here directly.
     */
    public void setLabel(String label) {
        this.label = label;
        if (this.view != null) {
            this.view.labelView.setText(label);
        }
    }

    /**
     * Pushes the current validity at once, so the host's order state matches the date without
     * waiting for a change.
     */
    public void setListener(OrderDialogHost orderDialogHost) {
        this.listener = orderDialogHost;
        if (orderDialogHost != null) {
            orderDialogHost.setOrderEnabled(this.isValid(false));
        }
    }

    /**
     * As an inner class, the row reads and writes the field's calendar, label and enabled flag
     * directly.
     */
    public class ExpiryRow
    extends LinearLayout {
        // the field this row belongs to, used by the date click listener
        public final ExpiryDateField owner = ExpiryDateField.this;
        public HoloButton timeButton;
        public TextView labelView;

        /**
         * The layout is built before setEnabled so that the new children receive the enabled
         * state.
         */
        public ExpiryRow(Context context) {
            super(context);
            this.buildLayout();
            this.setEnabled(ExpiryDateField.this.enabled);
        }

        public final void buildLayout() {
            Context context = this.getContext();
            // Orientation 0 is horizontal, and gravity 16 centres the children vertically.
            this.setOrientation(0);
            this.setGravity(16);
            String text = ExpiryDateField.this.label == null ? context.getString(StringIds2.expiryLabel) : ExpiryDateField.this.label;
            this.labelView = DeviceUtils.createLabel(context, text);
            // Width 0 with weight 0.25 gives the label its share of the row; the button container
            // gets weight 0.7 below.
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 0.25f);
            Resources resources = this.getContext().getResources();
            int marginRes = DimenIds.horizontalMargin;
            labelParams.leftMargin = (int)resources.getDimension(marginRes);
            this.addView(this.labelView, labelParams);
            // container for the date and time buttons, passing the enabled state on to them
            LinearLayout buttons = new LinearLayout(context){

                @Override
                public void setEnabled(boolean enabled)
                {
                    super.setEnabled(enabled);
                    int childCount = this.getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        this.getChildAt(i).setEnabled(enabled);
                    }
                }
            };
            buttons.setGravity(5);
            LinearLayout.LayoutParams buttonsParams = new LinearLayout.LayoutParams(0, -2, 0.7f);
            buttonsParams.rightMargin = (int)this.getContext().getResources().getDimension(marginRes);
            this.addView(buttons, buttonsParams);
            ContextThemeWrapper themeWrapper = new ContextThemeWrapper(context, StyleIds.holoButtonTheme);
            HoloButton dateButton = new HoloButton(themeWrapper);
            dateButton.setStyle(0);
            // Day, short month name and four-digit year. The same format object goes to the click
            // listener, so a picked date is shown the same way.
            DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
            dateButton.setText(dateFormat.format(new Date(ExpiryDateField.this.calendar.getTimeInMillis())));
            dateButton.setOnClickListener(new DateClickListener(this, context, dateButton, dateFormat));
            LinearLayout.LayoutParams dateParams = new LinearLayout.LayoutParams(-2, -2);
            // Negative left and right margins of one horizontal margin pull the date and time
            // buttons closer together.
            dateParams.rightMargin = -(int)this.getContext().getResources().getDimension(marginRes);
            dateParams.leftMargin = -(int)this.getContext().getResources().getDimension(marginRes);
            buttons.addView(dateButton, dateParams);
            this.timeButton = new HoloButton(themeWrapper);
            this.timeButton.setStyle(0);
            // HH:mm is a 24-hour clock, matching the hour-of-day field edited below.
            DateFormat timeFormat = new SimpleDateFormat("HH:mm");
            this.timeButton.setText(timeFormat.format(new Date(ExpiryDateField.this.calendar.getTimeInMillis())));
            this.timeButton.setOnClickListener(new View.OnClickListener(){

                @Override
                public void onClick(View view) {
                    // The picker opens on Calendar fields 11 and 12, HOUR_OF_DAY and MINUTE of the
                    // stored value.
                    new TimePickerDialogView(context, new TimePickerDialog.OnTimeSetListener(){

                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            // Only hour and minute change; the date, seconds and milliseconds stay
                            // as they were, and notifyListener then re-checks that the result is
                            // still in the future.
                            ExpiryDateField.this.calendar.set(11, hourOfDay);
                            ExpiryDateField.this.calendar.set(12, minute);
                            ExpiryRow.this.timeButton.setText(timeFormat.format(new Date(ExpiryDateField.this.calendar.getTimeInMillis())));
                            ExpiryDateField.this.notifyListener();
                        }
                    }, ExpiryDateField.this.calendar.get(11), ExpiryDateField.this.calendar.get(12)).show();
                }
            });
            LinearLayout.LayoutParams timeParams = new LinearLayout.LayoutParams(-2, -2);
            timeParams.rightMargin = -(int)this.getContext().getResources().getDimension(marginRes);
            timeParams.leftMargin = -(int)this.getContext().getResources().getDimension(marginRes);
            buttons.addView(this.timeButton, timeParams);
        }

        /**
         * Passes the state to the label and the button container, whose own override hands it on
         * to both buttons.
         */
        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            int childCount = this.getChildCount();
            for (int i = 0; i < childCount; ++i) {
                this.getChildAt(i).setEnabled(enabled);
            }
        }

    }

}
