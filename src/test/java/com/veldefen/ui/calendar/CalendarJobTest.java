package com.veldefen.ui.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.core.graphics.ColorUtils;
import androidx.viewpager.widget.ViewPager;
import com.veldefen.calendar.Event;
import com.veldefen.start.SignedIn;
import com.veldefen.start.SignedInApp;
import com.veldefen.ui.actionbar.ActionBarViewDelegate;
import com.veldefen.ui.calendar.event.CalendarStoryActivity;
import com.veldefen.ui.calendar.filter.CalendarFilterActivity;
import com.veldefen.ui.calendar.filter.EventsFilter;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.experimental.categories.Category;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import unnamed.AppNavigation;
import unnamed.CalendarEventAdapter;
import unnamed.CalendarManager;
import unnamed.ChartView;
import unnamed.EventFeedParser;
import unnamed.EventList;
import unnamed.MenuItemModel;
import unnamed.ViewIds;

/**
 * Signed in, the calendar shows this week's events of the calendar feed that the streaming server sends, and takes in
 * the events that its subscription pushes; an event's row opens its story (story, history and chart pages); the filter
 * screen's choice changes the events listed.
 */
@Category(SignedIn.class)
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarJobTest {

    @Test
    public void calendarShowsTheWeekItsStoriesAndFilter() throws Exception {
        SignedInApp.demoUser();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().visible().get();
        ListView list = calendar.findViewById(ViewIds.eventList);
        assertTrue("events shown", SignedInApp.waitFor(() -> rows(list).size() >= 3, 20000));
        List<String> rows = rows(list);
        assertTrue(rows.toString(), rows.stream().allMatch(r -> r.matches("(?s)\\d\\d:\\d\\d (High|Medium|Low) \\S.*")));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.contains(" High ")));

        // the calendar's subscription pushes the day's current event every 30 s; a callback joins it as a screen does
        List<EventList> pushed = new ArrayList<>();
        CalendarManager.getInstance().requestSync(new CalendarManager.ResultCallback() {
            public void onEventsLoaded(List<Event> events) { }
            public void onResponseError(EventFeedParser error) { }
            public void onRangeLoaded(EventList range) { pushed.add(range); }
            public void onRangeCleared(EventList range) { }
        });
        assertTrue("a pushed event reaches the week shown", SignedInApp.waitFor(() -> pushed.contains(calendar.currentWeek), 40000));
        assertEquals(rows, rows(list));

        // an event's row opens its story: the story and its history (and chart) in the pager's tabs
        list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
        Intent opened = shadowOf(calendar).getNextStartedActivity();
        Activity story = Robolectric.buildActivity(CalendarStoryActivity.class, opened).setup().visible().get();
        View pager = story.findViewById(ViewIds.storyPager);
        assertTrue("story loaded", SignedInApp.waitFor(() -> texts(pager).containsAll(List.of("Story", "History")), 20000));
        // the History tab beside the shown Story, which the pager's tab strip dims, reads on the page
        assertTrue(SignedInApp.contrast(text(pager, "History")) >= 3);
        assertTrue(texts(pager).toString(), texts(pager).stream().anyMatch(t -> t.matches(".+ \\(.+\\): previous .+, consensus .+")));
        // the story's labels and the history page's cells read on the served Black skin's black page
        assertReadsOnBlack(text(pager, "Prev: "));
        assertTrue("history shown", SignedInApp.waitFor(() -> text(pager, "Act: .+") != null, 20000));
        assertReadsOnBlack(text(pager, "Act: .+"));

        // the Chart tab, tapped in the tab strip after History, shows the event's history: its area and line drawn over
        // the page, the values' labels beside it read there, and no label reads a raw time or a point's number
        // (the pager scrolls to a tapped tab as its screen is drawn)
        View screen = story.getWindow().getDecorView();
        SignedInApp.tap(text(pager, "History"));
        assertTrue(texts(pager).toString(), SignedInApp.waitFor(() -> SignedInApp.draw(screen) != null && text(pager, "Chart") != null, 5000));
        SignedInApp.tap(text(pager, "Chart"));
        ChartView chart = ((CalendarStoryActivity) story).thirdPage.chartView3;
        assertTrue("chart shown", SignedInApp.waitFor(() -> SignedInApp.draw(screen) != null && ((ViewPager) pager).getCurrentItem() == 2 && chart.isShown(), 5000));
        // the chart draws on its surface, which the platform announces (Robolectric's host gives none)
        SignedInApp.sizeSurface(chart);
        Bitmap drawn = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        List<String> labels = new ArrayList<>();
        chart.onDraw(new Canvas(drawn) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                labels.add(text);
                assertTrue(text, ColorUtils.calculateContrast(paint.getColor(), AppNavigation.getAppState().getBackgroundColor()) >= 4.5);
                super.drawText(text, x, y, paint);
            }
        });
        int accent = AppNavigation.getAppState().getAccentColor();
        int drawnInAccent = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                drawnInAccent += drawn.getPixel(x, y) == accent ? 1 : 0;
            }
        }
        assertTrue("area drawn: " + drawnInAccent, drawnInAccent > drawn.getWidth() * drawn.getHeight() / 20);
        // the values' labels: the event's range in nice steps within it, two or more as its values fall
        assertTrue(labels.toString(), labels.size() >= 2 && labels.stream().allMatch(t -> t.matches("-?\\d+\\.\\d+")));

        // the filter: high importance events unchecked
        for (Object item : ((ActionBarViewDelegate) calendar.actionBar).actionBar.items) {
            if ("Filter".equals(((MenuItemModel) item).getTitle())) {
                ((MenuItemModel) item).getListener().onClick(null);
            }
        }
        Intent toFilter = shadowOf(calendar).getNextStartedActivityForResult().intent;
        CalendarFilterActivity filter = Robolectric.buildActivity(CalendarFilterActivity.class, toFilter).setup().visible().get();
        assertEquals("High", ((TextView) filter.list.getChildAt(0).findViewById(ViewIds.title)).getText().toString());
        // the app bar's up arrow sets the result with every row checked; the back press below sets it once more
        SignedInApp.tap(((ActionBarViewDelegate) filter.actionBar).actionBar.homeContainer);
        filter.list.performItemClick(filter.list.getChildAt(0), 0, 0);
        filter.onBackPressed();
        shadowOf(calendar).receiveResult(toFilter, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        List<String> filtered = rows(list);
        assertTrue(filtered.toString(), !filtered.isEmpty() && filtered.stream().noneMatch(r -> r.contains(" High ")));

        // the filter cleared, fresh events loaded, then the filter again: it lists the fresh events, not the earlier ones
        CalendarEventAdapter adapter = calendar.calendarList.eventAdapter;
        EventsFilter noHigh = adapter.filter;
        Event kept = (Event) adapter.getEvents().get(0);
        adapter.applyFilter(null);
        adapter.setEvents(new ArrayList<>(List.of(kept)));
        adapter.applyFilter(noHigh);
        List<Object> shown = new ArrayList<>(adapter.getEvents());
        shown.removeIf(e -> ((Event) e).isLoadMore);
        assertEquals(List.of(kept), shown);
    }

    @Test
    public void pagingBackToAListedWeekWhileTheWeekLeftRefreshesShowsItUnlocked() throws Exception {
        SignedInApp.demoUser();
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().visible().get();
        assertTrue("this week shown", SignedInApp.waitFor(() -> rows(calendar.findViewById(ViewIds.eventList)).size() >= 3, 20000));
        calendar.onPreviousWeekClick(null);
        EventList older = calendar.currentWeek;
        assertTrue("last week loaded", SignedInApp.waitFor(() -> !older.loaded && calendar.weekViews.get(0).isEnabled(), 20000));

        // this week's load is an hour old, so going to it again refreshes it; the user goes back at once
        calendar.thisWeek.syncTimestamp = System.currentTimeMillis() - 2 * 3600000L;
        calendar.onNextWeekClick(null);
        assertTrue("refreshing", calendar.thisWeek.loaded);
        calendar.onPreviousWeekClick(null);

        assertEquals(older, calendar.currentWeek);
        assertTrue(calendar.calendarList.loadMoreView == null || !calendar.calendarList.loadMoreView.isShown());
        assertTrue(calendar.weekViews.stream().allMatch(View::isEnabled));
    }

    /** The first shown text under {@code view} that matches {@code regex}, or null. */
    static TextView text(View view, String regex) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().matches(regex)) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = text(((ViewGroup) view).getChildAt(i), regex);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A text's colour, drawn over black, is light enough to read there. */
    static void assertReadsOnBlack(TextView text) {
        int color = text.getCurrentTextColor();
        assertTrue(text.getText() + " #" + Integer.toHexString(color), Color.luminance(color) * Color.alpha(color) / 255f > 0.3f);
    }

    /** The events the list's rows show: time, importance and headline, as the row reads. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.findViewById(ViewIds.content).getVisibility() == View.VISIBLE) {
                rows.add(String.join(" ", texts(row.findViewById(ViewIds.content))));
            }
        }
        return rows;
    }

    /** The texts shown in a view and the views inside it. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
