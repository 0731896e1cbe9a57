/*
 * Holds one in-app event's display, timing and targeting settings as public fields with setters
 * and getters, plus static defaults that each new instance copies. The parser fills an instance
 * from XML attributes, and the writer emits only the fields that differ from these defaults. Both
 * therefore rely on the same default values, and on parseRecurrenceMillis and the writer's
 * recurrenceName undoing each other. equals and hashCode cover the same set of fields, and
 * isNotDefault runs equals against a fresh instance. Thread-local date formats give each thread
 * its own SimpleDateFormat for the date-only and date-with-time text forms.
 */
package com.veldefen.core.config.events;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import unnamed.EventContent;

public class EventDTO {

    /**
     * Public, non-final static defaults. The instance field initializers copy them at
     * construction, so changing one later affects only objects built afterwards, while the writer
     * compares against the current value.
     */
    public static int defaultTargetImpression = 1;

    public static boolean defaultShowCancel = false;

    public static String defaultDoneUrl = null;

    /**
     * Long.MAX_VALUE means isCancelVisible never turns false through the passing of time alone.
     */
    public static long defaultCancelButtonExpireTime = Long.MAX_VALUE;

    public static String defaultJs = null;

    public static Date defaultExpireDate = null;

    /**
     * 60000 * 60 = 3,600,000 ms, the same value parseRecurrenceMillis gives for "hourly", so a new
     * event recurs hourly unless told otherwise.
     */
    public static long defaultRecurrence = 60000 * 60;

    public int eventId;
    public ANNOUNCEMENT_TYPE type;
    public EventContent content;
    public String onPage;
    public String donePage;
    public boolean allowDontShow;
    public Date startDate;
    public int secondsDelay;
    public int appRuns;
    public int secondsSinceFirstAppRun;
    /**
     * Stays null unless set. equals and hashCode handle it with the Arrays methods, so two arrays
     * holding the same conditions in the same order count as equal.
     */
    public USER_CONDITION[] userConditions;
    public boolean hasNavigationBar;
    public boolean fullScreen = true; // set fullScreen by default
    public boolean cancelStopsRecurrence = false;
    public boolean doneStopsRecurrence = true;
    public Date expireDate = defaultExpireDate;
    public long recurrence = defaultRecurrence;
    public int targetImpression = defaultTargetImpression;
    public boolean showCancel = defaultShowCancel;
    public String doneUrl = defaultDoneUrl;
    public String doneUrlAndroid = defaultDoneUrl;
    public String js = defaultJs;
    public boolean openInternalBrowser = true;
    public long cancelButtonExpireTime = defaultCancelButtonExpireTime;

    /**
     * Raw ThreadLocal: get() returns Object, so callers cast to SimpleDateFormat. initialValue
     * runs once per thread on its first get(), giving each thread its own formatter, because a
     * SimpleDateFormat holds mutable state and must not be shared between threads. The parser and
     * writer use this pattern for expireDate.
     */
    public static ThreadLocal dateFormat = new ThreadLocal(){
        @Override
        public SimpleDateFormat initialValue(){
            return new SimpleDateFormat("dd-MM-yyyy");
        }
    };

    /**
     * Same per-thread scheme with hours and minutes added; the parser reads startDate with this
     * pattern.
     */
    public static ThreadLocal dateTimeFormat = new ThreadLocal(){
        @Override
        public SimpleDateFormat initialValue(){
            return new SimpleDateFormat("dd-MM-yyyy HH:mm");
        }
    };

    public enum ANNOUNCEMENT_TYPE {
        whatsNew, promo, announcement, newUpdate, form;

        /**
         * Each call builds a new array, so a caller may change it without affecting any other
         * caller.
         */
        public static ANNOUNCEMENT_TYPE[] getAll() {
            return new ANNOUNCEMENT_TYPE[] {whatsNew, promo, announcement, newUpdate, form};
        }
    }

    public enum USER_CONDITION {
        registered, unregistered, premium;

        public static USER_CONDITION[] getAll() {
            return new USER_CONDITION[]{registered, unregistered, premium};
        }
    }

    /**
     * The constant names are also the text forms that parseRecurrenceMillis accepts and
     * recurrenceName produces.
     */
    public enum RECURRENCE {
        oneTime, hourly, daily, weekly, monthly, yearly;

        public static RECURRENCE[] getAll() {
            return new RECURRENCE[] {oneTime, hourly, daily, weekly, monthly, yearly};
        }
    }

