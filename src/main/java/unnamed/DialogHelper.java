/*
 * Shows a two-button confirmation dialog whose positive button starts a LogoutTask on the
 * account's executor and whose negative button does nothing; the second variant also hands an
 * activity name and intent to that task. The activity, account and listener given at construction
 * are passed to every task it starts.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public class DialogHelper {
	public final UserAccount listener;
	public final Activity activity;
	public final AppEnvironment2 account;

	public DialogHelper(final Activity activity, final AppEnvironment2 account, final UserAccount listener) {
		this.activity = activity;
		this.account = account;
		this.listener = listener;
	}

	/**
	 * msg is literal text, while okText and cancelText are string resource ids resolved through
	 * the activity.
	 */
	public void showConfirmDialog(final String msg, final int okText, final int cancelText) {
		final ThemedAlertDialog builder = new ThemedAlertDialog(activity);
		builder.setTitle(StringRes.dialog_title);
		builder.setMessage(msg);
		builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(okText),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed first, and each click creates a new task.
						dialog.dismiss();
						new LogoutTask(activity, account, listener, null).start(account.getExecutor());
					}
				});
		builder.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(cancelText),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

		builder.show();
	}

	/**
	 * Same dialog, with activityName and intent passed as extra LogoutTask arguments.
	 */
	public void showConfirmDialogWithIntent(final String msg, final int okText, final int cancelText,
							  final String activityName, final Intent intent) {
		final ThemedAlertDialog builder = new ThemedAlertDialog(activity);
		builder.setTitle(StringRes.dialog_title);
		builder.setMessage(msg);
		builder.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(okText),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						new LogoutTask(activity, account, listener, activityName, intent).start(account.getExecutor());
					}
				});
		builder.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(cancelText),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Do nothing
					}
				});

		builder.show();
	}
}
