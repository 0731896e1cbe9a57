/*
 * Confirm handler of the rename dialog. It reads the entered text and, if the text is non-empty,
 * sets it as the title of the workspace chosen in the preferences. It then fires an app event,
 * renames the provider tab and stores the workspaces again. Any exception is logged, and the
 * dialog is dismissed in every case.
 */
package com.veldefen.ui.preferences;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.ui.AbstractBaseApplication;

import unnamed.AppEventBus;
import unnamed.BaseTradingSession;
import unnamed.InputDialog;
import unnamed.StringRes;
import unnamed.UserWorkspaceStore;
import unnamed.WorkspaceModel;

public class RenameConfirmListener implements DialogInterface.OnClickListener {
    public final RenameQuoteListListener listener;

    public RenameConfirmListener(RenameQuoteListListener listener) {
	this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
	AbstractBaseApplication ndApp = listener.preferences.getVeldefenApp();
	try {
	    InputDialog inputDialog = (InputDialog) dialog;
	    String newName = inputDialog.getValue();
	    // An empty name only shows a message. Nothing is renamed, but the dialog still closes
	    // below.
	    if (newName.length() == 0) {
		Toast.makeText(listener.preferences.getActivity(), StringRes.EMPTY_NAME_MESSAGE, Toast.LENGTH_LONG)
			.show();
	    } else {
		BaseTradingSession tradingSession = ndApp.getCurrentSession();
		WorkspaceModel model = tradingSession.getAppConfig();
		Context context = ndApp.getApplicationContext();
		// The key is looked up by the list position selectedIndex, the same position
		// RenameQuoteListListener used for the label.
		Workspace ws = model.getItemByKey((String) listener.ids.get(listener.preferences.selectedIndex));
		ws.getBasicWorkspace().setTitle(newName);
		AppEventBus.getInstance().fire(512);
		tradingSession.getProviderRegistry().renameTab(ws.getTag(), ws.getTitle(), ndApp.getExecutor(),
			context);
		UserWorkspaceStore store = new UserWorkspaceStore(context, tradingSession.getSettings());
		store.saveWorkspaces(model, false, ndApp.getSubscriptionManager());
	    }
	} catch (Exception e) {
	    // This also catches a failed cast if the dialog is not an InputDialog.
	    ndApp.logError("Exception while renaming the quotelist.", e);
	}
	// Runs on the success, empty and exception paths alike.
	dialog.dismiss();
    }
}
