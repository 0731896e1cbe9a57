/*
 * Opens a text input dialog prefilled with the selected quote list's label. Confirm goes to
 * RenameConfirmListener and cancel to RenameCancelListener.
 */
package com.veldefen.ui.preferences;

import android.content.DialogInterface;
import android.util.SparseArray;

import java.util.List;

import unnamed.InputDialog;
import unnamed.StringRes;

public class RenameQuoteListListener implements DialogInterface.OnClickListener {
    public final List labels;
    public final SparseArray ids;
    public final AppPreferences preferences;

    public RenameQuoteListListener(AppPreferences preferences, List labels, SparseArray ids) {
	this.preferences = preferences;
	this.labels = labels;
	this.ids = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	// The clicked index is not used. The list position comes from preferences.selectedIndex, which
	// must be set before this click.
	String selectedLabel = (String) labels.get(preferences.selectedIndex);
	InputDialog inputDialog = new InputDialog(preferences.getActivity());
	inputDialog.setHint(preferences.getString(StringRes.RENAME_QUOTE_LIST_HINT));
	inputDialog.setTitle(StringRes.RENAME_TITLE);
	inputDialog.setInputText(selectedLabel);
	inputDialog.setButton(DialogInterface.BUTTON_POSITIVE, preferences.getString(StringRes.CONFIRM_LABEL),
		new RenameConfirmListener(this));
	inputDialog.setButton(DialogInterface.BUTTON_NEUTRAL, preferences.getString(StringRes.CANCEL_LABEL),
		new RenameCancelListener(this));
	inputDialog.show();
    }
}
