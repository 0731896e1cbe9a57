/*
 * Shows a wizard, as a dialog or an embedded view, for linking a live account: the user accepts a
 * notice, picks a broker and enters login details on a status page. The inner adapter holds these
 * pages, appends a not-found page when the status check reports no account, and enables the wizard
 * buttons from the current page's accepted state. On finish, the account is built from the status
 * page's credentials and added at once through the session's account provider, with no background
 * task; when the broker has an external link, that link is opened instead. The static
 * saveDisclaimerAcceptance sends a notice acceptance on an executor and stores it locally.
 */
package com.veldefen.ui.trading.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.veldefen.core.login.Disclaimer;
import com.veldefen.core.login.LoginTypes;
import com.veldefen.core.trading.AccountStatusInfo;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.trading.account.views.AccountLoginPage;
import com.veldefen.ui.trading.account.views.AccountWizzChooseBrokerPage;
import com.veldefen.ui.trading.account.views.DisclaimerItem;
import com.veldefen.ui.trading.account.views.LinkItem;
import com.veldefen.ui.trading.account.views.ViewItem;
import com.veldefen.ui.widget.wizard.Wizard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.AbstractSelectableAdapter;
import unnamed.AccountCallback;
import unnamed.AccountStatusHolder;
import unnamed.AppEnvironment2;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.JsonArrayUtils;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ThemedAlertDialog;
import unnamed.TradingAccountService;
import unnamed.TradingOrderUtils;
import unnamed.TradingState;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;

public class LiveAccountWizardFragment extends DialogFragment implements Wizard.WizardListener {
    public final TradingAccountService accountHost;
    public final TradingAccountDialogs.AccountAddListener callback;
    /**
     * Set by createWizardView; onFinish and the adapter read the adapter and the current position
     * from it.
     */
    public Wizard wizard;

    public LiveAccountWizardFragment(TradingAccountService accountHost, TradingAccountDialogs.AccountAddListener callback) {
        this.accountHost = accountHost;
        this.callback = callback;
    }

