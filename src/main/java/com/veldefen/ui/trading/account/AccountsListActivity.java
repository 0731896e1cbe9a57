/*
 * Shows the list of trading accounts. When the layout has a details container, it also shows a
 * details pane beside the list. onCreate adds an AccountsFragment to the list container and then,
 * depending on the layout, either adds an AccountTabsFragment tagged "AccountDetails" or removes
 * one still attached. It executes the transaction at once so the backgrounds can be set on
 * attached views. selectAccount sends a chosen account to that pane, showing or hiding it, or,
 * with no pane, opens the account through AppNavigation. A ResettableAccountPair registered with
 * the config store is drained on resume and on focus gain by syncSelection. syncSelection
 * refreshes the list and moves the selection from the pair's primary account to its secondary one.
 */
package com.veldefen.ui.trading.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.AppAbout;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.ExpandableFragment;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountCallback;
import unnamed.AccountTabsFragment;
import unnamed.AnimRes;
import unnamed.AppNavigation;
import unnamed.ChartStyle;
import unnamed.DrawableUtils;
import unnamed.ResettableAccountPair;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ViewIds;

public final class AccountsListActivity extends BaseActivity implements AccountsFragment.AccountChangeListener {

    /**
     * The account last passed to selectAccount or swapped in by syncSelection. It may be null.
     */
    public VeldeFenTradingAccount selectedAccount;

    public AccountsFragment listFragment;
    /**
     * Null in single-pane layouts, and each use checks for that.
     */
    public AccountTabsFragment detailsFragment;
    /**
     * Listener registered with the config store and the monitor syncSelection locks on.
     */
    public ResettableAccountPair accountLock;

    @Override
    public void aboutVeldefen(View view) {
        startActivity(new Intent().setClass(this, AppAbout.class));
        overridePendingTransition(AnimRes.about_enter, 0);
    }

    /**
     * Inside a parent activity, the title area uses custom display options with no logo.
     * Standalone, it shows the accounts title string. In both cases the tabs start as an empty
     * list.
     */
    private void setupTitle() {
        if (this.getParent() != null) {
            actionBar.setDisplayOptions(16);
            setActionBarLogo(null);
        } else {
            actionBar.setDisplayOptions(14);
            actionBar.setTitleResource(StringRes.accounts_title);
        }
        final List<VeldeFenTradingAccount> accounts = new ArrayList<VeldeFenTradingAccount>();
        actionBar.setTabs(accounts);
    }

    /**
     * Refreshes the list before the swap so it reflects the new account. The selection moves only
     * if the current selection matches the pair's primary account.
     */
    private void syncSelection() {
        synchronized (accountLock) {
            try {
                if(accountLock.containsAll(16) ) {
                    listFragment.onRefresh();
                    VeldeFenTradingAccount oldAccount = accountLock.getPrimaryAccount();
                    VeldeFenTradingAccount newAccount = accountLock.getSecondaryAccount();
                    if(oldAccount != null && newAccount != null) {
                        if(selectedAccount != null && selectedAccount.isSameAccount(oldAccount)) {
                            selectedAccount = newAccount;
                            if(detailsFragment != null) {
                                // As in AccountDetailsActivity.swapAccounts, the pane is cleared
                                // to null before the new account is set.
                                detailsFragment.setAccount(null);
                                detailsFragment.setAccount(selectedAccount);
                            }
                        }
                    }
                }
            } finally {
                // Clears the pair whether or not anything changed, so each pending pair is handled
                // at most once.
                accountLock.clear();
            }
        }
    }

    public final void setupBackground() {
        // Requires account_root to exist in the inflated layout. onCreate calls this only after
        // the fragment transaction has executed.
        View owner = this.findViewById(ViewIds.account_root);
        owner.setDrawingCacheEnabled(true);
        owner.setBackgroundColor(getAppInstance().getChartStyle().getDecimals());
    }

    public final Fragment findDetailsFragment() {
        return this.getSupportFragmentManager().findFragmentByTag("AccountDetails");
    }

