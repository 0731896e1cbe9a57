/*
 * Shows calendar events one week at a time or, when started with a search intent, the events that
 * match a query. Weeks are EventList ranges kept in the weeks list, with later weeks at lower
 * indices. weekIndex selects the range on screen, and the previous, next and this-week buttons
 * move it, building new seven-day ranges at either end and asking the shared CalendarManager for
 * their events. Results come back through the single ResultCallback stored in listener, which
 * fills the list and re-enables the week buttons that were disabled while a request was pending.
 * The user's filter comes from the filter screen or the intent, is persisted for non-guest
 * accounts, and gains a checked entry for each new currency found in loaded events.
 */
package com.veldefen.ui.calendar;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.SearchRecentSuggestions;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.veldefen.calendar.Event;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.AppAbout;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.calendar.filter.CalendarFilterActivity;
import com.veldefen.ui.calendar.filter.EventsFilter;
import com.veldefen.ui.calendar.search.CalendarSearchActivity;
import com.veldefen.ui.newsceltick.CeltickNewsListActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import unnamed.AnimRes;
import unnamed.AppEnvironment2;
import unnamed.BaseTradingSession;
import unnamed.CalendarEventAdapter;
import unnamed.CalendarEventListView;
import unnamed.CalendarListView;
import unnamed.AbstractCalendarListView;
import unnamed.CalendarManager;
import unnamed.ConfigLoader;
import unnamed.DialogHelper;
import unnamed.EventFeedParser;
import unnamed.EventList;
import unnamed.MenuItemModel;
import unnamed.ResourceIds2;
import unnamed.ResourceIds4;
import unnamed.StringRes;
import unnamed.StringUtils3;
import unnamed.ThemedAlertDialog;
import unnamed.UserAccount;
import unnamed.UserWorkspaceStore;
import unnamed.ViewIds;

public class CalendarActivity extends BaseActivity {

    /**
     * Index 0 holds the furthest future range and the last index the furthest past one, so
     * next-week decrements weekIndex and previous-week increments it.
     */
    public List                   weeks            = new ArrayList();
    public AbstractCalendarListView      calendarList;
    public CalendarManager.ResultCallback listener;
    /**
     * currentWeek is the range on screen; thisWeek is the range that was current when calendar
     * mode started and is the target of the this-week button.
     */
    public EventList              currentWeek;
    public EventList              thisWeek;
    /**
     * Starts at 1 because initCalendarLoad puts the following week at index 0 and the current week
     * at index 1.
     */
    public int                    weekIndex        = 1;
    /**
     * weekStart and weekEnd bound the range built most recently and stay -1 until initCalendarLoad
     * runs.
     */
    public long                   weekEnd          = -1L;
    public long                   weekStart        = -1L;
    /**
     * After initCalendarLoad this holds the start of the earliest week built so far; previous-week
     * navigation moves it back seven days for each range it adds.
     */
    public Calendar               weekCalendar     = null;
    /**
     * pendingEvent and pendingAdapter hold an add-to-calendar request while permission is asked,
     * and onRequestPermissionsResult clears them.
     */
    public Event pendingEvent;
    public CalendarEventAdapter pendingAdapter;
    public EventsFilter                  filter           = null;
    public boolean                searchMode       = false;
    /**
     * Filled lazily from the week button container; it stays null in search mode, where those
     * buttons are hidden.
     */
    public List<View> weekViews = null;

