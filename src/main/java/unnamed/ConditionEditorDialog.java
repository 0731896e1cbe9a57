/*
 * Shows a condition editor in a dialog and, on a valid confirm, packs the editor's state into an
 * Intent for a ResultListener. onCreateDialog builds the layout, the ConditionEditorView and both
 * buttons; the view is then consulted by the confirm handler and reset in onPause. The host
 * activity supplies inflation and the current trading session, and the editing flag comes from the
 * initial arguments.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;

/**
 * Editor dialog
 */
public class ConditionEditorDialog extends DialogFragment {
    public Activity activity;
    public Bundle initialArgs;
    /**
     * Model handed to the editor view; this class never reads it itself.
     */
    public Quote2 condition;
    /**
     * True when initialArgs carries isEdit=true; then the result also carries the edited
     * condition's abbreviation.
     */
    public boolean isEdit = false;
    /**
     * Created in onCreateDialog; the confirm handler and onPause read it, so they depend on the
     * dialog having been built.
     */
    public ConditionEditorView editor;
    /**
     * Optional; when null a valid confirm still dismisses but nothing is delivered.
     */
    public ResultListener listener;
    public View contentView;

    public ConditionEditorDialog(Activity activity, Quote2 condition,
                                 Bundle initialArgs) {
        this.activity = activity;
        this.initialArgs = initialArgs;
        this.condition = condition;
        // initialArgs must be non-null, since getBoolean is called on it directly.
        isEdit = initialArgs.getBoolean("isEdit", false);

        setShowsDialog(true);
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity) {
            @Override
            public boolean shouldDismiss(DialogInterface dialog, int which) {
                // Confirm stays open, with the edits, while the input is invalid; then its
                // listener neither runs nor sends.
                return which != BUTTON_POSITIVE || editor.isValid();
            }
        };
        // The activity must be a BaseActivity or this cast throws.
        FrameLayout layout = (FrameLayout) ((BaseActivity) activity).getLayoutInflater()
                .inflate(LayoutIds2.conditionEditor, null,
                        false);

        // getActivity() is the attached host, whose Application must extend
        // AbstractBaseApplication to supply the session.
        BaseTradingSession appState =
                ((AbstractBaseApplication) getActivity().getApplication()).getCurrentSession();
        editor = new ConditionEditorView(activity, layout, condition, initialArgs, appState);
        contentView = layout;

        dialogBuilder.setView(layout);
        dialogBuilder.setTitle(AbstractBaseApplication.resources.getString(StringIds2.conditionTitle));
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
                        if (editor.isValid() == true) {
                            if (listener != null) {
                                Intent result = new Intent();

                                result.putExtra("isPattern", editor.isPatternTab());
                                result.putExtra("isEdit", isEdit);

                                if (isEdit) {
                                    result.putExtra("editedCondAbb", editor.getAbbreviation());
                                }

                                // The tab decides the payload: pattern fields for the pattern tab,
                                // otherwise the quote state Bundle merged in as extras.
                                if (editor.isPatternTab()) {
                                    result.putExtra("patternName", editor.getFunctionName());
                                    result.putExtra("patternChartType", editor.getStudyName());
                                    result.putExtra("patternFromBar", editor.getFromBar());
                                    result.putExtra("patternBarsBack", editor.getBarsBack());
                                    result.putExtra("templateInstrumentSide", editor.getStudyAbbreviation());
                                } else {
                                    result.putExtras(editor.getQuoteState());
                                }

                                // These extras are sent for both tabs.
                                result.putExtra("operatorSign", editor.getOperator().getValue());
                                result.putExtra("conditionText", editor.getOperandLabel());
                                result.putExtra("logicalOperator", editor.getLogicOperator());
                                result.putExtra("timescale", editor.getSelectedTimescale());
                                result.putExtra("defaultTimescale", editor.isDefaultTimescaleSelected());

                                // quoteSymbol is omitted, not set to null, when there is no config
                                // key.
                                if (editor.getConfigKey() != null) {
                                    result.putExtra("quoteSymbol", editor.getConfigKey());
                                }

                                // 234 is the request code the listener receives alongside the
                                // Intent.
                                listener.onResult(result, 234);
                            }

                            dismiss();
                        }
                    }
                });

        return dialogBuilder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature must be removed before super builds the content view, since window
        // features cannot be requested afterwards.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs after the base pause, each time the fragment pauses, and relies on editor from
        // onCreateDialog.
        editor.resetQuote();
    }

    @Override
    public void onResume() {
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Size is fixed in dp scaled by density: at density 2.0 the window is 1200 px wide by 1100
        // px high.
        params.height = (int) (550.0F * AbstractBaseApplication.density);
        params.width = (int) (600.0F * AbstractBaseApplication.density);
        getDialog().getWindow().setAttributes(params);
        // Clearing these flags lets the window take focus and show the soft keyboard for the
        // editor's inputs.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        super.onResume();
    }

    /**
     * Receives the built Intent and a request code when confirm succeeds.
     */
    public interface ResultListener {
        public void onResult(Intent result, int requestCode);
    }

}
