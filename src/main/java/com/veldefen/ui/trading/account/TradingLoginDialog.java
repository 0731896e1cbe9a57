/*
 * A dialog fragment that edits an existing trading account's username, password and default flag.
 * onAttach binds the application and session. onCreateDialog inflates the form (shared with
 * onCreateView), fills it in bindViews and builds a ThemedAlertDialog whose positive button calls
 * submitLogin. The test button runs LoginTestTask on a background executor, and it posts a
 * LoginResultTask to the main handler. That task enables Save only if the login was authenticated
 * and the fields still match what was tested; any later edit turns Save off again. submitLogin
 * saves a clone of the account on the executor, stores the remember preference and password for
 * live accounts, then notifies the listener and fires an event.
 */
package com.veldefen.ui.trading.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.data.feed.listeners.trading.log.TradeLogListener;
import com.veldefen.trade.api.VeldeFenTradingAPI;
import com.veldefen.trade.api.login.LoginAuthenticationResult;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.views.HoloButton;

import unnamed.AccountRepository;
import unnamed.AccountStatusHolder;
import unnamed.AppEnvironment2;
import unnamed.AppEventBus;
import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.ConfigFileStore;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.ScreenHost;
import unnamed.SavePasswordTask;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ThemedAlertDialog;
import unnamed.TradingAccountService;
import unnamed.TradingOrderUtils;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class TradingLoginDialog extends DialogFragment {
    public AbstractBaseApplication app;
    public ChartStyle colorScheme;
    public ImageView statusIcon;
    public View dialogView;
    public VeldeFenTradingAccount account;
    public TradingAccountService sessionManager;
    public AccountsFragment.AccountChangeListener listener;
    /**
     * True only after a test returned AUTHENTICATED for the current field values; any text edit
     * resets it, and onShow copies it to the Save button.
     */
    public boolean canSubmit;
    public CheckBox rememberCheckBox;
    public View overlayView;
    /**
     * Set by the dismiss listener and read by LoginTestTask on its worker thread, so late test
     * results are dropped.
     */
    public boolean dismissed;
    public BaseTradingSession tradingStore;
    public View progressView;
    public View submitButton;
    /**
     * Assigned only by a successful LoginResultTask, holding the tested username, password and the
     * result's platform.
     */
    public AccountStatusHolder loginSession;

    /**
     * account is the record being edited: buildAccount clones it, and submitLogin passes both the
     * original and the edited copy to the repository and the listener.
     */
    public TradingLoginDialog(VeldeFenTradingAccount account, AccountsFragment.AccountChangeListener listener, String title) {
        this.account = account;
        this.listener = listener;
    }

    /**
     * Clones so the original stays unchanged for updateAccount and the listener. autoLogin comes
     * from the default-account checkbox, not from the remember checkbox.
     */
    public final VeldeFenTradingAccount buildAccount() {
        VeldeFenTradingAccount account = this.account.clone();
        account.setAutoLogin(isRememberChecked());
        account.setTradingUsername(getUsernameInput());
        account.setTradingPassword(getPasswordInput());
        return account;
    }

    private String getDialogTitle() {
        // Environment 0 selects edit_account_title; any other value selects the alternate title.
        int message = account.getEnvironment() == 0 ? StringRes.edit_account_title : StringRes.edit_account_title_alt;
        return getString(message, account.getTradingUsername());
    }

    // Binds the form views, fills them from the account and attaches the input listeners.
    private void bindViews() {
        // Needs bindApp to have run (done in onAttach); otherwise getApp and getTradingStore
        // return null here.
        colorScheme = getApp().getChartStyle();
        sessionManager = getTradingStore().getTradingClientOf();

        ViewStyles.applyDefaultTheme((TextView) dialogView.findViewById(ViewIds.default_account_checkbox));
        ViewStyles.applyDefaultTheme((TextView) dialogView.findViewById(ViewIds.password_label));
        ViewStyles.applyDefaultTheme((TextView) dialogView.findViewById(ViewIds.account_label));
        ViewStyles.applyDefaultTheme((TextView) dialogView.findViewById(ViewIds.username_label));

        ViewStyles.applyDefaultTheme((TextView) dialogView.findViewById(ViewIds.username_input));

        ((HoloButton) dialogView.findViewById(ViewIds.test_credentials_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                testCredentialsFrom(TradingLoginDialog.this, readUsernameFrom(TradingLoginDialog.this), readPasswordFrom(TradingLoginDialog.this));
            }
        });

        EditText userNameTxt = (EditText) dialogView.findViewById(ViewIds.username_input);
        userNameTxt.setText(account.getTradingUsername());
        userNameTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the username marks the form unverified and disables Save until a new
                // test succeeds.
                updateSubmitState(false);
            }
        });

        TextView labelLogin = (TextView) dialogView.findViewById(ViewIds.login_label);
        ViewStyles.applyDefaultStyle(labelLogin);

        TradingProviderInfo providerInfo = account.getProvider();

        Resources resources = getContext().getResources();
        int mode = providerInfo.getEnvironment();
        // Provider environment 0 labels the broker with environment_default; any other value uses
        // environment_other.
        int res = mode == 0 ? StringRes.environment_default : StringRes.environment_other;
        String broker = resources.getString(res);
        labelLogin.setText(resources.getString(StringRes.login_label_format, TradingOrderUtils.buildAccountDisplayName(account, AbstractBaseApplication.appContext), broker));

        statusIcon = (ImageView) dialogView.findViewById(ViewIds.status_icon);
        progressView = dialogView.findViewById(android.R.id.progress);

        // This sets the invalid icon and makes it visible, and the next line hides it again, so no
        // status icon shows until a test starts.
        updateStatusIcon(false);

        statusIcon.setVisibility(View.GONE);
        setRememberChecked(account.isAutoLogin());

        ViewStyles.applyDefaultTheme((TextView) dialogView.findViewById(ViewIds.remember_label));
        ViewStyles.applyDefaultTheme((TextView) dialogView.findViewById(ViewIds.default_account_label));

        final boolean isLiveAccount = this.account.isLiveAccount();

        // Demo accounts prefill the stored password and hide the remember section. Live accounts
        // leave the password empty and show remember info, and only they get rememberCheckBox
        // assigned.
        if (!isLiveAccount) {
            setPasswordText(this.account.getTradingPassword());
            dialogView.findViewById(ViewIds.remember_info).setVisibility(View.GONE);
            dialogView.findViewById(ViewIds.remember_container).setVisibility(View.GONE);
        }
        else {
            TextView rememberMeInfo = ((TextView) dialogView.findViewById(ViewIds.remember_info));
            ViewStyles.applyDefaultTheme(rememberMeInfo);

            rememberMeInfo.setVisibility(View.VISIBLE);
            rememberCheckBox = (CheckBox) dialogView.findViewById(ViewIds.remember_checkbox);

            SharedPreferences preferences = new UserWorkspaceStore(getContext(), getTradingStore().getSettings()).getPreferences();
            // The stored remember choice defaults to false when absent; submitLogin writes it back
            // after a successful save.
            boolean checked = preferences.getBoolean("trading_creds_remember", false);

            String appName = AbstractBaseApplication.resources.getString(StringRes.app_name);
            // When AppUtils.isEnabled is false, the checkbox is forced unchecked and its container
            // hidden, so submitLogin sees rememberInput false and saves no password.
            if (AppUtils.isEnabled()) {
                dialogView.findViewById(ViewIds.remember_container).setVisibility(View.VISIBLE);
                rememberCheckBox.setChecked(checked);
                rememberMeInfo.setText(Html.fromHtml(AbstractBaseApplication.resources.getString(StringRes.remember_info, appName, appName)));
            }
            else {
                dialogView.findViewById(ViewIds.remember_container).setVisibility(View.GONE);
                rememberCheckBox.setChecked(false);
                rememberMeInfo.setText(Html.fromHtml(AbstractBaseApplication.resources.getString(StringRes.remember_info_unavailable, appName, appName)));
            }
        }

        EditText passwordTxt = (EditText) dialogView.findViewById(ViewIds.password_input);
        passwordTxt.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState(false);
            }
        });
    }

    /**
     * Must run on the main thread because it touches views. It needs submitButton, which is only
     * assigned in onShow.
     */
    private void updateSubmitState(boolean canSubmit) {
        this.canSubmit = canSubmit;
        submitButton.setEnabled(canSubmit);
        updateStatusIcon(this.canSubmit);
    }

    public final AbstractBaseApplication getApp() {
        return app;
    }

    public final BaseTradingSession getTradingStore() {
        return tradingStore;
    }

    @Override
    public final Context getContext() {
        return getApp().getBaseContext();
    }

    public final void bindApp(AbstractBaseApplication app) {
        this.app = app;
        this.tradingStore = app.getCurrentSession();
    }

    public final boolean isRememberChecked() {
        return ((CheckBox) dialogView.findViewById(ViewIds.default_account_checkbox)).isChecked();
    }

    /**
     * Runs on a background executor. The dismissed flag is checked before and after the network
     * call, so results for a closed dialog are dropped. The API instance is destroyed on both exit
     * paths after the call. On an exception the API instance is destroyed and the submit state is
     * reset on the main thread.
     */
    public class LoginTestTask implements Runnable {
        private final TradingLoginDialog dialog;
        private final String username;
        private final String password;

        public LoginTestTask(TradingLoginDialog dialog, String username, String password) {
            this.dialog = dialog;
            this.username = username;
            this.password = password;
        }

        @Override
        public void run() {
            VeldeFenTradingAPI tradingApi = null;
            try {
                if (TradingLoginDialog.isDismissed(dialog))
                    return;

                // Each test builds its own API for the account's provider, and every exit path
                // after this line destroys it.
                tradingApi = TradingLoginDialog.getSessionManager(dialog).getConnectionState().createApi(TradingLoginDialog.getAccount(dialog).getProvider());
                VeldeFenTradingAccount account = new VeldeFenTradingAccount(TradingLoginDialog.getAccount(dialog).getProvider(), username, password);
                LoginAuthenticationResult authenticationResult = tradingApi.testAuthentication(username, password);

                // The login event is logged before the second dismissal check, so it is recorded
                // even if the dialog has closed.
                new TradeLogListener(account, (ScreenHost) dialog.getActivity().getApplicationContext()).onLoginEvent(authenticationResult.getLoginEvent());

                if (TradingLoginDialog.isDismissed(dialog)) {
                    tradingApi.destroy();
                    return;
                }

                // The result is posted before destroy, so LoginResultTask runs on the main thread
                // with only the result object and never touches the API.
                AbstractBaseApplication.mainHandler.post(new LoginResultTask(this, authenticationResult));

                tradingApi.destroy();
            }
            catch (Exception e) {
                e.printStackTrace();
                if (tradingApi != null) {
                    tradingApi.destroy();
                }
                AbstractBaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.updateSubmitState(false);
                    }
                });
            }
        }

        public class LoginResultTask implements Runnable {
            private final LoginTestTask task;
            private final LoginAuthenticationResult result;

            public LoginResultTask(LoginTestTask task, LoginAuthenticationResult result) {
                this.task = task;
                this.result = result;
            }

            @Override
            public void run() {
                // The result counts only if the fields still hold the tested values: testing u1/p1
                // and then typing p2 gives inputUnchanged false, so Save stays off even if u1/p1
                // authenticated.
                boolean inputUnchanged = task.username.equals(readUsernameFrom(task.dialog))
                        && task.password.equals(readPasswordFrom(task.dialog));
                TradingLoginDialog.setCanSubmit(task.dialog, inputUnchanged
                        && result.getLoginEvent().getLoginState() == LoginState.AUTHENTICATED);

                if (TradingLoginDialog.isCanSubmit(task.dialog)) {
                    setLoginSession(task.dialog, new AccountStatusHolder(task.username, task.password, result.getPlatform()));
                }

                task.dialog.updateSubmitState(TradingLoginDialog.isCanSubmit(task.dialog));
            }
        }
    }

    /**
     * Posted to the main handler so worker threads in submitLogin can call it.
     */
    public final void hideOverlay() {
        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                getOverlayView(TradingLoginDialog.this).setVisibility(View.GONE);
            }
        });
    }

    public final void submitLogin() {
        showOverlay();

        // The edited account is read from the views here on the calling thread, before the
        // executor, so the worker never reads the EditTexts.
        final VeldeFenTradingAccount account = TradingLoginDialog.readAccountFrom(TradingLoginDialog.this);
        // The live-account test comes first and short-circuits, so rememberCheckBox, which is only
        // assigned for live accounts, is never read for demo accounts.
        final boolean rememberInput = TradingLoginDialog.getAccount(TradingLoginDialog.this).isLiveAccount()
                && getRememberCheckBox(TradingLoginDialog.this).isChecked();

        AppEnvironment2.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                AccountRepository store = getTradingStore().getTradingClientOf().getAccountProvider();
                try {
                    // updateAccount gets the original and the edited copy; true leads to the
                    // success path, while false and exceptions both show account_update_failed and
                    // leave the dialog open.
                    if (store.updateAccount(TradingLoginDialog.getAccount(TradingLoginDialog.this), account)) {
                        if (TradingLoginDialog.getAccount(TradingLoginDialog.this).isLiveAccount()) {
                            BaseTradingSession accountStore = getTradingStore();
                            ConfigFileStore config = new UserWorkspaceStore(getContext(), accountStore.getSettings());
                            boolean rememberChecked = rememberInput;
                            // The remember preference is saved whether it is checked or not; the
                            // password itself is saved only when checked.
                            config.getPreferences().edit().putBoolean("trading_creds_remember", rememberChecked).apply();

                            if (rememberChecked) {
                                new SavePasswordTask(account, accountStore.getSettings(), getActivity()).execute(accountStore.getExecutor());
                            }
                        }

                        AbstractBaseApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessageDialog(TradingLoginDialog.this.getActivity(), 0, StringRes.account_updated);
                            }
                        });

                        // The overlay hide is posted, then the dialog is dismissed, and the
                        // listener and event bus are called here on the executor thread, not the
                        // main thread.
                        hideOverlayFor(TradingLoginDialog.this);
                        dismissAllowingStateLoss();

                        getListener(TradingLoginDialog.this).onAccountChanged(TradingLoginDialog.getAccount(TradingLoginDialog.this), account, null, false);

                        AppEventBus configStore = getApp().getConfigStore();
                        // Event code 16 is fired with the original and edited accounts as its
                        // arguments.
                        configStore.fireEvent(16, TradingLoginDialog.getAccount(TradingLoginDialog.this), account);
                    }
                    else {
                        hideOverlayFor(TradingLoginDialog.this);
                        AbstractBaseApplication.mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.showMessageDialog(TradingLoginDialog.this.getActivity(), 0, StringRes.account_update_failed);
                            }
                        });
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    hideOverlayFor(TradingLoginDialog.this);
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.showMessageDialog(TradingLoginDialog.this.getActivity(), 0, StringRes.account_update_failed);
                        }
                    });
                }
            }
        });
    }

    public final void testCredentials(String username, String password) {
        // A blank username or password does nothing: no progress spinner and no task, and the
        // status display is left as it was.
        if (!StringUtils3.isBlank(password) && !StringUtils3.isBlank(username)) {
            showProgress();

            AppEnvironment2.getInstance().getExecutor().execute(new LoginTestTask(TradingLoginDialog.this, username, password));
        }
    }

    public final String getInputText(int id) {
        return ((EditText) dialogView.findViewById(id)).getText().toString();
    }

    public final String getUsernameInput() {
        return getInputText(ViewIds.username_input);
    }

    public final String getPasswordInput() {
        return getInputText(ViewIds.password_input);
    }

    public final void setRememberChecked(boolean remember) {
        // Uses the same default-account checkbox that isRememberChecked reads, and sets its text
        // color from the app state on every call.
        CheckBox remember1 = (CheckBox) dialogView.findViewById(ViewIds.default_account_checkbox);
        remember1.setTextColor(AppNavigation.getAppState().getTextColor());
        remember1.setChecked(remember);
    }

    public final void setPasswordText(String text) {
        ((EditText) dialogView.findViewById(ViewIds.password_input)).setText(text);
    }

    public final void updateStatusIcon(boolean valid) {
        // Both branches use the same tint and differ only in the drawable. The progress view is
        // always hidden and the icon shown, which ends any spinner started by showProgress.
        if (valid) {
            statusIcon.setImageDrawable(ViewStyles.createTintedDrawable(ResourceIds2.ic_status_valid, colorScheme.getIndicatorStyle().getIconColor(), 0));
        }
        else{
            statusIcon.setImageDrawable(ViewStyles.createTintedDrawable(ResourceIds2.ic_status_invalid, colorScheme.getIndicatorStyle().getIconColor(), 0));
        }

        progressView.setVisibility(View.GONE);
        statusIcon.setVisibility(View.VISIBLE);
    }

    public final void showProgress() {
        statusIcon.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    public final void showOverlay() {
        // The overlay is inflated from its ViewStub on the first call, and its title is hidden
        // only then; later calls just make the existing overlay visible again.
        AbstractBaseApplication.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getOverlayView(TradingLoginDialog.this) == null) {
                    setOverlayView(TradingLoginDialog.this,
                            ((ViewStub) getDialogView(TradingLoginDialog.this).findViewById(ViewIds.progress_overlay_stub))
                                    .inflate());
                    TextView title = (TextView) getOverlayView(TradingLoginDialog.this).findViewById(ViewIds.overlay_title);
                    title.setVisibility(View.GONE);
                }
                else {
                    getOverlayView(TradingLoginDialog.this).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        AbstractBaseApplication app = (AbstractBaseApplication) activity.getApplication();
        // Bound before super.onAttach so the app and session are already set when the dialog is
        // created.
        bindApp(app);
        super.onAttach(activity);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        Context context = new ContextThemeWrapper(this.getActivity(), ThemedAlertDialog.getThemeResId());

        ThemedAlertDialog dialog = new ThemedAlertDialog(context) {
            @Override
            public boolean shouldDismiss(DialogInterface dialog, int which) {
                // Returning false for the positive button keeps the dialog open during the save;
                // submitLogin closes it only on success. Other buttons dismiss normally.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    submitLoginFrom(TradingLoginDialog.this);
                    return false;
                }
                return true;
            }
        };
        dialog.setTitle(getDialogTitle());

        // onCreateView runs the same check, so whichever runs first inflates the form and the
        // other reuses it.
        if (this.dialogView == null) {
            View inflatedView = View.inflate(this.getActivity(), ResourceIds4.dialog_trading_login, null);
            this.dialogView = inflatedView;
        }
        bindViews();

        // The padding values are raw pixels, not dp.
        dialogView.setPadding(10, 0, 10, 0);
        dialog.setView(this.dialogView);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(StringRes.save),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog2, int which) {
                        submitLoginFrom(TradingLoginDialog.this);
                    }
                });

        // The Cancel listener does nothing itself; shouldDismiss returns true for it, so the
        // dialog simply closes.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(StringRes.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                TradingLoginDialog.setDismissed(TradingLoginDialog.this, true);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The Save button only exists once the dialog is shown. Its initial state comes
                // from canSubmit, which is false unless a test already succeeded.
                setSubmitButton(TradingLoginDialog.this, ((ThemedAlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE));
                submitButton.setEnabled(canSubmit);
            }
        });

        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.dialogView == null) {
            View inflatedView = View.inflate(this.getActivity(), ResourceIds4.dialog_trading_login, null);
            this.dialogView = inflatedView;
        }
        return this.dialogView;
    }

    /**
     * These static accessors let the inner runnables and listeners read and write the dialog's
     * fields through an explicit dialog reference.
     */
    private static CheckBox getRememberCheckBox(TradingLoginDialog dialog) {
        return dialog.rememberCheckBox;
    }

    private static boolean isCanSubmit(TradingLoginDialog dialog) {
        return dialog.canSubmit;
    }

    private static boolean isDismissed(TradingLoginDialog dialog) {
        return dialog.dismissed;
    }

    private static View getOverlayView(TradingLoginDialog dialog) {
        return dialog.overlayView;
    }

    private static AccountsFragment.AccountChangeListener getListener(TradingLoginDialog dialog) {
        return dialog.listener;
    }

    private static VeldeFenTradingAccount getAccount(TradingLoginDialog dialog) {
        return dialog.account;
    }

    private static TradingAccountService getSessionManager(TradingLoginDialog dialog) {
        return dialog.sessionManager;
    }

    private static View getDialogView(TradingLoginDialog dialog) {
        return dialog.dialogView;
    }

    private static void setCanSubmit(TradingLoginDialog dialog, boolean canSubmit) {
        dialog.canSubmit = canSubmit;
    }

    private static void setDismissed(TradingLoginDialog dialog, boolean dismissed) {
        dialog.dismissed = dismissed;
    }

    private static void setOverlayView(TradingLoginDialog dialog, View overlayView) {
        dialog.overlayView = overlayView;
    }

    private static void setSubmitButton(TradingLoginDialog dialog, View submitButton) {
        dialog.submitButton = submitButton;
    }

    private static void setLoginSession(TradingLoginDialog dialog, AccountStatusHolder loginSession) {
        dialog.loginSession = loginSession;
    }

    private static VeldeFenTradingAccount readAccountFrom(TradingLoginDialog dialog) {
        return dialog.buildAccount();
    }

    private static String readPasswordFrom(TradingLoginDialog dialog) {
        return dialog.getPasswordInput();
    }

    private static String readUsernameFrom(TradingLoginDialog dialog) {
        return dialog.getUsernameInput();
    }

    private static void hideOverlayFor(TradingLoginDialog dialog) {
        dialog.hideOverlay();
    }

    /**
     * Called both from shouldDismiss and from the positive button's click listener.
     */
    private static void submitLoginFrom(TradingLoginDialog dialog) {
        dialog.submitLogin();
    }

    private static void testCredentialsFrom(TradingLoginDialog dialog, String username, String password) {
        dialog.testCredentials(username, password);
    }
}
