/*
 * Drives a ChartWindowDataHandler through TestCharts.RecordingFeed, which records each request.
 * The test answers a request by calling its callback by hand. The file also checks
 * ChartWindowSeries on its own (merging and finding the missing window) and BarBuilder's bar
 * bounds for four-hour bars.
 */
package com.veldefen.atas.framework.markets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.veldefen.atas.framework.markets.studies.TestCharts;
import com.veldefen.atas.framework.markets.studies.TestCharts.RecordingFeed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import unnamed.BarsToDateWindow;
import unnamed.ChartWindowSeries;
import unnamed.ChartWindowSubscription;
import unnamed.DateRangeChartWindow;
import unnamed.InstrumentMetaData;
import unnamed.SnapshotChartWindowRequest;

/**
 * A chart window asks the feed for its bars; when an answer holds fewer bars than the window,
 * the handler asks for the missing older bars and merges both answers before it rebuilds the
 * chart.
 */
public class ChartWindowDataHandlerTest {

    /**
     * Seconds per day; bar times are in seconds, so they are multiplied by 1000 when turned into a
     * Date.
     */
    private static final long DAY = 86400;
    private static final long T0 = 1600000000;   // 2020, so no live monitoring starts

    @Test
    public void aShortAnswerIsCompletedByARequestForTheMissingOlderBars() throws Exception {
        RecordingFeed feed = new RecordingFeed();
        InstrumentInterest instrument = TestCharts.instrument("EURUSD", feed);
        Date toDate = new Date((T0 + 10 * DAY) * 1000);
        // The window asks for 5 daily bars ending at day 10, with day 10 included.
        ChartWindowSubscription subscription = instrument.createDataWindow((int) DAY,
                new BarsToDateWindow((short) 5, toDate, true), null);
        ChartWindowDataHandler window = subscription.getWindow();

        // The request only goes to the recording feed; nothing answers it until the test calls the
        // callback.
        window.requestSnapshot(window.chartWindow, false);
        SnapshotChartWindowRequest first = lastRequest(feed);
        assertEquals(toDate, ((BarsToDateWindow) first.getChartWindow()).getToDate());

        // The feed sends only the three newest bars (days 8, 9, 10).
        first.getCallback().onRequestData(first, bars(8, 9, 10));
        // The short answer makes the handler send a second request to the feed.
        SnapshotChartWindowRequest second = lastRequest(feed);
        BarsToDateWindow missing = (BarsToDateWindow) second.getChartWindow();
        // 5 bars were wanted and 3 arrived, so 2 are missing. They end at the oldest bar received,
        // day 8, and day 8 itself is excluded so it is not fetched twice.
        assertEquals(2, missing.getBars());
        assertEquals(new Date((T0 + 8 * DAY) * 1000), missing.getToDate());
        assertEquals(false, missing.isToDateInclusive());
        assertEquals(0, window.getCloses().length());   // nothing is shown before the chain ends

        // The feed sends the two older bars: the chart holds all five, oldest first.
        second.getCallback().onRequestData(second, bars(6, 7));
        // Both answers are merged: days 6 to 10.
        double[] times = window.getTimeStamps().toArray();   // newest first
        assertArrayEquals(new double[] {T0 + 10 * DAY, T0 + 9 * DAY, T0 + 8 * DAY, T0 + 7 * DAY, T0 + 6 * DAY}, times, 0);
        // Index 0 is the newest bar, day 10, which closes at 100 + 10 = 110; index 4 is day 6,
        // which closes at 106.
        assertEquals(110, window.getCloses().valueAt(0), 0);
        assertEquals(106, window.getCloses().valueAt(4), 0);
    }

    @Test
    public void mergingKeepsOneBarPerTimeWithTheNewerAnswerWinning() {
        // The collected bars are at times 1, 2 and 3 with closes 10, 20 and 30, and have no
        // volumes.
        ChartWindowSeries collected = new ChartWindowSeries(null, new double[] {1, 2, 3}, new double[] {1, 2, 3},
                new double[] {1, 2, 3}, new double[] {1, 2, 3}, new double[] {10, 20, 30}, null, null);
        // The answer overlaps at time 3, so its close of 33 replaces 30; time 4 is added.
        collected.merge(new ChartWindowSeries(null, new double[] {3, 4}, new double[] {3, 4}, new double[] {3, 4},
                new double[] {3, 4}, new double[] {33, 40}, new double[] {7, 8}, null));
        assertArrayEquals(new double[] {1, 2, 3, 4}, collected.getTimeStamps(), 0);
        assertArrayEquals(new double[] {10, 20, 33, 40}, collected.getCloses(), 0);
        // Only the answer had volumes: the older bars get none.
        assertTrue(Double.isNaN(collected.getVolumes()[0]));
        // Time 3 sits at index 2 and takes the answer's volume of 7.
        assertEquals(7, collected.getVolumes()[2], 0);
        // Neither series had open interests, so none are made up.
        assertNull(collected.getOpenInterests());
        // The merged series must pass validate without throwing.
        collected.validate();
    }

