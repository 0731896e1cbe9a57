/*
 * Defines the report time ranges and turns each one into a ReportPeriod with a start time, an end
 * time and a localized title. Each "this" range runs from the start of the current day, week,
 * month or year up to now. Each "last" range covers whole past periods and ends at 23:59:59 of the
 * last day. Every call reads a new Calendar, so ranges follow the device clock and time zone.
 * CUSTOM has no range of its own and reuses this month's range under a different title.
 */
package com.veldefen.ui.trading.account.report;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.Calendar;

import unnamed.ReportPeriod;
import unnamed.StringRes;

enum ReportIntervals {
    CUSTOM,
    TODAY,
    YESTERDAY,
    THIS_WEEK,
    LAST_WEEK,
    THIS_MONTH,
    LAST_MONTH,
    LAST_3_MONTHS,
    LAST_6_MONTHS,
    THIS_YEAR,
    LAST_YEAR;

    /**
     * Returns a new array with the constants in declaration order on each call.
     */
    public static ReportIntervals[] all() {
        return new ReportIntervals[]{CUSTOM, TODAY, YESTERDAY, THIS_WEEK, LAST_WEEK, THIS_MONTH, LAST_MONTH, LAST_3_MONTHS, LAST_6_MONTHS, THIS_YEAR, LAST_YEAR};
    }

    public static ReportPeriod rangeOf(ReportIntervals reportIntervals) {
        switch (reportIntervals) {
            case TODAY:
                return today();
            case LAST_3_MONTHS:
                return lastThreeMonths();
            case LAST_6_MONTHS:
                return lastSixMonths();
            case LAST_MONTH:
                return lastMonth();
            case LAST_WEEK:
                return lastWeek();
            case LAST_YEAR:
                return lastYear();
            case THIS_MONTH:
                return thisMonth();
            case THIS_WEEK:
                return thisWeek();
            case THIS_YEAR:
                return thisYear();
            case YESTERDAY:
                return yesterday();
            case CUSTOM:
                // CUSTOM starts as this month's range; only its title changes.
                ReportPeriod dateRange2 = thisMonth();
                dateRange2.title = AbstractBaseApplication.resources.getString(StringRes.custom);
                return dateRange2;
            default:
                return thisMonth();
        }
    }

    public static ReportPeriod today() {
        Calendar calendar = Calendar.getInstance();
        // The current time is captured before startOfDay changes the same Calendar, so the end
        // stays at now.
        long jTimeInMillis = calendar.getTimeInMillis();
        return new ReportPeriod(startOfDay(calendar).getTimeInMillis(), jTimeInMillis, AbstractBaseApplication.resources.getString(StringRes.today));
    }

    public static ReportPeriod yesterday() {
        Calendar calendar = Calendar.getInstance();
        // Field 6 is DAY_OF_YEAR; add moves across month and year boundaries, so on 1 January the
        // result is 31 December of the previous year.
        calendar.add(6, -1);
        long jTimeInMillis = startOfDay(calendar).getTimeInMillis();
        return new ReportPeriod(jTimeInMillis, endOfDay(calendar).getTimeInMillis(), AbstractBaseApplication.resources.getString(StringRes.yesterday));
    }

    public static ReportPeriod thisWeek() {
        Calendar calendar = Calendar.getInstance();
        long jTimeInMillis = calendar.getTimeInMillis();
        // Field 7 is DAY_OF_WEEK. On Wednesday 15 May with Sunday as the first day, this gives
        // Sunday 12 May from 00:00:00 to now.
        calendar.set(7, calendar.getFirstDayOfWeek());
        return new ReportPeriod(startOfDay(calendar).getTimeInMillis(), jTimeInMillis, AbstractBaseApplication.resources.getString(StringRes.thisWeek));
    }

    public static ReportPeriod lastWeek() {
        Calendar calendar = Calendar.getInstance();
        // Field 3 is WEEK_OF_YEAR. From Wednesday 15 May with Sunday first, the day moves to 8
        // May, then to Sunday 5 May.
        calendar.add(3, -1);
        calendar.set(7, calendar.getFirstDayOfWeek());
        long jTimeInMillis = startOfDay(calendar).getTimeInMillis();
        // roll changes only the day of the week without moving to another week, so Sunday 5 May
        // rolled back one becomes Saturday 11 May. The range is 5 May 00:00:00 to 11 May 23:59:59.
        calendar.roll(7, -1);
        return new ReportPeriod(jTimeInMillis, endOfDay(calendar).getTimeInMillis(), AbstractBaseApplication.resources.getString(StringRes.lastWeek));
    }

