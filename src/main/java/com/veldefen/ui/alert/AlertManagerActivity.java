/*
 * Shows the user's alerts on four swipeable pages (active, triggered, deleted and templates) in a
 * ViewPager, with a TabLayout and a Spinner kept in step with it. onCreate builds one page per
 * AlertType into pagesByType, and AlertPagerAdapter then reads those pages back in ordinal order,
 * so the map must be filled before the adapter is made. Selecting a tab records currentTabIndex,
 * moves the spinner and rebuilds the action-bar menu, whose entries depend on the page in view.
 * onResume asks for deleted and triggered history only when the local lists are empty, resets
 * sorting and sends the setup requests. onPause and onDestroy undo the registrations held in
 * AppNavigation.
 */
package com.veldefen.ui.alert;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldefen.bridge.Alert;
import com.veldefen.bridge.Alert.AlertType;
import com.veldefen.core.config.user.workspace.WorkspaceInstrument;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.AppAbout;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.search.GlobalSearchActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import unnamed.AlertManager;
import unnamed.AlertRequest;
import unnamed.AnimRes;
import unnamed.AppEnvironment2;
import unnamed.AppNavigation;
import unnamed.ArrayIds;
import unnamed.DateRangeRecord;
import unnamed.LoginRequest;
import unnamed.MenuItemModel;
import unnamed.TemplatePanelView;
import unnamed.Quote2;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.ThemedAlertDialog;
import unnamed.TriggeredAlertsRequest;
import unnamed.UserAccount;
import unnamed.UserIdRequest;
import unnamed.DefaultAlertTemplateRequest;
import unnamed.ViewIds;
import unnamed.ViewStyles;

public class AlertManagerActivity extends BaseActivity {
    public ViewPager alertPager;
    /**
     * Index of the page last chosen through the tabs; it starts at 0, the same page the pager
     * shows first, and the spinner listener compares against it.
     */
    public int currentTabIndex;
    /**
     * Id returned by the last triggered-alerts history request in onResume; stays -1 until such a
     * request is sent.
     */
    public static int triggeredRequestId = -1;
    /**
     * Id returned by the last deleted-alerts history request in onResume; stays -1 until such a
     * request is sent.
     */
    public static int deletedRequestId = -1;
    /**
     * Keyed by AlertType: ACTIVE, TRIGGERED and DELETED map to AlertListView, TEMPLATE maps to
     * TemplatePanelView. It stays null if onCreate skips setup because canProceed() is false.
     */
    public Map pagesByType;
    public static boolean alertsLoaded;
    public static boolean showTemplates = true;
    public static int selectedTabIndex = -1;
    public Spinner tabSpinner;

    /**
     * Set only when the activity is opened with the filter action; otherwise it stays null.
     */
    public WorkspaceInstrument filterWorkspaceItem;

    /**
     * When this activity sits inside EditableTabActivity, a custom title view with a themed logo
     * replaces the default title; otherwise other display flags are set. The menu is rebuilt each
     * time, so calling this again refreshes the entries for the page now in view.
     */
    private void setupActionBar() {
        if (getParent() instanceof EditableTabActivity) {
            actionBar.setDisplayOptions(16);

            View titleView = View.inflate(this, ResourceIds4.actionBarTitle, null);
            ((ImageView) titleView.findViewById(ViewIds.actionBarLogo)).setImageDrawable(ViewStyles.getSecondaryDrawable(AppNavigation.getAppState(), AbstractBaseApplication.resources));
            actionBar.setCustomView(titleView);
        } else {
            actionBar.setDisplayOptions(14);
        }
        actionBar.setTabs(buildMenuItems());
    }



    @Override
    public void aboutVeldefen(View view) {
        // Opens the about screen with an enter animation; 0 means no exit animation for this
        // screen.
        Intent intent = new Intent().setClass(this, AppAbout.class);
        startActivity(intent);
        overridePendingTransition(AnimRes.enterTransition, 0);
    }

    /**
     * Because Hashtable is used, a null key or view throws; storing the same type twice replaces
     * the earlier page.
     */
    public final void putPage(AlertType alertType, View contentView) {
        pagesByType.put(alertType, contentView);
    }

