/*
 * Base class for trading log entries: each carries a tag, a timestamp taken at creation or
 * supplied, a description, and an importance and type set afterwards through setters. Timestamps
 * are rendered through one SimpleDateFormat per thread. Equality and hashing use only tag,
 * timestamp and description, so classifying an event never changes how it compares.
 */
package com.veldefen.data.feed.listeners.trading.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

public abstract class LogEvent {

    /**
     * SimpleDateFormat keeps mutable state, so each thread gets its own instance. Output looks
     * like "05 Mar 14:07:09.042": there is no year, and the clock is 24-hour.
     */
    public static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>(){

        @Override
        public SimpleDateFormat initialValue() {
            return new SimpleDateFormat("dd MMM HH:mm:ss.SSS");
        }

    };

    public String description;
    public LogEventImportance importance;
    public LogEventType type;
    public final String tag;
    public final Date timestamp;

    /**
     * Stamps the event with the current time at construction.
     */
    public LogEvent(String tag) {
        this.tag = tag;
        this.timestamp = new Date();
    }

    /**
     * Uses the given Date as the timestamp instead of the current time; the reference is stored as
     * given.
     */
    public LogEvent(String tag, Date date) {
        this.tag = tag;
        this.timestamp = date;
    }

    /**
     * Formats with the calling thread's own formatter, so concurrent callers never share one
     * SimpleDateFormat.
     */
    public final String formatTime(Date date) {
        return dateFormat.get().format(date);
    }

    public String getFormattedTimestamp() {
        return formatTime(this.timestamp);
    }

    public final String getDescription() {
        return this.description;
    }

    public String getTag() {
        return this.tag;
    }

    public LogEventType getType() {
        return this.type;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LogEvent)) {
            return false;
        }
        LogEvent logEvent = (LogEvent)obj;
        // Equality compares the timestamp Date itself, not its formatted text.
        return Objects.equals(this.getTag(), logEvent.getTag()) && Objects.equals(this.timestamp, logEvent.timestamp) && Objects.equals(this.getDescription(), logEvent.getDescription());
    }

    public void setImportance(LogEventImportance logEventImportance) {
        this.importance = logEventImportance;
    }

    public void setType(LogEventType logEventType) {
        this.type = logEventType;
    }

    /**
     * Mixes in only the fields that equals compares; a null field is skipped rather than adding a
     * term, so equal events, which have the same nulls, get the same hash.
     */
    @Override
    public int hashCode() {
        int n2 = 17;
        if (this.getTag() != null) {
            n2 = n2 * 31 + this.getTag().hashCode();
        }
        if (this.timestamp != null) {
            n2 = n2 * 31 + this.timestamp.hashCode();
        }
        if (this.getDescription() != null) {
            n2 = n2 * 31 + this.getDescription().hashCode();
        }
        return n2;
    }

    public static enum LogEventImportance {
        NONE,
        DEBUG,
        NORMAL,
        HIGH,
        CRITICAL;


        /**
         * Returns a new array on each call, in declaration order, so callers may change it freely.
         */
        public static LogEventImportance[] getAll() {
            return new LogEventImportance[]{NONE, DEBUG, NORMAL, HIGH, CRITICAL};
        }
    }

    public static enum LogEventType {
        INFORMATION,
        ADDED,
        REMOVED,
        WARNING,
        ERROR,
        SUCCESS;


        public static LogEventType[] getAll() {
            return new LogEventType[]{INFORMATION, ADDED, REMOVED, WARNING, ERROR, SUCCESS};
        }
    }
}
