/*
 * Shows one trading account as swipeable tabs. createContentView finds the account from the
 * fragment arguments and builds an AccountPagerAdapter, which holds an ordered tab list: the
 * overview, an optional settings tab from the application, the trading log, and a report tab that
 * exists only when the account's trading settings list full report preferences. setupTabs binds a
 * TabLayout to the pager. Selecting a tab sends the page's items to the hosting
 * AccountDetailsActivity or to the fragment's action items. createContentView must run before
 * getItems, setAccount or selectPage, because it assigns viewPager and pagerAdapter.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.trade.api.VeldeFenTradingSettings;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.util.FullReportPreferences;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.ExpandableFragment;
import com.veldefen.ui.trading.account.AccountDetailsActivity;
import com.veldefen.ui.trading.account.TradingAccountSettingsFragment;
import com.veldefen.ui.trading.account.report.ReportFragment;
import com.veldefen.ui.views.ViewPager_;

import java.util.ArrayList;
import java.util.List;

public class AccountTabsFragment extends ExpandableFragment {

    /**
     * Declared as PagerAdapter but always cast to AccountPagerAdapter; it stays null until
     * createContentView runs.
     */
    public PagerAdapter pagerAdapter;
    public VeldeFenTradingAccount account;


    /**
     * Page positions and titles come straight from the tabs list, so the list order is the
     * on-screen tab order.
     */
    public static class AccountPagerAdapter extends FragmentStatePagerAdapter {

        public final AccountDetailFragment overviewTab;
        public final TradingAccountSettingsFragment extraTab;
        public final TradingLogFragment detailsTab;
        public ReportFragment reportTab;
        /**
         * The order is overview, then settings (if any), then log, then report (if any);
         * updateAccount only appends or removes the report entry.
         */
        public final List<AppFragment> tabs;
        public BaseTradingSession session;
        public Activity activity;

        /**
         * session must be assigned before updateReportTab runs, since that method reads
         * this.session.
         */
        public AccountPagerAdapter(FragmentManager fm, Activity activity, VeldeFenTradingAccount account, BaseTradingSession session) {
            super(fm);
            this.activity = activity;
            this.session = session;
            this.overviewTab = new AccountDetailFragment(activity, account);

            BaseApplication application = (BaseApplication)this.activity.getApplication();

            // The application may return null here, in which case the settings tab is left out.
            TradingAccountSettingsFragment fragment = application.createTradingAccountHandler(activity, account);
            this.extraTab = fragment;

            detailsTab = new TradingLogFragment(account);
            // Reads account data through the application's current session, not through the
            // session parameter.
            final AccountData accountData = ((BaseApplication) activity.getApplication()).getCurrentSession().getTradingClientOf().getAccountInfo(account);

            // Without a settings tab, the overview tab shows account actions only when the account
            // allows a password change.
            if (extraTab == null) {
                overviewTab.setShowAccountActions(accountData.getCanChangePassword());
            }


            updateReportTab(account);

            List<AppFragment> tabs = new ArrayList<>();

            tabs.add(overviewTab);

            if (extraTab != null) {
                tabs.add(extraTab);
            }

            tabs.add(detailsTab);

            if (reportTab != null) {
                // nur einsetzen, wenn es auch ne repot-fragment gibt
                tabs.add(reportTab);
            }

            this.tabs = tabs;
        }

        /**
         * Keeps reportTab non-null only when settings exist and hold at least one full report
         * preference. An existing instance is reused. For example, null settings or an empty list
         * give null, while a non-empty list with a tab already present keeps that same tab.
         */
        public final void updateReportTab(VeldeFenTradingAccount account) {
            VeldeFenTradingSettings veldeFenTradingSettings = this.session.getTradingClientOf().getTradingSettings(account);
            if (veldeFenTradingSettings != null) {
                List<FullReportPreferences> tab = veldeFenTradingSettings.getFullReportPreferences();

                if (tab == null || tab.isEmpty()) {
                    this.reportTab = null;
                } else if (this.reportTab == null) {
                    this.reportTab = new ReportFragment(account);
                }
            } else {
                this.reportTab = null;
            }
        }

        /**
         * Pushes the new account to every tab. It then compares the report tab before and after
         * re-evaluation: a newly appearing tab is appended after the log tab, and a vanished one
         * is removed. notifyDataSetChanged runs only when the list actually changed.
         */
        public void updateAccount(VeldeFenTradingAccount account) {
            overviewTab.setAccount(account);
            detailsTab.setAccount(account);
            if (extraTab != null) {
                extraTab.setAccount(account);
            }
            final ReportFragment oldTab = reportTab;
            updateReportTab(account);
            if (reportTab != null) {
                reportTab.setAccount(account);

                if (oldTab == null) {
                    tabs.add(reportTab);
                    notifyDataSetChanged();
                }
            } else {
                // When there was no report tab before, oldTab is null and remove returns false, so
                // no refresh happens.
                final boolean removed = tabs.remove(oldTab);
                if (removed) {
                    notifyDataSetChanged();
                }
            }
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab titles are each fragment's tag; TabLayout reads them through setupWithViewPager.
            return tabs.get(position).getFragmentTag();
        }
    }

    public ViewPager_ viewPager;

    /**
     * Passes a null expand state; Android needs a public no-argument constructor to recreate
     * fragments.
     */
    public AccountTabsFragment() {
        super(null);
    }

    public AccountTabsFragment(ExpandableFragment.ExpandState config) {
        super(config);
    }

    /**
     * Uses the current page's items when that page is an ItemProvider. Otherwise getItemsAt(-1)
     * checks the same page again, so the result is null.
     */
    @Override
    public List getItems() {
        final int itemPosition = viewPager.getCurrentItem();
        final Fragment item = ((AccountPagerAdapter) pagerAdapter).getItem(itemPosition);
        if (item instanceof GridPopup.ItemProvider) {
            return ((GridPopup.ItemProvider)item).getItems();
        }
        return getItemsAt(-1);
    }

    /**
     * A position of -1 means the page currently shown; any other value is used as the page index.
     */
    public final List getItemsAt(int position) {

        int itemPosition = viewPager.getCurrentItem();
        if (position != -1) {
            itemPosition = position;
        }

        final Fragment item = ((AccountPagerAdapter) pagerAdapter).getItem(itemPosition);
        if (item instanceof GridPopup.ItemProvider) {
            return ((GridPopup.ItemProvider)item).getItems();
        }
        return null;
    }

    public VeldeFenTradingAccount getAccount() {
        return this.account;
    }

    public void setAccount(VeldeFenTradingAccount account) {
        this.account = account;

        ((AccountPagerAdapter)this.pagerAdapter).updateAccount(account);
    }


    public void selectCurrentPage() {
        selectPage(viewPager.getCurrentItem());
    }

    /**
     * Inside AccountDetailsActivity the page's items go to showAccounts; in any other host they
     * become this fragment's action items.
     */
    public void selectPage(int index) {
        if (getActivity() instanceof AccountDetailsActivity) {
            AccountDetailsActivity activity = (AccountDetailsActivity) getActivity();
            activity.showAccounts(getItemsAt(index));
        } else {
            setActionItems(getItemsAt(index));
        }
    }

    /**
     * Needs arguments holding both account keys; the account is looked up by provider id and user
     * name.
     */
    @Override
    public final View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final AbstractBaseApplication app = getApp();
        final BaseTradingSession session = app.getCurrentSession();
        final ChartStyle style = app.getChartStyle();

        final Bundle arguments = getArguments();
        final String userName = (String) arguments.get("account_trading_user_name");
        final String providerId = (String) arguments.get("account_trading_provider_id");
        this.account = session.getTradingClientOf().findAccount(providerId, userName);

        final View contentView = inflater.inflate(ResourceIds4.fragmentAccountTabs, container, false);

        container.setBackgroundColor(style.getDecimals());

        final Activity activity = getActivity();
        final FragmentManager fragmentManager = getChildFragmentManager();

        viewPager = (ViewPager_) contentView.findViewById(ViewIds.viewPager);

        pagerAdapter = new AccountPagerAdapter(fragmentManager, activity, account, session);

        // The adapter must be set before setupTabs, because setupWithViewPager builds one tab per
        // adapter page.
        viewPager.setAdapter(pagerAdapter);

        setupTabs(contentView);


        // The action bar is hidden on phones and on tablets in portrait, so it stays visible only
        // on tablets in other orientations.
        if (!AbstractBaseApplication.isTablet || getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            setActionBarVisible(false);
        }
        return contentView;
    }

    public final void setupTabs(View contentView) {
        final AbstractBaseApplication app = getApp();
        final ChartStyle style = app.getChartStyle();

        final TabLayout tabLayout = (TabLayout) contentView.findViewById(ViewIds.tabLayout);

        tabLayout.setBackgroundColor(style.getDecimals());
        // The highlight color is used for unselected tab text and the fill color for the selected
        // tab text and indicator.
        tabLayout.setTabTextColors(style.getHighlightColorValue(), style.getFillColorValue());
        tabLayout.setSelectedTabIndicatorColor(style.getFillColorValue());
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(viewPager);

        ViewPager_.applyTabTypeface(tabLayout);

        // Forwards each newly selected tab position to selectPage so the action items follow the
        // visible page; reselection does nothing.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                selectPage(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }
}
