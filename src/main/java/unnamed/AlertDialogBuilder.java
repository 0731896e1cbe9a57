package unnamed;

import android.content.Context;

/**
 * The app's themed alert dialog under the name that the dialogs of several screens build it with.
 */
public class AlertDialogBuilder extends ThemedAlertDialog {
    public AlertDialogBuilder(Context context) {
        super(context);
    }
}
