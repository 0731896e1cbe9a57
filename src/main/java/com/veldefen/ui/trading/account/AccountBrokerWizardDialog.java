/*
 * Presents a two-page wizard, either as a dialog or embedded as a fragment view: the first page
 * picks a broker and the second shows that broker's account details. Both creation paths build the
 * wizard through createWizardView, which stores it in a field that onFinish and the adapter read
 * later. Finishing sends an analytics event and a trading-intent request on the application
 * executor. It then picks a URL and opens it through a chooser, or shows a toast when no URL is
 * found, and dismisses itself when shown as a dialog. checkBrokerAvailable sets both the flag
 * shown on the detail page and the source of that URL.
 */
package com.veldefen.ui.trading.account;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.veldefen.core.trading.TradingProviderInfo;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.trading.account.views.AccountItem;
import com.veldefen.ui.trading.account.views.AccountLoginPage;
import com.veldefen.ui.trading.account.views.AccountWizzChooseBrokerPage;
import com.veldefen.ui.trading.account.views.ViewItem;
import com.veldefen.ui.widget.wizard.Wizard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AbstractSelectableAdapter;
import unnamed.AccountCallback;
import unnamed.ChartStyle;
import unnamed.BaseTradingSession;
import unnamed.ThemedAlertDialog;
import unnamed.StringRes;
import unnamed.TradingAccountService;
import unnamed.TradingStatisticsClient;
import unnamed.TradingIntentRequest;
import unnamed.TradingOrderUtils;
import unnamed.TradingProviderManager;

public class AccountBrokerWizardDialog extends DialogFragment implements Wizard.WizardListener {
    /**
     * Passed to the broker-choosing page when the adapter is built; no other method reads it.
     */
    public final TradingAccountService session;
    /**
     * Set only by createWizardView. onFinish and the adapter's onStateChanged dereference it, so a
     * view must have been created before either runs.
     */
    public Wizard wizard;
    public final TradingAccountDialogs.AccountAddListener accountData;

    public AccountBrokerWizardDialog(TradingAccountService tradingAccountService, TradingAccountDialogs.AccountAddListener accountAddListener) {
        this.session = tradingAccountService;
        this.accountData = accountAddListener;
    }

    /**
     * Each call builds a new Wizard and overwrites the field. onCreateView returns null in dialog
     * mode, so only one path builds it per fragment.
     */
    private View createWizardView() {
        // The host must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        BaseActivity baseActivity = (BaseActivity) getContext();
        Wizard wizard = new Wizard(baseActivity);
        this.wizard = wizard;
        wizard.setTitleVisible(true);
        this.wizard.setNavigationEnabled(true);
        // The adapter's constructor calls checkBrokerAvailable, which goes through getActivity(),
        // so this line needs the fragment to be attached.
        this.wizard.setAdapter(new BrokerWizardAdapter(baseActivity));
        this.wizard.setListener(this);
        this.wizard.setFinishText(baseActivity.getResources().getString(StringRes.wizardFinish));
        return this.wizard;
    }

    /**
     * Sends a "request_live_account" analytics event with two keys, the broker name and the cloud
     * ID.
     */
    private static void postLiveAccountRequest(String brokerName, String cloudId) {
        HashMap map = new HashMap();
        map.put("broker_name", brokerName);
        map.put("cloud_id", cloudId);
        AbstractBaseApplication.sendAnalyticsEvent("request_live_account", map);
    }

    @Override
    public void onPrevious(int i) {
    }

    @Override
    public void onNext(int i) {
    }

    @Override
    public void onCancel() {
        // Only a fragment shown as a dialog is dismissed; when embedded, cancelling leaves it in
        // place.
        if (getShowsDialog()) {
            dismiss();
        }
    }

