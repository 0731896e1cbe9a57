package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.veldefen.core.data.model.Workspace;
import com.veldefen.paymentsTab.PaymentsActivity;
import com.veldefen.tabs.GeneralTabItem;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseApplication;
import com.veldefen.ui.WebPageActivity;
import com.veldefen.ui.alert.AlertManagerActivity;
import com.veldefen.ui.calendar.CalendarActivity;
import com.veldefen.ui.news.SimpleNewsListActivity;
import com.veldefen.ui.preferences.AppPreferences;
import com.veldefen.ui.quotelist.EditTabsActivity;
import com.veldefen.ui.quotelist.QuoteListActivity;
import com.veldefen.ui.views.editableTabs.EditableTabActivity;
import com.veldefen.ui.views.editableTabs.TabItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Holds the ordered tab collection for one session. It builds, merges, restores and saves the
 * collection. The order of the list is the order of the tabs.
 */
public abstract class TabManager
{
	public final BaseTradingSession session;

    /**
     * Raw list of TabItem. setTabOrder and restoreTabs replace the whole list, so a list taken
     * earlier from getTabs() no longer follows later changes.
     */
    public List tabs;

	public TabManager(BaseTradingSession session)
	{
		super();
		this.session = session;
        this.tabs = new ArrayList();
	}

    /**
     * Removes all the {@link TabItem tab items} with the given names.
     * @param disabledTabs the list of tab names to remove.
     */
    public final void removeByNames(final List disabledTabs)
	{
		// Removing through the ListIterator avoids a ConcurrentModificationException during the
		// loop. A tab is removed when either its display name or its key is in disabledTabs.
		for(ListIterator tablist = tabs.listIterator(); tablist.hasNext();)
		{
			TabItem item = (TabItem) tablist.next();
			if(disabledTabs.contains(item.getName()) || disabledTabs.contains(item.getKey()))
			{
				tablist.remove();
			}
		}
	}

    /**
     * Removes the {@link TabItem tab items} that should not be displayed any longer.
     * @return {@code true} if any tabs have been removed.
     */
    public final boolean removeHiddenTabs()
    {
        boolean tabsRemoved = false;
        // Walks backwards so that removing index i does not shift tabs that have not been checked
        // yet.
        for(int i = tabs.size() - 1; i >= 0; i--)
        {
            if(((TabItem)tabs.get(i)).isRemovable(session))
            {
                tabs.remove(i);
                tabsRemoved = true;
            }
        }
        return tabsRemoved;
    }

	/**
     * Renames the {@link TabItem tab item} with the given {@code name}.
     * @param name    		the key of the tab to rename.
     * @param newName	  	the new tab name.
     * @param executor 		an {@link Executor Executor} to run the long operations in bkg.
     * @param context 		a {@link Context Context} reference.
     * @return {@code true} if the tab has been found and updated.
     */
	public final boolean renameTab(final String name,
                                   final String newName,
                                   final Executor executor,
                                   final Context context) {
        // Matches on the key, not the display name, and renames only the first match. It saves
        // asynchronously, then fires event 8, the same event removeTab fires.
        for (int i = 0; i < tabs.size(); i++) {
            TabItem tabItem = (TabItem)tabs.get(i);
            if (tabItem.getKey().equals(name)) {
                tabItem.setName(newName);
                saveTabsAsync(executor, context, session.getSettings());
                AppEventBus.getInstance().fire(8);
                return true;
            }
        }
        return false;
    }

    /**
     * Saves the current tab collection in the application's {@link android.content.SharedPreferences SharedPreferences}.
     * @param executor 		an {@link Executor Executor} to run the long operations in bkg.
     * @param context  		a {@link Context Context} reference.
     * @param account  		the account whose preferences are used.
     */
    public final void saveTabsAsync(Executor executor, Context context, CalendarSettings account) {
        // The task gets a copy of the list taken on the calling thread, so later changes to the
        // live list do not affect the save.
        executor.execute(new SaveTabsTask(context, account, new ArrayList(tabs)));
    }

    /**
     * Saves the current tab collection in the application's {@link android.content.SharedPreferences SharedPreferences}.
     * Make sure to call this method in background!
     * @param context  		a {@link Context Context} reference.
     */
    public final void saveTabsToPrefs(Startable startable, Context context) {
        // commit() writes synchronously on the calling thread, under the same "TAB_ITEMS" key that
        // restoreTabs reads.
        final String value = StringUtils3.serializeToBase64(tabs);
        final SharedPreferences.Editor editor = UserWorkspaceStore.getUserPreferences(context,
                session.getSettings()).edit();
        editor.putString("TAB_ITEMS", value);
        editor.commit();
    }

