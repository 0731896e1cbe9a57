/*
 * Shows the details of one trading account in a single fragment, titled from the
 * "account_trading_user_name" intent extra. onCreate registers a ResettableAccountPair with the
 * application's config store, builds an AccountTabsFragment from the intent extras and adds it to
 * the details container. onDestroy unregisters the pair. Each time the activity resumes or its
 * window gains focus, swapAccounts reads the pair under its monitor. If the fragment shows the
 * pair's primary account, it switches the fragment to the secondary account, and in every case it
 * then clears the pair. Whether the parent is an EditableTabActivity decides how the action bar
 * title is drawn and whether the fragment shows its own action bar.
 */
package com.veldefen.ui.trading.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.AppAbout;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.util.List;

import unnamed.AccountCallback;
import unnamed.AccountTabsFragment;
import unnamed.AnimRes;
import unnamed.AppEventBus;
import unnamed.AppNavigation;
import unnamed.ChartStyle;
import unnamed.ResettableAccountPair;
import unnamed.ResourceIds4;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class AccountDetailsActivity extends BaseActivity implements AccountsFragment.AccountChangeListener {

	/**
	 * Created in onCreate. swapAccounts dereferences it without a null check, so it needs onCreate
	 * to have got past canProceed.
	 */
	public AccountTabsFragment detailsFragment;
	/**
	 * Serves both as the listener registered with the config store and as the monitor swapAccounts
	 * synchronizes on, so reads and clears of the pair happen under one lock.
	 */
	public ResettableAccountPair accountLock;
	/**
	 * True when the activity runs inside an EditableTabActivity parent. It is set in onCreate
	 * before setupDetailsView and the fragment's action-bar flag read it.
	 */
	public boolean embedded;
	
	@Override
	public void aboutVeldefen(View view) {
		// The About screen opens with a custom enter animation and 0 for the exit, which means no
		// exit animation.
		startActivity(new Intent().setClass(this, AppAbout.class));
		overridePendingTransition(AnimRes.about_enter, 0);
	}

	/**
	 * When standalone, the action bar shows the user name from extras as a plain title. When
	 * embedded, the title is replaced by an inflated custom view whose logo comes from the current
	 * app state. The standalone branch requires extras to be non-null.
	 */
	public final void setupDetailsView(Bundle extras) {
		if(!embedded) {
			actionBar.setDisplayOptions(14);
			actionBar.setTitle(extras.getString("account_trading_user_name"));
		}
		else {
			actionBar.setDisplayOptions(16);
			View view = View.inflate(this, ResourceIds4.account_details_title, null);
			ImageView icon = (ImageView) view.findViewById(ViewIds.title_logo);
			icon.setImageDrawable(ViewStyles.getSecondaryDrawable(AppNavigation.getAppState(), AbstractBaseApplication.resources));
			actionBar.setCustomView(view);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getExtras() returns null for an intent with no extras, so this line throws unless the
		// launching intent carries the user name.
		this.setPageTitle(getIntent().getExtras().getString("account_trading_user_name"));
		super.onCreate(savedInstanceState);
		// When the base class refuses to continue, setup stops here, so the fragment and
		// accountLock are never created.
		if(!canProceed()) return;
		final AbstractBaseApplication application = this.getAppInstance();
		final ChartStyle theme = application.getChartStyle();

		final AppEventBus eventBus = application.getConfigStore();
		// This must run before setupDetailsView and setActionBarVisible below, because both depend
		// on it.
		embedded = getParent() instanceof EditableTabActivity;
		
		// A fresh pair per activity instance collects config-store events until swapAccounts
		// drains it.
		accountLock = new ResettableAccountPair();
		eventBus.addListener(accountLock);
		
		setContentView(ResourceIds4.account_details_activity);
		final FrameLayout root = (FrameLayout) this.findViewById(ViewIds.account_details_root);
		root.setDrawingCacheEnabled(true);
		root.setBackgroundColor(theme.getDecimals());
		
		//Create AccountsTabsFragment, fill with parameters subsequently available to show Account Data
		Bundle extras = getIntent().getExtras();
		ExpandableFragment.ExpandState expandedState = new ExpandableFragment.ExpandState(false, true, ViewIds.account_root, ViewIds.account_details_container);
		// The "AccountDetails" tag used below is the same tag that
		// AccountsListActivity.findDetailsFragment looks up.
		detailsFragment = new AccountTabsFragment(expandedState);
		// The fragment receives the same extras bundle that titles the page, so it sees the same
		// account identity.
		detailsFragment.setArguments(extras);
		detailsFragment.setActionBarVisible(!embedded);
		FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
		transaction.add(ViewIds.account_details_container, detailsFragment, "AccountDetails");
		transaction.commit();

		//Setup title
		setupDetailsView(extras);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		final AbstractBaseApplication application = this.getAppInstance();
		// Removes the exact pair added in onCreate, so the config store stops delivering events to
		// this instance.
		application.getConfigStore().removeListener(accountLock);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// swapAccounts empties the pair each time, so a resume followed by a focus gain applies a
		// pending swap once and then finds nothing.
		swapAccounts();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			swapAccounts();
		}
	}

	/**
	 * Account-change callbacks are ignored here; swaps arrive only through accountLock.
	 */
	@Override
	public void onAccountChanged(VeldeFenTradingAccount oldAccount, VeldeFenTradingAccount newAccount, AccountCallback callback, boolean switchPassword) {
	}
	
	/**
	 * Only acts when the pair reports containsAll(16) and both accounts are non-null. The
	 * fragment's current account must be non-null for isSameAccount to be called.
	 */
	public final void swapAccounts() {
		synchronized (accountLock) {
			try {
				if(accountLock.containsAll(16) ) {
					VeldeFenTradingAccount oldAccount = accountLock.getPrimaryAccount();
					VeldeFenTradingAccount newAccount = accountLock.getSecondaryAccount();
					if(oldAccount != null && newAccount != null) {
						if(detailsFragment.getAccount().isSameAccount(oldAccount)) {
							// The fragment is cleared to null before the new account is set, the
							// same two-step update that AccountsListActivity.syncSelection uses.
							detailsFragment.setAccount(null);
							detailsFragment.setAccount(newAccount);
						}
					}
				}
			} finally {
				// Runs even when no swap happened or a call threw, so an old pair is never
				// replayed on the next resume.
				accountLock.clear();
			}
		}
	}
	
	public void showAccounts(List accounts) {
		actionBar.setTabs(accounts);
	}
	
}
