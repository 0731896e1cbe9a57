/*
 * Shows a ConditionEditor in a dialog built from the custom keyboard layout, with cancel and
 * confirm buttons. The activity and starting arguments come in through the constructor and are
 * used when the dialog is built. A result reaches a listener only if setListener was called before
 * confirm is pressed.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.veldefen.ui.AbstractBaseApplication;

/**
 * The custom expression keyboard as a dialog (tablets): the same ConditionEditor that
 * AlertCustomKeyboardActivity hosts. A valid, non-empty expression goes to the listener under
 * "conditionText" with request code 123, as the activity's result does.
 */
public class AlertKeyboardDialog extends DialogFragment {

    public Activity activity;
    public Bundle initialArgs;
    public ConditionEditor expressionEditor;
    public ConditionEditorDialog.ResultListener listener;

    public AlertKeyboardDialog(Activity activity, Bundle initialArgs) {
        this.activity = activity;
        this.initialArgs = initialArgs;
        // Makes the fragment display the Dialog returned by onCreateDialog instead of embedding a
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
                .inflate(ResourceIds4.customKeyboardActivity, null, false);
        FrameLayout layout = (FrameLayout) root.findViewById(ViewIds.keyboardContainer);
        layout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        // The editor draws into the keyboard container and starts from initialArgs. Its field is
        // read later by the confirm handler.
        expressionEditor = new ConditionEditor(activity, layout, initialArgs);

        dialogBuilder.setView(root);
        dialogBuilder.setTitle(AbstractBaseApplication.resources.getString(StringRes.customExpression));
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
                        // An invalid expression shows a toast and returns before dismiss, so
                        // nothing is sent to the listener.
                        if (!expressionEditor.isValid()) {
                            Toast.makeText(activity, AbstractBaseApplication.resources.getString(StringRes.invalidExpression), Toast.LENGTH_LONG).show();
                            return;
                        }
                        String expressionString = expressionEditor.evaluateExpression();
                        // Nothing is sent when the evaluation is null and the raw text is empty.
                        // For example, evaluation null with text "" leads straight to dismiss. The
                        // same happens when no listener is set.
                        if (listener != null && (expressionString != null || !expressionEditor.getExpressionText().isEmpty())) {
                            Intent result = new Intent();
                            // The evaluated string takes precedence. The raw editor text is used
                            // only when the evaluation returned null.
                            result.putExtra("conditionText", expressionString != null ? expressionString : expressionEditor.getExpressionText());
                            listener.onResult(result, 123);
                        }
                        dismiss();
                    }
                });
        return dialogBuilder;
    }
}