    @Test
    public void aDateRangeAlreadyReachingItsStartMissesNothing() {
        Date from = new Date(T0 * 1000);
        Date to = new Date((T0 + 10 * DAY) * 1000);
        // The range starts at T0 and so does the first bar, so nothing older is missing.
        ChartWindowSeries s = new ChartWindowSeries(new DateRangeChartWindow(from, true, to, true), new double[] {T0, T0 + DAY},
                new double[2], new double[2], new double[2], new double[2], null, null);
        assertNull(s.getMissingChartWindow());
        // This series starts at day 5, so the missing window runs from T0 to day 5.
        ChartWindowSeries later = new ChartWindowSeries(new DateRangeChartWindow(from, true, to, true),
                new double[] {T0 + 5 * DAY}, new double[1], new double[1], new double[1], new double[1], null, null);
        DateRangeChartWindow gap = (DateRangeChartWindow) later.getMissingChartWindow();
        assertEquals(from, gap.getFromDate());
        assertEquals(new Date((T0 + 5 * DAY) * 1000), gap.getToDate());
    }

    /**
     * Keeps only window requests from the recorded ones and returns the newest; the test fails if
     * there is none.
     */
    private static SnapshotChartWindowRequest lastRequest(RecordingFeed feed) {
        List<SnapshotChartWindowRequest> found = new ArrayList<SnapshotChartWindowRequest>();
        for (Object r : feed.requests) {
            if (r instanceof SnapshotChartWindowRequest) {
                found.add((SnapshotChartWindowRequest) r);
            }
        }
        assertTrue("no window request reached the feed", !found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** Bars of the given days; each closes at 100 + day. */
    private static ChartWindowDataHandler.ChartResponseData bars(int... days) {
        // Only times and prices are filled; volumes and the other fields stay unset.
        ChartWindowDataHandler.ChartResponseData data = new ChartWindowDataHandler.ChartResponseData();
        int n = days.length;
        data.timeStamps = new double[n];
        data.opens = new double[n];
        data.highs = new double[n];
        data.lows = new double[n];
        data.closes = new double[n];
        for (int i = 0; i < n; i++) {
            // Day d sits at T0 + d × 86400 s. For example, day 8 closes at 108, opens at 107.5,
            // and has a high of 109 and a low of 107.
            data.timeStamps[i] = T0 + days[i] * DAY;
            data.closes[i] = 100 + days[i];
            data.opens[i] = data.closes[i] - 0.5;
            data.highs[i] = data.closes[i] + 1;
            data.lows[i] = data.closes[i] - 1;
        }
        return data;
    }

    @Test
    public void aTickBeforeTheDayOpenFallsInTheFourHourBarOpenedTheDayBefore() throws Exception {
        InstrumentInterest instrument = TestCharts.instrument("EURUSD", new RecordingFeed());
        // A four-hour chart holding 10 bars.
        ChartData fourHours = instrument.createChartData(4 * 3600, 10, null, false).getChartData();
        InstrumentMetaData ctx = new InstrumentMetaData();
        ctx.setHistoryTimeZone("GMT");
        ctx.setMonthOpenDay(1);
        ctx.setWeekOpenDay(2);
        ctx.setDayOpenHour(22);   // bars open at 22, 2, 6, 10, 14 and 18 o'clock
        BarBuilder bars = new BarBuilder(fourHours.getChart());

        long midnight = 1600041600;   // 2020-09-14 00:00 GMT
        // 5400 s after midnight is 01:30.
        bars.computeBarBounds(ctx, midnight + 5400, 0);   // a tick at 01:30

        // 01:30 lies in the bar from 22:00 the day before to 02:00, so the start is midnight −
        // 7200 and the end is midnight + 7200.
        assertEquals(midnight - 2 * 3600, bars.barStart);
        assertEquals(midnight + 2 * 3600, bars.barEnd);
    }
}
