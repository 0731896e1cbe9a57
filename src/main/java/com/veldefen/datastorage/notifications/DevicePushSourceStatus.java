/*
 * A serializable settings holder for one push source on one device, filled and read through
 * setters and getters with no checks. Its filters array is either replaced whole by setFilters or
 * grown by addFilter. Each addFilter call stores a new array rather than writing into the old one.
 */
package com.veldefen.datastorage.notifications;

import java.io.Serializable;

/** How one device receives one push source: on or off, the quiet interval, the sound and the user's filters. */
public class DevicePushSourceStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private int pushSourceId;
    private boolean active;
    private String intervalTz;
    /**
     * The quiet interval start and end hold -1 on a fresh object until setIntervalStartMin or
     * setIntervalEndMin is called.
     */
    private int intervalStartMin = -1;
    private int intervalEndMin = -1;
    private String sound;
    /**
     * Null until setFilters or addFilter stores an array; getFilters returns this same array, so
     * element changes made by a caller show here.
     */
    private PushSourceFilter[] filters;
    /** The notification colour the user picked (ARGB); -1, the default, is never set. */
    private int color = -1;

    public int getPushSourceId() {
        return pushSourceId;
    }

    public void setPushSourceId(int pushSourceId) {
        this.pushSourceId = pushSourceId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getIntervalTz() {
        return intervalTz;
    }

    public void setIntervalTz(String intervalTz) {
        this.intervalTz = intervalTz;
    }

    public int getIntervalStartMin() {
        return intervalStartMin;
    }

    public void setIntervalStartMin(int intervalStartMin) {
        this.intervalStartMin = intervalStartMin;
    }

    public int getIntervalEndMin() {
        return intervalEndMin;
    }

    public void setIntervalEndMin(int intervalEndMin) {
        this.intervalEndMin = intervalEndMin;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public PushSourceFilter[] getFilters() {
        return filters;
    }

    public void setFilters(PushSourceFilter[] filters) {
        this.filters = filters;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Appends one filter to the filters (the array grows by one). */
    public void addFilter(PushSourceFilter filter) {
        // A first filter makes a one-element array, so adding F while filters is null gives [F].
        if (filters == null) {
            filters = new PushSourceFilter[] { filter };
        } else {
            // An array cannot grow in place, so a copy one longer is made. With [A, B], adding C
            // copies A and B to indices 0 and 1, puts C at index 2, and points the field at the
            // new array; an array handed out earlier keeps its old length.
            PushSourceFilter[] grown = new PushSourceFilter[filters.length + 1];
            System.arraycopy(filters, 0, grown, 0, filters.length);
            grown[filters.length] = filter;
            filters = grown;
        }
    }
}
