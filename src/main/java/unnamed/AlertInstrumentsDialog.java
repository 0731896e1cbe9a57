/*
 * Shows an instrument-picking panel in a themed dialog and, on Done, returns the ids of the
 * instruments the panel lists at the top to a result listener. The panel is built in
 * onCreateDialog against the application's current trading session. When Done is pressed, the same
 * session makes sure each chosen instrument has a workspace. If no listener was set through
 * setListener, Done builds no result.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class AlertInstrumentsDialog extends DialogFragment {
    public Context context;
    public AlertInstrumentsPanel alertsPanel;
    public Bundle extras;
    public Quote2 alertSource;
    public ConditionEditorDialog.ResultListener listener;

    /**
     * Inputs arrive as constructor arguments, not a fragment bundle; dialog mode is switched on
     * here so the fragment shows as a dialog.
     */
    public AlertInstrumentsDialog(Context context, Quote2 source, Bundle extras) {
        super();
        this.context = context;
        this.alertSource = source;
        this.extras = extras;
        setShowsDialog(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ThemedAlertDialog builder = new ThemedAlertDialog(context);
        // Inflated without a parent and given to the dialog as its whole content.
        FrameLayout linearLayout = (FrameLayout) this.getActivity().getLayoutInflater().inflate(ResourceIds4.alertInstruments, null, false);
        linearLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        // Captured final so the Done listener works with the same session the panel was built
        // with.
        final BaseTradingSession session = ((AbstractBaseApplication) this.getActivity().getApplication()).getCurrentSession();
        alertsPanel = new AlertInstrumentsPanel(context, linearLayout, extras, session, false);
        builder.setView(linearLayout);
        builder.setTitle("Alert Instruments");
        DrawableUtils.createTintedDrawable(ResourceIds2.instrumentsIcon, AppNavigation.getAppState().getPalette().getIconColor());
        builder.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getString(StringRes.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    Intent resultIntent = new Intent();
                    ArrayList<Integer> ids = new ArrayList<Integer>();
                    // Each top item is a map whose values are InstrumentHolder objects, and every
                    // value is taken; within one map the order follows HashMap iteration, not
                    // insertion.
                    List<HashMap> starredItems = alertsPanel.getTopItems();
                    for (int i = 0; i < starredItems.size(); i++) {
                        HashMap starredItem = starredItems.get(i);
                        Iterator iterator = starredItem.keySet().iterator();
                        while (iterator.hasNext()) {
                            Object key = iterator.next();
                            InstrumentHolder instrumentHolder = (InstrumentHolder) starredItem.get(key);
                            WorkspaceInstrument instrument = instrumentHolder.getInstrument();
                            // Makes sure the stream handler has a workspace for the instrument
                            // before its id is passed on.
                            session.getStreamHandler().getOrCreateWorkspace(instrument);
                            ids.add(instrument.getInstrumentId());
                        }
                    }
                    // The ids travel in a fresh Intent under "com.veldefen.quote_ids", and the
                    // dialog closes only after the listener has run.
                    resultIntent.putIntegerArrayListExtra("com.veldefen.quote_ids", ids);
                    listener.onResult(resultIntent, 345);
                    dismiss();
                }
            }
        });
        builder.setButton(DialogInterface.BUTTON_NEUTRAL, AbstractBaseApplication.resources.getString(StringRes.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        return builder;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        (this.getDialog()).getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The title bar is turned off before any view is created; requestFeature has to run before
        // the window's content is set.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void setListener(ConditionEditorDialog.ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Static accessors for code outside the class.
     */
    public static AlertInstrumentsPanel getPanel(AlertInstrumentsDialog alertInstrumentsDialog) {
        return alertInstrumentsDialog.alertsPanel;
    }

    public static ConditionEditorDialog.ResultListener getListener(AlertInstrumentsDialog alertInstrumentsDialog) {
        return alertInstrumentsDialog.listener;
    }

}
