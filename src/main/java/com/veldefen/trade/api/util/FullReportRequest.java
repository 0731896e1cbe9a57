/*
 * Collects the report parameters through setters before the request is used. Each object field
 * stays null and each timestamp stays 0 until its setter is called. Every value is stored as
 * given, so the begin and end of the range are whatever the caller sets.
 */
package com.veldefen.trade.api.util;

import java.util.Locale;
import java.util.TimeZone;

/**
 * A request for an account's full report: its format, locale and time zone, and the time range
 * (milliseconds since the epoch; 0 when not set).
 */
public class FullReportRequest {
    /**
     * One of the FullReportPreferences.Format values, or null while unset.
     */
    private FullReportPreferences.Format reportFormat;
    private Locale locale;
    private TimeZone timeZone;
    /**
     * Both bounds are plain longs, so an unset bound is indistinguishable from a real time of 0.
     */
    private long beginTimestamp;
    private long endTimestamp;

    public FullReportPreferences.Format getReportFormat() {
        return reportFormat;
    }

    public void setReportFormat(FullReportPreferences.Format reportFormat) {
        this.reportFormat = reportFormat;
    }

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public long getBeginTimestamp() {
        return beginTimestamp;
    }

    public void setBeginTimestamp(long beginTimestamp) {
        this.beginTimestamp = beginTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }
}
