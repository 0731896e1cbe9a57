/*
 * Shows a currency picker inside a themed alert dialog and reports the user's choice to a
 * listener. onCreateDialog inflates the layout and wraps it in a CurrencyListView. Its
 * onSelectionChanged hook reads the favorites and the search text, saves the favorites and calls
 * the listener with the stored position, then dismisses the dialog. The favorites are saved again
 * in onDismiss, so picker must already have been built by onCreateDialog when the dialog is
 * dismissed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.ArrayList;

public class ConverterCurrencyPickerDialog extends DialogFragment {
    public Context context;
    public OnSelectionListener listener;
    public CurrencyListView picker;
    /**
     * Passed back unchanged as the third argument of onSelected, so the caller can tell which slot
     * the choice belongs to.
     */
    public int selectedPosition;

    public interface OnSelectionListener {
        void onSelected(String str, ArrayList arrayList, int i);
    }

    /**
     * This form leaves context null, so onCreateDialog falls back to the hosting activity.
     */
    public ConverterCurrencyPickerDialog() {
        setShowsDialog(true);
    }

    public ConverterCurrencyPickerDialog(Context context2, Bundle bundle, int i) {
        this.context = context2;
        this.selectedPosition = i;
        setShowsDialog(true);
    }

    public void setListener(OnSelectionListener onSelectionListener) {
        this.listener = onSelectionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        if (this.context == null) {
            this.context = getActivity();
        }
        AlertDialog themedAlertDialog = new ThemedAlertDialog(this.context);
        FrameLayout frameLayout = (FrameLayout) getActivity().getLayoutInflater().inflate(ResourceIds4.currencyPickerLayout, null, false);
        frameLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
        ((AbstractBaseApplication) getActivity().getApplication()).getCurrentSession();
        this.picker = new CurrencyListView(this.context, frameLayout) {
            @Override
            public void onSelectionChanged() {
                // With no listener set, nothing is reported and the favorites are not saved here,
                // but the dialog still closes and onDismiss still saves them.
                if (ConverterCurrencyPickerDialog.this.listener != null) {
                    ArrayList arrayList = ConverterCurrencyPickerDialog.this.picker.getFavorites();
                    String searchText = ConverterCurrencyPickerDialog.this.picker.getSearchText();
                    ConverterCurrencyPickerDialog.this.picker.saveFavorites();
                    ConverterCurrencyPickerDialog.this.listener.onSelected(searchText, arrayList, ConverterCurrencyPickerDialog.this.selectedPosition);
                }
                // Closes the dialog shortly after the selection.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConverterCurrencyPickerDialog.this.dismiss();
                    }
                }, 300);
            }
        };
        themedAlertDialog.setView(frameLayout);
        themedAlertDialog.setTitle("Change Currency");
        return themedAlertDialog;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Asks the dialog window for feature 1 before the base class builds its view, because
        // window features must be requested before content is set.
        getDialog().getWindow().requestFeature(1);
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        this.picker.saveFavorites();
    }
}
