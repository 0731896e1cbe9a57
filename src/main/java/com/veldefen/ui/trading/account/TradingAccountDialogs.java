/*
 * Builds and shows the chain of dialogs for adding, opening or editing trading accounts. The
 * account menu sends each choice through one shared item filter to one of three places: the
 * add-account wizard, a live-account question dialog or the live-account wizard. Before any wizard
 * opens, the trading client must list at least one provider. Results flow back through the add and
 * edit listeners held in the fields. The static help dialog is also reached from the account
 * settings fragment's account-type dialog.
 */
package com.veldefen.ui.trading.account;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.BaseActivity;

import unnamed.AccountCallback;
import unnamed.AccountRepository;
import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.BaseTradingSession;
import unnamed.ChartStyle;
import unnamed.DialogBuilder;
import unnamed.DialogItem;
import unnamed.ItemFilter;
import unnamed.StringRes;
import unnamed.TradingAccountService;

public class TradingAccountDialogs {
    public BaseActivity activity;
    /**
     * Theme passed to every DialogBuilder created by the instance methods; the static
     * showHelpDialog uses AppNavigation.getAppState() instead.
     */
    public ChartStyle dialogTheme;
    public Resources resources;

    /**
     * Handed as is to the add and live-account wizards, with no null check here.
     */
    public AccountAddListener addListener;
    /**
     * Only showEditAccountDialog uses it, and that method skips the call when this is null.
     */
    public AccountEditListener editListener;

    /**
     * A listener for callbacks from adding an account in the associated dialog.
     */
    public interface AccountAddListener {
        void onAccountAdded(VeldeFenTradingAccount account, AccountCallback details, boolean isLiveAccount);
    }

    /**
     * A listener for callbacks from editing an account in the associated dialog.
     */
    public interface AccountEditListener {
        void onAccountEdited(VeldeFenTradingAccount oldAccountAccount, VeldeFenTradingAccount newAccountAccount);
    }

    public TradingAccountDialogs(BaseActivity activity, ChartStyle dialogTheme, AccountAddListener addListener, AccountEditListener editListener) {
        this.activity = activity;
        this.dialogTheme = dialogTheme;
        this.addListener = addListener;
        this.editListener = editListener;
        // Resources are captured once, so every label below is resolved against the activity's
        // configuration at construction time.
        this.resources = activity.getResources();
    }

    /**
     * Shows the account menu with no extra items; a null message makes it use the default menu
     * text.
     */
    public void showMenu(boolean ctidEnabled, String message) {
        showAccountMenu(ctidEnabled, message);
    }

    /**
     * Lets user select different trading accounts menu
     */
    public void showAccountMenu(boolean ctidSupported, String message, DialogItem... extraItems) {
        DialogBuilder dialog = new DialogBuilder(activity, dialogTheme);

        dialog.setTitle(resources.getString(StringRes.accountDialogTitle));
        if (message == null) {
            dialog.setMessage(resources.getString(StringRes.accountMenuMessage));
        } else {
            dialog.setMessage(message);
        }
        dialog.setGravity(1);

        // index is the display position. With ctidSupported true the order is add (1), open live
        // (2), add live (3), then any extras, then cancel. Without it every position shifts down
        // by one.
        int index = 1;

        // Read once and captured by the filter, so the country check in case 3 uses the session
        // that was current when the menu opened.
        final BaseTradingSession session = activity.getAppInstance().getCurrentSession();

        ItemFilter filter = new ItemFilter() {

            @Override
            public boolean accept(DialogItem item) {
                // Ids 1 to 3 route to their flows; cancel (id 4) matches no case and only returns
                // true.
                switch (item.id) {
                    case 1:
                        showAddAccountDialog(null, "", addListener);
                        break;
                    case 2:
                        // Open live asks the account-type question first; answering no opens the
                        // broker wizard because fromExistingTA is true here.
                        showLiveAccountOptions(true);
                        break;
                    case 3:
                        // US sessions are asked the account-type question first, which can lead to
                        // help. Other sessions go straight to the live wizard. Both paths pass
                        // fromExistingTA false.
                        if ("us".equalsIgnoreCase(session.getSettings().getIsoCountryCode())) {
                            showLiveAccountOptions(false);
                        } else {
                            showLiveAccountDialog(false);
                        }
                        break;
                }
                return true;
            }

        };

        if (ctidSupported) {
            dialog.addItem(new DialogItem(resources.getString(StringRes.addAccount), 1, filter, index++));
        }
        dialog.addItem(new DialogItem(resources.getString(StringRes.openLiveAccount), 2, filter, index++));
        dialog.addItem(new DialogItem(resources.getString(StringRes.addLiveAccount), 3, filter, index++));

        if (extraItems != null) {
            for (final DialogItem extra: extraItems) {
                // Each extra is re-added with its id offset by 7, so an extra with id 1 becomes 8.
                // Its wrapper filter forwards the original extra item to that extra's own filter
                // and returns false when it has none.
                dialog.addItem(new DialogItem(extra.label, extra.id + 7, new ItemFilter() {

                    @Override
                    public boolean accept(DialogItem item) {
                        if (extra.filter != null) {
                            return extra.filter.accept(extra);
                        } else {
                            return false;
                        }
                    }

                }, index++));
            }
        }
        // Cancel always comes last, after any extras.
        dialog.addItem(new DialogItem(resources.getString(StringRes.cancel), 4, filter, index++));

        dialog.create().show();
    }

