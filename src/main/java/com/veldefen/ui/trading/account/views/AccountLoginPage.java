/*
 * Builds the login step of the account wizard: a credentials form when the selected broker has a
 * blank external URL, and a fixed info text otherwise. setSelectedBroker must run before
 * createView, isAccepted or form construction, because each reads the broker without a null check.
 * The inner form starts an AccountLoginTask on the host's executor when clicked and keeps the
 * returned holder as the credentials. Any edit clears those credentials, and each state change is
 * reported through updateVisibility to the page's OnChangeListener. The page counts as accepted
 * once a holder is stored, or at once for external-URL brokers.
 */
package com.veldefen.ui.trading.account.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.ui.AbstractBaseApplication;

import java.util.concurrent.Executor;

import unnamed.AccountCallback;
import unnamed.AccountLoginTask;
import unnamed.AccountStatusHolder;
import unnamed.ChartStyle;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.TradingAccountService;
import unnamed.TradingProviderManager;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class AccountLoginPage extends ViewItem {

    /**
     * Supplies the connection state that the form uses as its login session.
     */
    public final TradingAccountService session;

    /**
     * Created on the first createView for a blank-URL broker and then reused, so typed text and
     * login state survive repeated createView calls.
     */
    public CredentialsForm loginForm;
    /**
     * Null until setSelectedBroker is called; createView, isAccepted, updateEnvironmentNote and
     * getTradingAccount dereference it directly.
     */
    public AccountCallback selectedBroker;
    /**
     * Created only when the broker has a non-blank external URL, and cached like the form.
     */
    public TextView messageView;

    public final ChartStyle theme;

    public AccountLoginPage(Context context,
                            ChartStyle theme,
                            TradingAccountService session,
                            ViewItem.OnChangeListener listener,
                            BrokerChangeListener selectionListener) {
        super(context, listener);

        this.theme = theme;
        this.session = session;
    }

    @Override
    public String getTitle() {
        return AbstractBaseApplication.resources.getString(StringRes.loginTitle);
    }

    @Override
    public View createView() {

        // A blank external URL means credentials are entered here; any non-blank URL shows the
        // info text instead.
        if (StringUtils3.isBlank(getSelectedBroker().getExternalUrl())) {
            if (loginForm == null) {
                loginForm = new CredentialsForm(context, session.getConnectionState());

                // Padding is 5dp converted to pixels; at a density of 2.0 this gives 10px on each
                // side.
                int pad = (int) (AbstractBaseApplication.density * 5);
                loginForm.setPadding(pad, pad, pad, pad);
            }

            return loginForm;
        } else {

            if (messageView == null) {
                messageView = new TextView(context);
                ViewStyles.applyDefaultTheme(messageView);

                int pad = (int) (AbstractBaseApplication.density * 5);
                messageView.setPadding(pad, pad, pad, pad);

                messageView.setText(StringRes.externalAccountInfo);
            }

            return messageView;
        }
    }

    @Override
    public boolean isAccepted() {

        // For blank-URL brokers, acceptance needs a built form that holds a stored holder, which
        // only a successful login sets. Brokers with an external URL are accepted without one.
        if (StringUtils3.isBlank(getSelectedBroker().getExternalUrl())) {
            if (loginForm != null && loginForm.getCredentials() != null) {
                return true;
            }

            return false;
        }

        return true;
    }

    public AccountCallback getSelectedBroker() {
        return selectedBroker;
    }

    /**
     * Needs the form to exist, so createView must have run with a blank-URL broker; loginForm is
     * null otherwise.
     */
    public AccountStatusHolder getCredentials() {
        return loginForm.getCredentials();
    }

    /**
     * Reports the current acceptance to the listener passed to the constructor; the form calls it
     * after every change to its result state.
     */
    public final void updateVisibility() {
        listener.onStateChanged(this, isAccepted());
    }

    /**
     * A form that already exists refreshes its environment note and hint here; a form built later
     * reads the broker during buildForm instead.
     */
    public void setSelectedBroker(AccountCallback selectedBroker) {
        this.selectedBroker = selectedBroker;

        if (loginForm != null) {
            loginForm.updateEnvironmentNote();
            loginForm.updateHint(getSelectedBroker());
        }
    }

    public class CredentialsForm extends ScrollView {

        public final TradingProviderManager session;

        public EditText accountField;
        public EditText passwordField;
        public ImageView statusIcon;
        public ProgressBar progressBar;
        public TextView hintView;
        public TextView loginButton;

        /**
         * Non-null only after a login that returned a holder without an exception; resetState
         * clears it on every edit.
         */
        public AccountStatusHolder credentials;
        /**
         * The running login task; while it is non-null, further login clicks are ignored.
         */
        public AccountLoginTask loginTask;

        public CredentialsForm(Context context, TradingProviderManager session) {
            super(context);

            this.session = session;

            buildForm();
        }

        /**
         * The provider of the selected broker, which is handed to the login task.
         */
        public TradingProviderInfo getTradingAccount() {
            return getSelectedBroker().getProvider();
        }

        public final void buildForm() {
            // access settings form
            ViewGroup view = (ViewGroup) View.inflate(context, ResourceIds4.accountLoginForm, this);
            // With the form as root, the inflated layout is attached and the form itself is
            // returned, so child 0 is the layout's top-level group.
            ViewGroup content = (ViewGroup) view.getChildAt(0);

            {
                TextView text = (TextView) content.findViewById(ViewIds.accountNameLabel);
                // The appended asterisk marks the field as required; login refuses blank values.
                text.setText(AbstractBaseApplication.resources.getString(StringRes.accountName) + " *");
            }
            {
                TextView text = (TextView) content.findViewById(ViewIds.passwordLabel);
                text.setText(AbstractBaseApplication.resources.getString(StringRes.password) + " *");
            }

            // Reads getSelectedBroker(), so the outer page must have a broker before the form is
            // constructed.
            updateEnvironmentNote();

            accountField = (EditText) content.findViewById(ViewIds.accountNameField);
            passwordField = (EditText) content.findViewById(ViewIds.passwordField);

            statusIcon = (ImageView) content.findViewById(ViewIds.loginStatusIcon);
            progressBar = (ProgressBar) content.findViewById(android.R.id.progress);
            hintView = (TextView) content.findViewById(ViewIds.loginHint);

            // login button
            loginButton = (TextView) content.findViewById(ViewIds.loginButton);
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Both fields are read when the click happens, so the login uses the text
                    // shown at that moment.
                    String account = accountField.getText().toString();
                    String password = passwordField.getText().toString();

                    login(account, password);
                }
            });

            // password field
            passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Any password edit invalidates a previous login result and cancels its icon.
            passwordField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    resetState();
                }
            });

            // Account edits invalidate the result the same way as password edits.
            accountField.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    resetState();
                }
            });

            // apply theme
            int count = content.getChildCount();

            for (int n = 0; n < count; n++) {
                View child = content.getChildAt(n);
                Class<? extends View> type = child.getClass();

                // The check compares exact classes, so subclasses of TextView, such as EditText,
                // keep their own styling.
                if (type.equals(TextView.class)) {
                    ViewStyles.applyDefaultTheme((TextView) child);
                }
            }

            // hint text
            updateHint(getSelectedBroker());
        }

        /**
         * There are three outcomes: an exception shows a toast and the error icon; no exception
         * with a null holder shows the error icon without a toast; a holder is stored and shows
         * the success icon.
         */
        public final void handleLoginResult(Exception exception, AccountStatusHolder holder) {
            boolean ok = false;

            if (exception == null) {
                // check result
                if (holder != null) {
                    credentials = holder;
                    ok = true;
                }
            } else {
                Toast.makeText(context, StringRes.loginFailed, Toast.LENGTH_LONG).show();
            }

            // show result
            showResultIcon(ok);
        }

        public final void updateHint(AccountCallback hi) {
            resetState();

            // Four provider names, compared without regard to case, get the broker's name and a
            // sample account in the hint. Any other provider, or a null broker, formats the hint
            // with two empty strings. A non-null broker must have a non-null provider.
            if (hi != null && "CFH".equalsIgnoreCase(hi.getProvider().getProviderName())) {
                hintView.setText(context.getResources().getString(StringRes.loginHint, hi.getName(), "johnsmith1"));
            } else if (hi != null && "FXCM".equalsIgnoreCase(hi.getProvider().getProviderName())) {
                hintView.setText(context.getResources().getString(StringRes.loginHint, hi.getName(), "1709055590"));
            } else if (hi != null && "SWAN".equalsIgnoreCase(hi.getProvider().getProviderName())) {
                hintView.setText(context.getResources().getString(StringRes.loginHint, hi.getName(), "32054"));
            } else if (hi != null && "FXDDMT4".equalsIgnoreCase(hi.getProvider().getProviderName())) {
                hintView.setText(context.getResources().getString(StringRes.loginHint, hi.getName(), "1709055590"));
            } else {
                hintView.setText(context.getResources().getString(StringRes.loginHint, "", ""));
            }
        }

        public void showResultIcon(boolean ok) {
            int icon = ok ? ResourceIds2.successIcon : ResourceIds2.errorIcon;
            // Either icon is tinted with the theme's indicator icon color before it is shown.
            Drawable drawable = ViewStyles.createTintedDrawable(icon, theme.getIndicatorStyle().getIconColor(), 0);
            statusIcon.setImageDrawable(drawable);

            // remove progress
            progressBar.setVisibility(View.GONE);

            // show icon
            statusIcon.setVisibility(View.VISIBLE);

            // The params are changed in place so the login button sits to the left of, and before,
            // the icon that just became visible.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, statusIcon.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
            params.addRule(RelativeLayout.START_OF, statusIcon.getId());
            params.addRule(RelativeLayout.ALIGN_END, -1);

            // The stored credentials may have changed, so acceptance is reported again.
            updateVisibility();
        }

        /**
         * Called from the task's onBeforeRun; it swaps the icon for the spinner and anchors the
         * button to the spinner instead.
         */
        public void showProgress() {
            statusIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) loginButton.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, progressBar.getId());
            params.addRule(RelativeLayout.ALIGN_RIGHT, -1);
            params.addRule(RelativeLayout.START_OF, progressBar.getId());
            params.addRule(RelativeLayout.ALIGN_END, -1);
        }

        public final void resetState() {
            // Calls rerun() on a task still in flight; loginTask stays set, so new logins are
            // blocked until that task reports back.
            if (loginTask != null) {
                loginTask.rerun();
            }

            credentials = null;

            progressBar.setVisibility(View.GONE);
            statusIcon.setVisibility(View.GONE);

            updateVisibility();
        }

        public AccountStatusHolder getCredentials() {
            return credentials;
        }

        public final void login(String msisdn, String password) {
            // Both values must be non-blank and no task may be in flight, or the call does
            // nothing.
            if (!StringUtils3.isBlank(msisdn) && !StringUtils3.isBlank(password)) {
                if (loginTask == null) {
                    TradingProviderInfo loginAccount = getTradingAccount();
                    // The task runs on the executor of the session's host, not on the calling
                    // thread.
                    Executor executor = session.getHost().getExecutor();

                    loginTask = new AccountLoginTask(getContext(), msisdn, password, session, loginAccount) {

                        @Override
                        public void onFailure(Exception expn, Object params) {
                            onLoginAborted(expn, (AccountStatusHolder) params);
                        }

                        @Override
                        public void onCancelled(Exception exception, Object param) {
                            onLoginFinished(exception, (AccountStatusHolder) param);
                        }

                        @Override
                        public void onBeforeRun() {
                            CredentialsForm.this.showProgress();
                        }

                        public void onLoginAborted(Exception expn, AccountStatusHolder params) {
                            // Clearing the reference is what lets the next click start a new
                            // login.
                            loginTask = null;
                        }

                        public void onLoginFinished(Exception exception, AccountStatusHolder param) {
                            loginTask = null;
                            handleLoginResult(exception, param);
                        }
                    };

                    loginTask.start(executor);
                }
            }
        }

        public final void updateEnvironmentNote() {
            TextView messageView = (TextView) findViewById(ViewIds.environmentNote);

            // Environment value 1 selects the first note; any other value selects the alternate
            // one. The link string fills both format arguments, and the result is parsed as HTML.
            int res = getSelectedBroker().getProvider().getEnvironment() == 1 ? StringRes.environmentNote : StringRes.alternateEnvironmentNote;
            messageView.setText(Html.fromHtml(AbstractBaseApplication.resources.getString(res,
                    AbstractBaseApplication.resources.getString(StringRes.environmentNoteLink),
                    AbstractBaseApplication.resources.getString(StringRes.environmentNoteLink))));
        }
    }

    /**
     * Implemented by callers that need to hear about broker choices; the broker list calls it on
     * its default pick and on every row click.
     */
    public interface BrokerChangeListener {
        void onBrokerSelected(AccountCallback subtype);
    }
}
