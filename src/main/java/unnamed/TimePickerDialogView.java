/*
 * An alert dialog holding a 24-hour TimePicker, themed dark or light from the app state. The
 * selected hour and minute start at the initial values and follow each picker change. The positive
 * button reports them to the listener, and the negative button adds no action of its own.
 */
package unnamed;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.widget.TimePicker;

public class TimePickerDialogView extends ThemedAlertDialog {

	/**
	 * Kept in step with the picker by its change listener and read when the positive button is
	 * clicked.
	 */
	public int selectedHour;
	public int selectedMinute;
	public final int initialHour;
	public final int initialMinute;
	public final TimePickerDialog.OnTimeSetListener onTimeSetListener;


	public TimePickerDialogView( final Context pContext, final TimePickerDialog.OnTimeSetListener pOnTimeSetListener, int pInitialHour, int pInitialMinute ) {
		super( pContext );
		this.onTimeSetListener = pOnTimeSetListener;
		this.initialHour = pInitialHour;
		this.initialMinute = pInitialMinute;
		this.selectedHour = pInitialHour;
		this.selectedMinute = pInitialMinute;
		setupPicker( pContext );
	}


	/**
	 * Must run after the initial values are stored in the constructor, because it reads them to
	 * preset the picker.
	 */
	private void setupPicker( final Context pContext ) {

		// Implement the time changed listener
		TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {

			@Override
			public void onTimeChanged( TimePicker bookSetupTimePicker, int hours, int minutes ) {
				selectedHour = hours;
				selectedMinute = minutes;
			}

		};

		int appTheme = AppNavigation.getAppState().isDark() ? android.R.style.Theme_DeviceDefault : android.R.style.Theme_DeviceDefault_Light;
		// The ContextThemeWrapper applies the chosen device-default theme to the picker alone.
		final TimePicker timePicker = new TimePicker( new ContextThemeWrapper( pContext, appTheme ) );
		timePicker.setIs24HourView( true );
		// setHour and setMinute need API level 23 or later.
		timePicker.setHour( initialHour );
		timePicker.setMinute( initialMinute );
		timePicker.setOnTimeChangedListener( timeChangedListener );

		// Zero spacing on all four sides places the picker flush inside the dialog.
		setView( timePicker, 0, 0, 0, 0 );
		setButton( DialogInterface.BUTTON_POSITIVE, pContext.getString( StringRes.ok ), new DialogInterface.OnClickListener() {
			@Override public void onClick( DialogInterface aDialog, int aWhich ) {
				// Passes the tracked values instead of reading the picker; they match because the
				// listener updates them on every change.
				onTimeSetListener.onTimeSet( timePicker, selectedHour, selectedMinute );
			}
		} );

		setButton( DialogInterface.BUTTON_NEGATIVE, pContext.getString( StringRes.cancel ), new DialogInterface.OnClickListener() {
			@Override public void onClick( DialogInterface aDialog, int aWhich ) {
				// handled automatically
			}
		} );

	}

}
