/*
 * Shows a wizard, either as a dialog or embedded as a plain view, in which the user picks a broker
 * and then either registers a demo account or enters the login of an existing one. The inner page
 * adapter keeps the page list in step with the chosen broker and enables the Next and Finish
 * buttons from the accepted state of the current page. Finishing goes through checkAndProceed and
 * proceedWithAccount. These either open the broker's external link or start one background task,
 * which is either a demo registration or an account save. Only one task runs at a time: the
 * asyncTask field blocks new work until the task's failure or result handler clears it, and
 * handleSaveResult reports the outcome and tells the listener.
 */
package com.veldefen.ui.trading.account;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.commons.util.TradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.trading.account.views.AccountLoginPage;
import com.veldefen.ui.trading.account.views.AccountSetupPage;
import com.veldefen.ui.trading.account.views.AccountWizzChooseBrokerPage;
import com.veldefen.ui.trading.account.views.HelperItem;
import com.veldefen.ui.trading.account.views.ViewItem;
import com.veldefen.ui.widget.wizard.Wizard;
import com.veldefen.utils.AbstractAsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.AbstractSelectableAdapter;
import unnamed.AccountCallback;
import unnamed.AccountFetchTask;
import unnamed.AccountRepository;
import unnamed.AccountSaveTask;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.LoadingView;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ThemedAlertDialog;
import unnamed.TradingAccountProvider;
import unnamed.TradingAccountService;

public class AccountSetupWizardFragment extends DialogFragment implements Wizard.WizardListener {
    /**
     * Passed only to the broker choice page that the adapter builds.
     */
    public final TradingAccountService accountHost;
    /**
     * May be null, in which case checkAndProceed skips the duplicate check; otherwise an account
     * with the same provider id and username is refused.
     */
    public final TradingAccountProvider duplicateChecker;
    /**
     * May be null; when set, it hears of each account that handleSaveResult reports as added.
     */
    public final TradingAccountDialogs.AccountAddListener callback;
    public Wizard wizard;
    /**
     * The pending background task, or null when there is none. While it is set, checkAndProceed,
     * startDemoRegistration and createRemoteAccount start nothing new; the task's failure and
     * result handlers set it back to null.
     */
    public AbstractAsyncTask asyncTask;
    /**
     * Set when the wizard view is built; every method that reads pages assumes createWizardView
     * has already run.
     */
    public WizardPageAdapter pageAdapter;
    /**
     * Read from the app settings each time the wizard view is built; it decides whether an added
     * existing account is typed LOCAL or REMOTE.
     */
    public boolean localMode;
    /**
     * Created on first use by showLoadingView, then only shown or hidden.
     */
    public LoadingView loadingView;

    public AccountSetupWizardFragment(TradingAccountService accountHost, TradingAccountDialogs.AccountAddListener callback, TradingAccountProvider duplicateChecker) {
        this.accountHost = accountHost;
        this.callback = callback;
        this.duplicateChecker = duplicateChecker;
    }

    /**
     * Builds a fresh Wizard and page adapter on every call, so the wizard and pageAdapter fields
     * point at the ones last built. The context must be a BaseActivity, or the cast fails.
     */
    private View createWizardView() {
        this.localMode = ((AbstractBaseApplication) this.getContext().getApplicationContext()).getAppSettings().isLocalMode();
        BaseActivity acc = ((BaseActivity)this.getContext());
        this.wizard = new Wizard(acc);
        this.wizard.setTitleVisible(true);
        this.wizard.setNavigationEnabled(true);
        this.wizard.setAdapter(this.pageAdapter = new WizardPageAdapter(acc));
        this.wizard.setListener(this);
        return this.wizard;
    }