    /**
     * Sets the tab order.
     * @param orderedVisibleTabs the visible (by default) {@link TabItem tab items}.
     * @param orderedHiddenTabs  the hidden {@link TabItem tab items}.
     * @param context a {@link Context Context} object.
     */
    public void setTabOrder(final List orderedVisibleTabs,
                            final List orderedHiddenTabs,
                            final Context context) {
        // The result is the visible keys in the given order, then the hidden keys. Tabs in neither
        // list are dropped from the collection.
        List sortedTabs = new ArrayList();

        // Add all tabs to the new sorted list and make the visibility setting
        for (int j = 0; j < orderedVisibleTabs.size(); ++j)
        {
            // Check whether there is a tab with the requested key
            String tabKey = (String) orderedVisibleTabs.get(j);
            TabItem tabItem = findTab(tabKey);

            // If the tab was found - update the properties
            if (tabItem != null)
            {
                if (!tabItem.isVisible())
                {
                    tabItem.setVisible(true);
                }
            }
            // Otherwise - create a new one
            else
            {
                // createTabByName knows only a few keys. Any other key gives null and is skipped.
                tabItem = createTabByName(tabKey, context);
                if (tabItem == null)
                {
                    // Means that we were not able to create tab with such a key -
                    // probably it is not available in this configuration.
                    continue;
                }
            }

            // Add it to the new sorted list of tabs
            sortedTabs.add(tabItem);
        }

        // Hidden keys with no existing tab are skipped, never created.
        for (int r = 0; r < orderedHiddenTabs.size(); ++r)
        {
            String tabKey = (String) orderedHiddenTabs.get(r);
            TabItem tabItem = findTab(tabKey);

            // If the tab with such a key has been found
            if (tabItem != null)
            {
                if (tabItem.isVisible())
                {
                    tabItem.setVisible(false);
                }

                // Add it to the new sorted list of tabs
                sortedTabs.add(tabItem);
            }
        }
        // Replaces the list instead of reordering it in place.
        tabs = sortedTabs;
    }

    /**
     * Updates the tabs after displaying the EditTabsActivity.
     */
    public void updateTabs(List news, List deletedNews) {
        // Add newly checked tabs
        for(int i = 0; i < news.size(); i++)
        {
            // Keys are resolved with findTab, which searches the current collection. Keys with no
            // matching tab are ignored.
            TabItem tab = findTab((String)news.get(i));
            if(tab != null)
            {
                // In case we have selected a tab
                // which is not visible yet - set its visibility
                tab.setVisible(true);

                // Also if tab was not in the tab bar
                // it has to be added at the end
                if(!tabs.contains(tab))
                {
                    tabs.add(tab);
                }
            }
        }

        //Delete unchecked tabs from tab bar but not delete it
        for(int i = 0; i < deletedNews.size(); i++)
        {
            TabItem tab = findTab((String)deletedNews.get(i));
            if(tab != null)
            {
                tab.setVisible(false);

                if(tabs.contains(tab))
                {
                    tabs.remove(tab);
                }
            }
        }

        // Make sure to move the defined tabs to bottom
        moveToEnd("Markets");
        moveToEnd("Tutorials");
        moveToEnd("Settings");
        moveToEnd("Sign In");
        moveToEnd("Sign Out");
    }

    // ---------------------------------------------------------------------------
    //  Other
    // ---------------------------------------------------------------------------

    /**
     * Adds a tab item.
     * @param tabItem the tab item to add.
     */
    public final void addTab(TabItem tabItem)
    {
        tabs.add(tabItem);
    }

    /**
     * Adds the tab item at the specified position.
     * @param tabItem the tab item to add.
     * @param index the position at which to insert the tab item.
     */
    public final void insertTab(TabItem tabItem, int index)
    {
        // index must be between 0 and size(), otherwise List.add throws IndexOutOfBoundsException.
        tabs.add(index,tabItem);
    }

    /**
     * Returns the tab for the Alert Manager.
     * @param context a {@link Context Context} reference.
     * @return a new tab item for the AlertManager.
     */
    public final TabItem createAlertManagerTab(Context context) {
        // A result of 0 means no string resource is named after the key, so the fallback label is
        // used. The key is always "Alert Manager", even when createTabByName builds this tab for
        // "Alert Central".
        int resourceId = AppUtils.getStringResourceId("Alert Manager", context.getPackageName());
        String fallbackName = AbstractBaseApplication.resources.getString(StringRes.alertManager);
        String alarmName = resourceId != 0 ?
                context.getString(resourceId) : fallbackName;

        return new TabItem(alarmName,
                context.getResources().getString(StringRes.generalTabGroup),
                "Alert Manager",
                EditableTabActivity.getTabIconDrawableId("Alert Manager"),
                AlertManagerActivity.class,
                true);
    }

    /**
     * Returns the calendar tab item.
     * @param label the label of the tab.
     * @param   context the application context.
     * @return the calendar tab.
     */
    public final TabItem createCalendarTab(final String label, final Context context) {
        int resourceId = AppUtils.getStringResourceId(label, context.getPackageName());
        // label is both the key and the fallback display name.
        String calendarName = resourceId != 0 ? context.getString(resourceId) : label;

        return new TabItem(calendarName,
                context.getResources().getString(StringRes.generalTabGroup),
                label,
                EditableTabActivity.getTabIconDrawableId("Calendar"),
                CalendarActivity.class,
                true);
    }