    private void initActionMenu() {
        Resources resources = getResources();
        List<MenuItemModel> menu = new ArrayList<>();
        MenuItemModel filterMenu = new MenuItemModel(resources.getString(StringRes.filterTitle), new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserAccount account = CalendarActivity.this.getUserSession().getSettings();
                // A guest may use a feature only when the session's instruments list its key; a
                // non-guest account passes this check in every case.
                if (!CalendarActivity.this.getUserSession().getInstruments().contains("com.veldefen.calendar.filter") && account.isGuest()) {
                    CalendarActivity.this.showLoginDialog();
                    return;
                }
                CalendarActivity.this.openFilter();
            }
        });
        menu.add(filterMenu);
        // Search and today items exist only outside search mode, where onTodayClick can safely
        // cast the list to the CalendarListView that initCalendarLoad creates.
        if(!searchMode) {
            MenuItemModel searchMenu = new MenuItemModel(resources.getString(StringRes.searchTitle), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarActivity.this.globalSearch(v);
                }
            });
            searchMenu.setIconRes(ResourceIds2.searchIcon);
            menu.add(searchMenu);
            MenuItemModel browseLatest = new MenuItemModel(resources.getString(StringRes.todayTitle), new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarActivity.this.onTodayClick(v);
                }
            });
            browseLatest.setGroup(resources.getString(StringRes.todayTitle));
            menu.add(browseLatest);
        }
        this.actionBar.setTabs(menu);
        // In search mode no logo is set, and the title shows search results instead.
        if(!searchMode) {
            this.setActionBarLogo(null);
        } else {
            this.actionBar.setDisplayOptions(12);
            this.actionBar.setTitleResource(StringRes.searchResultsTitle);
        }
    }

    public void onThisWeekClick(final View v) {
        UserAccount account = getUserSession().getSettings();
        if (!getUserSession().getInstruments().contains("com.veldefen.calendar.this_week") && account.isGuest()) {
            showLoginDialog();
        } else {
            // Jumps straight back to the stored current-week range without building anything; an
            // old sync is refreshed by requestRefreshIfStale.
            weekIndex             = weeks.indexOf(thisWeek);
            AbstractCalendarListView list = calendarList;
            EventList event = currentWeek = thisWeek;
            list.setListener(event);
            requestRefreshIfStale(currentWeek);
        }
    }

    public void onTodayClick(final View v) {
        long timeStamp = System.currentTimeMillis();
        // Asks the manager for the cached range containing the current time; when none is known,
        // the this-week handling is used instead.
        EventList week = findWeek(timeStamp);
        if (week == null) {
            onThisWeekClick(null);
        } else {
            currentWeek = week;
            // The index is taken from thisWeek's position in weeks, not from the range that was
            // found.
            weekIndex = weeks.indexOf(thisWeek);
            CalendarListView listRef = (CalendarListView)calendarList;
            listRef.updateModel(currentWeek);
            ((CalendarListView)calendarList).scrollToDate(timeStamp, listRef.eventAdapter.getEvents());
            requestRefreshIfStale(currentWeek);
        }
    }

    @Override
    public void aboutVeldefen(final View v) {
        this.startActivity(new Intent().setClass(this, AppAbout.class));
        this.overridePendingTransition(AnimRes.slideIn, 0);
    }

    public void globalSearch(View v) {
        Intent intent = new Intent();
        intent.setClass(this, CalendarSearchActivity.class);
        // NO_HISTORY keeps the search screen off the back stack once the user leaves it.
        intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Called before a request is queued so the user cannot switch weeks until the callback's
     * enableWeekViews runs.
     */
    public final void disableWeekViews() {
        List<View> views = this.weekViews;
        // The first call collects the container's children in child order; later calls reuse that
        // list.
        if(views == null) {
            this.weekViews = new ArrayList();
            ViewGroup weekCtrl = (ViewGroup)this.findViewById(ViewIds.weekButtons);
            int count = weekCtrl.getChildCount();

            for(int i = 0; i < count; ++i) {
                View child = weekCtrl.getChildAt(i);
                this.weekViews.add(child);
                child.setEnabled(false);
            }
        } else {
            Iterator iterator = views.iterator();

            while(iterator.hasNext()) {
                View view = (View)iterator.next();
                view.setEnabled(false);
            }
        }

    }

    public final void enableWeekViews() {
        // Does nothing until the buttons have been collected, which is the case for the whole of
        // search mode.
        if(this.weekViews != null) {
            Iterator iterator = this.weekViews.iterator();

            while(iterator.hasNext()) {
                View view = (View)iterator.next();
                view.setEnabled(true);
            }
        }

    }

    // All week buttons get two lines as soon as one label does not fit on a single line.
    public final void updateWeekViewLines(boolean force) {
        // Each child of the week button container is cast to Button below, so the container must
        // hold only buttons.
        if(this.weekViews == null) {
            this.collectWeekViews();
        }

        int maxLines = 0;
        if(!force) {
            Iterator measureIterator = this.weekViews.iterator();

            while(measureIterator.hasNext()) {
                Button control = (Button)measureIterator.next();
                int lines = control.getLineCount();
                // Zero lines means the text is not laid out yet; the method then returns without
                // changing anything and relies on a later layout change to run it again.
                if(lines == 0) {
                    return;
                }

                // One line fits only when that line ends at or past the text length; for example,
                // a 12-character label whose single line ends at character 9 sets maxLines to 2
                // and stops measuring.
                if(lines <= 1 && control.getLayout().getLineEnd(lines - 1) >= control.getText().length()) {
                    maxLines = 1;
                } else {
                    maxLines = 2;
                    break;
                }
            }
        }

        // With force set, measuring is skipped and every button gets two lines.
        Iterator applyIterator = this.weekViews.iterator();

        while(applyIterator.hasNext()) {
            Object item = applyIterator.next();
            Button button = (Button)item;
            if(force) {
                button.setLines(2);
            } else {
                button.setLines(maxLines);
            }
        }

    }

    public final EventList findWeek(long timeStamp) {
        CalendarManager clm = CalendarManager.getInstance();
        // The same instant is passed as both bounds, so the result is the cached range the manager
        // reports for that moment, or null.
        return clm.findEventAt(timeStamp, timeStamp);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2000 is the request code that openFilter uses; a cancelled filter screen leaves the
        // current filter untouched.
        if(requestCode == 2000 && resultCode == Activity.RESULT_OK) {
            this.filter = (EventsFilter)data.getSerializableExtra("com.veldefen.calendar_filter");
            // The extra may be null, in which case a null filter is applied and the stored one is
            // removed below.
            this.calendarList.eventAdapter.applyFilter(this.filter);
            UserAccount account = this.getUserSession().getSettings();
            // Only non-guest accounts persist the filter; a guest's filter lasts only as long as
            // this activity.
            if(!account.isGuest()) {
                SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(this, account);
                if(this.filter != null) {
                    // Stored as a Base64 string under calendar_filter, which onResume reads back
                    // when no filter is in memory.
                    prefs.edit().putString("calendar_filter", StringUtils3.serializeToBase64(this.filter)).commit();
                } else {
                    prefs.edit().remove("calendar_filter").commit();
                }
            }

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setPageTitle("Calendar");
        super.onCreate(savedInstanceState);
        // When canProceed is false, nothing below runs, so calendarList and listener stay unset.
        if(this.canProceed()) {
            // The search action decides which of the two modes the rest of the activity runs in.
            this.searchMode = "android.intent.action.SEARCH".equals(this.getIntent().getAction());
            this.setContentView(ResourceIds4.activityCalendar);
            // One listener serves the three week buttons and dispatches by view id.
            android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    int id = v.getId();
                    if(id == ViewIds.previousWeekButton) {
                        CalendarActivity.this.onPreviousWeekClick(v);
                    } else if(id == ViewIds.thisWeekButton) {
                        CalendarActivity.this.onThisWeekClick(v);
                    } else if(id == ViewIds.nextWeekButton) {
                        CalendarActivity.this.onNextWeekClick(v);
                    }

                }
            };
            this.findViewById(ViewIds.previousWeekButton).setOnClickListener(clickListener);
            this.findViewById(ViewIds.thisWeekButton).setOnClickListener(clickListener);
            this.findViewById(ViewIds.nextWeekButton).setOnClickListener(clickListener);
            View weekCtrl = this.findViewById(ViewIds.weekBar);
            weekCtrl.setBackgroundColor(this.getAppInstance().getChartStyle().getPrimaryColor());
            // The list and listener are built before the action menu, which also depends on
            // searchMode.
            if(this.searchMode) {
                this.initSearchMode();
            } else {
                this.initCalendarLoad();
            }
            this.initActionMenu();
        }

    }

    /**
     * Like disableWeekViews but leaves the buttons' enabled state unchanged; updateWeekViewLines
     * uses it.
     */
    public final void collectWeekViews() {
        if(this.weekViews == null) {
            this.weekViews = new ArrayList();
            ViewGroup weekCtrl = (ViewGroup)this.findViewById(ViewIds.weekButtons);
            int num = weekCtrl.getChildCount();

            for(int i = 0; i < num; ++i) {
                View child = weekCtrl.getChildAt(i);
                this.weekViews.add(child);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is a singleton that outlives this activity, so its entries are cleared when
        // the activity is destroyed.
        CalendarManager.getInstance().clearEntries();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == 3000) {
            // 0 is PackageManager.PERMISSION_GRANTED; only the first result, for WRITE_CALENDAR,
            // is checked, and the retry runs only when an adapter was stored.
            if(grantResults.length > 0 && grantResults[0] == 0 && this.pendingAdapter != null) {
                this.addEventToCalendar(this.pendingEvent, this.pendingAdapter);
            }

            // Cleared whether or not permission was granted, so a later result cannot replay an
            // old request.
            this.pendingEvent = null;
            this.pendingAdapter = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!this.searchMode) {
            // Each resume re-registers the stored listener with the manager; a refresh is
            // triggered only when a source name is configured and calendar permission is held.
            CalendarManager clm = CalendarManager.getInstance();
            CalendarManager.ResultCallback r = this.listener;
            clm.requestSync(r);
            if(this.getUserSession().getAppConfig().getSourceName() != null && CalendarManager.hasCalendarPermissions()) {
                clm.triggerRefresh();
                this.calendarList.eventAdapter.notifyDataSetChanged();
            }
        } else {
            this.actionBar.setTitle(AbstractBaseApplication.resources.getString(StringRes.searchResultsTitle));
        }

        BaseTradingSession session = this.getAppInstance().getCurrentSession();
        UserAccount account = session.getSettings();
        // Restores the persisted filter only when none is in memory, so a filter from the intent
        // or the filter screen takes precedence.
        if(!account.isGuest() && this.filter == null) {
            SharedPreferences prefs = UserWorkspaceStore.getUserPreferences(this, account);
            String filterString = prefs.getString("calendar_filter", null);
            if(filterString != null) {
                this.filter = (EventsFilter)StringUtils3.deserializeFromBase64(filterString);
                this.calendarList.eventAdapter.applyFilter(this.filter);
            }
        }

        // An active guest session without a subscription gets a dialog that cannot be dismissed by
        // tapping outside: both buttons mark the session inactive, and one also restarts with the
        // account's email.
        if(account.isGuest() && session.isActive() && !this.isSubscribed()) {
            ThemedAlertDialog confirmDialog = new ThemedAlertDialog(this);
            confirmDialog.setTitle(this.getString(StringRes.sessionDialogTitle));
            confirmDialog.setMessage(this.getString(StringRes.sessionDialogMessage));
            DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CalendarActivity.this.resetSession();
                }
            };
            confirmDialog.setButton(-1, this.getString(StringRes.ok), buttonListener);
            buttonListener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    CalendarActivity.this.resetSession();
                    UserAccount newAccount = CalendarActivity.this.getUserSession().getSettings();
                    ConfigLoader.restartWithUser(CalendarActivity.this, newAccount.getEmail(), false);
                }
            };
            confirmDialog.setButton(-3, this.getString(StringRes.loginAgain), buttonListener);
            confirmDialog.show();
            confirmDialog.setCanceledOnTouchOutside(false);
        }

    }

    @Override
    public boolean onSearchRequested() {
        Intent intent = new Intent(this, CalendarSearchActivity.class);
        intent.setFlags( Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.startActivity(intent);
        // The custom search screen is opened here, and false is returned to the framework.
        return false;
    }

    public final void initCalendarLoad() {
        // Recomputes button line counts whenever the button row changes width.
        this.findViewById(ViewIds.weekButtons).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(oldRight != right) {
                    // Posting defers the measurement until the current layout pass is done, when
                    // the buttons' line counts are valid.
                    AbstractBaseApplication.mainHandler.post(new Runnable() {
                        public void run() {
                            CalendarActivity.this.updateWeekViewLines(false);
                        }
                    });
                }

            }
        });
        // A filter restored earlier is kept; otherwise the one passed in the intent, if any, is
        // used.
        if(this.filter == null) {
            this.filter = (EventsFilter)this.getIntent().getSerializableExtra("com.veldefen.calendar_filter");
        }

        this.listener = new CalendarManager.ResultCallback() {
            public void onEventsLoaded(List<Event> events) {
            }

            public void onRangeLoaded(EventList newEntry) {
                // Events with a zero timestamp are dropped before the natural sort, and each
                // remaining currency is added to the filter.
                newEntry.events.removeIf(e -> ((Event) e).getTimestamp() == 0L);
                Collections.sort(newEntry.events);
                CalendarActivity.this.addCurrencyItems(newEntry.events);
                // Read before setEvents, so it tells whether the list was empty before this load.
                boolean first = calendarList.eventAdapter.isEmpty();
                // Loads for ranges not on screen only update their EventList, which is shown later
                // when the user navigates to it.
                if (newEntry == CalendarActivity.this.currentWeek) {
                    calendarList.hideLoadMore();
                    calendarList.setEvents(new ArrayList(newEntry.events));
                }

                // On the first load of the starting week, onTodayClick scrolls the list to the
                // current time.
                if(newEntry == CalendarActivity.this.thisWeek && first) {
                    CalendarActivity.this.onTodayClick(null);
                }

                CalendarActivity.this.enableWeekViews();
            }

            public void onResponseError(EventFeedParser parser) {
            }

            public void onRangeCleared(EventList newEntry) {
                if (newEntry == currentWeek) {
                    calendarList.hideLoadMore();
                }

                CalendarActivity.this.enableWeekViews();
            }
        };
        // The current week is added first and the following week is inserted before it, giving
        // weeks [next, current] with weekIndex 1.
        EventList currCal = this.currentWeek = new EventList();
        this.weeks.add(currCal);
        this.weekCalendar = Calendar.getInstance();
        this.weekCalendar.set(Calendar.HOUR_OF_DAY, 0);
        this.weekCalendar.clear(Calendar.MINUTE);
        this.weekCalendar.clear(Calendar.SECOND);
        this.weekCalendar.clear(Calendar.MILLISECOND);
        // For example, on a Thursday in a locale whose week starts Monday, this moves to that
        // Monday at 00:00; the next two +7 steps give weekEnd and the following week's end, and
        // -14 returns the calendar to weekStart.
        this.weekCalendar.set(Calendar.DAY_OF_WEEK, this.weekCalendar.getFirstDayOfWeek());
        EventList nextCal = new EventList();
        this.weekStart = this.weekCalendar.getTimeInMillis();
        this.weekCalendar.add(Calendar.DATE, 7);
        this.weekEnd = this.weekCalendar.getTimeInMillis();
        nextCal.firstTimestamp = this.weekCalendar.getTimeInMillis();
        this.weekCalendar.add(Calendar.DATE, 7);
        nextCal.lastTimestamp = this.weekCalendar.getTimeInMillis();
        this.weeks.add(0, nextCal);
        this.weekCalendar.add(Calendar.DATE, -14);
        currCal.lastTimestamp = this.weekEnd;
        currCal.firstTimestamp = this.weekStart;
        this.calendarList = new CalendarListView(this);
        ((FrameLayout)this.findViewById(ViewIds.listContainer)).addView(this.calendarList.rootView);
        this.calendarList.showLoadMore();
        this.disableWeekViews();
        boolean reload = false;
        CalendarManager clm = CalendarManager.getInstance();
        // A cached range replaces the placeholder in weeks; otherwise a request is queued and the
        // loading row stays visible.
        EventList cal = clm.findEventAt(this.currentWeek.firstTimestamp, this.currentWeek.lastTimestamp);
        if (cal == null) {
            CalendarManager.getInstance().addRequestSafely(currentWeek, listener);
        } else {
            List<Event> events = CalendarManager.getInstance().collectEvents();
            this.addCurrencyItems(events);
            int indx = this.weeks.indexOf(this.currentWeek);
            this.currentWeek = cal;
            this.weeks.set(indx, cal);
            // When the cached range's loaded flag is clear, its events are shown at once and
            // reload later scrolls to today; when the flag is set, the listener is attached to it
            // instead.
            if (!cal.loaded) {
                this.calendarList.hideLoadMore();
                this.enableWeekViews();
                this.calendarList.setEvents(this.currentWeek.events);
                reload = true;
            } else {
                CalendarManager.getInstance().attachCallback(cal, listener);
            }
        }

        // Set after the cache check so that thisWeek and the list's listener refer to the cached
        // range when one was found.
        this.thisWeek = this.calendarList.listener = this.currentWeek;
        if(reload) {
            this.onTodayClick(null);
        }

    }

    public final void initSearchMode() {
        String query = this.getIntent().getStringExtra("query");
        // Each query is saved to the recent suggestions that the news list's provider authority
        // serves.
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(this, CeltickNewsListActivity.SUGGESTIONS_AUTHORITY, 1);
        suggestions.saveRecentQuery(query, null);
        if(this.filter == null) {
            this.filter = (EventsFilter)this.getIntent().getSerializableExtra("com.veldefen.calendar_filter");
        }

        this.listener = new CalendarManager.ResultCallback() {
            public void onResponseError(EventFeedParser parser) {
            }

            public void onEventsLoaded(List<Event> events) {
                // Search results drop events with a zero timestamp and are sorted newest first,
                // unlike calendar mode's natural order.
                events.removeIf(e -> e.getTimestamp() == 0L);
                Collections.sort(events, Event.comparatorByNewsTimestampDesc());
                AbstractCalendarListView e = CalendarActivity.this.calendarList;
                if(e instanceof CalendarEventListView) {
                    CalendarEventListView eList = (CalendarEventListView)e;
                    eList.hideLoadMore();
                    eList.setEmptyVisible(true);
                    eList.updateEvents(events);
                }

                CalendarActivity.this.enableWeekViews();
            }

            public void onRangeLoaded(EventList newEntry) {
            }

            public void onRangeCleared(EventList newEntry) {
                AbstractCalendarListView e = CalendarActivity.this.calendarList;
                if(e instanceof CalendarEventListView) {
                    CalendarEventListView eList = (CalendarEventListView)e;
                    // Ends paging: the load-more item is removed and disabled once a range comes
                    // back cleared.
                    if (e.eventAdapter.hasLoadMoreAtEnd() || calendarList.eventAdapter.loadMoreEnabled) {
                        calendarList.eventAdapter.removeLoadMoreItem();
                        calendarList.eventAdapter.loadMoreEnabled = false;
                    }
                    // Fewer than two adapter items shows the empty view.
                    if (calendarList.eventAdapter.getCount() < 2) {
                        eList.setEmptyVisible(true);
                    }
                    eList.hideLoadMore();
                }

                CalendarActivity.this.enableWeekViews();
            }
        };
        this.calendarList = new CalendarEventListView(this, query, this.listener);
        ((FrameLayout)this.findViewById(ViewIds.listContainer)).addView(this.calendarList.rootView);
        // Search mode hides the week buttons, so their enable and disable calls have no effect
        // there.
        this.findViewById(ViewIds.weekButtons).setVisibility(View.GONE);
    }

    public void onNextWeekClick(View v) {
        BaseTradingSession sess = this.getUserSession();
        UserAccount account = sess.getSettings();
        if (!sess.getInstruments().contains("com.veldefen.calendar.next_week") && account.isGuest()) {
            this.showLoginDialog();
        } else {
            // From index 1 this shows weeks[0]; pressing again gives -1, and if the shown week has
            // events, a range from its lastTimestamp to seven days later is built and inserted at
            // index 0.
            int newIndex = --this.weekIndex;
            if (newIndex < 0) {
                this.weekIndex = 0;
                // With no events in the latest range, the press does nothing and weekIndex stays
                // 0.
                if (currentWeek.events.isEmpty()) {
                    return;
                }
                this.weekStart = this.currentWeek.lastTimestamp;
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(weekStart);
                calendar.add(Calendar.DATE, 7);
                this.weekEnd = calendar.getTimeInMillis();
                this.currentWeek = new EventList();
                this.currentWeek.lastTimestamp = this.weekEnd;
                this.currentWeek.firstTimestamp = this.weekStart;
                CalendarManager clm = CalendarManager.getInstance();
                EventList cal = clm.findEventAt(this.currentWeek.firstTimestamp, this.currentWeek.lastTimestamp);
                if(cal == null) {
                    CalendarManager.getInstance().addRequestSafely(this.currentWeek, this.listener);
                } else {
                    List<Event> events = CalendarManager.getInstance().collectEvents();
                    this.addCurrencyItems(events);
                    this.currentWeek = cal;
                    this.calendarList.hideLoadMore();
                    this.calendarList.setEvents(this.currentWeek.events);
                }

                this.weeks.add(0, this.currentWeek);
            } else {
                this.currentWeek = (EventList)this.weeks.get(newIndex);
            }

            this.calendarList.hideLoadMore();
            // A latest range with no events and its loaded flag clear is requested again, with the
            // loading row shown and the buttons disabled.
            if (this.weekIndex == 0 && this.currentWeek.events.isEmpty() && !this.currentWeek.loaded) {
                this.calendarList.showLoadMore();
                this.disableWeekViews();
                CalendarManager.getInstance().addRequestSafely(this.currentWeek, this.listener);
            }

            this.calendarList.setListener(this.currentWeek);
            requestRefreshIfStale(this.currentWeek);
        }
    }

    public void addEventToCalendar(Event data, CalendarEventAdapter adapter) {
        CalendarManager clm = CalendarManager.getInstance();
        if (CalendarManager.hasCalendarPermissions()) {
            // An event the manager already holds is saved again without a toast; a new one is
            // inserted, and only success refreshes the adapter.
            if (clm.containsEvent(data)) {
                clm.saveEvent(data);
            } else if (clm.insertEvent(data)) {
                Toast eventAdded = Toast.makeText(this, "Event added", Toast.LENGTH_LONG);
                eventAdded.show();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                Toast eventAdded = Toast.makeText(this, "Failed to add event", Toast.LENGTH_LONG);
                eventAdded.show();
            }
        } else {
            // Kept until onRequestPermissionsResult reports the outcome for request code 3000.
            this.pendingEvent = data;
            this.pendingAdapter = adapter;

            Activity activity;
            // The permission request goes to the parent activity when this one is embedded.
            if (this.getParent() == null) {
                activity = this;
            } else {
                activity = this.getParent();
            }

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_CALENDAR")) {
                ActivityCompat.requestPermissions(activity, new String[] { "android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR" }, 3000);
            } else {
                ActivityCompat.requestPermissions(activity, new String[] { "android.permission.WRITE_CALENDAR", "android.permission.READ_CALENDAR" }, 3000);
            }
        }
    }

    public void onPreviousWeekClick(View v) {
        UserAccount account = this.getUserSession().getSettings();
        if (!this.getUserSession().getInstruments().contains("com.veldefen.calendar_prev_week") && account.isGuest()) {
            this.showLoginDialog();
        } else {
            ++this.weekIndex;
            this.calendarList.hideLoadMore();
            // For example, with weeks [next, current] and weekIndex 1, this makes weekIndex 2 ≥
            // size 2, so a range from weekCalendar minus seven days to weekCalendar is built and
            // appended at index 2.
            if (this.weekIndex >= this.weeks.size()) {
                this.weekEnd = this.weekCalendar.getTimeInMillis();
                // Field 5 is Calendar.DATE, so each new range ends where the previous earliest
                // range began.
                this.weekCalendar.add(5, -7);
                this.weekStart = this.weekCalendar.getTimeInMillis();
                this.currentWeek = new EventList();
                this.currentWeek.firstTimestamp = this.weekStart;
                this.currentWeek.lastTimestamp = this.weekEnd;
                CalendarManager clm = CalendarManager.getInstance();
                EventList cal = clm.findEventAt(this.currentWeek.firstTimestamp, this.currentWeek.lastTimestamp);
                if(cal == null) {
                    CalendarManager.getInstance().addRequestSafely(this.currentWeek, this.listener);
                    this.calendarList.showLoadMore();
                    this.disableWeekViews();
                } else {
                    List<Event> events = CalendarManager.getInstance().collectEvents();
                    this.addCurrencyItems(events);
                    this.currentWeek = cal;
                    this.calendarList.hideLoadMore();
                    this.calendarList.setEvents(this.currentWeek.events);
                }

                this.weeks.add(this.currentWeek);
            } else {
                // A stored range with its loaded flag set shows the loading row and disables the
                // buttons until the callback re-enables them.
                if(((EventList)this.weeks.get(this.weekIndex)).loaded) {
                    this.calendarList.showLoadMore();
                    this.disableWeekViews();
                }

                this.currentWeek = (EventList)this.weeks.get(this.weekIndex);
            }

            this.calendarList.setListener(this.currentWeek);
            requestRefreshIfStale(this.currentWeek);
        }
    }

    public final void requestRefreshIfStale(EventList calendar) {
        long nowMillis = System.currentTimeMillis();
        long oneHour = 3600000L;
        // A request is made only when the loaded flag is clear and a sync time exists (-1 means
        // none); for example, a sync 90 minutes ago gives 5,400,000 ≥ 3,600,000 and queues one,
        // while 30 minutes ago does not.
        if (!calendar.loaded && calendar.syncTimestamp != -1L
                && (nowMillis - calendar.syncTimestamp) >= oneHour) {
            CalendarManager.getInstance().addRequestSafely(calendar, listener);
        }
    }

    public final void addCurrencyItems(List<Event> events) {
        if(this.filter != null) {
            Iterator iterator = events.iterator();

            while(iterator.hasNext()) {
                Event data = (Event)iterator.next();
                // Each currency not yet in the filter is added as a checked entry, so the filter
                // screen lists every currency seen so far; a null filter skips this.
                if(!this.filter.ccy.containsKey(data.currency)) {
                    this.filter.ccy.put(data.currency, new CalendarCheckableItem(data.currency, true));
                }
            }
        }

    }

    public final void resetSession() {
        this.getUserSession().markInactive();
    }

    public final void showLoginDialog() {
        DialogHelper helper = new DialogHelper(this, AppEnvironment2.getInstance(), this.getUserSession().getSettings());
        helper.showConfirmDialog(this.getString(StringRes.featureLoginRequired), StringRes.login, StringRes.ok);
    }

    public void openFilter() {
        Intent intent = new Intent(this, CalendarFilterActivity.class);
        // The current filter, possibly null, goes to the filter screen, and its result returns
        // through onActivityResult with code 2000.
        intent.putExtra("com.veldefen.calendar_filter", this.filter);
        this.startActivityForResult(intent, 2000);
    }
}
