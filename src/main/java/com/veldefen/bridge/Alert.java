/*
 * Builds alert-service requests and offers in-memory helpers over AlertRequest objects. Each
 * request builder fills a MapObject body keyed mostly by Fields ordinals, plus a few raw field
 * numbers. It wraps the body in a FilteredSignal carrying the listener from
 * getCurrentRequestContext and submits it through sendAlertRequest. sendAlertRequest picks
 * AlternateStudyEngine or StudyEngine on every call from AppUtils.hasDomainMismatch. The builders
 * return -1 without sending for a null or empty user; otherwise they return the engine's int
 * result. The helpers copy an alert into a TimedAlert, derive an instrument key, test an alert
 * against a DateRangeRecord, and order alerts through the AlertComparator enum and its
 * combinators.
 */
package com.veldefen.bridge;

import android.app.Activity;
import android.text.TextUtils;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.Comparator;

import veldefen.alerts.map.Fields;

import unnamed.AlertMapRequest;
import unnamed.AlertConditionBase;
import unnamed.AlertHelper;
import unnamed.AlertRequest;
import unnamed.AppNavigation;
import unnamed.AppUtils;
import unnamed.AlternateStudyEngine;
import unnamed.BaseRequest;
import unnamed.DateRangeRecord;
import unnamed.FilteredSignal;
import unnamed.LocalizedProtocolMessage;
import unnamed.MapObject;
import unnamed.PriceCondition;
import unnamed.ShortMapping;
import unnamed.StudyEngine;
import unnamed.TimedAlert;
import unnamed.TrailingStopCondition;


/**
 * This is a collection of helper methods for alerts
 *
 */
public class Alert {

    /**
     * The value both Limited requests send in field 6, where requestActiveAlerts sends a fixed
     * 1000.
     */
    public static int pageSize = 30;

    public enum AlertType {

        ACTIVE, TRIGGERED, DELETED, TEMPLATE
    }