    /**
     * Returns the markets tab.
     * @param context the application context.
     * @return the markets tab.
     */
    public final TabItem createMarketsTab(Context context) {
        int resourceId = AppUtils.getStringResourceId("Markets", context.getPackageName());
        String fallbackName = context.getString(StringRes.markets);
        String marketsName = resourceId != 0 ?
                context.getString(resourceId) : fallbackName;

        return new TabItem(marketsName,
                context.getResources().getString(StringRes.generalTabGroup),
                "Markets",
                EditableTabActivity.getTabIconDrawableId("Markets"),
                EditTabsActivity.class,
                true);
    }

    /**
     * Returns the news tab.
     * @param context the application context.
     * @return the news tab.
     */
    public final TabItem createNewsTab(Context context) {
        int resourceId = AppUtils.getStringResourceId("News", context.getPackageName());
        String newsName = resourceId != 0 ? context.getString(resourceId) : "News";

        // Requires AppNavigation.detailActivity to be set. Its application supplies the target
        // activity class: the news list (a story opens from there).
        Class newsActivityClass =
                ((BaseApplication) AppNavigation.detailActivity.getApplication()).getNewsActivityClass();

        return new TabItem(newsName,
                context.getResources().getString(StringRes.generalTabGroup),
                "News",
                EditableTabActivity.getTabIconDrawableId("News"),
                newsActivityClass, true
        );
    }

    /**
     * Returns the payments tab.
     * @param key     the payments tab name.
     * @param alias   the new tab alias, may be {@code null}.
     * @param context the application context.
     * @return the payments tab.
     */
    public final TabItem createPaymentsTab(final String key, final String alias, final Context context) {
        int resourceId = AppUtils.getStringResourceId(key, context.getPackageName());
        String paymentsName = resourceId != 0 ? context.getString(resourceId) : key;
        // With a null alias, the key doubles as the tab key. buildDefaultTabs passes the payments
        // id as the alias.
        String paymentsAlias = alias == null ? key : alias;

        return new TabItem(paymentsName,
                context.getResources().getString(StringRes.generalTabGroup),
                paymentsAlias,
                EditableTabActivity.getTabIconDrawableId("Payments"),
                PaymentsActivity.class,
                true);
    }

    /**
     * Returns the settings tab.
     * @param context a {@link Context Context} reference.
     * @return the settings tab item.
     */
    public final TabItem createSettingsTab(Context context) {
        // No lookup by key here; the name always comes from StringRes.settings.
        final String settingsName = context.getString(StringRes.settings);
        return new TabItem(settingsName,
                context.getResources().getString(StringRes.generalTabGroup),
                "Settings",
                EditableTabActivity.getTabIconDrawableId("Settings"),
                AppPreferences.class, true
        );
    }

    /**
     * Returns a new native tab for the {@link WebTabSource} received as parameter.
     * @param context a {@link Context Context} reference.
     * @param tab     the web tab definition.
     * @return the native TabItem
     */
    public final TabItem createWebTab(Context context, WebTabSource tab) {
        // The tab name serves as display name, key and icon lookup name.
        return new TabItem(tab.getTabName(),
                context.getResources().getString(StringRes.generalTabGroup),
                tab.getTabName(),
                EditableTabActivity.getTabIconDrawableId(tab.getTabName()),
                WebPageActivity.class,
                true);
    }

	/**
     * @return true if the tab manager can deal with accounts
     */
    public boolean allowAccounts()
    {
        // Subclasses return false to leave "Accounts" out of the default tabs.
        return true;
    }

	/**
     * @return true if the tab manager can deal with positions
     */
    public boolean allowPositions()
    {
        // Subclasses return false to leave "Positions" out of the default tabs.
        return true;
    }

	/**
     * Makes sure every overlay {@link GeneralTabItem} is known to the app configuration
     * and sets the overlay tab label.
     *
     * @param context  		a {@link Context Context} reference.
     */
    public final void migrateLegacyNames(final Context context)
    {
        // Only GeneralTabItems of type 2 are touched. Missing overlays are registered in the app
        // config, and every such tab is moved to the user tab group.
        final WorkspaceModel appConfig = session.getAppConfig();
        final List tabs = getTabs();
        for(int index = 0; index < tabs.size(); index++)
        {
            TabItem item = (TabItem)tabs.get(index);
            if(item instanceof GeneralTabItem && ((GeneralTabItem)item).getType() == 2)
            {
                final GeneralTabItem overlayTab = (GeneralTabItem)item;
                final String overlayName = overlayTab.getKey();
                final Workspace foundOverlay = appConfig.getDrawingByIndex(overlayName);
                if(foundOverlay == null)
                {
                    //Overlay is missing - add it in the app configuration
                    appConfig.addOverlay(overlayName, overlayTab.getName());
                }
                overlayTab.parent = context.getResources().getString(StringRes.userTabGroup);
            }
        }
    }