    /**
     * Maps a recurrence name to milliseconds and otherwise reads the text as a number of minutes.
     * Example: "daily" gives 86,400,000 and "90" gives 90 × 60000 = 5,400,000. Text that is
     * neither a name nor a number throws NumberFormatException, and null input throws
     * NullPointerException at the first equals.
     */
    public static long parseRecurrenceMillis(String input) {
        if(input.equals(RECURRENCE.oneTime.name())) {
            return 0;
        } else if(input.equals(RECURRENCE.hourly.name())) {
            return 1000*60*60;
        } else if(input.equals(RECURRENCE.daily.name())) {
            return 1000*60*60*24;
        } else if(input.equals(RECURRENCE.weekly.name())) {
            return 1000*60*60*24*7;
        } else if(input.equals(RECURRENCE.monthly.name())) {
            // The long literal keeps 30 days (2,592,000,000 ms) from overflowing int. The hourly,
            // daily and weekly products, up to 604,800,000, still fit in int.
            return 1000L*60*60*24*30;
        } else if(input.equals(RECURRENCE.yearly.name())) {
            return 1000L*60*60*24*365;
        } else {
            // parseLong yields a long, so the product is computed in long arithmetic and not in
            // int.
            return Long.parseLong(input) * 60000;
        }
    }

    /**
     * True when obj differs from a freshly built EventDTO in any field that equals compares;
     * fields outside equals do not count. A null obj throws NullPointerException.
     */
    public static boolean isNotDefault(EventDTO obj) {
        return !obj.equals(new EventDTO());
    }

    public EventDTO() {
    }

    public void setAllowDontShow(boolean allowDontShow) {
        this.allowDontShow = allowDontShow;
    }

    public void setAppRuns(int appRuns) {
        this.appRuns = appRuns;
    }

    public void setCancelStopsRecurrence(boolean cancelStopsRecurrence) {
        this.cancelStopsRecurrence = cancelStopsRecurrence;
    }

    public void setDonePage(String donePage) {
        this.donePage = donePage;
    }

    public void setDoneStopsRecurrence(boolean doneStopsRecurrence) {
        this.doneStopsRecurrence = doneStopsRecurrence;
    }

    public void setDoneUrl(String doneUrl) {
        this.doneUrl = doneUrl;
    }

    public void setDoneUrlAndroid(String doneUrlAndroid) {
        this.doneUrlAndroid = doneUrlAndroid;
    }

    public void setContent(EventContent content) {
        this.content = content;
    }