    @Override
    public void goUp(View view) {
        Intent intent = new Intent();
        // With CLEAR_TOP, an existing EditableTabActivity in the task is brought forward and the
        // activities above it are finished, instead of a second copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(this, EditableTabActivity.class);
        startActivity(intent);
    }

    /**
     * Only the three list pages take an orientation; the template page is left as it is.
     */
    public final void applyOrientation(int orientation) {
        getActivePage().setLayoutOrientation(orientation);
        getTriggeredPage().setLayoutOrientation(orientation);
        getDeletedPage().setLayoutOrientation(orientation);
    }

    /**
     * The same range goes to the adapters of all three list pages, so switching pages keeps the
     * filter; the template page is not filtered.
     */
    public final void applyFilter(DateRangeRecord range) {
        getActivePage().getAdapter().applyFilter(range);
        getTriggeredPage().getAdapter().applyFilter(range);
        getDeletedPage().getAdapter().applyFilter(range);
    }

    /**
     * Reloads the three list pages from the alert store, keeping each page's sort.
     */
    public void refreshAlerts() {
        getActivePage().refresh();
        getTriggeredPage().refresh();
        getDeletedPage().refresh();
    }

    /**
     * Hashtable.get gives null until onCreate has filled the map, so callers must run after setup.
     */
    public final AlertListView getActivePage() {
        return (AlertListView) pagesByType.get(AlertType.ACTIVE);
    }

    public final AlertListView getDeletedPage() {
        return (AlertListView) pagesByType.get(AlertType.DELETED);
    }

    public final AlertListView getTriggeredPage() {
        return (AlertListView) pagesByType.get(AlertType.TRIGGERED);
    }

    /**
     * Bundle.getInt returns 0 when "itemId" is absent. The result is null when the stream handler
     * has no workspace entry for that id, and onCreate then closes the activity.
     */
    public final WorkspaceInstrument getFilterItem(final Bundle extras) {
        final int itemId = extras.getInt("itemId");
        final Quote2 quote = getUserSession().getStreamHandler().getWorkspace(itemId);
        return quote == null ? null : quote.getBasicQuote();
    }