	/**
     * Generate unique Tab name by using numerical add
     * @param name the requested name.
     * @return String - unique name
     */
    public final String uniqueTabName(String name)
    {
		// Keys are compared case-insensitively, and the scan restarts after every bump. With keys
		// "Foo" and "foo_1", the name "FOO" gives "FOO_2". With no clash, name is returned
		// unchanged.
		int tabsCount = 0;
		int j;
		boolean found = true;
		String uniqueName = name;

		// First check if the name exist already
		while(found)
		{
			found = false;
			for(j = 0; j < tabs.size(); j++)
			{
				if(((TabItem)tabs.get(j)).getKey().equalsIgnoreCase(uniqueName))
				{
					tabsCount++;
					uniqueName = name + "_" + String.valueOf(tabsCount);
					found = true;
					break;
				}
			}
		}
		return uniqueName;
	}

	/**
     * Generates a {@link TabItem tab item} whose key matches the given string parameter.
     * @param tabKey the tab key used to generate the new tab.
     * @param context	a {@link Context Context} reference.
     * @return  a new {@link TabItem tab item}.
     */
    public final TabItem createTabByName(final String tabKey, final Context context)
    {
        TabItem tabItem = null;
        // A String switch throws NullPointerException on a null key. Keys without a case return
        // null.
        switch(tabKey)
        {
            case "Tutorials":
            {
                tabItem = new GeneralTabItem(
                        3,
                        "Tutorials",
                        "Tutorials"
                );
                break;
            }
            case "Calendar":
            {
                tabItem = createCalendarTab(session.getAppConfig().getSourceName(), context);
                break;
            }
            case "News":
            {
                tabItem = createNewsTab(context);
                break;
            }
            case "Alert Central":
            {
                tabItem = createAlertManagerTab(context);
                break;
            }
        }
        return tabItem;
    }

    /**
     * {@link TabItem tab item} that contains the given {@code tabId} as tab id.
     * @param tabId  			the {@link String String} tab id used to look for the {@link TabItem tab}.
     * @return the {@link TabItem tab} that contains the given {@code tabId} as tab id or {@code null}
     * if no such {@link TabItem tab} exists.
     */
    public final TabItem findTab(String tabId)
    {
        TabItem tabItem = null;

        // Exact, case-sensitive match on the key; the first match wins. A null or unknown id gives
        // null.
        for(int index = 0; index < tabs.size(); index++)
        {
            TabItem item = (TabItem)tabs.get(index);

            // Tabs are looked up by key, not by the displayed name
            if(item.getKey().equals(tabId))
            {
               tabItem = item;
               break;
            }
        }
        return tabItem;
    }

    /**
     * Retrieves the ordered collection of {@link TabItem tab items}.
     * @return a {@link List List} containing the ordered collection of {@link TabItem tab items}.
     */
    public List getTabs()
    {
        // Returns the live list, not a copy.
        return tabs;
    }

    /**
     * Tells whether a tab with the specified name exists.
     * @param name the tab name to look for.
     * @return {@code true} if the collection contains a tab with that name.
     */
    public final boolean hasTabNamed(final String name) {
        boolean result = false;
        int index = 0;
        // Compares display names case-insensitively, unlike findTab, which compares keys exactly.
        while(index < tabs.size() &&
              !((TabItem) tabs.get(index)).getName().equalsIgnoreCase(name)) {
            ++index;
        }
        if(index < tabs.size()) {
            result = true;
        }
        return result;
    }

    /**
     * Restores the tabs from the shared preferences if they have been saved already,
     * and merges them with the tabs of the current configuration.
     *
     * If nothing has been saved, the default tab menu is built using {@link #buildDefaultTabs(android.content.Context)}.
     *
     * @param prefs   a shared pref object.
     * @param appEnv  the application environment that provides the executor.
     * @param context a {@link Context Context} object.
     */
    public final void restoreTabs(SharedPreferences prefs, AppEnvironment2 appEnv, Context context)
    {
        boolean dirtyTabs = false;

        // Persisted tabs are appended to whatever the list already holds.
        String value = prefs.getString("TAB_ITEMS", null);
        if(value != null)
        {
            // A null result is treated like an empty save, so the default tabs are built.
            List persistedTabs = (List)StringUtils3.deserializeFromBase64(value);
            if(persistedTabs != null)
            {
                for(int index = 0; index < persistedTabs.size(); index++)
                {
                    tabs.add((TabItem)persistedTabs.get(index));
                }
            }
        }

        // Nothing restored: the default tabs are built and marked dirty so they get saved.
        // Otherwise the restored tabs are merged with the current configuration.
        if(tabs == null || tabs.size() == 0)
        {
            List loadedTabs = buildDefaultTabs(context);
            tabs = loadedTabs;
            migrateLegacyNames(context);
            dirtyTabs = true;
        }
        else
        {
            refreshTabs(context);
        }
        // Runs on both paths, so removable tabs are dropped from default and merged lists alike.
        removeHiddenTabs();
        // Saves only freshly built defaults, and never in demo mode.
        if(dirtyTabs)
        {
            UserAccount userAccount = session.getSettings();
            if (!userAccount.isDemoMode()) {
                saveTabsAsync(appEnv.getExecutor(), context, session.getSettings());
            }
        }
    }

