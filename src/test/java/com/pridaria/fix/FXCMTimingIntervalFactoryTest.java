/*
 * Checks how FXCMTimingIntervalFactory turns a bar interval's storage code into the two codes used
 * in messages and back again, and how an interval truncates a UTCTimestamp to the start of its bar
 * and reports its length. Hour bars travel as a base code plus a step text, while the other bars
 * travel as their storage code with an empty step.
 */
package com.pridaria.fix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Bar intervals: storage codes, their message form (tags 9011 and 9075), truncation and length. */
public class FXCMTimingIntervalFactoryTest {

    @Test
    public void hourBarsTravelAsHourUnitAndStep() {
        // HOUR4's storage code splits into the base "500" and the step "h4".
        assertArrayEquals(new String[] {"500", "h4"},
                FXCMTimingIntervalFactory.storageToMessageIntervalCodes(FXCMTimingIntervalFactory.HOUR4.getCode()));
        // Going the other way, base 500 with step "h4" joins into the storage code "504", which
        // toCode resolves back to the same HOUR4 constant.
        assertEquals("504", FXCMTimingIntervalFactory.messageToStorageIntervalCode(500, "h4"));
        assertSame(FXCMTimingIntervalFactory.HOUR4,
                FXCMTimingIntervalFactory.toCode(FXCMTimingIntervalFactory.messageToStorageIntervalCode(500, "h4")));
    }

    @Test
    public void otherBarsTravelAsTheirStorageCode() {
        // A minute bar keeps its code "100", and its second code is empty rather than null.
        assertArrayEquals(new String[] {"100", ""}, FXCMTimingIntervalFactory.storageToMessageIntervalCodes("100"));
        assertEquals("100", FXCMTimingIntervalFactory.messageToStorageIntervalCode(100, ""));
        // Base 500 with an empty step stays "500" rather than being turned into any particular
        // hour bar.
        assertEquals("500", FXCMTimingIntervalFactory.messageToStorageIntervalCode(500, ""));
        // toCode also accepts the code as an int.
        assertSame(FXCMTimingIntervalFactory.MIN1, FXCMTimingIntervalFactory.toCode(100));
    }

    @Test
    public void barsStartOnTheirIntervalAndMonthsLastTheirDays() {
        UTCTimestamp time = new UTCTimestamp("20240210-10:37:12.345");
        // 10:37:12.345 falls in the 15-minute bar that starts at 10:30:00.000.
        assertEquals(new UTCTimestamp("20240210-10:30:00.000").getTime(),
                FXCMTimingIntervalFactory.MIN15.truncate(time).getTime());
        assertEquals(new UTCTimestamp("20240210-00:00:00.000").getTime(),
                FXCMTimingIntervalFactory.DAY1.truncate(time).getTime());
        UTCTimestamp february = FXCMTimingIntervalFactory.MONTH1.truncate(time);
        assertEquals(new UTCTimestamp("20240201-00:00:00.000").getTime(), february.getTime());
        // The bar for February 2024 starts on the 1st, and it lasts 29 days because 2024 is a leap
        // year: 29 × 86,400,000 ms is 2,505,600,000 ms.
        assertEquals(29L * 24 * 60 * 60 * 1000, FXCMTimingIntervalFactory.MONTH1.getDuration(february));
        // TICK has no bar to round to, so truncation returns the same instant.
        assertEquals(time.getTime(), FXCMTimingIntervalFactory.TICK.truncate(time).getTime());
    }
}
