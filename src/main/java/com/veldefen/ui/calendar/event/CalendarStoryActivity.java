/*
 * Shows one calendar event's story screen. It reads the Event from the intent extra, sets the
 * action bar title and the calendar menu, inflates a loading view and asks CalendarManager for the
 * story history. When the callback delivers a feed, it hides the loading view and builds up to
 * three page widgets: the story row, the history and the chart. It then places them in a
 * ViewPager, in fixed rows or in a single centered frame, depending on the layout and on whether
 * the device is a tablet. Saving to the calendar may first need a runtime permission request, so
 * the event waits in pendingEvent until the answer arrives. On a tablet, an orientation change
 * reloads the layout and moves the pages that were already built into it.
 */
package com.veldefen.ui.calendar.event;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.veldefen.calendar.Event;
import com.veldefen.ui.AbstractBaseApplication;
import com.veldefen.ui.BaseActivity;
import com.veldefen.ui.views.FlipsViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import unnamed.MenuItemModel;
import unnamed.GridPopup;
import unnamed.ChartStyle;
import unnamed.EventChartView;
import unnamed.EventList;
import unnamed.EventHistoryView;
import unnamed.ResourceIds2;
import unnamed.ViewIds;
import unnamed.AppNavigation;
import unnamed.EventRowView;
import unnamed.ChartWidget;
import unnamed.EventFeedParser;
import unnamed.ResourceIds4;
import unnamed.DrawableUtils;
import unnamed.StringRes;
import unnamed.CalendarManager;
import unnamed.PrefKeys;

public class CalendarStoryActivity extends BaseActivity {

    public ViewPager viewPager = null;
    /**
     * Holds the ChartWidget pages in display order; detachPages and the adapter cast its items to
     * ChartWidget.
     */
    public List pages = null;
    public int selectedIndex = -1;
    public CalendarManager.ResultCallback eventListener = null;
    public CalendarPagerAdapter pagerAdapter = null;
    public GestureDetector gestureDetector = null;
    /**
     * Loading view inflated from the stub; the load callback hides it once the story arrives.
     */
    public View inflatedView = null;
    /**
     * A non-null firstPage shows the pages have already been built; setupPages then reuses them
     * instead of building new ones.
     */
    public EventRowView firstPage = null;
    public EventHistoryView secondPage = null;
    public EventChartView thirdPage = null;
    public GridPopup popupWindow;
    /**
     * Starts as the orientation at creation, so onConfigurationChanged rebuilds only when the
     * orientation really changes.
     */
    public int lastOrientation = -1;
    /**
     * Event kept while the permission dialog is open, so onRequestPermissionsResult can save it
     * afterwards.
     */
    public Event pendingEvent;

    /**
     * Each page's chartView is removed from its current parent, because Android's addView throws
     * if a child still has a parent; setupPages can then add the same views to a newly set content
     * view.
     */
    public final void detachPages() {
        if (this.pages != null) {
            for (ChartWidget page : (List<ChartWidget>) this.pages) {
                if (page.chartView.getParent() != null) {
                    ((ViewGroup) page.chartView.getParent()).removeView(page.chartView);
                }
            }
        }
    }