    /**
     * Creates a new {@link TabItem} based on the supplied {@link WorkspaceDTO}.
     * @param pageWorkspace the basic workspace.
     * @param isSelected    {@code true} if the tab has to be selected (it appears in the tab bar of
     *                      the application).
     * @param context       an instance of the context.
     * @return the new tab item.
     */
    public TabItem createTabItem(WorkspaceDTO pageWorkspace, boolean isSelected, Context context)
    {
        String label;
        TabItem tabItem = null;
        // Dummy markets get a bare TabItem with no icon, group or target class. The alias is
        // preferred over the name.
        if (pageWorkspace.isDummyMarket()) {
            if (pageWorkspace.getAlias() != null) {
                label = pageWorkspace.getAlias();
            } else {
                label = pageWorkspace.getName3();
            }

            return new TabItem(label, pageWorkspace.getName3(), pageWorkspace.isDummyMarket());
        }

        int iconId = EditableTabActivity.getTabIconResId(pageWorkspace);
        // Icon fallback order: the workspace icon, then the parent's flag, then the default icon.
        // Locale.US keeps the lowercasing locale-independent, e.g. "GB" gives "ic_flag_gb".
        if (iconId == 0 && pageWorkspace.getParent() != null) {
            // Fall back to the flag of the parent workspace
            WorkspaceDTO parent = session.getAppConfig().findStudy(pageWorkspace.getParent());
            if (parent != null && parent.getIsoCode() != null) {
                iconId = EditableTabActivity.getFlagDrawableId("ic_flag_" + parent.getIsoCode().toLowerCase(Locale.US));
            }
        }

        if (iconId == 0) {
            iconId = EditableTabActivity.getLightDrawableId("ic_tab_default_wk");
        }

        label = EditableTabActivity.getTabDisplayName(pageWorkspace, context.getPackageName());

        Class targetClass = null;
        // "Trade" gets no target class. System-owned workspaces open SimpleNewsListActivity; all
        // others open QuoteListActivity.
        if(pageWorkspace.getName3().equals("Trade"))
        {
            targetClass = null;
        }
        else if(pageWorkspace.isSystemOwned())
        {
            targetClass = SimpleNewsListActivity.class;
        }
        else
        {
            targetClass = QuoteListActivity.class;
        }

        // Workspaces without a parent go to the general tab group. The key is the list's code, which the quote-list
        // screen looks its list up by (a renamed list keeps its code).
        tabItem = new TabItem(label, pageWorkspace.getParent() == null ? context.getResources().getString(StringRes.generalTabGroup)
                : pageWorkspace.getParent(), pageWorkspace.getCode(), iconId, targetClass, isSelected);
        tabItem.setDeletable(pageWorkspace.isDeletable());
        return tabItem;
    }