    /**
     * Every value is read on the caller's thread, and only the two sends run on the executor, so
     * the callback object is not touched from the worker thread.
     */
    public final void requestLiveAccountAsync(AbstractBaseApplication abstractBaseApplication, final AccountCallback accountCallback) {
        final String brokerId = accountCallback.getProvider().getBrokerId();
        final String accountId = accountCallback.getId();
        final String userToken = abstractBaseApplication.getServiceLocator().getSessionToken();
        final String deviceId = AbstractBaseApplication.deviceId;
        final String[] strArrStatisticsUrls = TradingOrderUtils.getStatisticsUrls(abstractBaseApplication);
        final String brokerName = accountCallback.getBrokerName();
        final String cloudId = accountCallback.getProvider().getProviderId();
        abstractBaseApplication.getExecutor().execute(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                // The analytics event goes out first, so it is sent even if the statistics request
                // below fails.
                AccountBrokerWizardDialog.postLiveAccountRequest(brokerName, cloudId);
                // Integer.valueOf throws NumberFormatException for a non-numeric broker or account
                // ID, and that exception is raised on the executor thread, not in the caller.
                new TradingStatisticsClient(strArrStatisticsUrls).addTradingIntent(new TradingIntentRequest(userToken, Integer.valueOf(brokerId), Integer.valueOf(accountId), deviceId), null);
            }
        });
    }

    /**
     * Looks up the broker's provider info by provider ID, passing 0 as the first argument. The
     * result is true only when the info exists and formatAccount returns null for it, and false
     * whenever no info is found.
     */
    public final boolean checkBrokerAvailable(AccountCallback accountCallback) {
        BaseTradingSession currentSession = ((AbstractBaseApplication) getActivity().getApplication()).getCurrentSession();
        TradingProviderManager providerManager = currentSession.getTradingClientOf().getConnectionState();
        TradingProviderInfo brokerInfo = providerManager.findTradingByIdAndName(0, accountCallback.getProvider().getProviderId());
        return brokerInfo != null && currentSession.getTradingClientOf().formatAccount(brokerInfo) == null;
    }

    @Override // androidx.fragment.app.DialogFragment
    public Dialog onCreateDialog(Bundle bundle) {
        // The wizard view becomes the whole content of the themed dialog.
        AlertDialog builder = new ThemedAlertDialog(getActivity());
        builder.setView(createWizardView());
        return builder;
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // In dialog mode the wizard is placed by onCreateDialog, and returning a view here would
        // build a second one.
        if (getShowsDialog()) {
            return null;
        }
        return createWizardView();
    }

    @Override // androidx.fragment.app.DialogFragment, androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                // Let the soft keyboard show for inputs inside the dialog.
                window.clearFlags(131080);
            }
        }
    }

    @Override
    public void onFinish() {
        String tradingProviderUrl;
        FragmentActivity activity = getActivity();
        AccountCallback selectedBroker = ((BrokerWizardAdapter) this.wizard.getAdapter()).brokerPage.getSelectedBroker();
        AbstractBaseApplication abstractBaseApplication = (AbstractBaseApplication) activity.getApplication();
        BaseTradingSession currentSession = abstractBaseApplication.getCurrentSession();
        TradingProviderManager providerManager = currentSession.getTradingClientOf().getConnectionState();
        // The request is sent before the URL is chosen and whether or not a URL turns out to be
        // available.
        requestLiveAccountAsync(abstractBaseApplication, selectedBroker);
        // If the broker's info exists and formatAccount gives null, the app config's open-account
        // URL is used. If formatAccount gives a URL, that URL is used. If no info exists,
        // formatAccount is called with null.
        if (checkBrokerAvailable(selectedBroker)) {
            tradingProviderUrl = abstractBaseApplication.getCurrentSession().getAppConfig().getOpenAccountUrl();
        } else {
            TradingProviderInfo brokerInfo = providerManager.findTradingByIdAndName(0, selectedBroker.getProvider().getProviderId());
            tradingProviderUrl = currentSession.getTradingClientOf().formatAccount(brokerInfo);
        }
        if (tradingProviderUrl != null) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // When the resolver reports no type, as for URLs that no content provider serves, the
            // type falls back to "text/html".
            String type = activity.getContentResolver().getType(Uri.parse(tradingProviderUrl));
            if (type == null) {
                type = "text/html";
            }
            intent.setDataAndType(Uri.parse(tradingProviderUrl), type);
            // A chooser with a null title asks the user to pick the handling app.
            activity.startActivity(Intent.createChooser(intent, null));
        } else {
            Toast.makeText(activity, "Can't access this feature at the moment.", Toast.LENGTH_LONG).show();
        }
        // Dismissal happens on every path, whether the URL opened or the toast was shown.
        if (getShowsDialog()) {
            dismiss();
        }
    }

    /**
     * Holds exactly two pages in a fixed order: the broker choice at index 0 and the account
     * details at index 1. The adapter listens to the first page's broker selection and to both
     * pages' accepted-state changes.
     */
    public class BrokerWizardAdapter extends AbstractSelectableAdapter implements ViewItem.OnChangeListener, AccountLoginPage.BrokerChangeListener {
        public final AccountWizzChooseBrokerPage brokerPage;
        public final AccountItem detailPage;
        public final List<ViewItem> pages;

        public BrokerWizardAdapter(BaseActivity baseActivity) {
            ArrayList arrayList = new ArrayList();
            this.pages = arrayList;
            ChartStyle appState = baseActivity.getAppInstance().getChartStyle();
            AccountWizzChooseBrokerPage accountWizzChooseBrokerPage = new AccountWizzChooseBrokerPage(baseActivity, appState, AccountBrokerWizardDialog.this.session, this, true);
            this.brokerPage = accountWizzChooseBrokerPage;
            AccountItem accountItem = new AccountItem(baseActivity, this);
            this.detailPage = accountItem;
            // Fills the detail page from the initial selection, so it has content before the user
            // picks a broker.
            accountItem.setAccount(accountWizzChooseBrokerPage.getSelectedBroker(), AccountBrokerWizardDialog.this.checkBrokerAvailable(accountWizzChooseBrokerPage.getSelectedBroker()));
            arrayList.add(accountWizzChooseBrokerPage);
            arrayList.add(accountItem);
        }

        @Override
        public void onBrokerSelected(AccountCallback accountCallback) {
            // Each new selection refreshes the details and recomputes the availability flag for
            // that broker.
            this.detailPage.setAccount(accountCallback, AccountBrokerWizardDialog.this.checkBrokerAvailable(accountCallback));
        }

        @Override
        public void onStateChanged(ViewItem viewItem, boolean z) {
            int position = AccountBrokerWizardDialog.this.wizard.getPosition();
            List<ViewItem> list = this.pages;
            // Only a change on the page currently shown toggles the Next and Finish buttons;
            // changes on any other page are ignored.
            if (position == list.indexOf(viewItem)) {
                AccountBrokerWizardDialog.this.wizard.setNextEnabled(z);
                AccountBrokerWizardDialog.this.wizard.setFinishEnabled(z);
            }
        }

        @Override
        public boolean hasItems() {
            // Returns false at the first page that is not accepted; the result is true only when
            // both pages are accepted.
            for (ViewItem viewItem : this.pages) {
                if (!viewItem.isAccepted()) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public boolean isSelectable(int i) {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            // A page can be navigated to only once it reports itself accepted.
            return this.pages.get(i).isAccepted();
        }

        @Override
        public CharSequence getItemLabel(int i) {
            return this.pages.get(i).getTitle();
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public Object getItem(int i) {
            return this.pages.get(i);
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Builds a new view on every call; the passed-in view is never reused.
            return this.pages.get(i).createView();
        }
    }
}