    private AbstractBaseApplication getBaseApp() {
        return (AbstractBaseApplication) getActivity().getApplication();
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        ThemedAlertDialog builder = new ThemedAlertDialog(this.getActivity());
        builder.setView(this.createWizardView());
        // Dismissing the dialog while a task is pending calls rerun on that task; the task field
        // itself is not cleared here.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (AccountSetupWizardFragment.this.asyncTask != null)
                    AccountSetupWizardFragment.this.asyncTask.rerun();
            }
        });
        return builder;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // In dialog mode the wizard is already the dialog's content from onCreateDialog, so
        // returning null keeps it from being built a second time.
        return !this.getShowsDialog() ? this.createWizardView() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing these two window flags lets the dialog take focus and work with the input
        // method, so text fields on the pages can raise the soft keyboard.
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
        // The boolean result of checkAndProceed is ignored here.
        this.checkAndProceed();
    }

    @Override
    public void onCancel() {
        // Cancel treats a pending task the same way dismissing the dialog does; an embedded wizard
        // is not removed.
        if (this.asyncTask != null)
            this.asyncTask.rerun();

        if (this.getShowsDialog())
            this.dismiss();
    }

    /**
     * Returns true only when the selected broker has an external link, which is opened instead of
     * adding an account. Each other path returns false, including a started task, a refused
     * duplicate, blank credentials or a task already running. In generate mode a running task only
     * gets a toast.
     */
    public final boolean checkAndProceed() {
        if (this.pageAdapter.getAccountPage().isGenerateMode()) {
            if (this.asyncTask == null)
                this.proceedWithAccount();
            else
                Toast.makeText(this.getContext(), "Generate demo trading account.", Toast.LENGTH_LONG).show();
        }
        else {
            AccountCallback hi = this.getSelectedBrokerInfo();
            if (hi.getExternalUrl() != null) {
                try {
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hi.getExternalUrl())));
                }
                catch(ActivityNotFoundException e) {
                    Toast.makeText(this.getContext(), StringRes.noAppToOpenLink, Toast.LENGTH_LONG).show();
                }
                return true;
            }

            if (this.asyncTask == null) {
                TradingAccount acc = this.pageAdapter.getAccountPage().buildAccount();
                String username = acc.getTradingUsername();
                String password = acc.getTradingPassword();
                // With a blank username or password nothing happens and no message is shown.
                if (!StringUtils3.isBlank(username) && !StringUtils3.isBlank(password)) {
                    if (this.duplicateChecker != null) {
                        AccountCallback selectedBroker = this.getSelectedBrokerInfo();
                        // Duplicates are matched on the broker's provider id together with the
                        // username, so the same username under two different providers is
                        // accepted.
                        if (this.duplicateChecker.getAccount(selectedBroker.getProvider().getId(), username) != null) {
                            Toast.makeText(this.getContext(), this.getString(StringRes.accountAlreadyAdded), Toast.LENGTH_LONG).show();
                            return false;
                        }
                    }

                    this.proceedWithAccount();
                }
            }
            else {
                Toast.makeText(this.getContext(), "Add existing trading account.", Toast.LENGTH_LONG).show();
            }
        }

        return false;
    }

    public final AccountCallback getSelectedBrokerInfo() {
        return this.pageAdapter.getBrokerPage().getSelectedBroker();
    }

    /**
     * In generate mode, demo registration starts only when the info panel is hidden and the broker
     * has no external link; otherwise the link is opened and the wizard dismissed. In
     * existing-account mode the account is built and handed to createRemoteAccount.
     */
    public final void proceedWithAccount() {
        AccountCallback hi = this.getSelectedBrokerInfo();
        if (this.pageAdapter.getAccountPage().isGenerateMode()) {
            if (!this.pageAdapter.getAccountPage().isInfoVisible() && StringUtils3.isBlank(hi.getExternalUrl())) {
                this.startDemoRegistration(hi, this.pageAdapter.getAccountPage().getSelectedServer());
            }
            else {
                try {
                    this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(hi.getExternalUrl())));
                    this.dismiss();
                }
                catch(ActivityNotFoundException e) {
                    Toast.makeText(this.getContext(), StringRes.noAppToOpenLink, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            VeldeFenTradingAccount acc = this.pageAdapter.getAccountPage().buildAccount();
            // The alias is the e-mail from the current session's settings, not a value typed in
            // the wizard.
            acc.setAccountAlias(this.getTradingService().getSettings().getEmail());
            acc.setType(this.localMode? VeldeFenTradingAccount.TYPE.LOCAL: VeldeFenTradingAccount.TYPE.REMOTE);
            this.createRemoteAccount(acc, hi);
        }

        // This runs right after a task is started, before its result arrives.
        if (this.pageAdapter.isExistingPageShown())
            this.pageAdapter.getExistingPage().refresh();
    }

    public final void startDemoRegistration(AccountCallback hi, String broker) {
        if (this.asyncTask == null) {
            AbstractBaseApplication app = this.getBaseApp();
            BaseTradingSession service = app.getCurrentSession();
            String username = app.getServiceLocator().getAuthInfo().getHost();
            // The checkbox state and the server both come from the account page. Account results
            // reach handleSaveResult with fetcher set to true.
            AbstractAsyncTask task = new AccountFetchTask(username, app.getAppId(), service, hi, this.pageAdapter.getAccountPage().isCheckboxChecked(), broker, app.getConfigStore()) {
                @Override
                public void onFailure(Exception e, Object param) {
                    this.finishWithError(e, (VeldeFenTradingAccount) param);
                }

                @Override
                public void onBeforeRun() {
                    AccountSetupWizardFragment.this.showLoadingView();
                }

                @Override
                public void onAccountError(Exception e, VeldeFenTradingAccount acc, AccountCallback data) {
                    // opened is true only when an account came back. For example, a null account
                    // with no error leads to the setup-failed message.
                    boolean opened = acc != null;
                    AccountSetupWizardFragment.this.handleSaveResult(e, acc, data, opened, true);
                }

                public void finishWithError(Exception e, VeldeFenTradingAccount param) {
                    AccountSetupWizardFragment.this.asyncTask = null;
                    AccountSetupWizardFragment.this.hideLoadingView();
                }
            };
            // The task is stored before start, so a callback that clears the field, even one that
            // runs at once, is not overwritten afterwards.
            this.asyncTask = task;
            task.start(app.getExecutor());
        }
    }

    private void hideLoadingView() {
        this.loadingView.setVisibility(View.GONE);
    }

    private void showLoadingView() {
        if (this.loadingView == null) {
            // The view is built once and centred over the wizard's pages.
            this.loadingView = new LoadingView(this.wizard.getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.wizard.addView(this.loadingView, layoutParams);
        }
        this.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the existing trading account in a background task.
     */
    public final void createRemoteAccount(VeldeFenTradingAccount acc, AccountCallback data) {
        if (this.asyncTask == null) {
            AbstractBaseApplication app = this.getBaseApp();
            // The task is stored in the field before start is called, as in startDemoRegistration,
            // so a callback that clears the field is not overwritten afterwards.
            AccountRepository clock = this.getTradingService().getTradingClientOf().getAccountProvider();
            (this.asyncTask = new AccountSaveTask(acc, data, clock, app, app.getConfigStore(), app.getAppId()) {

                @Override
                public void onFailure(Exception error, Object opened) {
                    this.finishWithError(error, (Boolean) opened);
                }

                @Override
                public void onCancelled(Exception error, Object opened) {
                    // A cancelled save is reported through handleSaveResult with the task's own
                    // account and settings, and with fetcher false, so success shows the
                    // account-added message rather than the demo one.
                    this.handleFailure(error, (Boolean) opened);
                }

                @Override
                public void onBeforeRun() {
                    AccountSetupWizardFragment.this.showLoadingView();
                }

                public void finishWithError(Exception e, Boolean opened) {
                    AccountSetupWizardFragment.this.asyncTask = null;
                    AccountSetupWizardFragment.this.hideLoadingView();
                }

                public void handleFailure(Exception error, Boolean opened) {
                    AccountSetupWizardFragment.this.handleSaveResult(error, this.getTradingAccount(), this.getAccountSettings(), opened, false);
                }
            }).start(app.getExecutor());
        }
    }

    /**
     * The task is always cleared first, so a new attempt can start even when nothing is shown. An
     * error, a null opened or a false opened each show the setup-failed message. Only opened true
     * with no error dismisses the dialog, shows the demo-created or account-added message
     * according to fetcher, and calls the listener.
     */
    public final void handleSaveResult(Exception error, VeldeFenTradingAccount acc, AccountCallback data, Boolean opened, boolean fetcher) {
        this.asyncTask = null;
        Dialog dialog = this.getDialog();
        // Without a dialog in dialog mode, or once an embedded wizard is removed, nothing is shown
        // and the loading view is left as it is. An embedded wizard has no dialog.
        if (this.getShowsDialog() ? dialog == null : !this.isAdded()) {
            return;
        }

        // In dialog mode, a dialog that is no longer showing gets no message and keeps its loading
        // view.
        if (dialog == null || dialog.isShowing()) {
            this.hideLoadingView();
            if (error == null) {
                if (opened == null) {
                    AppUtils.showMessageDialog(this.getActivity(), 0, StringRes.accountSetupFailed);
                }
                else if (opened) {
                    // The dialog closes before the result message appears, and the listener is
                    // told after that. An embedded wizard stays on screen.
                    if (dialog != null)
                        dialog.dismiss();
                    if (fetcher)
                        AppUtils.showMessageDialog(this.getActivity(), 0, StringRes.demoAccountCreated);
                    else
                        AppUtils.showMessageDialog(this.getActivity(), 0, StringRes.accountAdded);

                    TradingAccountDialogs.AccountAddListener callback = this.callback;
                    if (callback != null)
                        callback.onAccountAdded(acc, data, fetcher);
                }
                else {
                    AppUtils.showMessageDialog(this.getActivity(), 0, StringRes.accountSetupFailed);
                }
            }
            else {
                AppUtils.showMessageDialog(this.getActivity(), 0, StringRes.accountSetupFailed);
            }
        }
    }

    private BaseTradingSession getTradingService() {
        return this.getBaseApp().getCurrentSession();
    }

    /**
     * Holds the wizard pages in order: broker choice, then the existing-account page when the
     * broker supports it, then the account page. It also relays page events to the wizard's
     * buttons.
     */
    public class WizardPageAdapter extends AbstractSelectableAdapter implements ViewItem.OnChangeListener, AccountLoginPage.BrokerChangeListener, AccountSetupPage.StatusListener {
        public final List pages;
        public final BaseTradingSession tradingService;
        public final AccountWizzChooseBrokerPage brokerPage;
        public final AccountSetupPage accountPage;
        public final HelperItem existingPage;

        public WizardPageAdapter(BaseActivity activity) {
            this.pages = new ArrayList();
            this.tradingService = activity.getAppInstance().getCurrentSession();
            ChartStyle theme = activity.getAppInstance().getChartStyle();

            this.brokerPage = new AccountWizzChooseBrokerPage(activity, theme, AccountSetupWizardFragment.this.accountHost, this, false);
            this.accountPage = new AccountSetupPage(activity, theme, this.tradingService, this, this);
            this.existingPage = new HelperItem(activity, this);
            // Read once so that the account page starts with the same broker the broker page
            // shows.
            AccountCallback selectedBroker = this.brokerPage.getSelectedBroker();

            this.pages.add(this.brokerPage);

            // Check account support for existing and known brokers.
            if (this.isExistingAccount(this.brokerPage.getSelectedBroker()))
                this.pages.add(this.existingPage);

            this.pages.add(this.accountPage);

            // Update the page content.
            this.accountPage.setBroker(selectedBroker);
        }

        public AccountWizzChooseBrokerPage getBrokerPage() {
            return this.brokerPage;
        }

        public AccountSetupPage getAccountPage() {
            return this.accountPage;
        }

        public HelperItem getExistingPage() {
            return this.existingPage;
        }

        @Override
        public void onStatus(CharSequence status) {
            // The account page's status text becomes the label of the Finish button.
            AccountSetupWizardFragment.this.wizard.setFinishText(status);
        }

        @Override
        public void onBrokerSelected(AccountCallback data) {
            // The existing-account page always sits right before the account page. With [broker,
            // account], a supported broker inserts it at index 1, giving [broker, existing,
            // account]. An unchanged list returns early, so notifyDataChanged runs only when a
            // page was added or removed.
            this.accountPage.setBroker(data);

            // Add or remove the existing account page, if broker has changed.
            if (this.isExistingAccount(data)) {
                if (this.isExistingPageShown())
                    return;

                this.pages.add(this.pages.indexOf(this.accountPage), this.existingPage);
            }
            else {
                if (!this.pages.remove(this.existingPage))
                    return;
            }

            this.notifyDataChanged();
        }

        @Override
        public void onStateChanged(ViewItem item, boolean accepted) {
            // Only the page at the wizard's current position drives the buttons, so a change on
            // another page leaves them as they are.
            if (AccountSetupWizardFragment.this.wizard.getPosition() == this.pages.indexOf(item)) {
                AccountSetupWizardFragment.this.wizard.setNextEnabled(accepted);
                AccountSetupWizardFragment.this.wizard.setFinishEnabled(accepted);
            }
        }

        @Override
        public boolean hasItems() {
            // Returns true when every page is accepted, and also for an empty list; the loop stops
            // at the first page that is not accepted.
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
            // A page can be reached only once it is accepted.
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
            // Each call asks the page for a new view instead of reusing convertView.
            return item.createView();
        }

        public final boolean isExistingAccount(AccountCallback info) {
            // While the connection info is disabled, no broker counts; otherwise a broker counts
            // when the theme provider has an entry for its provider id.
            boolean disabled = this.tradingService.getConnectionInfo().isDisabled();
            return (disabled ? false : this.tradingService.getThemeProvider().getEntry(info.getProvider().getId()) != null);
        }

        public boolean isExistingPageShown() {
            return this.pages.contains(this.existingPage);
        }
    }
}