    /**
     * feed may be null, both from the clear callback and when reattaching after a rotation; with
     * null, totalPages stays 0 and no feed data is bound.
     */
    public final void setupPages(final EventFeedParser feed) {
        final Event event = (Event) getIntent().getSerializableExtra("com.veldefen.calendar_event");

        // Counts events with a value, stopping once more than one is found
        int totalPages = 0;
        if (feed != null) {
            for (Object item : feed.events) {
                if (!Double.isNaN(((Event) item).getAsk())) {
                    // Example: asks of NaN, 3.0 and 5.0 give a count of 1 at the second event and
                    // 2 at the third, where the loop stops. Any count above 1 builds the history
                    // and chart pages.
                    if (++totalPages > 1)
                        break;
                }
            }
        }

        viewPager = (ViewPager) findViewById(ViewIds.storyPager);
        // Pages are created only on the first call. Later calls skip this block and lay out the
        // existing views again, so feed data from a later call is not bound to them.
        if (this.firstPage == null) {
            this.pages = new ArrayList();

            this.firstPage = new EventRowView(CalendarStoryActivity.this);
            this.firstPage.bind(event);
            this.firstPage.label = AbstractBaseApplication.resources.getString(StringRes.storyTitle);

            if (feed != null) {
                this.firstPage.setBody(feed.message);
            }

            this.pages.add(this.firstPage);

            // The history and chart pages are always created together, so the later layout checks
            // can treat them as a pair.
            if (totalPages > 1) {
                this.secondPage = new EventHistoryView(CalendarStoryActivity.this);
                this.secondPage.label = AbstractBaseApplication.resources.getString(StringRes.historyTitle);
                if (feed != null) {
                    this.secondPage.bindFeed(feed);
                }
                this.pages.add(this.secondPage);

                this.thirdPage = new EventChartView(CalendarStoryActivity.this);
                if (feed != null) {
                    this.thirdPage.setEvents(feed);
                }
                this.thirdPage.label = AbstractBaseApplication.resources.getString(StringRes.chartTitle);
                // With an empty symbol the title is just the chart header; with symbol "ABC" it
                // becomes the header followed by " (ABC)".
                this.thirdPage.setTitle(event.getSymbol().length() == 0 ? AbstractBaseApplication.resources.getString(StringRes.chartHeader) : (AbstractBaseApplication.resources.getString(StringRes.chartHeader) + " (" + event.getSymbol() + ")"));
                this.pages.add(this.thirdPage);
            }
        }

        gestureDetector = new GestureDetector(this, new FlingGestureListener());

        // Layouts that contain the story pager use it. Otherwise the pages go into fixed rows or
        // the center frame below.
        if (this.viewPager != null) {
            final List pageList;

            // On tablets the pager gets a copy of the list without the chart, and the chart sits
            // in its own container. Using a copy keeps this.pages whole for detachPages. If there
            // is no chart page, remove(null) leaves the copy unchanged.
            if (AbstractBaseApplication.isTablet) {
                pageList = new ArrayList(this.pages);
                pageList.remove(this.thirdPage);

                if (this.thirdPage != null) {
                    ((ViewGroup) findViewById(ViewIds.chartContainer)).addView(this.thirdPage.chartView);
                } else {
                    findViewById(ViewIds.chartContainer).setVisibility(View.GONE);
                }

                // Both side containers are hidden when the matching page was not built, so no
                // empty boxes remain.
                if (this.secondPage == null) {
                    findViewById(ViewIds.historyContainer).setVisibility(View.GONE);
                }

                ((FlipsViewPager) this.viewPager).setIndicatorContainer((LinearLayout) findViewById(ViewIds.pageIndicator));
            } else {
                // On phones the pager shares this.pages itself and shows every page, with tab
                // titles coloured in the accent colour.
                pageList = this.pages;

                final PagerTabStrip stripAll = (PagerTabStrip) findViewById(ViewIds.pagerTabStrip);
                stripAll.setTabIndicatorColor(AppNavigation.getAppState().getAccentColor());
                stripAll.setTextColor(AppNavigation.getAppState().getAccentColor());
            }

            // With only the story page there is nothing to page through. That page goes into the
            // center frame, and the method returns before any adapter is set.
            if (this.secondPage == null && this.thirdPage == null && findViewById(ViewIds.centerFrame) != null) {
                FrameLayout flCenter = (FrameLayout) findViewById(ViewIds.centerFrame);
                flCenter.setVisibility(View.VISIBLE);
                flCenter.addView(firstPage.chartView);
                flCenter.setClickable(true);
                flCenter.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
                return;
            } else {
                this.pagerAdapter = new CalendarPagerAdapter(this.viewPager, pageList);
                this.viewPager.setAdapter(this.pagerAdapter);

                // Touches on the pager also go to the gesture detector, so a right fling can close
                // the screen.
                viewPager.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
        } else if (this.thirdPage != null && this.secondPage != null) {
            LinearLayout llcenter = (LinearLayout) findViewById(ViewIds.chartRow);
            LinearLayout llLeft = (LinearLayout) findViewById(ViewIds.pagesRow);
            // A zero height with weight 1 lets the chart fill its row. The two zero-width params
            // with weight 1 split the upper row equally between story and history.
            LinearLayout.LayoutParams paramsll = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    0
            );

            LinearLayout.LayoutParams paramsll1 = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.FILL_PARENT
            );

            LinearLayout.LayoutParams paramsll2 = new LinearLayout.LayoutParams(
                    0,
                    LinearLayout.LayoutParams.FILL_PARENT
            );

            paramsll.weight = 1;
            paramsll1.weight = 1;
            paramsll2.weight = 1;
            // Each inner edge gets a margin of minus 2dp, so the two boxes overlap by 4dp in
            // total; at density 2.0 each margin is -4 px.
            paramsll1.rightMargin = (int) (AbstractBaseApplication.density * -2.0f);
            paramsll2.leftMargin = (int) (AbstractBaseApplication.density * -2.0f);

            // Background shape
            ChartStyle style = getAppInstance().getChartStyle();
            firstPage.chartView.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
            secondPage.chartView.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
            thirdPage.chartView.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));

            // add weight
            firstPage.chartView.setLayoutParams(paramsll1);
            secondPage.chartView.setLayoutParams(paramsll2);
            thirdPage.chartView.setLayoutParams(paramsll);

            llLeft.addView(firstPage.chartView);
            llLeft.addView(secondPage.chartView);
            llcenter.addView(thirdPage.chartView);
            llcenter.setClickable(true);
            llcenter.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        } else {
            // Reached when there is no pager and only the story page exists; it mirrors the
            // single-page branch above.
            FrameLayout flcenter = (FrameLayout) findViewById(ViewIds.centerFrame);
            flcenter.setVisibility(View.VISIBLE);
            flcenter.addView(firstPage.chartView);
            flcenter.setClickable(true);
            flcenter.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return gestureDetector.onTouchEvent(event);
                }
            });
        }
    }

    @Override
    public void goUp(View v) {
        finish();
    }

    /**
     * Sets a new content view, so any page views from an earlier layout must be detached before
     * setupPages adds them again.
     */
    public final void setupHeader(Event e) {
        setContentView(ResourceIds4.calendarStoryLayout);
        ChartStyle style = getAppInstance().getChartStyle();
        this.setContentBackground(style.getBackgroundColor());
        View sectionSpace1 = findViewById(ViewIds.historyContainer);
        View sectionSpace2 = findViewById(ViewIds.chartContainer);

        if (sectionSpace1 != null) {
            sectionSpace1.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
        }
        if (sectionSpace2 != null) {
            sectionSpace2.setBackgroundDrawable(DrawableUtils.createSeriesIcon(style));
        }
        String title = e.headline;
        // A timestamp of -1 leaves the plain headline. Otherwise the date in brackets shows a full
        // day and month for "week" events and the month alone for others; in an earlier or later
        // year it adds the year.
        if (e.getTimestamp() != -1) {
            Calendar cal = Calendar.getInstance();
            int currYear = cal.get(Calendar.YEAR);
            cal.setTimeInMillis(e.getTimestamp());
            if (cal.get(Calendar.YEAR) == currYear) {
                if ("week".equalsIgnoreCase(e.recurrenceType)) {
                    title = e.headline + " (" + DateFormat.format("dd MMMM", e.getTimestamp()) + ")";
                } else {
                    title = e.headline + " (" + DateFormat.format("MMMM", e.getTimestamp()) + ")";
                }
            } else {
                if ("week".equalsIgnoreCase(e.recurrenceType)) {
                    title = e.headline + " (" + DateFormat.format("dd MMMM yyyy", e.getTimestamp()) + ")";
                } else {
                    title = e.headline + " (" + DateFormat.format("MMM yyyy", e.getTimestamp()) + ")";
                }
            }
        }
        // When the showHeadline resource is false, the title is set to four tab characters instead
        // of the headline.
        if (AbstractBaseApplication.resources.getBoolean(PrefKeys.showHeadline)) {
            actionBar.setTitle(title);
        } else {
            actionBar.setTitle("\t\t\t\t");
        }
        actionBar.setDisplayOptions(14);
        showCalendarMenu(e);
    }

    /**
     * Static bridges used by the anonymous load callback in onCreate.
     */
    public static View getInflatedView(CalendarStoryActivity activity) {
        return activity.inflatedView;
    }

    public static void onStoryLoaded(CalendarStoryActivity activity, EventFeedParser feed) {
        activity.setupPages(feed);
    }

    /**
     * Adds a menu item only when write permission is already held. Its label and icon show whether
     * CalendarManager already has the event. A click goes through requestCalendarAccess, so
     * permission is checked again before saving.
     */
    public final void showCalendarMenu(final Event event) {
        CalendarManager calendarManager = CalendarManager.getInstance();
        if (CalendarManager.hasWriteCalendarPermission()) {

            List actions = new ArrayList();
            boolean saved = calendarManager.containsEvent(event);
            MenuItemModel saveUnsaveItem = new MenuItemModel(getResources().getString(saved ? StringRes.savedInCalendar : StringRes.addToCalendar), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CalendarStoryActivity.onAddEventClick(CalendarStoryActivity.this, event);
                }
            });
            saveUnsaveItem.setIconRes(saved ? ResourceIds2.calendarSavedIcon : ResourceIds2.calendarAddIcon);
            actions.add(saveUnsaveItem);
            this.actionBar.setTabs(actions);
        }
    }

    public static void onAddEventClick(CalendarStoryActivity activity, Event event) {
        activity.requestCalendarAccess(event);
    }

    /**
     * An event already in the calendar is saved again through saveEvent, and the early return
     * skips the menu refresh. A new event is inserted, a toast reports the result, and the menu is
     * rebuilt.
     */
    public final void saveEventToCalendar(Event event) {
        CalendarManager calendarManager = CalendarManager.getInstance();
        if (calendarManager.containsEvent(event)) {
            calendarManager.saveEvent(event);
            return;
        } else {
            boolean success = calendarManager.insertEvent(event);
            if (success) {
                Toast.makeText(CalendarStoryActivity.this, StringRes.eventAdded,
                        Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(CalendarStoryActivity.this, StringRes.eventAddFailed,
                        Toast.LENGTH_LONG).show();
            }
        }
        // After an insert, the label and icon switch from the add state to the saved state.
        showCalendarMenu(event); // Refresh the menu so the icon gets updated too
    }

    /**
     * With both calendar permissions held, the event is saved at once. Otherwise it is parked in
     * pendingEvent and both permissions are requested under code 3000; both branches make the same
     * request.
     */
    public final void requestCalendarAccess(Event event) {
        if (CalendarManager.hasCalendarPermissions()) {
            saveEventToCalendar(event);
            return;
        }
        this.pendingEvent = event;
        if (ActivityCompat.shouldShowRequestPermissionRationale(CalendarStoryActivity.this, Manifest.permission.WRITE_CALENDAR)) {
            ActivityCompat.requestPermissions(CalendarStoryActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 3000);
        } else {
            ActivityCompat.requestPermissions(CalendarStoryActivity.this, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 3000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3000) {
            // Only the first result is checked, which is WRITE_CALENDAR because it comes first in
            // the request array.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && this.pendingEvent != null) {
                saveEventToCalendar(this.pendingEvent);
            }
            // Cleared whether or not permission was granted, so a later grant cannot save an old
            // event.
            this.pendingEvent = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only tablets rebuild on rotation. setupHeader sets a new content view, so the pages are
        // detached first and then re-added to the fresh hierarchy.
        if (newConfig.orientation != this.lastOrientation && AbstractBaseApplication.isTablet) {
            detachPages();
            setupHeader((Event) getIntent().getSerializableExtra("com.veldefen.calendar_event"));
            // A null feed is enough here because the pages built earlier are kept, since firstPage
            // is no longer null. Before the feed arrives, only the loading view is shown again.
            if (this.firstPage != null) {
                setupPages(null);
            } else {
                // If the story has not arrived yet, the new layout has its own unused loading
                // stub. Inflating it shows the loading view again, and the reference is updated so
                // the callback hides this one.
                this.inflatedView = ((ViewStub) this.findViewById(ViewIds.loadingStub)).inflate();
            }
            this.lastOrientation = newConfig.orientation;
        }
        super.onConfigurationChanged(newConfig);

        // The chart refreshes on every configuration change, including ones with no rotation.
        if (thirdPage != null) {
            thirdPage.refreshView();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When canProceed returns false, nothing else is set up.
        if (!canProceed()) {
            return;
        }

        // A stored zoom of exactly -1 sends the user to the splash activity and closes this screen
        // before any event is read.
        if (this.getUserSession().getAppConfig().getZoom() == -1.0F) {
            Intent it = new Intent();
            it.setClass(this, this.getAppInstance().getSplashActivityClass());
            startActivity(it);
            finish();
            return;
        }

        lastOrientation = getResources().getConfiguration().orientation;
        final Event event = (Event) getIntent().getSerializableExtra("com.veldefen.calendar_event");
        // Requests use the parent id when it is non-empty, otherwise the event's own story id.
        String storyKey = event.parent.length() > 0 ? event.parent : event.storyId;
        setupHeader(event);
        // Both onResponseError and onRangeCleared hide the loading view and build the pages.
        // onResponseError passes its feed, while onRangeCleared passes null, so only the story
        // page appears. The other two callbacks do nothing.
        eventListener = new CalendarManager.ResultCallback() {

            @Override
            public void onResponseError(EventFeedParser feedParser) {
                if (CalendarStoryActivity.getInflatedView(CalendarStoryActivity.this) != null) {
                    CalendarStoryActivity.getInflatedView(CalendarStoryActivity.this).setVisibility(View.GONE);
                }
                CalendarStoryActivity.onStoryLoaded(CalendarStoryActivity.this, feedParser);
            }

            @Override
            public void onEventsLoaded(List list) {
            }

            @Override
            public void onRangeLoaded(EventList eventList) {

            }

            @Override
            public void onRangeCleared(EventList eventList) {
                if (CalendarStoryActivity.getInflatedView(CalendarStoryActivity.this) != null) {
                    CalendarStoryActivity.getInflatedView(CalendarStoryActivity.this).setVisibility(View.GONE);
                }
                CalendarStoryActivity.onStoryLoaded(CalendarStoryActivity.this, null);
            }
        };

        // Inflated before the request starts, so it is in place whenever the callback hides it.
        this.inflatedView = ((ViewStub) this.findViewById(ViewIds.loadingStub)).inflate();

        CalendarManager.getInstance().requestStoryHistory(storyKey, eventListener);
    }

    /**
     * Only dismisses the popup when it exists and is showing; it never opens one.
     */
    public void verticalMenu(View view) {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    /**
     * Pages are pre-built ChartWidget objects. Each item key is the widget, and its chartView is
     * the view the pager shows.
     */
    public class CalendarPagerAdapter extends PagerAdapter {

        public ViewPager pager;
        public List pages;

        public CalendarPagerAdapter(ViewPager pager, List pages) {
            this.pager = pager;
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return this.pages.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return ((ChartWidget) o).chartView == v;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ChartWidget holder = (ChartWidget) this.pages.get(position);

            // The view is added only if the container does not already hold it, which avoids
            // adding the same child twice when the pager asks for a page again.
            if (container.indexOfChild(holder.chartView) == -1) {
                container.addView(holder.chartView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return holder;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only removes the view; the widget stays in the list, and instantiateItem can add it
            // back later.
            container.removeView(((ChartWidget) object).chartView);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return ((ChartWidget) this.pages.get(position)).label;
        }

        /**
         * Returns the item's index in the list; an item not in the list gives indexOf's -1.
         */
        @Override
        public int getItemPosition(Object itat) {
            return this.pages.indexOf(itat);
        }
    }

    public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
        public MotionEvent lastDownEvent;
        /**
         * Thresholds are in pixels, scaled by screen density. At density 2.0 the velocity limit is
         * (int)(300.5) = 300 px per second.
         */
        public int flingVelocityThreshold = (int) (150.0f * AbstractBaseApplication.density + 0.5f);
        public int flingDistanceThreshold = 0;


        public FlingGestureListener() {
            float distance = AbstractBaseApplication.isTablet ? 300.0f : 100.0f;
            // At density 2.0 the minimum horizontal travel is 200 px on phones and 600 px on
            // tablets.
            flingDistanceThreshold = (int) (distance * AbstractBaseApplication.density);
        }


        @Override
        public boolean onDown(MotionEvent e) {
            // Keeps the last down event because onFling can receive a null start event.
            lastDownEvent = e;
            return super.onDown(e);
        }


        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null) {
                e1 = this.lastDownEvent;
            }

            try {
                // A left fling past both thresholds returns false, so it is not consumed and the
                // pager can still handle it. An exception here, such as when no down event was
                // ever recorded, is caught and also ends in false.
                if (e1.getX() - e2.getX() > this.flingDistanceThreshold && Math.abs(velocityX) > this.flingVelocityThreshold) {

                    return false;
                } else if (e2.getX() - e1.getX() > this.flingDistanceThreshold && Math.abs(velocityX) > this.flingVelocityThreshold) {
                    // A right fling on the first page closes the screen
                    if (viewPager == null || viewPager.getCurrentItem() == 0) {
                        finish();
                        return true;
                    }
                }
            } catch (Exception ignored) {
            }
            return false;
        }
    }
}