    /**
     * Builds the default tabs from the app configuration: first the tabs listed
     * in the configuration, then the remaining primary and secondary workspaces
     * that are not shown yet.
     */
   public final List buildDefaultTabs(Context context)
   {
       // Order of the result: portfolio tabs first, then the configured list in its order, then
       // the remaining primary and secondary workspaces.
       Resources resources = context.getResources();
       WorkspaceModel appConfig = session.getAppConfig();

       UserAccount userAccount = session.getSettings();
       String isoCountryCode = null;
       // The country code is passed only outside demo mode.
       if (!userAccount.isDemoMode()) {
           isoCountryCode = userAccount.getIsoCountryCode();
       }
       String[] tabItems = appConfig.parseList(isoCountryCode);

       // Collects the names of workspaces added from the configured list so the second pass skips
       // them. Only the workspace branch fills this set.
       Set names = new HashSet();
       String calendarName = appConfig.getSourceName();
       String paymentsId = appConfig.getContext().getAuth().getStatus();
       String paymentsName = appConfig.getContext().getAuth().getLabel();

       CustomTabRegistry customTabs = appConfig.getContext().getMarketInfo();
       List list = new ArrayList(appConfig.getStudies().size());

       if(session.getInstruments().contains("com.veldefen.portfolio"))
       {
           final List<Portfolio> portfolios = session.getTradeEvents().getItems();
           for(Portfolio portfolio : portfolios)
           {
               GeneralTabItem tab = new GeneralTabItem(11,
                       portfolio.getDisplayName(), portfolio.getOriginalName(),
                       "Portfolios");
               // Visibility follows the portfolio's archived flag.
               tab.setVisible(portfolio.isArchived());
               list.add(tab);
           }
       }

       for(int i = 0; i < tabItems.length; i++)
       {
           String tabAbbr = tabItems[i];
           if(tabAbbr.equalsIgnoreCase("Portfolio")) {
               // There is a Portfolio identifier in the tabs, create
               // a dummy one to be regarded as Portfolio list tab.
               TabItem dummy = new GeneralTabItem(11,
                       "Portfolio", "Portfolio", "Portfolios");
               // Adds at most one Portfolio placeholder; equality is decided by TabItem.equals.
               if (!list.contains(dummy))
               {
                   dummy.setVisible(true);
                   list.add(dummy);
               }
               continue;
           }

           // Lookup order: workspace by key, then overlay, then the fixed keys below. A key that
           // matches a workspace never reaches the fixed-key branches.
           Workspace itemByAbbr = appConfig.getItemByKey(tabAbbr);
           Workspace nativeOverlay = null;
           if(itemByAbbr == null)
           {
               nativeOverlay = appConfig.getDrawingByIndex(tabAbbr);
           }

           if(itemByAbbr != null) {
               // A "Trade" workspace becomes a type 1 tab and is not added to names. The second
               // pass skips "Trade" on its own.
               if (tabAbbr.equals("Trade")) {
                   TabItem tradeTab = new GeneralTabItem(1,
                       "Trade", "Trade");
                   list.add(tradeTab);
               } else {
                   WorkspaceDTO baseWorkspace = itemByAbbr.getBasicWorkspace();
                   names.add(baseWorkspace.getName3());

                   // My List and deletable workspaces go to the user tab group
                   if (baseWorkspace.getName3().equals("My List")
                           || baseWorkspace.isDeletable()) {
                       // setParent changes the workspace object held by the app config, not a
                       // copy.
                       baseWorkspace.setParent(resources.getString(StringRes.userTabGroup));
                   }

                   TabItem createdTabItem = createTabItem(baseWorkspace, true, context);
                   list.add(createdTabItem);
               }
           } else if(nativeOverlay != null) {
               GeneralTabItem overlayTab = new GeneralTabItem(2,
                       nativeOverlay.getTag(), nativeOverlay.getTitle(), resources.getString(StringRes.userTabGroup));
               overlayTab.setDeletable(nativeOverlay.getBasicWorkspace().isDeletable());
               list.add(overlayTab);
           } else {
               if(tabAbbr.equals("Alert Manager")) {
                   TabItem alarmTab = createAlertManagerTab(context);
                   list.add(alarmTab);
               } else if(tabAbbr.equals("Markets")) {
                   TabItem marketTab = createMarketsTab(context);
                   list.add(marketTab);
               } else if (tabAbbr.equals("Crypto")) {
                   TabItem cryptoItem = null ;
                   cryptoItem = new GeneralTabItem(14, "Crypto", "Crypto");
                   list.add(cryptoItem);
               } else if (tabAbbr.equals("Dashboard")) {
                   TabItem dashboard = null ;
                   dashboard = new GeneralTabItem(13, "Dashboard", "Dashboard");
                   list.add(dashboard);
               } else if (tabAbbr.equals("News") && appConfig.getParameters().size() > 0) {
                   TabItem newsTab = createNewsTab(context);
                   list.add(newsTab);
               } else if(customTabs != null && customTabs.hasTab(tabAbbr)) {
                   TabItem webTab = createWebTab(context, customTabs.getTab(tabAbbr));
                   list.add(webTab);
               } else if(tabAbbr.equals(calendarName) && appConfig.getSourceId() != null) {
                   TabItem calendarTab = createCalendarTab(calendarName, context);
                   list.add(calendarTab);
               } else if(tabAbbr.equals(paymentsName) && appConfig.getContext().getAuth().getToken() != null) {
                   TabItem paymentsTab = createPaymentsTab(paymentsName, paymentsId, context);
                   list.add(paymentsTab);
               } else {
                   if (tabAbbr.equals("News")) {
                       GeneralTabItem newsItem = new GeneralTabItem(12, tabAbbr, tabAbbr, resources.getString(StringRes.generalTabGroup));
                       list.add(newsItem);
                   } else if (tabAbbr.equals("Research")) {
                       GeneralTabItem researchItem = new GeneralTabItem(15, tabAbbr, tabAbbr, resources.getString(StringRes.generalTabGroup));
                       list.add(researchItem);
                   } else if (tabAbbr.equals("Trade")) {
                       GeneralTabItem tradingItem = new GeneralTabItem(1, tabAbbr, tabAbbr, resources.getString(StringRes.tradingTabGroup));
                       list.add(tradingItem);
                   } else if (tabAbbr.equals("Positions") && allowPositions()) {
                       GeneralTabItem tab = new GeneralTabItem(4, tabAbbr, tabAbbr, resources.getString(StringRes.tradingTabGroup));
                       list.add(tab);
                   } else if (tabAbbr.equals("Accounts") && allowAccounts()) {
                       GeneralTabItem tab = new GeneralTabItem(6, tabAbbr, tabAbbr, resources.getString(StringRes.tradingTabGroup));
                       list.add(tab);
                   } else if (tabAbbr.equals("Account")) {
                       GeneralTabItem tab = new GeneralTabItem(5, tabAbbr, tabAbbr, resources.getString(StringRes.tradingTabGroup));
                       list.add(tab);
                   } else if (tabAbbr.equals("Settings")) {
                       TabItem settingsTab = createSettingsTab(context);
                       list.add(settingsTab);
                   } else if (tabAbbr.equals("Brokers")) {
                       GeneralTabItem tab = new GeneralTabItem(7, tabAbbr, tabAbbr, resources.getString(StringRes.tradingTabGroup));
                       list.add(tab);
                   } else if (tabAbbr.equals("Tutorials")) {
                       TabItem tutorialTab = new GeneralTabItem(3, tabAbbr, tabAbbr);
                       list.add(tutorialTab);
                   } else if (tabAbbr.equals("Sign In")) {
                       GeneralTabItem signInItem = new GeneralTabItem(8, tabAbbr, tabAbbr);
                       list.add(signInItem);
                   } else if (tabAbbr.equals("Sign Out")) {
                       GeneralTabItem signOutItem = new GeneralTabItem(9, tabAbbr, tabAbbr);
                       list.add(signOutItem);
                   } else if (tabAbbr.equals("Signals")) {
                       GeneralTabItem signalsItem = new GeneralTabItem(10, tabAbbr, "Signals", resources.getString(StringRes.generalTabGroup));
                       signalsItem.setIconResId(DrawableRes.signalsIcon);
                       list.add(signalsItem);
                   }
               }
           }
       }

        // Primary workspaces are handled before secondary ones. These tabs are created unselected.
        List scisItems = new ArrayList();
        List primaryItems = appConfig.getPrimaryList();
        List secondaryItems = appConfig.getSecondaryList();

        scisItems.addAll(primaryItems);
        scisItems.addAll(secondaryItems);

        for(Iterator it = scisItems.iterator(); it.hasNext();) {
            Workspace workspace = (Workspace)it.next();
            WorkspaceDTO basicWorkspace = workspace.getBasicWorkspace();

            if(names.contains(basicWorkspace.getName3())) {
                continue;
            }

            // Workspaces with index 5, "Trade" and workspaces whose isEnabled() is true are
            // skipped, so only disabled ones are added here.
            if(basicWorkspace.getIndex() == 5) {
                continue;
            }

            if(basicWorkspace.getName3().equals("Trade")) {
                continue;
            }

            boolean enabled = workspace.isEnabled();
            if(enabled) {
                continue;
            }

            TabItem tab;
            if(workspace instanceof AccountRecord) {
                tab = createAccountTabItem(basicWorkspace, false, context);
            } else {
                if (basicWorkspace.isDeletable())
                    basicWorkspace.setParent(resources.getString(StringRes.userTabGroup));

                tab = createTabItem(basicWorkspace, false, context);
            }
            tab.setDeletable(basicWorkspace.isDeletable());
            // Duplicates are detected through TabItem.equals, so the first occurrence keeps its
            // position.
            if( !list.contains(tab) ) {
                list.add(tab);
            }
        }
        return list;
    }