    /**
     * There are three outcomes. With a non-null account and a pane, the pane is shown if hidden
     * and then given the account. With a non-null account and no pane, the account is opened
     * elsewhere. With a null account and a pane, the pane is cleared and hidden.
     */
    public void selectAccount(VeldeFenTradingAccount account, Fragment caller) {
        selectedAccount = account;
        if (account != null) {
            if (detailsFragment != null) {
                if (detailsFragment.isHidden()) {
                    // commitAllowingStateLoss lets the show go through even after state has been
                    // saved, at the cost that the change may not survive a restore.
                    this.getSupportFragmentManager().beginTransaction().show(detailsFragment).commitAllowingStateLoss();
                }
                detailsFragment.setAccount(account);
            } else
                AppNavigation.openTradingAccount(account);
        } else {
            if (detailsFragment != null) {
                detailsFragment.setAccount(account);
                this.getSupportFragmentManager().beginTransaction().hide(detailsFragment).commitAllowingStateLoss();
            }
        }
    }

    /**
     * The new account's trading password is copied onto the old account object before the list is
     * told about the edit. Both arguments must be non-null.
     */
    @Override
    public void onAccountChanged(VeldeFenTradingAccount oldPrimary, VeldeFenTradingAccount newPrimary,
                                 AccountCallback caller, boolean demoSwitched) {
        oldPrimary.setTradingPassword(newPrimary.getTradingPassword());
        listFragment.onAccountEdited(oldPrimary, newPrimary);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setPageTitle("Accounts");
        super.onCreate(savedInstanceState);
        // The top bar is turned off after super.onCreate has run.
        this.showsTopBar = false;
        if (!canProceed()) {
            // Unlike AccountDetailsActivity, this activity closes itself when setup cannot
            // proceed.
            finish();
            return;
        }
        final AbstractBaseApplication app = this.getAppInstance();
        final ChartStyle theme = app.getChartStyle();

        accountLock = new ResettableAccountPair();
        // Registered before any fragment exists, so events arriving during setup still land in the
        // pair for the first syncSelection.
        app.getConfigStore().addListener(accountLock);

        this.setContentView(ResourceIds4.account_activity);
        this.setupTitle();
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        listFragment = new AccountsFragment();

        View root = findViewById(ViewIds.account_list_container);
        root.setBackgroundDrawable(DrawableUtils.createSeriesIcon(theme));
        transaction.add(root.getId(), listFragment, "ACCOUNTS_LIST_FRAGMENT_TAG");

        View mainFragmentHolder = findViewById(ViewIds.account_details_container);
        // The presence of the details container in the inflated layout decides between two-pane
        // and single-pane mode.
        if (mainFragmentHolder != null) {
            // We are in 2 - pane mode
            mainFragmentHolder.setBackgroundDrawable(DrawableUtils.createSeriesIcon(theme));
            ExpandableFragment.ExpandState expandedState = new ExpandableFragment.ExpandState(false, true, ViewIds.account_root, ViewIds.account_details_container);
            detailsFragment = new AccountTabsFragment(expandedState);
            transaction.add(mainFragmentHolder.getId(), detailsFragment, "AccountDetails");
            // Only in two-pane mode is the list told that a selection is pending.
            listFragment.setSelectPending(true);
        } else {
            if (findDetailsFragment() != null) {
                // In single-pane mode, any fragment still attached under the details tag is
                // removed so it cannot show without a container.
                transaction.remove(findDetailsFragment());
            }
            listFragment.setSelectPending(false);
        }
        transaction.commit();
        // Runs the queued adds at once, so the fragments are attached before setupBackground and
        // before onResume calls syncSelection, which uses listFragment.
        manager.executePendingTransactions();
        setupBackground();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * super is not called, so no instance state, including fragment state, is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming and gaining focus both drain the pair. Because it is cleared after each run, a
        // pending swap is applied once.
        this.syncSelection();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AbstractBaseApplication application = this.getAppInstance();
        application.getConfigStore().removeListener(this.accountLock);
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (focused) {
            this.syncSelection();
        }
    }
}
