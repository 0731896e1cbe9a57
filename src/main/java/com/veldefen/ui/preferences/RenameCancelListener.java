/*
 * Listener for the rename dialog's neutral (cancel) button. Its onClick takes no action.
 */
package com.veldefen.ui.preferences;

import android.content.DialogInterface;

public class RenameCancelListener implements DialogInterface.OnClickListener {
    public final RenameQuoteListListener listener;

    public RenameCancelListener(RenameQuoteListListener listener) {
	this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