    /**
     * Account workspaces become type 2 tabs in the user tab group, whatever isSelected is.
     */
    public final GeneralTabItem createAccountTabItem(WorkspaceDTO pageWorkspace, boolean isSelected, Context context)
    {
        GeneralTabItem tabItem =
                new GeneralTabItem(2,
                        pageWorkspace.getDisplayName(),
                        pageWorkspace.getName3(),
                        context.getResources().getString(StringRes.userTabGroup));
        tabItem.setDeletable(pageWorkspace.isDeletable());

        return tabItem;
    }

    /**
     * keepTab spares only the six fixed keys below. The type pass removes GeneralTabItems of types
     * 0 to 11, except 2 and 11, that are missing from tabItems. Types 12 and above are never
     * removed here.
     */
    public final void removeStaleTabs(List tabItems)
    {
        // Removes tabs that are not in the given list, unless they are both permitted and persisted
        final Activity detailActivity = AppNavigation.detailActivity;
        String[] activities = ((BaseApplication) detailActivity.getApplication()).getExtraPermissions();
        SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(detailActivity, this.session.getSettings());

        List persistedTabs = null;
        // Reads the persisted list again on every call, through the preferences of
        // AppNavigation.detailActivity.
        String value = prefs.getString("TAB_ITEMS", null);
        if(value != null) {
            persistedTabs = (List)StringUtils3.deserializeFromBase64(value);
        }

        for(int generalTabTypes = 0; generalTabTypes < 12; generalTabTypes++) {
            int i = tabs.size() -1;
            // Walks backwards so that removing index i keeps the remaining indices valid.
            while(i >= 0) {
                TabItem tab = (TabItem)tabs.get(i);
                boolean permitted = Arrays.asList(activities).contains(tab.getKey());
                boolean persisted = persistedTabs != null && persistedTabs.contains(tab);
                boolean keepTab = permitted && persisted;

                if("News".equals(tab.getKey()) && !tabItems.contains(tab) && !keepTab) {
                    tabs.remove(i);
                } else if("Calendar".equals(tab.getKey()) && !tabItems.contains(tab) && !keepTab) {
                    tabs.remove(i);
                } else if("Alert Manager".equals(tab.getKey()) && !tabItems.contains(tab) && !keepTab) {
                    tabs.remove(i);
                } else if("Markets".equals(tab.getKey()) && !tabItems.contains(tab) && !keepTab) {
                    tabs.remove(i);
                } else if("Tutorials".equals(tab.getKey()) && !tabItems.contains(tab) && !keepTab) {
                    tabs.remove(i);
                } else if("Settings".equals(tab.getKey()) && !tabItems.contains(tab) && !keepTab) {
                    tabs.remove(i);
                } else {
                    if(tab instanceof GeneralTabItem) {
                        GeneralTabItem generalTab = (GeneralTabItem)tab;

                        int type = generalTab.getType();
                        if(type != 2 && type != 11 &&
                           type == generalTabTypes && !tabItems.contains(tab)) {
                            tabs.remove(i);
                        }
                    }
                }
                i--;
            }
        }
    }