    /**
     * Asks the user before opening a live account; the first choice shows the help dialog.
     */
    public void showLiveAccountOptions(boolean fromExistingTA) {
        // Copied into a final local so the anonymous filter can capture it.
        final boolean live = fromExistingTA;

        DialogBuilder dialog = new DialogBuilder(activity, dialogTheme);
        dialog.setTitle(resources.getString(StringRes.accountDialogTitle));
        dialog.setMessage(resources.getString(StringRes.accountTypeQuestion));
        dialog.setGravity(0);

        ItemFilter filter = new ItemFilter() {

            @Override
            public boolean accept(DialogItem item) {
                // Yes (5) shows the help dialog; no (6) opens the live-account wizard with the
                // captured flag.
                switch (item.id) {
                    case 5:
                        showHelpDialog(activity);
                        break;
                    case 6:
                        showLiveAccountDialog(live);
                }

                return true;
            }

        };
        // Ids double as display positions in this dialog.
        dialog.addItem(new DialogItem(resources.getString(StringRes.yes), 5, filter, 5));
        dialog.addItem(new DialogItem(resources.getString(StringRes.no), 6, filter, 6));

        dialog.create().show();
    }

    public final void showLiveAccountDialog(boolean fromExistingTA) {
        BaseTradingSession session = activity.getAppInstance().getCurrentSession();
        TradingAccountService tradingManager = session.getTradingClientOf();

        // listProviders(null) must return at least one provider; otherwise only the no-providers
        // message is shown.
        if (tradingManager.getConnectionState().listProviders(null).size() > 0) {
            DialogFragment liveAccountWizardFragment;
            // True opens the broker wizard tagged openLiveTradingAccount; false opens the
            // live-account wizard tagged addLiveTradingAccount. Both report back to addListener.
            if (fromExistingTA) {
                liveAccountWizardFragment = new AccountBrokerWizardDialog(session.getTradingClientOf(), addListener);
                liveAccountWizardFragment.setShowsDialog(true);
                liveAccountWizardFragment.show(activity.getSupportFragmentManager(), "openLiveTradingAccount");
            } else {
                liveAccountWizardFragment = new LiveAccountWizardFragment(session.getTradingClientOf(), addListener);
                liveAccountWizardFragment.setShowsDialog(true);
                liveAccountWizardFragment.show(activity.getSupportFragmentManager(), "addLiveTradingAccount");

            }
        } else {
            AppUtils.showDialogWithBundle(activity, null, activity.getResources().getString(StringRes.noProvidersMessage));
        }
    }

    /**
     * Opens the login dialog for an existing account. The edited result is forwarded to
     * editListener as old and new account; the details and products-fragment flag are dropped.
     */
    public void showEditAccountDialog(VeldeFenTradingAccount account, String password) {
        AccountsFragment.AccountChangeListener callback = new AccountsFragment.AccountChangeListener() {
            @Override
            public void onAccountChanged(VeldeFenTradingAccount oldAccount, VeldeFenTradingAccount accountAccount,
                          AccountCallback details, boolean fromProductsFragment) {

                if (editListener != null) {
                    editListener.onAccountEdited(oldAccount, accountAccount);
                }
            }
        };

        DialogFragment loginFragment = new TradingLoginDialog(account, callback, password);

        loginFragment.setShowsDialog(true);
        loginFragment.show(activity.getSupportFragmentManager(), "editTradingAccount");
    }

    public void showAddAccountDialog(
            VeldeFenTradingAccount account, String password, AccountAddListener addListener) {

        TradingAccountService tradingManager = activity.getAppInstance().getCurrentSession().getTradingClientOf();

        // The provider filter is null when the app settings flag is enabled and Integer 0
        // otherwise. An empty result shows the no-providers message instead of the wizard.
        if (tradingManager.getConnectionState().listProviders(activity.getAppInstance().getServiceLocator().getAppSettings().isEnabled() ? null : Integer.valueOf(0)).size() > 0) {

            AccountRepository account1 = tradingManager.getAccountProvider();

            // The wizard is built from the trading client, the listener given as parameter (not
            // the field) and the client's account repository.
            DialogFragment loginFragment = new AccountSetupWizardFragment(tradingManager, addListener, account1);
            loginFragment.setShowsDialog(true);
            loginFragment.show(activity.getSupportFragmentManager(), "addTradingAccount");
        } else {
            AppUtils.showDialogWithBundle(activity, null, activity.getResources().getString(StringRes.noProvidersMessage));
        }
    }

    /**
     * Does nothing for a null url. When no activity can handle the VIEW intent, it shows a long
     * toast and prints the stack trace instead of throwing.
     */
    public static void launchUrl(String url, BaseActivity context) {
        if (url != null) {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ac) {
                Toast.makeText(context, StringRes.openUrlError, Toast.LENGTH_LONG).show();
                ac.printStackTrace();
            }
        }
    }

    /**
     * Offers a single item (id 4) that opens the session config's links URL through launchUrl.
     */
    public static void showHelpDialog(final BaseActivity activity) {
        DialogBuilder dialog = new DialogBuilder(activity, AppNavigation.getAppState());
        final Resources resources = activity.getResources();

        dialog.setTitle(resources.getString(StringRes.accountDialogTitle));
        dialog.setMessage(resources.getString(StringRes.helpMessage));
        dialog.setGravity(0);

        ItemFilter filter = new ItemFilter() {

            @Override
            public boolean accept(DialogItem item) {

                if (item.id == 4) {
                    // The URL is looked up at tap time, from the session that is current then.
                    launchUrl(activity.getAppInstance().getCurrentSession().getAppConfig().getLinks().getUrl(), activity);
                }

                return true;
            }

        };

        dialog.addItem(new DialogItem(resources.getString(StringRes.helpItem), 4, filter, 4));

        dialog.create().show();

    }
}
