/*
 * Base for asynchronous requests that carry a fixed request id and collect the outcome of a
 * configuration load. The constructor marks the task successful and seeds loggedIn from the
 * application. fetch then overwrites responseUrl, loggedIn and disclaimer from the loaded
 * DisclaimerState. The two-argument onError and onComplete forward those fields and the request id
 * to the abstract callbacks that subclasses implement. The base task's failure hook routes into
 * onError and its cancellation hook into onComplete, so a cancelled task reports through
 * onComplete.
 */
package unnamed;

import android.content.Context;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.utils.AbstractAsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.xml.sax.SAXException;

public abstract class AsyncRequestTask extends AbstractAsyncTask {

	public final AbstractBaseApplication application;
	public final int requestId;
	public String responseUrl;
	/**
	 * Starts from the application's login state and is replaced by the accepted flag of the loaded
	 * configuration once fetch runs.
	 */
	public boolean loggedIn;
	public boolean successful;
	public Disclaimer disclaimer;

	public AsyncRequestTask(AbstractBaseApplication application, int requestId) {
		this.application = application;
		this.requestId = requestId;
		successful = true;
		loggedIn = application.isLoggedIn();
	}
	
	@Override
	public void onFailure(Exception error, Object resutl) {
		// The result object is cast to Boolean, so the base task must hand in a Boolean or null;
		// any other type throws ClassCastException here, and the same holds for the cancellation
		// hook below.
		onError(error, (Boolean)resutl);
	}
	
	@Override
	public void onCancelled(Exception error, Object resutl) {
		onComplete(error, (Boolean)resutl);
	}

	public final boolean fetch(Startable startable, ChartConfig2 chartConfig2, ApplicationConfigStore cfgStore, boolean loadTranslations,
			boolean isOfflineMode) throws IOException, InterruptedException, JSONException, SAXException {
		// In offline mode the session is chosen before loading, passing -1 so applySettings takes
		// the findItem(null) branch instead of indexing the theme list.
		if (isOfflineMode) {
			applySettings(-1);
		}

		DisclaimerState acInfo = application.loadConfig(startable, chartConfig2, cfgStore, loadTranslations, isOfflineMode);
		responseUrl = acInfo.getText();
		loggedIn = acInfo.isAccepted();
		disclaimer = acInfo.getDisclaimer();
		// The returned value is the mandatory flag of the loaded state, kept apart from the
		// accepted flag stored in loggedIn.
		return acInfo.isMandatory();
	}
	
	public final Context getContext() {
		return application.getBaseContext();
	}

	public abstract void onError(int requestId, Exception error, Boolean success);
	public final void onError(Exception error, Boolean success) {
		onError(requestId, error, success);
	}
	
	public abstract void onComplete(int requestId, Exception error, boolean successful, boolean loggedIn, Boolean success, String responseUrl, Disclaimer disclaimer);
	public final void onComplete(Exception error, Boolean success) {
		// Passes the fields as they stand when this is called, so whatever fetch stored beforehand
		// is what the subclass receives.
		onComplete(requestId, error, successful, loggedIn, success, responseUrl, disclaimer);
	}
	
	public final void applySettings(int themeIndex) {
		AppEnvironment2 serviceLocator = application.getServiceLocator();
		// -1 means no explicit index; any other value goes straight to getItem, so it must be a
		// valid position in the theme list.
		if (themeIndex != -1)
			AbstractBaseApplication.setCurrentSession(serviceLocator.getTheme().getItem(themeIndex));
		else
			AbstractBaseApplication.setCurrentSession(serviceLocator.getTheme().findItem(null));
	}
	
	
}
