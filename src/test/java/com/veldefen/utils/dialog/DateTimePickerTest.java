package com.veldefen.utils.dialog;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

/**
 * The date-time picker keeps the picked date and sets the picked time of day on it; a minute or
 * second that was not picked (-1) becomes 0.
 */
public class DateTimePickerTest {

    @Test
    public void timeOfDayIsSetOnTheHeldDate() {
        Calendar day = Calendar.getInstance();
        day.set(2024, Calendar.MARCH, 5, 17, 42, 13);
        DateTimePicker picker = new DateTimePicker(null, true, false, false, day.getTimeInMillis(), null);

        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(picker.computeTimeMillis(9, -1, -1));

        assertEquals(2024, result.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, result.get(Calendar.MONTH));
        assertEquals(5, result.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, result.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, result.get(Calendar.MINUTE));
        assertEquals(0, result.get(Calendar.SECOND));
        assertEquals(true, picker.isSameDay(2024, Calendar.MARCH, 5, result.getTimeInMillis()));
    }
}
