/*
 * Formats a timestamp as day.month.year with optional hour, minute and second parts, and picks
 * which parts to show from a time difference in milliseconds.
 */
package unnamed;

import java.util.Calendar;

public abstract class TimeFormat {


    public static String formatTimeParts(int hour, int minute, int second, boolean shouldShowHour, boolean shouldShowMinute, boolean shouldShowSecond) {
        // Each part is padded to two digits; the hour gets a "/ " prefix and the others a colon,
        // even when the hour is hidden. Example: 9, 5, 7 with flags true, true, false gives "/
        // 09:05".
        return
                (shouldShowHour ? "/ " + String.format("%02d", hour) : "") +
                        (shouldShowMinute ? ":" + String.format("%02d", minute) : "") +
                        (shouldShowSecond ? ":" + String.format("%02d", second) : "");
    }


    public static String formatDateTime(long timestamp, boolean shouldShowHour, boolean shouldShowMinute, boolean shouldShowSecond) {
        // Uses the default time zone; day and month are not padded, and month gets 1 added because
        // Calendar months start at 0.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        return cal.get(Calendar.DAY_OF_MONTH) + "." + (month + 1) + "." + year
                +
                formatTimeParts(
                        cal.get(Calendar.HOUR_OF_DAY),
                        cal.get(Calendar.MINUTE),
                        cal.get(Calendar.SECOND),
                        shouldShowHour,
                        shouldShowMinute,
                        shouldShowSecond);
    }


    /**
     * Flags are hour, minute, second. Negative input or a day or more gives all false, under a
     * minute all true, and under a day hour and minute only; 90000 ms gives true, true, false.
     */
    public static boolean[] getTimeUnitFlags(long timeDifference) {
        final boolean[] result = {false,false,false};
        if (timeDifference < 0) {
            result[0] = false;
            return result;
        }

        result[0] = true;

        if (timeDifference < 60000) {

            result[1] = true;
            result[2] = true;
        } else if (timeDifference < 60 * 60000) {

            result[1] = true;
            result[2] = false;
        } else if (timeDifference < 24 * 60 * 60000) {

            result[1] = true;
            result[2] = false;
        } else {

            result[1] = false;
            result[2] = false;
            result[0] = false;
        }

        return result;
    }


    public static boolean isBetweenHourAndDay(long timeDiff) {
        // Covers 3600000 ms inclusive up to 86400000 ms exclusive.
        if (timeDiff >= 60 * 60000 && timeDiff < 24 * 60 * 60000) {
            return true;
        }
        return false;
    }
}