    public void setCancelButtonExpireTime(long cancelButtonExpireTime) {
        this.cancelButtonExpireTime = cancelButtonExpireTime;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setHasNavigationBar(boolean hasNavigationBar) {
        this.hasNavigationBar = hasNavigationBar;
    }

    public void setId(int eventId) {
        this.eventId = eventId;
    }

    public void setJs(String js) {
        this.js = js;
    }

    public void setOnPage(String onPage) {
        this.onPage = onPage;
    }

    public void setOpenInternalBrowser(boolean openInternalBrowser) {
        this.openInternalBrowser = openInternalBrowser;
    }

    public void setRecurrence(long recurrence) {
        this.recurrence = recurrence;
    }

    public void setSecondsDelay(int secondsDelay) {
        this.secondsDelay = secondsDelay;
    }

    public void setSecondsSinceFirstAppRun(int secondsSinceFirstAppRun) {
        this.secondsSinceFirstAppRun = secondsSinceFirstAppRun;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setTargetImpression(int targetImpression) {
        this.targetImpression = targetImpression;
    }

    public void setType(ANNOUNCEMENT_TYPE type) {
        this.type = type;
    }

    public void setUserConditions(USER_CONDITION[] userConditions) {
        this.userConditions = userConditions;
    }

    public int getAppRuns() {
        return appRuns;
    }

    public String getDonePage() {
        return donePage;
    }

    public String getDoneUrl() {
        return doneUrl;
    }

    public String getDoneUrlAndroid() {
        return doneUrlAndroid;
    }

    /**
     * Returns the Android-specific URL when it is set, otherwise the shared doneUrl; both may be
     * null.
     */
    public String getEffectiveDoneUrlAndroid() {
        return doneUrlAndroid == null ? doneUrl : doneUrlAndroid;
    }

    /**
     * Compares every field except doneUrlAndroid and cancelButtonExpireTime, so events that differ
     * only in those two are equal. Nullable references compare with equals, two nulls count as a
     * match, and userConditions compares element by element.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventDTO eventDTO = (EventDTO) o;

        if (eventId != eventDTO.eventId) return false;
        if (allowDontShow != eventDTO.allowDontShow) return false;
        if (secondsDelay != eventDTO.secondsDelay) return false;
        if (appRuns != eventDTO.appRuns) return false;
        if (secondsSinceFirstAppRun != eventDTO.secondsSinceFirstAppRun)
            return false;
        if (hasNavigationBar != eventDTO.hasNavigationBar) return false;
        if (fullScreen != eventDTO.fullScreen) return false;
        if (cancelStopsRecurrence != eventDTO.cancelStopsRecurrence)
            return false;
        if (doneStopsRecurrence != eventDTO.doneStopsRecurrence) return false;
        if (recurrence != eventDTO.recurrence) return false;
        if (targetImpression != eventDTO.targetImpression) return false;
        if (showCancel != eventDTO.showCancel) return false;
        if (openInternalBrowser != eventDTO.openInternalBrowser)
            return false;
        if (type != eventDTO.type) return false;
        if (content != null ? !content.equals(eventDTO.content) : eventDTO.content != null)
            return false;
        if (onPage != null ? !onPage.equals(eventDTO.onPage) : eventDTO.onPage != null)
            return false;
        if (donePage != null ? !donePage.equals(eventDTO.donePage) : eventDTO.donePage != null)
            return false;
        if (startDate != null ? !startDate.equals(eventDTO.startDate) : eventDTO.startDate != null)
            return false;
        if (!Arrays.equals(userConditions, eventDTO.userConditions))
            return false;
        if (expireDate != null ? !expireDate.equals(eventDTO.expireDate) : eventDTO.expireDate != null)
            return false;
        if (doneUrl != null ? !doneUrl.equals(eventDTO.doneUrl) : eventDTO.doneUrl != null)
            return false;
        return !(js != null ? !js.equals(eventDTO.js) : eventDTO.js != null);

    }

    public EventContent getContent() {
        return content;
    }

    public long getCancelButtonExpireTime() {
        return cancelButtonExpireTime;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    /**
     * Hashes exactly the fields that equals compares, so equal objects get equal hash codes. Each
     * step multiplies the running value by 31 and adds the field's hash, with null references
     * adding 0 and booleans adding 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = eventId;
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + (onPage != null ? onPage.hashCode() : 0);
        result = 31 * result + (donePage != null ? donePage.hashCode() : 0);
        result = 31 * result + (allowDontShow ? 1 : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + secondsDelay;
        result = 31 * result + appRuns;
        result = 31 * result + secondsSinceFirstAppRun;
        result = 31 * result + Arrays.hashCode(userConditions);
        result = 31 * result + (hasNavigationBar ? 1 : 0);
        result = 31 * result + (fullScreen ? 1 : 0);
        result = 31 * result + (cancelStopsRecurrence ? 1 : 0);
        result = 31 * result + (doneStopsRecurrence ? 1 : 0);
        result = 31 * result + (expireDate != null ? expireDate.hashCode() : 0);
        // Folds the 64-bit recurrence into 32 bits by XOR of its high and low halves, the same
        // result Long.hashCode gives.
        result = 31 * result + (int) (recurrence ^ (recurrence >>> 32));
        result = 31 * result + targetImpression;
        result = 31 * result + (showCancel ? 1 : 0);
        result = 31 * result + (doneUrl != null ? doneUrl.hashCode() : 0);
        result = 31 * result + (js != null ? js.hashCode() : 0);
        result = 31 * result + (openInternalBrowser ? 1 : 0);
        return result;
    }

    public int getId() {
        return eventId;
    }

    public String getJs() {
        return js;
    }

    public long getRecurrence() {
        return recurrence;
    }

    public int getSecondsDelay() {
        return secondsDelay;
    }

    public int getSecondsSinceFirstAppRun() {
        return secondsSinceFirstAppRun;
    }

    public Date getStartDate() {
        return startDate;
    }

    public int getTargetImpression() {
        return targetImpression;
    }

    public ANNOUNCEMENT_TYPE getType() {
        return type;
    }

    public USER_CONDITION[] getUserConditions() {
        return userConditions;
    }

    public boolean isAllowDontShow() {
        return allowDontShow;
    }

    public boolean isCancelStopsRecurrence() {
        return cancelStopsRecurrence;
    }

    public boolean isDoneStopsRecurrence() {
        return doneStopsRecurrence;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isNavigationBar() {
        return hasNavigationBar;
    }

    public boolean isOpenInternalBrowser() {
        return openInternalBrowser;
    }

    /**
     * True only while showCancel is set and the current epoch-millisecond time is still before
     * cancelButtonExpireTime. For example, an expire time of 1,000 has long passed, so the result
     * is false even with showCancel on.
     */
    public boolean isCancelVisible() {
        return showCancel && System.currentTimeMillis() < getCancelButtonExpireTime();
    }

}
