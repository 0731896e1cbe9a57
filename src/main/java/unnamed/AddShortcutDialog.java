/*
 * Shows a themed dialog asking whether to add a shortcut for a symbol, with a "do not ask again"
 * check box under the message. The constructor builds the content view, then wires OK and Cancel
 * so that both first run handleChoice, which stores the check box choice, and only then call the
 * subclass hook onConfirm or onCancel. The check box field is created inside createContentView and
 * read later by saveShortcutPreference.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.HoloCheckBox;

/**
 * <code>AddShortcutDialog</code> asks whether a shortcut should be added and offers a check box
 * to stop asking again.
 */
public abstract class AddShortcutDialog extends ThemedAlertDialog {

    /**
     * Show shortcut check box.
     */
    public HoloCheckBox shortcutCheckBox;

    public Activity activity;

    /**
     * Initializes a new instance of the AddShortcutDialog class.
     *
     * @param activity
     */
    public AddShortcutDialog(final Activity activity, String symbolName) {
        super(activity);
        // The activity must be stored before createContentView runs, because that method inflates
        // its layout with this field; in the other order it would still be null there.
        this.activity = activity;
        setView(createContentView(symbolName));

        setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(StringRes.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The preference is saved before the subclass hook on both buttons, so the
                        // choice is stored whichever button is pressed.
                        handleChoice(AddShortcutDialog.this);
                        onConfirm();
                    }
                });
        setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(StringRes.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleChoice(AddShortcutDialog.this);
                        onCancel();
                    }
                });
    }

    public static void handleChoice(AddShortcutDialog dialog) {
        dialog.saveShortcutPreference();
    }

    /**
     * Creates the content of the view containing the message.
     *
     * @param symbolName the symbol name
     */
    public ViewGroup createContentView(String symbolName) {

        // Get the state
        ChartStyle appState = AppNavigation.getAppState();

        // Get resources
        Resources resources = getContext().getResources();

        // Prepare the new view
        final LinearLayout customTitleView = (LinearLayout) View.inflate(activity, ResourceIds4.dialogWithTitle, null);
        customTitleView.setBackgroundColor(appState.getPalette().getBackgroundColor());

        // Get UI elements
        View holoDialogDivider = customTitleView.findViewById(ViewIds.titleDivider);
        holoDialogDivider.setBackgroundColor(appState.getPalette().getSeparatorColor());
        holoDialogDivider.setVisibility(View.VISIBLE);
        TextView titleView = (TextView) customTitleView.findViewById(ViewIds.alertTitle);

        // Update UI elements
        titleView.setTextColor(appState.getTextColor());
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setText(resources.getString(StringRes.addShortcutTitle));
        // DEFAULT_BOLD set above is only the fallback; when the application supplies a regular
        // typeface it replaces the bold one.
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            titleView.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }
        ImageView titleIcon = (ImageView) customTitleView.findViewById(ViewIds.titleIcon);
        titleIcon.setImageResource(android.R.drawable.ic_dialog_alert);
        LinearLayout hololinearLayout = (LinearLayout) customTitleView.findViewById(ViewIds.contentPanel);

        TextView title2 = (TextView) hololinearLayout.findViewById(ViewIds.messageText);

        // Update UI elements
        title2.setTextColor(appState.getTextColor());
        // The message string is a format resource filled with the symbol name passed to the
        // constructor.
        title2.setText(resources.getString(StringRes.addShortcutMessage, symbolName));
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            title2.setTypeface(AbstractBaseApplication.getRegularTypeface());
        }

        // Create check box
        final int unitCheckboxStyleId = StyleIds2.checkBoxTheme;
        final ContextThemeWrapper themeWrapper2 =
                new ContextThemeWrapper(getContext(), unitCheckboxStyleId);

        // The themed wrapper gives the check box its style from checkBoxTheme; the field set here
        // is what saveShortcutPreference checks later, and it starts unchecked.
        shortcutCheckBox = new HoloCheckBox(themeWrapper2);
        shortcutCheckBox.setChecked(false);
        shortcutCheckBox
                .setText(getContext().getResources().getString(StringRes.doNotAskAgain));
        if (AbstractBaseApplication.getRegularTypeface() != null) {
            shortcutCheckBox.setTypeface(AbstractBaseApplication
                    .getRegularTypeface());
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        hololinearLayout.addView(shortcutCheckBox, params);

        // Return view
        return customTitleView;
    }

    /**
     * Called when the 'Cancel' button is clicked.
     */
    public abstract void onCancel();

    /**
     * Called when the 'OK' button is clicked.
     */
    public abstract void onConfirm();

    /**
     * Saves the shortcut preferences.
     */
    public final void saveShortcutPreference() {

        // An unchecked box leaves the stored preference unchanged; this method only ever writes
        // false, never true.
        if (shortcutCheckBox.isChecked()) {

            // The activity must be a BaseActivity, or this cast throws ClassCastException.
            BaseActivity baseActivity = (BaseActivity) activity;

            UserAccount account = baseActivity.getAppInstance().getCurrentSession()
                    .getSettings();
            // The preferences are scoped to the current session's user account; commit writes
            // synchronously before the subclass hook runs.
            UserWorkspaceStore.getUserPreferences(getContext(), account)
                    .edit()
                    .putBoolean("askToAddShortcut", false)
                    .commit();
        }
    }
}