    /**
     * Builds the action-bar entries for the page currently shown: each entry jumps to one of the
     * other pages, and the active page also gets a search entry and, when there are open alerts, a
     * delete-all entry placed first. For example, with the pager on index 2 the type is DELETED
     * and the entries are active, triggered and templates.
     */
    public final ArrayList buildMenuItems() {
        final ArrayList<MenuItemModel> items = new ArrayList<MenuItemModel>();
        // If the pager index matches no ordinal, ACTIVE is kept as the default.
        AlertType currentType = AlertType.ACTIVE;

        // Decide which tab is currently shown
        if(alertPager.getCurrentItem() == AlertType.ACTIVE.ordinal()) {
            currentType = AlertType.ACTIVE;
        } else
        if(alertPager.getCurrentItem() == AlertType.TRIGGERED.ordinal()){
            currentType = AlertType.TRIGGERED;
        } else
        if(alertPager.getCurrentItem() == AlertType.DELETED.ordinal()){
            currentType = AlertType.DELETED;
        } else
        if(alertPager.getCurrentItem() == AlertType.TEMPLATE.ordinal()){
            currentType = AlertType.TEMPLATE;
        }

        // Show the delete button, if there are any active alerts
        if(currentType == AlertType.ACTIVE) {
            // The active alerts live in the account's open-orders list, so an empty list means
            // there is nothing to delete and no entry is added.
            if(!AppEnvironment2.getInstance().getCallback().getOpenOrders().isEmpty()) {
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.deleteAllAlerts), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ThemedAlertDialog alertDialog = new ThemedAlertDialog(AlertManagerActivity.this);
                        alertDialog.setMessage(AbstractBaseApplication.resources.getString(StringRes.deleteAllAlertsConfirm));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, AbstractBaseApplication.resources.getText(StringRes.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // delete all open alerts LOCALLY
                                Set<Integer> tobeDeleted = new HashSet<Integer>();
                                // Walking from the last index down keeps remove(i) from shifting
                                // entries not yet visited; each alert is copied into the closed
                                // list with state 1 and its symbol count decremented before it
                                // leaves the open list.
                                for(int i = AppEnvironment2.getInstance().getCallback().getOpenOrders().size()-1; i>=0; i--) {
                                    AlertRequest alertRequest = (AlertRequest) AppEnvironment2.getInstance().getCallback().getOpenOrders().get(i);
                                    tobeDeleted.add(alertRequest.getAlertId());
                                    AppEnvironment2.getInstance().getCallback().getClosedOrders().add(Alert.copyWithState(alertRequest, (byte) 1));
                                    AppEnvironment2.getInstance().getCallback().decrementSymbol(alertRequest);
                                    AppEnvironment2.getInstance().getCallback().getOpenOrders().remove(i);
                                }

                                // delete all open alerts REMOTELY
                                int[] alertList = new int[tobeDeleted.size()];
                                int index = 0;
                                for (Integer itmId : tobeDeleted) {
                                    alertList[index++] = itmId.intValue();
                                }
                                // The local lists were already changed above, so the pages update
                                // at once without waiting for a reply.
                                Alert.deleteAlerts(alertList, (byte) 1, true);

                                ((AlertListView) getPageMap(AlertManagerActivity.this).get(AlertType.ACTIVE)).getAdapter().refresh();
                                ((AlertListView) getPageMap(AlertManagerActivity.this).get(AlertType.DELETED)).getAdapter().refresh();
                                // The quote list exists only when that screen has been created,
                                // hence the null check before notifying its adapter.
                                if(AppNavigation.getQuoteList()!=null){
                                    AppNavigation.getQuoteList().getListView().getQuotesAdapter().notifyDataSetChanged();
                                }
                            }
                        });
                        // Cancel has an empty handler, so dismissing the dialog changes nothing.
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, AbstractBaseApplication.resources.getText(StringRes.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    }
                }));
            }
        }

        // Will create a new context menu based on the tab that's currently open
        switch (currentType){
            // Each case lists the three other pages in ordinal order; ACTIVE adds a search entry
            // first.
            case TEMPLATE:
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.activeAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.ACTIVE.ordinal(), true);
                            }
                        }));
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.triggeredAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.TRIGGERED.ordinal(), true);
                            }
                        }));
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.deletedAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.DELETED.ordinal(), true);
                            }
                        }));
                break;

            case ACTIVE:
            	// add search
            	MenuItemModel addFromSearch = new MenuItemModel(getResources().getString(StringRes.addAlertFromSearch), new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Intent intent = new Intent();
                        // This extra tells the search screen it was opened to create an alert.
                        intent.putExtra("com.veldefen.extra_is_search_from_alert", true);
                        intent.setClass(getApplicationContext(), GlobalSearchActivity.class);
                        startActivity(intent);
                        overridePendingTransition(AnimRes.enterTransition, 0);
                    }
                });
                // Only this entry gets an icon; the page-switch entries are text only.
                addFromSearch.setIconRes(ResourceIds2.searchIcon);
                items.add(addFromSearch);

                // add triggered, delete , template tabs
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.triggeredAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.TRIGGERED.ordinal(), true);
                            }
                        }));
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.deletedAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.DELETED.ordinal(), true);
                            }
                        }));
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.alertTemplates),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.TEMPLATE.ordinal(), true);
                            }
                        }));
                break;

            case TRIGGERED:
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.activeAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.ACTIVE.ordinal(), true);
                            }
                        }));
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.deletedAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.DELETED.ordinal(), true);
                            }
                        }));
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.alertTemplates),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.TEMPLATE.ordinal(), true);
                            }
                        }));
                break;

            case DELETED:
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.activeAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.ACTIVE.ordinal(), true);
                            }
                        }));
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.triggeredAlerts),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.TRIGGERED.ordinal(), true);
                            }
                        }));
                items.add(new MenuItemModel(AbstractBaseApplication.resources.getString(StringRes.alertTemplates),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertPager.setCurrentItem(AlertType.TEMPLATE.ordinal(), true);
                            }
                        }));
                break;

            // Every AlertType has its own case, so the default adds nothing.
            default:
        }
        return items;
    }

    @Override
    public void onConfigurationChanged(final Configuration config) {
        // The activity handles its own orientation change here, so the pages are rotated in place
        // rather than rebuilt.
        super.onConfigurationChanged(config);

        final int orientation = config.orientation;
        AlertListView activePage = (AlertListView) pagesByType.get(AlertType.ACTIVE);
        AlertListView deletedPage = (AlertListView) pagesByType.get(AlertType.DELETED);
        AlertListView triggeredPage = (AlertListView) pagesByType.get(AlertType.TRIGGERED);

        // Landscape lays the list pages out horizontally; portrait and any other orientation value
        // fall to vertical, as in onCreate.
        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activePage.setLayoutOrientation(LinearLayout.HORIZONTAL);
            deletedPage.setLayoutOrientation(LinearLayout.HORIZONTAL);
            triggeredPage.setLayoutOrientation(LinearLayout.HORIZONTAL);
        } else {
            activePage.setLayoutOrientation(LinearLayout.VERTICAL);
            deletedPage.setLayoutOrientation(LinearLayout.VERTICAL);
            triggeredPage.setLayoutOrientation(LinearLayout.VERTICAL);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The page title is set before the base onCreate runs.
        this.setPageTitle("Alert Manager");
        super.onCreate(savedInstanceState);
        // Registered as soon as the base class has run, so other screens can reach this instance
        // even when canProceed() later returns false.
        AppNavigation.alertManagerInstance = this;

        // If the base class refuses to proceed, no views or pages are built and pagesByType stays
        // null.
        if (canProceed()) {
            setContentView(ResourceIds4.alertManager);
            findViewById(ViewIds.alertManagerRoot).setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
            final UserAccount localAccount = AppEnvironment2.getInstance().getCallback();
            pagesByType =  new Hashtable();
            // Each list page wraps one of the account's lists: open for active, pending for
            // triggered and closed for deleted, so changes made to those lists elsewhere show up
            // in the pages.
            putPage(AlertType.ACTIVE, new AlertListView(this, localAccount.getOpenOrders(), AlertType.ACTIVE, getUserSession()));
            putPage(AlertType.TRIGGERED, new AlertListView(this, localAccount.getPendingOrders(), AlertType.TRIGGERED, getUserSession()));
            putPage(AlertType.DELETED, new AlertListView(this, localAccount.getClosedOrders(), AlertType.DELETED, getUserSession()));
            putPage(AlertType.TEMPLATE, new TemplatePanelView(this));

            //pull dropdown
            tabSpinner = (Spinner) findViewById(ViewIds.alertTabSpinner);
            // Spinner entries come from a resource array and are expected to follow the same order
            // as the pager pages.
            ArrayAdapter<CharSequence> tabAdapter = ArrayAdapter.createFromResource(
                    this, ArrayIds.alertTabs, android.R.layout.simple_spinner_item);
            tabAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            tabSpinner.setAdapter(tabAdapter);
            tabSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Skipping the move when the index already matches stops a loop, because
                    // onTabSelected sets the spinner selection, which calls back into this
                    // listener.
                    if (getCurrentTabIndex(AlertManagerActivity.this) != i) {
                        alertPager.setCurrentItem(i, true);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });

            //Create the ViewPager
            alertPager = (ViewPager) findViewById(ViewIds.alertPager);

            //tabs
            TabLayout tabLayout = (TabLayout) findViewById(ViewIds.alertTabs);
            // Binding the tabs to the pager makes the tab labels come from the adapter's
            // getPageTitle.
            tabLayout.setupWithViewPager(alertPager);
            tabLayout.setBackgroundColor(AppNavigation.getAppState().getBackgroundColor());
            tabLayout.setTabTextColors(AppNavigation.getAppState().getTextColor(), AppNavigation.getAppState().getAccentColor());
            tabLayout.setSelectedTabIndicatorColor(AppNavigation.getAppState().getAccentColor());
            tabLayout.setTabMode(TabLayout.MODE_AUTO);

            // The adapter constructor reads the four pages from the map, so it has to come after
            // the putPage calls above.
            AlertPagerAdapter adapter = new AlertPagerAdapter(pagesByType.size());
            alertPager.setAdapter(adapter);
            // Keeps the tab indicator following the pager when the user swipes instead of tapping
            // a tab.
            alertPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // A tap moves the pager, records the index the spinner listener compares
                    // against, syncs the spinner and rebuilds the menu for the new page.
                    alertPager.setCurrentItem(tab.getPosition());
                    setCurrentTabIndex(AlertManagerActivity.this, tab.getPosition());
                    getTabSpinner(AlertManagerActivity.this).setSelection(tab.getPosition());
                    refreshActionBar(AlertManagerActivity.this);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // Applies the starting orientation once, the same rule onConfigurationChanged uses
            // later.
            final int orientation = getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                applyOrientation(LinearLayout.HORIZONTAL);
            } else {
                applyOrientation(LinearLayout.VERTICAL);
            }

            final String intentAction = getIntent().getAction();
            // Opened with the filter action, the screen narrows all three lists to a single
            // workspace item; when that item cannot be found the activity finishes at once.
            if (intentAction != null && intentAction.equals("com.veldefen.alert.FILTER_ALERT")) {
                filterWorkspaceItem = getFilterItem(getIntent().getExtras());
                if(filterWorkspaceItem == null) {
                    finish();
                    return;
                }
                final DateRangeRecord lastSessionHolder = new DateRangeRecord();
                lastSessionHolder.title = filterWorkspaceItem.getFullKey();
                // Stored globally so other screens can see the current filter; onDestroy clears it
                // again.
                AppNavigation.sessionHolder = lastSessionHolder;//set last session holder
                applyFilter(lastSessionHolder);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared filter, the account history and the global reference before the base
        // teardown, so nothing points at a finished activity.
        AppNavigation.sessionHolder = null;
        AppEnvironment2.getInstance().getCallback().getHistory().clear();
        AppNavigation.alertManagerInstance = null;
        super.onDestroy();
    }

    /**
     * Serves the page views held in pageViews in index order 0 to 3 and the matching titles from
     * pageTitles.
     */
    public class AlertPagerAdapter extends PagerAdapter {
        public Vector pageViews = new Vector();
        public final String[] pageTitles = {
                AbstractBaseApplication.resources.getString(StringRes.activeAlerts),
                AbstractBaseApplication.resources.getString(StringRes.triggeredAlerts),
                AbstractBaseApplication.resources.getString(StringRes.deletedAlerts),
                AbstractBaseApplication.resources.getString(StringRes.alertTemplates)
        };

        /**
         * pageCount is the number of entries in the map. setSize cuts the list down when it is
         * smaller than four and pads with null entries when it is larger; with the four pages
         * built in onCreate it stays at four.
         */
        public AlertPagerAdapter(int pageCount) {
            pageViews.clear();
            // Insertion order must match the AlertType ordinals and pageTitles, because menus and
            // the spinner pick pages by ordinal or index. The template page is a TemplatePanelView; the
            // other three are AlertListView.
            pageViews.add(((AlertListView) getPageMap(AlertManagerActivity.this).get(AlertType.ACTIVE)).getContentView());//0
            pageViews.add(((AlertListView) getPageMap(AlertManagerActivity.this).get(AlertType.TRIGGERED)).getContentView());//1
            pageViews.add(((AlertListView) getPageMap(AlertManagerActivity.this).get(AlertType.DELETED)).getContentView());//2
            pageViews.add( ((TemplatePanelView) getPageMap(AlertManagerActivity.this).get(AlertType.TEMPLATE)).getPanelView());//3
            pageViews.setSize(pageCount);
            pageViews.trimToSize();
        }

        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            // The object passed in is the page view itself, as returned by instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        /**
         * A page found in the list keeps its index; a view not in the list gives -1, the value
         * PagerAdapter defines as POSITION_UNCHANGED.
         */
        @Override
        public int getItemPosition(final Object obj) {
            return pageViews.indexOf(obj);
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return pageTitles[position];
        }

        /**
         * The stored view is added straight into the container and returned as the page key, so
         * isViewFromObject can compare the two directly.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View page = (View) pageViews.get(position);
            container.addView(page, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return page;
        }

        @Override
        public boolean isViewFromObject(final View v, final Object obj) {
            return v.equals(obj);
        }
    }

    @Override
    public void onPause() {
        // Unregisters while paused; onResume registers the activity again.
        AppNavigation.setAlertManagerActivity(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        final String username = getUserSession().getSettings().getUserName();

        final Calendar nowCal = Calendar.getInstance();
        // Calendar.add with DAY_OF_WEEK moves the date by whole days, so the lookback start is
        // that many days before now; e.g. a bound of 7 starts the window a week ago.
        nowCal.add(Calendar.DAY_OF_WEEK, -getUserSession().getAppConfig().getContext().getFeed().getUpperBound());

        // History is only requested when the local list is empty, so returning to the screen does
        // not ask again once results are held.
        if(AppEnvironment2.getInstance().getCallback().getClosedOrders().isEmpty()) {
            // 60 * 60 * 1000 ms is one hour, so the deleted-alerts window ends one hour after now,
            // while the triggered window ends at the current time.
            final long deletedEnd = System.currentTimeMillis() + 60 * 60 * 1000l;//current time + 1 hour
            deletedRequestId = Alert.requestDeletedAlerts(username, nowCal.getTimeInMillis(), deletedEnd, 0);
        }

        if(AppEnvironment2.getInstance().getCallback().getPendingOrders().isEmpty()) {
            triggeredRequestId = Alert.requestTriggeredAlerts(username, nowCal.getTimeInMillis(), System.currentTimeMillis(), 0);
        }

        // Passing null resets the sort on each list page every time the screen resumes.
        getActivePage().applySort(null);
        getDeletedPage().applySort(null);
        getTriggeredPage().applySort(null);

        AppNavigation.setAlertManagerActivity(this);

        ((TemplatePanelView) getPageMap(this).get(AlertType.TEMPLATE)).clear();

        // All four requests go through the current session's client factory.
        AlertManager alertManager = ((AbstractBaseApplication) getApplication()).getCurrentSession().getClientFactory();
        Alert.sendRequest(new DefaultAlertTemplateRequest(username), alertManager);
        Alert.sendRequest(new TriggeredAlertsRequest(username), alertManager);
        Alert.sendRequest(new LoginRequest(username), alertManager);
        Alert.sendRequest(new UserIdRequest(username), alertManager);
        // The value returned by the templates request is passed to setDefaultTabIndex.
        AbstractBaseApplication.setDefaultTabIndex(Alert.requestAlertTemplates(username));

        // Done last so the menu matches the page the pager shows after resuming.
        setupActionBar();
    }

    /**
     * Rebuilds only the menu entries, leaving the display options and title view set by
     * setupActionBar as they are.
     */
    public void refreshMenu(){
        actionBar.setTabs(buildMenuItems());
    }

    public Map getPages() {
        return pagesByType;
    }
    /**
     * These static accessors take the instance explicitly; the listeners and the pager adapter
     * above call them with AlertManagerActivity.this.
     */
    public static Map getPageMap(AlertManagerActivity amInstance){
        return amInstance.pagesByType;
    }
    public static int getCurrentTabIndex(AlertManagerActivity amInstance){
        return amInstance.currentTabIndex;
    }
    public static Spinner getTabSpinner(AlertManagerActivity amInstance){
        return amInstance.tabSpinner;
    }
    public static void setCurrentTabIndex(AlertManagerActivity amInstance, int x){
        amInstance.currentTabIndex = x;
    }
    /**
     * Reruns the whole action-bar setup, including the title view, not just the menu.
     */
    public static void refreshActionBar(AlertManagerActivity amInstance) {
        amInstance.setupActionBar();
    }
}
