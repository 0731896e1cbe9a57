package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.views.HoloEditText;

/**
 * An alert dialog that holds a small text input field
 */
public class InputDialog extends ThemedAlertDialog {

	private LinearLayout layout;
	private TextView messageView;
	private HoloEditText input;
	/**
	 * Starts empty and is kept in sync by afterTextChanged, including text set through
	 * setInputText.
	 */
	private String value = "";

	/**
	 * Creates a new alert dialog with a text field for input
	 *
	 * @param context The context in which the dialog is being created
	 */
	public InputDialog(Context context) {
		super(context);
		buildLayout(context);
	}

	/**
	 * Builds the layout of the alert dialog
	 *
	 * @param context The context in which the dialog is displayed
	 */
	private void buildLayout(Context context) {
		layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);

		messageView = new TextView(context);
		// INVISIBLE rather than GONE keeps the message's space in the layout until setMessage
		// shows it.
		messageView.setVisibility(View.INVISIBLE);
		ViewStyles.applyDefaultTheme(messageView);

		input = new HoloEditText(context);
		// For example, at density 2 the minimum width is 600 px.
		input.setMinWidth((int) (300*AbstractBaseApplication.density));
		InputFilter[] filterArray = new InputFilter[1];
		// The default limit is 10 characters. setFilters replaces the whole array, so setMaxLength
		// and setInputLength discard this filter.
		filterArray[0] = new InputFilter.LengthFilter(10);
		input.setFilters(filterArray);
		input.setTextColor(((BaseApplication)context.getApplicationContext()).getChartStyle().getTextColor());

		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				value = s.toString();
			}
		});
		setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// An alert dialog's window is not focusable for input by default. Clearing these
				// flags lets the keyboard open.
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				// Selecting preset text means typing replaces it.
				input.selectAll();
			}
		});

		layout.addView(messageView);
		layout.addView(input);

		// Zero spacing on all sides.
		setView(layout, 0, 0, 0, 0);
	}

	/**
	 * Gets the value of the text currently in the input field
	 *
	 * @return The string value in the input field
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Sets the hint of the text input field
	 *
	 * @param hint The hint text to display
	 */
	public void setHint(String hint) {
		input.setHintTextColor(AppNavigation.getAppState().getHintColor());
		input.setHint(hint);
	}

	/**
	 * Sets the maximum length that can be input into the text field
	 *
	 * @param maxLength The integer value to limit the input to
	 */
	public void setMaxLength(int maxLength) {
		// Replaces any earlier filter, including the default of 10.
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		this.input.setFilters(filterArray);
	}

	/**
	 * Sets the text inputted into the text field
	 *
	 * @param listText The string to input into the textbox
	 */
	public void setInputText(String listText) {
		input.setText(listText);
	}

	/**
	 * Sets the text message to be displayed at the top of the dialog box
	 *
	 * @param message The instructional message to display to user
	 */
	public void setMessage(String message) {
		messageView.setVisibility(View.VISIBLE);
		messageView.setText(message);
	}

	/**
	 * Set the max length of input for the text field
	 *
	 * @param maxLength The integer length to set
	 */
	public void setInputLength(int maxLength) {
		InputFilter[] filterArray = new InputFilter[1];
		filterArray[0] = new InputFilter.LengthFilter(maxLength);
		this.input.setFilters(filterArray);
	}
}