    public static ReportPeriod thisMonth() {
        Calendar calendar = Calendar.getInstance();
        long jTimeInMillis = calendar.getTimeInMillis();
        // Field 5 is DAY_OF_MONTH; setting it to 1 gives the first of the current month.
        calendar.set(5, 1);
        return new ReportPeriod(startOfDay(calendar).getTimeInMillis(), jTimeInMillis, AbstractBaseApplication.resources.getString(StringRes.thisMonth));
    }

    public static ReportPeriod lastMonth() {
        Calendar calendar = Calendar.getInstance();
        // From 15 May, going back one month gives 15 April, and setting the day to 1 gives 1
        // April.
        calendar.add(2, -1);
        calendar.set(5, 1);
        long jTimeInMillis = startOfDay(calendar).getTimeInMillis();
        // Rolling day 1 back one wraps to the month's last day without changing the month, so 1
        // April becomes 30 April.
        calendar.roll(5, -1);
        return new ReportPeriod(jTimeInMillis, endOfDay(calendar).getTimeInMillis(), AbstractBaseApplication.resources.getString(StringRes.lastMonth));
    }

    public static ReportPeriod thisYear() {
        Calendar calendar = Calendar.getInstance();
        long jTimeInMillis = calendar.getTimeInMillis();
        // Setting DAY_OF_YEAR to 1 gives 1 January of the current year.
        calendar.set(6, 1);
        return new ReportPeriod(startOfDay(calendar).getTimeInMillis(), jTimeInMillis, AbstractBaseApplication.resources.getString(StringRes.thisYear));
    }

    public static ReportPeriod lastYear() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(1, -1);
        calendar.set(6, 1);
        long jTimeInMillis = startOfDay(calendar).getTimeInMillis();
        // Rolling day 1 back wraps to the year's last day, 31 December, in the same year as the
        // start.
        calendar.roll(6, -1);
        return new ReportPeriod(jTimeInMillis, endOfDay(calendar).getTimeInMillis(), AbstractBaseApplication.resources.getString(StringRes.lastYear));
    }

    /**
     * From 15 May: back three months to 1 February, then forward two to 1 April, rolled to 30
     * April. That gives 1 February to 30 April 23:59:59.
     */
    public static ReportPeriod lastThreeMonths() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(2, -3);
        calendar.set(5, 1);
        long jTimeInMillis = startOfDay(calendar).getTimeInMillis();
        calendar.add(2, 2);
        calendar.set(5, 1);
        calendar.roll(5, -1);
        return new ReportPeriod(jTimeInMillis, endOfDay(calendar).getTimeInMillis(), AbstractBaseApplication.resources.getString(StringRes.lastThreeMonths));
    }

    /**
     * From 15 May: back six months to 1 November, then forward five to 1 April. That gives 1
     * November to 30 April 23:59:59.
     */
    public static ReportPeriod lastSixMonths() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(2, -6);
        calendar.set(5, 1);
        long jTimeInMillis = startOfDay(calendar).getTimeInMillis();
        calendar.add(2, 5);
        calendar.set(5, 1);
        calendar.roll(5, -1);
        return new ReportPeriod(jTimeInMillis, endOfDay(calendar).getTimeInMillis(), AbstractBaseApplication.resources.getString(StringRes.lastSixMonths));
    }

    /**
     * Changes the given Calendar in place and returns that same instance.
     */
    public static Calendar endOfDay(Calendar calendar) {
        calendar.set(11, 23);
        calendar.set(12, 59);
        calendar.set(13, 59);
        return calendar;
    }

    /**
     * Changes the given Calendar in place and returns it, so callers that need the current time
     * read it before calling.
     */
    public static Calendar startOfDay(Calendar calendar) {
        calendar.set(11, 0);
        calendar.set(12, 0);
        calendar.set(13, 0);
        return calendar;
    }

    @Override
    public String toString() {
        // A new range is built from the current time on every call.
        return rangeOf(this).toString();
    }
}