    /**
     * Each call makes a new Wizard and adapter; the context must be a BaseActivity, or the cast
     * fails.
     */
    private View createWizardView() {
        BaseActivity acc = ((BaseActivity)this.getContext());
        this.wizard = new Wizard(acc);
        this.wizard.setTitleVisible(true);
        this.wizard.setNavigationEnabled(true);
        this.wizard.setAdapter(new NewAccountPageAdapter(acc));
        this.wizard.setListener(this);
        return this.wizard;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ThemedAlertDialog builder = new ThemedAlertDialog(this.getActivity());
        builder.setView(this.createWizardView());
        return builder;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // In dialog mode onCreateDialog has already built the wizard, so returning null avoids a
        // second copy.
        return !this.getShowsDialog() ? this.createWizardView() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing these flags lets the dialog window take focus and use the input method, so
        // login fields can raise the soft keyboard.
        if (this.getDialog() != null) {
            Window window = this.getDialog().getWindow();
            if (window != null)
                window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
    }

    @Override
    public void onPrevious(int index) {

    }

    @Override
    public void onNext(int index) {

    }

    @Override
    public void onFinish() {
        // The cast holds because createWizardView always installs a NewAccountPageAdapter.
        NewAccountPageAdapter adapter = (NewAccountPageAdapter)this.wizard.getAdapter();
        AccountCallback hi = adapter.getBrokerPage().getSelectedBroker();
        // A broker with a blank external link gets an account added here. For any other broker,
        // the user is sent to that link and no account is added.
        if (StringUtils3.isBlank(hi.getExternalUrl())) {
            Disclaimer disclaimer =  adapter.getNoticePage().getDisclaimer();
            // The acceptance is sent only for a live trading notice, compared without case, that
            // has never been accepted, meaning its last update is zero or less. The send runs in
            // the background and is not waited for.
            if (disclaimer != null && disclaimer.getLastDisclaimerUpdate() <= 0 && "LIVE_TRADING_NOTICE".equalsIgnoreCase(disclaimer.getNewType())) {
                saveDisclaimerAcceptance(disclaimer, this.getActivity());
            }

            BaseTradingSession service = ((AbstractBaseApplication) getActivity().getApplication()).getCurrentSession();
            TradingProviderInfo broker = hi.getProvider();
            AccountStatusHolder statusPageCredentials = adapter.getStatusPage().getCredentials();
            // The account key comes from the status page credentials; the third argument is null.
            VeldeFenTradingAccount acc = new VeldeFenTradingAccount(broker, statusPageCredentials.getKey(), null);
            // Locale.US keeps the upper-casing of the provider name free of locale-specific rules
            // such as the Turkish dotted i.
            acc.setNotes(broker.getProviderName().toUpperCase(Locale.US));
            acc.setAccountAlias(service.getSettings().getEmail());
            // disabled is true when the TradingOrderUtils provider check accepts the status page's
            // broker.
            boolean disabled = TradingOrderUtils.isFxcmProvider(adapter.getStatusPage().getSelectedBroker());
            // && binds tighter than ||, so this reads as OPEN, or NOT_FOUND with disabled false.
            // For example, OPEN gives priority 3 either way, NOT_FOUND gives 3 only when disabled
            // is false, and CLOSED or a null status gives 1.
            if (statusPageCredentials.getAccountStatus() == AccountStatusInfo.OPEN || statusPageCredentials.getAccountStatus() == AccountStatusInfo.NOT_FOUND && !disabled) {
                acc.setPriority((byte) 3);
            }
            else {
                acc.setPriority((byte) 1);
            }

            acc.setType(VeldeFenTradingAccount.TYPE.REMOTE);
            // The account is added before the listener hears of it; the listener gets fetcher
            // false.
            service.getTradingClientOf().getAccountProvider().addRemoteAccount(acc);
            if (this.callback != null) {
                this.callback.onAccountAdded(acc, hi, false);
            }

            if (this.getShowsDialog()) {
                this.dismiss();
            }
        }
        else {
            try {
                // The wizard is dismissed only if the link opened; when no app can handle it, a
                // toast is shown and the wizard stays.
                this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hi.getExternalUrl())));
                this.dismiss();
            }
            catch(ActivityNotFoundException e) {
                Toast.makeText(this.getContext(), StringRes.noAppToOpenLink, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCancel() {
        // An embedded wizard is left on screen.
        if (this.getShowsDialog()) {
            this.dismiss();
        }
    }

    /**
     * Sends the disclaimer acceptance to the server and stores it locally on success.
     */
    public static void saveDisclaimerAcceptance(final Disclaimer disclaimer, final Activity activity) {
        // The request runs on the shared executor, so the caller returns at once, and the
        // disclaimer object is updated on that thread.
        AppEnvironment2.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                JSONObject acceptResult = null;
                AbstractBaseApplication app = (AbstractBaseApplication)activity.getApplication();

                AppEnvironment2 service = app.getServiceLocator();
                BaseTradingSession trading = app.getCurrentSession();
                JsonArrayUtils utils = new JsonArrayUtils(service.getAuthInfo().getSiteUrl(),
                                                          trading.getSettings().getUserId(),
                                                          String.valueOf(disclaimer.getId()), "");
                acceptResult = utils.execute(LoginTypes.ACCEPT_DISCLAIMER);
                // Success needs an "r" field equal to 0. A missing field reads as -1, and a null
                // result also counts as failure, leaving the local copy unchanged.
                if (acceptResult != null && acceptResult.optInt("r", -1) == 0) {
                    // Check that the acceptance was made and update local storage
                    disclaimer.setLastDisclaimerUpdate((int) (System.currentTimeMillis() / 1000));
                    UserAccount settings = trading.getSettings();
                    SharedPreferences preferences = UserWorkspaceStore.getUserPreferences(AbstractBaseApplication.appContext, settings);
                    // commit writes at once and blocks, here on the executor thread rather than
                    // the main thread.
                    preferences.edit().putString("trading_notice", StringUtils3.serializeToBase64(disclaimer)).commit();
                }
            }
        });
    }

    /**
     * Shows the message for a closed live account.
     */
    public final void showErrorDialog() {
        ThemedAlertDialog builder = new ThemedAlertDialog(this.getActivity());
        builder.setMessage(this.getString(StringRes.accountClosed));
        // No listener is given, so pressing the button runs no code of its own.
        builder.setButton(DialogInterface.BUTTON_NEUTRAL, this.getText(StringRes.ok), (DialogInterface.OnClickListener) null);
        builder.show();
    }

    /**
     * Holds the notice, broker and status pages in that order. The not-found page is appended last
     * only while the status page reports NOT_FOUND for a broker that passes the provider check.
     */
    public class NewAccountPageAdapter extends AbstractSelectableAdapter implements ViewItem.OnChangeListener, AccountLoginPage.BrokerChangeListener {
        public final List pages;
        public final DisclaimerItem noticePage;
        public final AccountLoginPage statusPage;
        public final LinkItem notFoundPage;
        public final AccountWizzChooseBrokerPage brokerPage;

        public NewAccountPageAdapter(BaseActivity activity) {
            this.pages = new ArrayList();
            TradingState hdr = activity.getAppInstance().getCurrentSession().getAppConfig().getContext();
            ChartStyle theme = activity.getAppInstance().getChartStyle();
            this.noticePage = new DisclaimerItem(activity, hdr.getLabel(), this);
            this.statusPage = new AccountLoginPage(activity, theme, accountHost, this, this);
            this.notFoundPage = new LinkItem(activity, hdr.getName(), this);
            this.brokerPage = new AccountWizzChooseBrokerPage(activity, theme, accountHost, this, true);
            this.pages.add(this.noticePage);
            this.pages.add(this.brokerPage);
            this.pages.add(this.statusPage);

            // Update the page content.
            this.statusPage.setSelectedBroker(this.brokerPage.getSelectedBroker());
        }

        public AccountWizzChooseBrokerPage getBrokerPage() {
            return this.brokerPage;
        }

        public AccountLoginPage getStatusPage() {
            return this.statusPage;
        }

        public DisclaimerItem getNoticePage() {
            return this.noticePage;
        }

        @Override
        public void onBrokerSelected(AccountCallback data) {
            // Keeps the status page on the broker just picked; the page list does not change here.
            this.statusPage.setSelectedBroker(data);
        }

        @Override
        public void onStateChanged(ViewItem item, boolean accepted) {
            // A change on any page other than an accepted status page removes the not-found page,
            // so that page is shown only right after a NOT_FOUND result.
            boolean notFoundAccountShown = false;
            if (item == this.statusPage && accepted) {
                AccountCallback hi = this.statusPage.getSelectedBroker();
                boolean enabled = TradingOrderUtils.isFxcmProvider(hi);
                AccountStatusInfo status = this.statusPage.getCredentials().getAccountStatus();
                // Status checks apply only to brokers that pass the TradingOrderUtils provider
                // check and have a known status. CLOSED shows the closed-account message and is
                // treated as not accepted, which keeps Next and Finish off; other statuses leave
                // accepted as given.
                if (enabled && status != null) {
                    switch(status) {
                        case CLOSED:
                            LiveAccountWizardFragment.this.showErrorDialog();
                            accepted = false;
                            break;
                        case NOT_FOUND:
                            notFoundAccountShown = true;
                            break;
                    }
                }

                // Add or remove the not found page.
                if (notFoundAccountShown) {
                    // The page gets the current broker and its open-account URL on each NOT_FOUND
                    // result, but it is added to the list only once.
                    this.notFoundPage.setAccount(this.brokerPage.getSelectedBroker());
                    this.notFoundPage.setUrl(hi.getOpenAccountUrl());
                    if (!this.pages.contains(this.notFoundPage)) {
                        this.pages.add(this.notFoundPage);
                        this.notifyDataChanged();
                    }
                }
                else {
                    this.notFoundPage.setAccount(null);
                    if (this.pages.remove(this.notFoundPage))
                        this.notifyDataChanged();
                }
            }
            else {
                this.notFoundPage.setAccount(null);
                if (this.pages.remove(this.notFoundPage))
                    this.notifyDataChanged();
            }


            // This uses accepted after the CLOSED override. Only the page at the wizard's current
            // position affects the buttons.
            if (LiveAccountWizardFragment.this.wizard.getPosition() == this.pages.indexOf(item)) {
                LiveAccountWizardFragment.this.wizard.setNextEnabled(accepted);
                LiveAccountWizardFragment.this.wizard.setFinishEnabled(accepted);
            }
        }

        @Override
        public boolean hasItems() {
            // Returns true only when every page is accepted, and also for an empty list.
            Iterator iterator = this.pages.iterator();
            ViewItem item;

            do {
                if (!iterator.hasNext()) {
                    return true;
                }
                item = (ViewItem) iterator.next();
            }
            while (item.isAccepted());

            return false;
        }

        @Override
        public boolean isSelectable(int position) {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            // A page is reachable only once it is accepted.
            ViewItem item = (ViewItem) this.pages.get(position);
            return item.isAccepted();
        }

        @Override
        public CharSequence getItemLabel(int position) {
            ViewItem item = (ViewItem) this.pages.get(position);
            return item.getTitle();
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public Object getItem(int position) {
            return this.pages.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewItem item = (ViewItem) this.pages.get(position);
            // A new view is built on each call; convertView is not reused.
            return item.createView();
        }
    }
}
