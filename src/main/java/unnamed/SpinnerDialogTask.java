/*
 * Base for background tasks that show a cancelable spinner dialog before running, with helpers
 * that show messages and queue navigation through the application object. onBeforeRun builds and
 * shows the dialog, and pressing back calls rerun before the dialog's default back handling.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.utils.AbstractAsyncTask;

public abstract class SpinnerDialogTask extends AbstractAsyncTask {
	public LoadingDialog progressDialog;
	public final Activity activity;

	public SpinnerDialogTask(Activity activity) {
		this.activity = activity;
	}

	@Override
	public String getLogTag() {
		return "Exception while logging the user.";
	}

	@Override
	public final void onBeforeRun() {
		// The anonymous subclass makes the back key call rerun on this task before the default
		// back handling runs.
		progressDialog = new LoadingDialog(activity) {
			@Override
			public void onBackPressed() {
				SpinnerDialogTask.this.rerun();
				super.onBackPressed();
			}
		};
		progressDialog.setCanceledOnTouchOutside(false);
		// Only back can cancel the dialog, because touches outside it are ignored.
		progressDialog.setCancelable(true);
		progressDialog.setMessage(getProgressMessage());
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.getCurrentFocus();
		progressDialog.show();
	}

	public final AbstractBaseApplication getBaseApplication() {
		return ((AbstractBaseApplication) activity.getApplication());
	}

	public final AppEnvironment2 getUserSession() {
		return getBaseApplication().getServiceLocator();
	}

	public String getProgressMessage() {
		return activity.getString(StringRes.LOGGING_IN);
	}

	public final void showError(String error) {
		showMessage(error, false);
	}

	/**
	 * When finish is true, a Runnable that finishes the activity is passed along; otherwise null
	 * is passed.
	 */
	public final void showMessage(String msg, boolean finish) {
		getBaseApplication().showDialogIfActivityActive(activity, msg,
			finish ? new Runnable() {

			@Override
			public void run() {
				activity.finish();
			}

		} : null);
	}

	public final void openTabActivity(String activityNameToOpen, Intent intentForActivity) {
		final Intent tabActivity = new Intent(activity, EditableTabActivity.class);
		if (intentForActivity != null) {
			// FILL_IN_DATA copies the given intent's data into the new tab intent.
			tabActivity.fillIn(intentForActivity, Intent.FILL_IN_DATA);
		}
		tabActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		tabActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		tabActivity.putExtra("activity_name_to_open", activityNameToOpen);

		// The intent is not started here; it is handed to the application as a pending navigation.
		getBaseApplication().setPendingNavigation(new ActivityLauncher(activity, tabActivity));
	}

}
