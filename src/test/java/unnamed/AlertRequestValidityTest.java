package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class AlertRequestValidityTest {

    /**
     * An alert read from an alert record (AlertHelper builds it this way) keeps its validity in
     * days: it expires at midnight of the creation day plus that many days, and reports the same
     * count back when it is shown or sent again.
     */
    @Test
    public void alertExpiresAtMidnightPlusValidityDays() {
        Calendar created = Calendar.getInstance();
        created.set(2024, Calendar.MARCH, 30, 15, 30, 0);
        AlertConditionRecord condition = new AlertConditionRecord();
        condition.setTimestamp(created.getTimeInMillis());

        AlertRequest request = new AlertRequest(7, condition, 1, 5, new String[0], "", "", new String[0], "", "", "",
                true, "", "name", TextConverter.convert("text"), null, null);

        Calendar expiry = request.getAlertDate();
        assertEquals(2024, expiry.get(Calendar.YEAR));
        assertEquals(Calendar.APRIL, expiry.get(Calendar.MONTH));
        assertEquals(4, expiry.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, expiry.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, expiry.get(Calendar.MINUTE));
        assertEquals(5, request.getDaysUntilAlert());
    }
}