    /**
     * TextUtils.isEmpty is true for null as well as "", so a missing user or a missing group gives
     * -1 and nothing is sent.
     */
    public static int register(String user, String group) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(group)) {
            return -1;
        } else {
            MapObject body = new MapObject(24);
            body.putString(Fields.USER_GROUP.ordinal(), group);
            body.putString(Fields.USER_ID.ordinal(), user);
            // The client protocol version from LocalizedProtocolMessage goes under
            // DEVICE_PROTOCOL, as in the other MapObject bodies built here.
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Copies every field into a TimedAlert stamped with the current time as its deletion time. A
     * null alert gives null.
     */
    public static TimedAlert copyWithState(
            final AlertRequest alert, byte newStatus) {
        if (alert == null) {
            return null;
        }

        TimedAlert ls = new TimedAlert(
                alert.getAlertId(),
                alert.getCondition(),
                alert.getDaysUntilAlert(),
                alert.getSmsPhoneNumbers(),
                alert.getSmsFrom(),
                alert.getSmsMessage(),
                alert.getEmailAddresses(),
                alert.getEmailFrom(),
                alert.getEmailSubject(),
                alert.getEmailContent(),
                alert.isOnScreen(),
                alert.getMessage(),
                alert.getDescription(),
                alert.getOrderType(),
                alert.getExpression(),
                alert.getComment());
        // The deletion time is the client's wall-clock time at the moment of copying, so two
        // copies of the same alert get different times.
        ls.setDeletedAt(System.currentTimeMillis());
        // The byte passed as newStatus is kept unchanged as the copy's reason.
        ls.setReason(newStatus);

        return ls;
    }

    /**
     * Copies the alert first, then sends a delete request for its single id and stores the
     * returned request id in the copy's requestId. A null alert returns null before any request is
     * sent.
     */
    public static TimedAlert createAction(final AlertRequest alert,
            final byte newStatus,
            final boolean deleteOriginal) {
        if (alert == null) {
            return null;
        }
        TimedAlert deep = copyWithState(alert, newStatus);
        // The copy is made before the request goes out, so its deletion time is earlier than the
        // send.
        deep.requestId = deleteAlerts(new int[]{alert.getAlertId()}, newStatus, deleteOriginal);
        return deep;
    }

    /**
     * Sends every id in the array in one request under ALERT_ID and returns the request id
     * produced by sendAlertRequestWithContext.
     */
    public static int deleteAlerts(int[] ids,
            final byte newStatus,
            final boolean andDelete) {          
        MapObject bodyArray = new MapObject(31);
        bodyArray.putInts(Fields.ALERT_ID.ordinal(), ids);
        bodyArray.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
        return sendAlertRequestWithContext(bodyArray);
    }

    /**
     * Picks the engine the same way sendAlertRequest does.
     */
    public static void deleteAlert(int id) {
        if (AppUtils.hasDomainMismatch()) {
            AlternateStudyEngine.getInstance().cancelRequestById(id);
        } else {
            StudyEngine.getInstance().cancelRequestById(id);
        }
    }

    /**
     * getExtra changes only the number passed to the MapObject constructor (88 instead of 58). The
     * fields put into the body are the same in both cases.
     */
    public static int requestActiveAlerts(String user, boolean getExtra) {
        if (TextUtils.isEmpty(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(getExtra ? 88 : 58);
            body.putString(Fields.USER_ID.ordinal(), user);
            // Field 5 is a fixed 0 here, where the paged deleted and triggered requests put the
            // caller's newest or oldest value.
            body.putInt(5, 0);
            body.putInt(6, 1000);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            // Field 23 is set to 12 in this request and in all four deleted/triggered list
            // requests. It is not set in register, requestAlert, requestAllAlerts or
            // requestAlertTemplates.
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * The current screen when it takes alert answers, else the current session's alert manager;
     * null when there is neither.
     * A null context is passed on unchanged.
     */
    public static FilteredSignal.FilterListener getCurrentRequestContext() {
        // get request context of the screen
        FilteredSignal.FilterListener context = null;
        AbstractBaseApplication app = AbstractBaseApplication.instance;
        if (app != null) {
            Activity screen = AppNavigation.getCurrentActivity();
            // The screen is tested first, so an activity that takes alert answers gets them even
            // when a session also exists.
            if (screen instanceof FilteredSignal.FilterListener) {
                context = (FilteredSignal.FilterListener) screen;
            } else if (app.getCurrentSession() != null) {
                context = app.getCurrentSession().getClientFactory();
            }
        }
        return context;
    }

    /**
     * from and to are sent exactly as given under STARTDATE and ENDDATE, with no paging fields,
     * unlike the four-argument form.
     */
    public static int requestDeletedAlerts(final String user,
            final long from,
            final long to) {
        if (TextUtils.isEmpty(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(13);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putLong(Fields.STARTDATE.ordinal(), from);
            body.putLong(Fields.ENDDATE.ordinal(), to);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Same request as the three-argument requestDeletedAlerts, plus newest in field 5 and defaultLimit in field 6.
     */
    public static int requestDeletedAlerts(final String user,
            final long from,
            final long to,
            final int newest) {
        if (TextUtils.isEmpty(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(13);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putLong(Fields.STARTDATE.ordinal(), from);
            body.putLong(Fields.ENDDATE.ordinal(), to);
            body.putInt(5, newest);
            // pageSize is read on each call, so assigning it changes only the requests made
            // afterwards.
            body.putInt(6, pageSize);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            return sendAlertRequestWithContext(body);
        }
    }


    /**
     * Returns -1 for a null or empty user; otherwise sends an AlertMapRequest carrying the
     * user and token.
     */
    public static int requestDevices(final String user, final int token) {
        if (user == null || "".equals(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(77);
            body.putString(Fields.USER_ID.ordinal(), user);
            // getCurrentRequestContext is not called on this path. The result is whatever
            // submitSignal returns for the AlertMapRequest built from user and token.
            return sendAlertRequest(new AlertMapRequest(user, 0, 0, token, null));
        }
    }

    /**
     * Fetches a single alert by id. Unlike the list requests, it puts no field 23.
     */
    public static int requestAlert(String user, int id) {
        if (TextUtils.isEmpty(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(11);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putInt(Fields.ALERT_ID.ordinal(), id);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * alert must not be null. The key is "symbol|market" of the instrument (the LabeledValue's name and
     * value); only the symbol is upper-cased, e.g. "abc" and "x1" give "ABC|x1".
     * Conditions other than price and trailing-stop give "". matchesFilter upper-cases the whole key
     * instead.
     */
    public static String getSymbol(final AlertRequest alert) {
        // The result of getCondition() is dereferenced directly, so an alert without a condition
        // throws NullPointerException here.
        AlertConditionBase selfTemplate = alert.getCondition().getData();
        if (selfTemplate instanceof PriceCondition) {
            // Both branches hold the cast in an AlertConditionBase and use only getInstrument, so
            // they build the key the same way.
            AlertConditionBase o = (PriceCondition) selfTemplate;
            return o.getInstrument().getName().toUpperCase() + "|" + o.getInstrument().getValue();
        } else if (selfTemplate instanceof TrailingStopCondition) {
            AlertConditionBase o = (TrailingStopCondition) selfTemplate;
            return o.getInstrument().getName().toUpperCase() + "|" + o.getInstrument().getValue();
        } else {
            return "";
        }
    }

    /**
     * Same body as the three-argument requestDeletedAlerts, but with 12 instead of 13 passed to
     * the MapObject constructor.
     */
    public static int requestTriggeredAlerts(final String user, final long from, final long to) {
        if (TextUtils.isEmpty(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(12);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putLong(Fields.STARTDATE.ordinal(), from);
            body.putLong(Fields.ENDDATE.ordinal(), to);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Same request as the three-argument requestTriggeredAlerts, plus oldest in field 5 and defaultLimit in field 6.
     */
    public static int requestTriggeredAlerts(final String user,
            final long from,
            final long to,
            final int oldest) {
        if (TextUtils.isEmpty(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(12);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putLong(Fields.STARTDATE.ordinal(), from);
            body.putLong(Fields.ENDDATE.ordinal(), to);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            // The fields are put in a different order from requestDeletedAlerts, but the keys set
            // are the same.
            body.putInt(5, oldest);
            body.putInt(6, pageSize);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Tests exact double equality of S1 - dS1 with dS2 * (S - S2), with no tolerance. For example,
     * S=5, S1=7, S2=3, dS1=1, dS2=3 gives 6 == 6, so true.
     */
    public static boolean matchesTrend(final double S,
            final double S1,
            final double S2,
            final double dS1,
            final double dS2) {
        return (S1 - dS1) == (dS2) * (S - S2);
    }

    /**
     * A is dereferenced before the null-filter test, so A must be non-null. Price and trailing-stop
     * conditions are also AlertConditionBases, so they reach the final block too, which
     * re-tests only the instrument.
     */
    public static boolean matchesFilter(final DateRangeRecord filter, final AlertRequest A) {
        // Data is read before the null-filter return. Each filter field that is null skips its
        // test.
        AlertConditionBase selfTemplate = A.getCondition().getData();
        if (filter == null) {
            return true;
        }

        if (selfTemplate instanceof PriceCondition) {
            PriceCondition o = ((PriceCondition) selfTemplate);
            String option_key = o.getInstrument().getName() + "|" + o.getInstrument().getValue();
            option_key = option_key.toUpperCase();

            // Title matching is a case-insensitive substring test: title "abc" matches the key
            // "ABC|X1" built from instrument name "Abc" and value "x1".
            if (filter.title != null && !option_key.contains(filter.title.toUpperCase())) {
                return false;
            }

            // getComment() is dereferenced only when summary is set, and the comparison
            // lower-cases both sides.
            if (filter.summary != null && !A.getComment().toLowerCase().contains(filter.summary.toLowerCase())) {
                return false;
            }

            ShortMapping fm = AbstractBaseApplication.instance.getSettings();
            // reference is searched in "<field text> <operator> <price>". The field text comes
            // from mapping the condition's field through the settings and AlertHelper. Only that
            // whole string and the reference are lower-cased before the substring test.
            if (filter.reference != null && !(AlertHelper.getResourceString(fm.mapReverse((short) o.getField())).toLowerCase() + " " + o.getOperator() + " " + o.getPrice()).contains(filter.reference.toLowerCase())) {
                return false;
            }

            // The range applies only when both dates are set, and both ends are inclusive: an
            // alert dated exactly at startDate or endDate passes.
            if ((filter.startDate != null)
                    && (filter.endDate != null)
                    && ((filter.startDate.getTime() > A.getAlertDate().getTimeInMillis()) || (A.getAlertDate().getTimeInMillis() > filter.endDate.getTime()))) {
                return false;
            }

        }

        if (selfTemplate instanceof TrailingStopCondition) {
            TrailingStopCondition o = ((TrailingStopCondition) selfTemplate);
            String stock_key = o.getInstrument().getName() + "|" + o.getInstrument().getValue();
            stock_key = stock_key.toUpperCase();

            if (filter.title != null && !stock_key.contains(filter.title.toUpperCase())) {
                return false;
            }

            if (filter.summary != null && !A.getComment().toLowerCase().contains(filter.summary.toLowerCase())) {
                return false;
            }

            // Trailing-stop alerts get no reference test, only title, summary and date.
            if ((filter.startDate != null) && (filter.endDate != null) && ((filter.startDate.getTime() > A.getAlertDate().getTimeInMillis()) || (A.getAlertDate().getTimeInMillis() > filter.endDate.getTime()))) {
                return false;
            }
        }

        // selfTemplate is typed AlertConditionBase, so this test fails only for null data. Null
        // data skips every block and passes the filter.
        if (selfTemplate instanceof AlertConditionBase) {
            AlertConditionBase o = ((AlertConditionBase) selfTemplate);
            String stock_key = o.getInstrument().getName() + "|" + o.getInstrument().getValue();
            stock_key = stock_key.toUpperCase();
            // Other conditions are filtered by instrument alone, and a null instrument
            // filter accepts them.
            if (filter.title == null) {
                return true;
            } else if (!stock_key.contains(filter.title.toUpperCase())) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each constant is itself a Comparator, and the static helpers wrap, reverse or chain these
     * comparators.
     */
    public enum AlertComparator implements Comparator<AlertRequest> {

        INSTRUMENT_NAME {

            @Override
            public int compare(AlertRequest alert, AlertRequest t1) {
                // Alerts whose condition is neither price nor trailing-stop sort after the others and
                // compare equal to each other.
                if ((alert.getCondition().getData() instanceof PriceCondition) && (t1.getCondition().getData() instanceof PriceCondition)) {
                    // Price and trailing-stop alerts share one ordering by instrument display
                    // name; the four branches differ only in their casts. String.compareTo is
                    // case-sensitive, so "Z" sorts before "a".
                    return ((PriceCondition) alert.getCondition().getData()).getInstrument().getDisplayName().compareTo(((PriceCondition) t1.getCondition().getData()).getInstrument().getDisplayName());
                } else if ((alert.getCondition().getData() instanceof PriceCondition) && (t1.getCondition().getData() instanceof TrailingStopCondition)) {
                    return ((PriceCondition) alert.getCondition().getData()).getInstrument().getDisplayName().compareTo(((TrailingStopCondition) t1.getCondition().getData()).getInstrument().getDisplayName());
                } else if ((alert.getCondition().getData() instanceof TrailingStopCondition) && (t1.getCondition().getData() instanceof PriceCondition)) {
                    return ((TrailingStopCondition) alert.getCondition().getData()).getInstrument().getDisplayName().compareTo(((PriceCondition) t1.getCondition().getData()).getInstrument().getDisplayName());
                } else if ((alert.getCondition().getData() instanceof TrailingStopCondition) && (t1.getCondition().getData() instanceof TrailingStopCondition)) {
                    return ((TrailingStopCondition) alert.getCondition().getData()).getInstrument().getDisplayName().compareTo(((TrailingStopCondition) t1.getCondition().getData()).getInstrument().getDisplayName());
                } else {
                    boolean a = (alert.getCondition().getData() instanceof PriceCondition) || (alert.getCondition().getData() instanceof TrailingStopCondition);
                    boolean b = (t1.getCondition().getData() instanceof PriceCondition) || (t1.getCondition().getData() instanceof TrailingStopCondition);
                    // For example, a price alert against an alert with any other condition gives
                    // -1, so the price alert comes first.
                    return a == b ? 0 : (a ? -1 : 1);
                }
            }
        },
        CREATION_DATE {

            @Override
            public int compare(AlertRequest alert, AlertRequest t1) {
                Double d1 = alert.getCondition().getTimestamp();
                Double d2 = t1.getCondition().getTimestamp();
                // Double.compareTo sorts ascending, places NaN after every number and -0.0 before
                // 0.0.
                return d1.compareTo(d2);
            }
        },
        TRIGGERED_DATE {

            @Override
            public int compare(AlertRequest alert, AlertRequest t1) {
                // Orders ascending by start time in milliseconds.
                Long d1 = alert.getStartTime().getTimeInMillis();
                Long d2 = t1.getStartTime().getTimeInMillis();
                return d1.compareTo(d2);
            }
        },
        DELETION_DATE {

            @Override
            public int compare(AlertRequest alert, AlertRequest t1) {
                // Valid only for TimedAlert instances; any other AlertRequest throws
                // ClassCastException.
                Long d1 = ((TimedAlert) alert).getDeletionTime().getTimeInMillis();
                Long d2 = ((TimedAlert) t1).getDeletionTime().getTimeInMillis();
                return d1.compareTo(d2);
            }
        };

        /**
         * The returned comparator keeps a reference to target and delegates each call to it, so
         * its behaviour follows target exactly.
         */
        public static Comparator<AlertRequest> asComparator(final Comparator<AlertRequest> target) {
            return new Comparator<AlertRequest>() {

                @Override
                public int compare(AlertRequest t, AlertRequest t1) {
                    return target.compare(t, t1);
                }
            };
        }

        /**
         * Negates each result, giving descending order: a comparison that returned 3 returns -3.
         */
        public static Comparator<AlertRequest> reversed(final Comparator<AlertRequest> target) {
            return new Comparator<AlertRequest>() {

                @Override
                public int compare(AlertRequest t, AlertRequest t1) {
                    return target.compare(t, t1) * -1;
                }
            };
        }

        /**
         * Tries the comparators in argument order and returns the first non-zero result. For
         * example, thenBy(INSTRUMENT_NAME, CREATION_DATE) breaks ties on name by creation time.
         * With no arguments, every pair compares equal.
         */
        public static Comparator<AlertRequest> thenBy(final AlertComparator... target) {
            return new Comparator<AlertRequest>() {

                @Override
                public int compare(AlertRequest t, AlertRequest t1) {
                    for (AlertComparator alertComparator : target) {
                        int compare = alertComparator.compare(t, t1);
                        if (compare != 0) {
                            return compare;
                        }
                    }
                    return 0;
                }
            };
        }
    }

    /**
     * Sends a BaseRequest with an explicit listener, choosing the engine by the same per-call
     * domain test as sendAlertRequest.
     */
    public static int sendRequest(final BaseRequest message,
            FilteredSignal.FilterListener context) {
        if (AppUtils.hasDomainMismatch()) {
            return AlternateStudyEngine.getInstance().requestWithCallback(message, context);
        } else {
            return StudyEngine.getInstance().requestWithCallback(message, context);
        }
    }

    public static int sendAlertRequest(final FilteredSignal message) {
        if (AppUtils.hasDomainMismatch()) {
            return AlternateStudyEngine.getInstance().submitSignal(message);
        } else {
            return StudyEngine.getInstance().submitSignal(message);
        }
    }

    /**
     * The context is taken at send time, so answers go to whichever screen or session is current
     * when the request is built.
     */
    public static int sendAlertRequestWithContext(MapObject body) {
        FilteredSignal dr = new FilteredSignal(body, getCurrentRequestContext());
        return sendAlertRequest(dr);
    }


    /**
     * Sends only the user and the protocol version, with no dates or paging fields. The -1 and
     * true arguments of FilteredSignal are passed as they stand.
     */
    public static int requestAllAlerts(final String user) {
        if (TextUtils.isEmpty(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(15);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            // Uses the four-argument FilteredSignal form, unlike sendAlertRequestWithContext.
            FilteredSignal m = new FilteredSignal(-1, true, body, getCurrentRequestContext());
            return sendAlertRequest(m);
        }
    }

    /**
     * Same shape as requestAllAlerts, but with 26 passed to the MapObject constructor.
     */
    public static int requestAlertTemplates(final String user) {
        if (TextUtils.isEmpty(user)) {
            return -1;
        } else {
            MapObject body = new MapObject(26);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), LocalizedProtocolMessage.protocolVersion);
            FilteredSignal m = new FilteredSignal(-1, true, body, getCurrentRequestContext());
            return sendAlertRequest(m);
        }
    }
}
