package unnamed;

import android.content.Context;

/**
 * The dialog and quote-list helpers of AppUtils under the name part of the code calls them by,
 * with the text shown in place of a value that is not known yet.
 */
public abstract class Placeholders extends AppUtils {
    /** Shown for a field that has no value. */
    public static final String NO_VALUE = "-";
    /** Shown for an account value until it arrives. */
    public static final String PLACEHOLDER = "--";

    public static void showDialog(Context context, String title, String message) {
        showDialogWithBundle(context, title, message);
    }
}
