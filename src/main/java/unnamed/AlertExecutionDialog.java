/*
 * Builds the execution-settings dialog on demand. onCreateDialog inflates a panel layout, puts a
 * new AlertFrequencyView into its container with the stored activity and arguments, and wraps it
 * in the themed dialog with cancel and confirm buttons. Confirm only reaches a caller if
 * setListener ran first.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import com.veldefen.ui.AbstractBaseApplication;

/**
 * The alert execution settings as a dialog (tablets): the same AlertFrequencyView that
 * AlertExecutionActivity hosts, prefilled from the arguments. Confirm hands the selected type,
 * rearm frequency and timescale to the listener with request code 456, as the activity's result
 * does.
 */
public class AlertExecutionDialog extends DialogFragment {

    /**
     * Context for inflating and for the dialog; onCreateDialog uses this field, not the fragment's
     * attached activity, so it must be non-null.
     */
    public Activity activity;
    /** The quote the alert is edited for. */
    public Quote2 chartContext;
    public Bundle initialArgs;
    /**
     * Null until onCreateDialog runs; the confirm handler reads the chosen values from it.
     */
    public AlertFrequencyView executionPanel;
    /**
     * Optional; when null, confirm just dismisses and nothing is reported.
     */
    public ConditionEditorDialog.ResultListener listener;

    public AlertExecutionDialog(Activity activity, Quote2 chartContext, Bundle initialArgs) {
        this.activity = activity;
        this.chartContext = chartContext;
        this.initialArgs = initialArgs;
        // Makes the fragment show the Dialog returned by onCreateDialog instead of embedding a
        // view.
        setShowsDialog(true);
    }

    public void setListener(ConditionEditorDialog.ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
        LinearLayout root = (LinearLayout) activity.getLayoutInflater()
                .inflate(ResourceIds4.panelActivity, null, false);
        FrameLayout layout = (FrameLayout) root.findViewById(ViewIds.panelContainer);
        layout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        // Built anew on every onCreateDialog, so a recreated dialog starts again from initialArgs
        // and earlier edits are gone.
        executionPanel = new AlertFrequencyView(activity, layout, initialArgs, false);

        dialogBuilder.setView(root);
        dialogBuilder.setTitle(AbstractBaseApplication.resources.getString(StringRes.alertExecution));
        dialogBuilder.setButton(DialogInterface.BUTTON_NEGATIVE,
                AbstractBaseApplication.resources.getString(StringIds2.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();
                    }
                });
        dialogBuilder.setButton(DialogInterface.BUTTON_POSITIVE,
                AbstractBaseApplication.resources.getString(StringIds2.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            Intent result = new Intent();
                            // These extra keys are the contract with the listener, which reads
                            // them by name.
                            result.putExtra("executionType", executionPanel.getSelectedType());
                            result.putExtra("executionRearmFreq", executionPanel.getRearmSeconds());
                            result.putExtra("executionTimescale", executionPanel.getTimescaleSeconds());
                            listener.onResult(result, 456);
                        }
                        dismiss();
                    }
                });
        // AlertDialogBuilder is itself a dialog, so it is returned directly instead of being built
        // with create().
        return dialogBuilder;
    }
}
