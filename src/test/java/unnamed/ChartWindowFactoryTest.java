/*
 * Turns a date-range snapshot request into historical criteria with
 * ChartWindowFactory.createWindow and checks that the bars are asked for back from the range's end
 * date.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

public class ChartWindowFactoryTest {

    @Test
    public void aDateRangeAsksForItsBarsBackFromItsEndDate() {
        Date from = new Date(1700000000000L);
        // This is 864000 seconds, ten days, after the start.
        Date to = new Date(1700864000000L);
        SnapshotChartWindowRequest request = new SnapshotChartWindowRequest("EURUSD", 86400,
                new DateRangeChartWindow(from, true, to, true, (short) 10), false, null);

        HistoricalChartRequestCriteria criteria =
                (HistoricalChartRequestCriteria) ChartWindowFactory.createWindow(request, "Local|EURUSD");

        // The criteria's from time is the end date in seconds: 1700864000000 ms / 1000 =
        // 1700864000.
        assertEquals(1700864000, criteria.getFromTime());
        assertEquals(10, criteria.getPeriod());
        assertEquals(86400, criteria.getTimeScale());
    }
}
