/*
 * Runs a login in the background and then drives the UI from its outcome. runInBackground creates
 * and keeps a BaseLoginTask and authenticates it. handleResult, which is also reached through
 * onCancelled, then shows a disclaimer or restarts with the profile on success, or maps the
 * failure's response code to a message, a choice list or a retry dialog. When the typed password
 * matches a stored temporary password, it also opens password change. showRetryDialog can resend a
 * confirmation email on a worker thread and reports the result on the main handler.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.core.login.LoginTypes;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.splash.SplashScreenActivity;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

public abstract class ProfileLoginTask extends AbstractAsyncTask
{
	public final String username;
	public final String password;
	public final String token;
	public final String deviceId;
	public String profileName;
	public ServiceLifecycle progressIndicator;
	public Intent pendingIntent;
	public BaseLoginTask loginTask;

	public ProfileLoginTask(Activity activity, String username,
							String password, String token,
							String deviceId, String profileName,
							ServiceLifecycle progressIndicator)
	{
		// Same as the full constructor, with no pending intent.
		this(activity, username, password, token,
				deviceId, profileName, null, progressIndicator);
	}

	public ProfileLoginTask(Activity activity, String username,
							String password, String token,
							String deviceId, String profileName,
							Intent intent, ServiceLifecycle progressIndicator)
	{
		super(activity);

		this.username = username;
		this.password = password;
		this.token = token;
		this.deviceId = deviceId;
		this.profileName = profileName;
		this.progressIndicator = progressIndicator;
		this.pendingIntent = intent;
	}

	@Override
	public Boolean runInBackground(Startable context)
			throws IOException, InterruptedException, JSONException,
			SAXException {
		BaseApplication application = (BaseApplication) getApplication();
		// The task is stored because handleResult reads its disclaimer, choices, response code and
		// values, so the background step must run first.
		loginTask = new BaseLoginTask(application, username, null, password, token, deviceId, false);
		return loginTask.authenticate(context, true) ;
	}

	public final void handleResult(Exception exception, Boolean result) {
		loadingDialog.dismiss();

		if (progressIndicator != null)
			progressIndicator.stop();

		if (exception == null) {
			// When there is no exception, result is unboxed here and must not be null.
			if (result) {
				// A disclaimer takes precedence: the profile restart and profile message are
				// skipped until it is handled.
				if (loginTask.getDisclaimer() != null) {
					onDisclaimerRequired(loginTask.getDisclaimer());
				} else {
					restartWithProfile(profileName, pendingIntent);
					if(loginTask != null) {
						// Passes the first choice to onProfileMessage, which does nothing unless
						// overridden.
						onProfileMessage((String) loginTask.getChoices()[0]);
					}
				}
			} else {
				// Code 1 shows the choices and code 4 shows the retry dialog, and both return
				// early. Codes 5, 2 and 11 select their own strings, while 0, 3 and any other code
				// select Cj; a null code keeps h6.
				Integer responseCode = loginTask.getResponseCode();
				int info = StringRes.h6;
				if (responseCode != null) {
					switch (responseCode) {
						case 1:
							showChoices(loginTask.getChoices());
							return;
						case 5:
							info = StringRes.a5;
							break;
						case 2:
							info = StringRes.t8;
							break;
						default:
						case 3:
						case 0:
							info = StringRes.Cj;

							break;
						case 4:
							showRetryDialog((String)loginTask.getChoices()[0]);
							return;
						case 11:
							info = StringRes.Dj;

							break;
					}
				}
				// For code 5, the first value is parsed as a JSON object, and its description and
				// deletion time fill the zj template. A JSONException falls back to the plain a5
				// text.
				if(info == StringRes.a5){
					Object [] templateObj = new Object[2];
					JSONArray values = loginTask.getValues();
					try {
						JSONObject result_obj = new JSONObject(values.get(0).toString());
						Integer timestamp = Integer.valueOf(result_obj.getString("deleted_date")) ;
						// The cast applies before the multiplication, so it is done in long:
						// 2,000,000,000 seconds gives 2,000,000,000,000 ms without int overflow.
						Date date = new Date((long) timestamp * 1000) ;
						templateObj[0] = result_obj.getString("delete_desc") ;
						templateObj[1] = date;
						showMessage(String.format(activity.getString((StringRes.zj)), templateObj));
					} catch (JSONException e) {
						e.printStackTrace();
						showMessage(activity.getString(info));
					}
				}else {
					showMessage(activity.getString(info));
				}
			}
			// Reached after success and after non-returning failures, so codes 1 and 4 skip it.
			// The temporary password is compared without regard to case.
			UserAccount userAccount = AppEnvironment2.getInstance().getCallback();
			if (userAccount != null && userAccount.getTempPassword()  != null) {
				if (password != null && password.equalsIgnoreCase(userAccount.getTempPassword())) {
					Intent intent = new Intent(activity
							, getApplication().getRegistrationActivityClass());
					intent.putExtra("etRegType", LoginTypes.CHANGE_PASSWORD);
					activity.startActivity(intent);
					// The second argument, 0, gives no exit animation.
					activity.overridePendingTransition(AnimRes.e, 0);
				}
			}
		} else {
			// Network errors get J8, and any other exception gets the generic h6 message.
			if (SplashScreenActivity.isNetworkError(exception)) {
				showMessage(activity.getString(StringRes.J8));
			} else {
				showMessage(activity.getString(StringRes.h6));
			}
		}
	}

	public abstract void onDisclaimerRequired(Disclaimer disclaimer);

	public void onProfileMessage(String message) {

	}


	/**
	 * Offers to resend the confirmation email to the given address. BUTTON1 only closes the
	 * dialog, and BUTTON3 starts the resend.
	 */
	public final void showRetryDialog(final String email) {
		ThemedAlertDialog dialogBuilder = new ThemedAlertDialog(activity);
		dialogBuilder.setMessage(activity.getString(StringRes.F9));
		dialogBuilder.setTitle(StringRes.t2);
		dialogBuilder.setIcon(android.R.drawable.stat_sys_warning);
		dialogBuilder.setCancelable(true);
		dialogBuilder.setButton(DialogInterface.BUTTON1, activity.getString(StringRes.Kb), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		dialogBuilder.setButton(DialogInterface.BUTTON3, activity.getString(StringRes.ge), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shows the loading dialog again, since handleResult dismissed it before this
				// dialog appeared.
				if (loadingDialog != null && !loadingDialog.isShowing()) {
					loadingDialog.show();
				}
				if(loadingDialog != null){
					loadingDialog.setMessage(activity.getString((StringRes.Cc)));
				}
				loadingDialog.setCancelable(false);
				// The request runs on a new thread, and all dialog and message work is posted back
				// to the main handler.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int statusMessage = StringRes.G9;
						try {
							JSONObject messageObjects = UserAccountApi.requestJsonFromUrls(UserAccountApi.buildResendConfEmailUrl(getSession().getAuthInfo().q(), getApplication().d(), email));
							// Reply code 0 selects d and 3 selects Cj; any other code keeps the G9
							// default.
							int messageID = messageObjects.getInt("r");
							switch (messageID) {
								case 0:
									statusMessage = StringRes.d;
									break;
								case 3:
									statusMessage = StringRes.Cj;
									break;
							}
							// A final copy is needed so that the posted runnable can capture it.
							final int messageResId = statusMessage;
							AbstractBaseApplication.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
									showMessage(activity.getString(messageResId));
								}
							});
						} catch (Exception exception) {
							// Any failure, including a missing "r" field, ends in the G9 message.
							exception.printStackTrace();
							AbstractBaseApplication.mainHandler.post(new Runnable() {
								@Override
								public void run() {
									if (loadingDialog != null && loadingDialog.isShowing()) {
										loadingDialog.dismiss();
									}
									showMessage(activity.getString(StringRes.G9));
								}
							});
						}
					}
				}).start();
				// The dialog closes at once; the worker thread reports its own result later.
				dialog.cancel();
			}
		});
		dialogBuilder.show();
	}

	@Override
	public void onCancelled(Exception exception, Object result) {
		// A cancelled task goes through the same result handling, with result cast to Boolean.
		handleResult(exception, (Boolean)result);
	}

	@Override
	public void showProfileMessage(String message)
	{
		String messagetoShow = String.format("Profile: %s", message);
		// Shows the profile message as a short toast, and then starts a follow-up login.
		Toast.makeText(activity, messagetoShow, Toast.LENGTH_SHORT).show();
		// The follow-up task passes the message in the device id position and has no progress
		// indicator. It forwards disclaimers to this task and handles cancellation through
		// handleResult.
		new ProfileLoginTask(activity, username, password, token, message, profileName, null) {
			@Override
			public void onDisclaimerRequired(Disclaimer disclaimer) {
				ProfileLoginTask.this.onDisclaimerRequired(disclaimer);
			}
			@Override
			public void onCancelled(Exception exception, Object result) {
				super.handleResult(exception, (Boolean)result);
			}
		}.start(getSession().getExecutor());
	}

}
