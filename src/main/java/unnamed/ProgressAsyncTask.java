/*
 * Shows a titleless, non-cancelable progress dialog before the task runs, then dismisses it and
 * runs onDone once a result is published or the task is cancelled. The dialog field doubles as a
 * once-only guard: the first finish clears it, so later calls, or calls when no dialog was shown,
 * do nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.Window;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

public abstract class ProgressAsyncTask extends AbstractAsyncTask {

	public final Activity activity;
	public final int requestCode;
	public final Runnable onDone;
	public LoadingDialog progressDialog;
	
	public ProgressAsyncTask(Activity activity, int requestCode, Runnable onDone) {
		this.activity = activity;
		this.requestCode = requestCode;
		this.onDone = onDone;
	}
	
	@Override
	public final void onBeforeRun() {
		progressDialog = new LoadingDialog(this.activity);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setMessage(activity.getString(StringRes.progress_message));
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	public void onResultPublished(Object result) {
		// The result is cast to Void, so subclasses publish null.
		finish((Void) result);
		
	}

	@Override
    public void onCancelled(Exception e, Object result) {
		finishWithError(e, (Void) result);
    }
	
	public void onError() {
	};
	
	public final AbstractBaseApplication getBaseApplication() {
		return (AbstractBaseApplication)activity.getApplication();
	}
	
	public final void finish(Void result) {
		if (this.progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
			onDone.run();
		}
	}
	
	public final void finishWithError(Exception e, Void result) {
		if (this.progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog = null;
			// onError runs only when the cancellation carries an exception, and always before
			// onDone.
			if (e!=null) {
				onError();
			}
			onDone.run();
		}
	}
	
}
