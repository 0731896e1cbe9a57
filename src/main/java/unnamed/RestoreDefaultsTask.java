/*
 * Runs the base application's login in the background, allowing updates only when the current
 * session's settings hold a non-blank email, and fires a config-store event only when that login
 * succeeds. Afterwards the progress dialog is dismissed and one failure message is shown whether
 * the run threw or returned false.
 */
package unnamed;

import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.preferences.AppPreferences;

import java.io.IOException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public class RestoreDefaultsTask extends SpinnerDialogTask {
	public RestoreDefaultsTask(final AppPreferences activity) {
		super(activity);
	}

	@Override
	public String getLogTag() {
		return "Exception while restoring the default settings.";
	}

	@Override
	public void onCancelled(final Exception ex, final Object result) {
		// Cancellation shares onFinished, so the dialog is dismissed either way.
		onFinished(ex, (Boolean) result);
	}

	@Override
	public final Boolean runInBackground(final Startable request) throws IOException, InterruptedException, JSONException,
			SAXException {
		final AbstractBaseApplication baseApp = getBaseApplication();

		final boolean allowUpdates = !StringUtils3.isBlank(baseApp.getCurrentSession().getSettings().getEmail());

		final boolean isSuccess = baseApp.performLogin(request, allowUpdates);
		if (isSuccess) {
			baseApp.getConfigStore().fire(72);
		}

		return isSuccess;
	}

	public void onFinished(final Exception ex, final Boolean isSuccess) {
		progressDialog.dismiss();
		if (ex == null) {
			if (!isSuccess) {
				showError(activity.getString(StringRes.restore_defaults_failed));
			}
		} else {
			showError(activity.getString(StringRes.restore_defaults_failed));
		}
	}
}