    /**
     * A tab that is absent is inserted at its index in tabItems, or appended if that index is past
     * the end. A tab that is present is replaced by the new instance, which takes the old one's
     * isSelected() as visibility. Example: tabs [A,B] with tabItems [C,A] gives [C,A,B]; B is then
     * dropped if it is stale or removable.
     */
    public final void mergeTabs(List tabItems)
    {
        for(int j = 0; j < tabItems.size(); j++)
        {
            TabItem tab = (TabItem)tabItems.get(j);
            int index = tabs.indexOf(tab);
            if(index < 0)
            {
                if(j >= tabs.size())
                {
                    tabs.add(tab);
                }
                else
                {
                    insertTab(tab, j);
                }
            }
            else
            {
                TabItem currentTab = (TabItem)tabs.get(index);
                tab.setVisible(currentTab.isSelected());
                tabs.set(index, tab);
            }
        }

        removeStaleTabs(tabItems);
        // Fixed tabs survive even when removable and absent from tabItems.
        for(int i = tabs.size() - 1; i >= 0; i--)
        {
            TabItem tab = (TabItem)tabs.get(i);
            if(!tab.isFixed() && tab.isRemovable(session) && tabItems.indexOf(tab) < 0)
            {
                tabs.remove(i);
            }
        }
    }

    /**
     * If several tabs share the key, the last one is moved. An absent key changes nothing.
     */
    public final void moveToEnd(String tabKey)
    {
        int tabIndex = -1;
        TabItem item = null;

        for(int index = 0; index < tabs.size(); index++)
        {
            TabItem tab = (TabItem)tabs.get(index);
            if(tab.getKey().equals(tabKey))
            {
                item = tab;
                tabIndex = index;
            }
        }

        if(tabIndex != -1)
        {
            tabs.remove(tabIndex);
            tabs.add(item);
        }
    }

    /**
     * Refresh tabs, build tabs according to parameters of WorkspaceModel and
     * merge with the already restored tabs.
     *
     * @param context  		a {@link Context Context} reference.
     */
    public void refreshTabs(Context context)
    {
        // Builds from the current configuration and migrates the restored tabs before merging
        // them.
        List tabsList = buildDefaultTabs(context);

        migrateLegacyNames(context);

        mergeTabs(tabsList);
        UserAccount userAccount = session.getSettings();
        // Saving and storing "last_tab_id" happen only outside demo mode and only with non-blank
        // search text.
        if(!userAccount.isDemoMode() && !StringUtils3.isBlank(AppNavigation.getSearchText())) {
            final SharedPreferences userPrefs = UserWorkspaceStore.getUserPreferences(context, session.getSettings());
            userPrefs.edit().putString("last_tab_id", AppNavigation.getSearchText()).commit();
            saveTabsAsync(session.getExecutor(), context, session.getSettings());
        }
    }

    /**
     * Unlike {@link #removeByNames(java.util.List)}  should be a complete remove of a tab.
     * remove the {@link TabItem tab item} with the given {@code tabId} from the tab collection.
     *
     * @param tabId    		the name of the tab to remove.
     * @param executor 		an {@link Executor Executor} to run the long operations in bkg.
     * @param context 		a {@link Context Context} reference.
     * @return {@code true} if the tab has been removed successfully.
     */
    public final boolean removeTab(String tabId, Executor executor, Context context)
    {
        // Removes the first tab whose display name or key equals tabId, in list order, then saves
        // and fires event 8.
        for(int index = 0; index < tabs.size(); index++)
        {
            final TabItem tabItem = (TabItem)tabs.get(index);

            //Compare with key value, in case we rename a tab since tab name will be
            //the same and we will remove the wrong tab
            if(tabItem.getName().equals(tabId) || tabItem.getKey().equals(tabId))
            {
                tabs.remove(index);
                saveTabsAsync(executor, context, session.getSettings());
                AppEventBus.getInstance().fire(8);
                return true;
            }
        }
        return false;
    }

    /**
     * Task that saves the current application tabs in the SharedPreferences.
     */
    public static class SaveTabsTask extends StoppableWorker
    {
        public final Context context;
        public final CalendarSettings userAccount;
        public final List tabList;

        public SaveTabsTask(Context context, CalendarSettings account, List tabList)
        {
            this.context = context;
            this.userAccount = account;
            this.tabList = tabList;
        }

        @Override public void execute2()
        {
            try
            {
                String value = StringUtils3.serializeToBase64(tabList);

                final SharedPreferences.Editor editor = UserWorkspaceStore.getUserPreferences(context, userAccount).edit();
                editor.putString("TAB_ITEMS", value);
                editor.commit();
            }
            catch(Exception e)
            {
                AndroidLogger.logErrorWithTag("AndroidMobile",
                        "Exception while saving the tabs in the preferences.",
                        e);
            }
        }
    }
}
