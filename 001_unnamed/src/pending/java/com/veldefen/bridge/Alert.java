package com.veldefen.bridge;

import com.veldefen.ui.AbstractBaseApplication;

import java.util.Comparator;

import veldefen.alerts.map.Fields;

import unnamed.AlertSummaryRequest;
import unnamed.AlertTemplate;
import unnamed.FieldMap;
import unnamed.InstrumentAlertTemplate;
import unnamed.StringUtil;
import unnamed.AlertInfo;
import unnamed.DeletedAlert;
import unnamed.ConnectionConfig;
import unnamed.FieldNames;
import unnamed.HostApplication;
import unnamed.OptionAlertTemplate;
import unnamed.ApplicationRegistry;
import unnamed.Screen;
import unnamed.StockAlertTemplate;
import unnamed.AlertFilter;
import unnamed.AlertConnection;
import unnamed.AlternateAlertConnection;
import unnamed.AlertRequestBody;
import unnamed.SocketProtocol;
import unnamed.RequestMessage;
import unnamed.DataRequest;

/**
 * This is a collection of helper methods for alerts
 *
 */
public class Alert {

    /**
     * The value both Limited requests send in field 6, where requestTriggeredAlerts sends a fixed
     * 1000.
     */
    public static int defaultLimit = 30;

    public enum AlertType {

        ACTIVE, TRIGGERED, DELETED, TEMPLATE
    }

    /**
     * All request helpers return -1 without sending when a required string is empty. Otherwise
     * they return whatever the chosen connection's send returns.
     */
    public static int countAlertsForUser(String user, String group) {
        if (StringUtil.isEmpty(user) || StringUtil.isEmpty(group)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(24);
            body.putString(Fields.USER_GROUP.ordinal(), group);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Copies every field into a DeletedAlert stamped with the current time as its deletion time. A
     * null alert gives null.
     */
    public static DeletedAlert copyAlertWithStatus(
            final AlertInfo alert, byte newStatus) {
        if (alert == null) {
            return null;
        }

        DeletedAlert ls = new DeletedAlert(
                alert.getId(),
                alert.getDefinition(),
                alert.getOwner(),
                alert.getType(),
                alert.getState(),
                alert.getExpiry(),
                alert.getNotification(),
                alert.getMessage(),
                alert.getSound(),
                alert.getRepeat(),
                alert.getSource(),
                alert.getComment(),
                alert.getPriority(),
                alert.getOptions(),
                alert.getLanguage(),
                alert.getGroup());
        ls.setDeletionTime(System.currentTimeMillis());
        ls.setStatus(newStatus);

        return ls;
    }

    /**
     * Copies the alert, then sends a removal request for its id and keeps the returned value in
     * requestId.
     */
    public static DeletedAlert cloneAlertWithId(final AlertInfo alert,
            final byte newStatus,
            final boolean deleteOriginal) {
        if (alert == null) {
            return null;
        }
        DeletedAlert deep = copyAlertWithStatus(alert, newStatus);
        deep.requestId = removeAlerts(new int[]{alert.getId()}, newStatus, deleteOriginal);
        return deep;
    }

    /**
     * Sends all ids in one request body.
     */
    public static int removeAlerts(int[] ids,
            final byte newStatus,
            final boolean andDelete) {          
        AlertRequestBody bodyArray = new AlertRequestBody(31);
        bodyArray.putIntArray(Fields.ALERT_ID.ordinal(), ids);
        bodyArray.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
        return sendAlertRequestWithContext(bodyArray);
    }

    /**
     * Picks the connection the same way sendAlertRequest does.
     */
    public static void deleteAlert(int id) {
        if (ConnectionConfig.useAlternate()) {
            AlternateAlertConnection.getInstance().remove(id);
        } else {
            AlertConnection.getInstance().remove(id);
        }
    }

    /**
     * getExtra selects body type 88 instead of 58. Fields 5 and 6 are the slots that the Limited
     * requests fill with the caller's value and defaultLimit.
     */
    public static int requestTriggeredAlerts(String user, boolean getExtra) {
        if (StringUtil.isEmpty(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(getExtra ? 88 : 58);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putInt(5, 0);
            body.putInt(6, 1000);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Returns null when the application is not an AbstractBaseApplication or has no current
     * screen. A null context is passed on unchanged.
     */
    public static DataRequest.RequestContext getCurrentRequestContext() {
        // get request context of the screen
        DataRequest.RequestContext context = null;
        HostApplication app = ApplicationRegistry.getInstance().getApplication();
        if (app instanceof AbstractBaseApplication) {
            Screen screen = ((AbstractBaseApplication) app).getCurrentScreen();
            if (screen != null) {
                context = screen.getRequestContext();
            }
        }
        return context;
    }

    public static int requestAlertHistory(final String user,
            final long from,
            final long to) {
        if (StringUtil.isEmpty(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(13);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putLong(Fields.STARTDATE.ordinal(), from);
            body.putLong(Fields.ENDDATE.ordinal(), to);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Same request as requestAlertHistory, plus newest in field 5 and defaultLimit in field 6.
     */
    public static int requestAlertHistoryLimited(final String user,
            final long from,
            final long to,
            final int newest) {
        if (StringUtil.isEmpty(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(13);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putLong(Fields.STARTDATE.ordinal(), from);
            body.putLong(Fields.ENDDATE.ordinal(), to);
            body.putInt(5, newest);
            body.putInt(6, defaultLimit);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            return sendAlertRequestWithContext(body);
        }
    }


    /**
     * Returns -1 for a null or empty user; otherwise sends an AlertSummaryRequest carrying the
     * user and token.
     */
    public static int requestAlertSummary(final String user, final int token) {
        if (user == null || "".equals(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(77);
            body.putString(Fields.USER_ID.ordinal(), user);
            return sendAlertRequest(new AlertSummaryRequest(user, 0, 0, token, null));
        }
    }

    public static int removeUserAlert(String user, int id) {
        if (StringUtil.isEmpty(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(11);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putInt(Fields.ALERT_ID.ordinal(), id);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * alert must not be null. Only the provider is upper-cased, e.g. "abc" and "x1" give "ABC|x1".
     * Other template types give "". matchesFilter upper-cases the whole key instead.
     */
    public static String getInstrumentKey(final AlertInfo alert) {
        AlertTemplate selfTemplate = alert.getDefinition().getTemplate();
        if (selfTemplate instanceof OptionAlertTemplate) {
            InstrumentAlertTemplate o = (OptionAlertTemplate) selfTemplate;
            return o.getInstrument().getProvider().toUpperCase() + "|" + o.getInstrument().getSymbol();
        } else if (selfTemplate instanceof StockAlertTemplate) {
            InstrumentAlertTemplate o = (StockAlertTemplate) selfTemplate;
            return o.getInstrument().getProvider().toUpperCase() + "|" + o.getInstrument().getSymbol();
        } else {
            return "";
        }
    }

    public static int countAlertsBetween(final String user, final long from, final long to) {
        if (StringUtil.isEmpty(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(12);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putLong(Fields.STARTDATE.ordinal(), from);
            body.putLong(Fields.ENDDATE.ordinal(), to);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Same count as countAlertsBetween, plus oldest in field 5 and defaultLimit in field 6.
     */
    public static int countAlertsBetweenLimited(final String user,
            final long from,
            final long to,
            final int oldest) {
        if (StringUtil.isEmpty(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(12);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putLong(Fields.STARTDATE.ordinal(), from);
            body.putLong(Fields.ENDDATE.ordinal(), to);
            body.putBoolean(Fields.TIMESCALE_SECONDS.ordinal(), true);
            body.putInt(5, oldest);
            body.putInt(6, defaultLimit);
            body.putInt(23, 12);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            return sendAlertRequestWithContext(body);
        }
    }

    /**
     * Example: S=3, S1=5, S2=1, dS1=1, dS2=2 gives 5-1 = 2*(3-1) = 4, so the result is true. The
     * doubles are compared with ==.
     */
    public static boolean isOnLine(final double S,
            final double S1,
            final double S2,
            final double dS1,
            final double dS2) {
        return (S1 - dS1) == (dS2) * (S - S2);
    }

    /**
     * A is dereferenced before the null-filter test, so A must be non-null. Option and stock
     * templates are also InstrumentAlertTemplates, so they reach the final block too, which
     * re-tests only the instrument.
     */
    public static boolean matchesFilter(final AlertFilter filter, final AlertInfo A) {
        AlertTemplate selfTemplate = A.getDefinition().getTemplate();
        if (filter == null) {
            return true;
        }

        if (selfTemplate instanceof OptionAlertTemplate) {
            OptionAlertTemplate o = ((OptionAlertTemplate) selfTemplate);
            String option_key = o.getInstrument().getProvider() + "|" + o.getInstrument().getSymbol();
            option_key = option_key.toUpperCase();

            // Case-insensitive substring match, e.g. "eur" matches the key "ABC|EURUSD".
            if (filter.instrument != null && !option_key.contains(filter.instrument.toUpperCase())) {
                return false;
            }

            // A comment filter needs A.getComment() to be non-null.
            if (filter.comment != null && !A.getComment().toLowerCase().contains(filter.comment.toLowerCase())) {
                return false;
            }

            FieldMap fm = ApplicationRegistry.getInstance().getApplication().getFieldMap();
            // Matches against "<field name lowercased> <operator> <level>". Only the field name is
            // lowercased, while the filter is lowercased in full.
            if (filter.condition != null && !(FieldNames.nameOf(fm.get((short) o.getField())).toLowerCase() + " " + o.getOperator() + " " + o.getLevel()).contains(filter.condition.toLowerCase())) {
                return false;
            }

            // Dates are tested only when both bounds are set, and both bounds are inclusive.
            if ((filter.fromDate != null)
                    && (filter.toDate != null)
                    && ((filter.fromDate.getTime() > A.getDate().getTimeInMillis()) || (A.getDate().getTimeInMillis() > filter.toDate.getTime()))) {
                return false;
            }

        }

        if (selfTemplate instanceof StockAlertTemplate) {
            StockAlertTemplate o = ((StockAlertTemplate) selfTemplate);
            String stock_key = o.getInstrument().getProvider() + "|" + o.getInstrument().getSymbol();
            stock_key = stock_key.toUpperCase();

            if (filter.instrument != null && !stock_key.contains(filter.instrument.toUpperCase())) {
                return false;
            }

            if (filter.comment != null && !A.getComment().toLowerCase().contains(filter.comment.toLowerCase())) {
                return false;
            }

            if ((filter.fromDate != null) && (filter.toDate != null) && ((filter.fromDate.getTime() > A.getDate().getTimeInMillis()) || (A.getDate().getTimeInMillis() > filter.toDate.getTime()))) {
                return false;
            }
        }

        if (selfTemplate instanceof InstrumentAlertTemplate) {
            InstrumentAlertTemplate o = ((InstrumentAlertTemplate) selfTemplate);
            String stock_key = o.getInstrument().getProvider() + "|" + o.getInstrument().getSymbol();
            stock_key = stock_key.toUpperCase();
            // Other instrument templates are filtered by instrument alone, and a null instrument
            // filter accepts them.
            if (filter.instrument == null) {
                return true;
            } else if (!stock_key.contains(filter.instrument.toUpperCase())) {
                return false;
            }
        }

        return true;
    }

    public enum AlertComparator implements Comparator<AlertInfo> {

        INSTRUMENT_NAME {

            @Override
            public int compare(AlertInfo alert, AlertInfo t1) {
                // Gives 0 when either template is neither option nor stock, so such alerts compare
                // equal to everything.
                if ((alert.getDefinition().getTemplate() instanceof OptionAlertTemplate) && (t1.getDefinition().getTemplate() instanceof OptionAlertTemplate)) {
                    return ((OptionAlertTemplate) alert.getDefinition().getTemplate()).getInstrument().getName().compareTo(((OptionAlertTemplate) t1.getDefinition().getTemplate()).getInstrument().getName());
                } else if ((alert.getDefinition().getTemplate() instanceof OptionAlertTemplate) && (t1.getDefinition().getTemplate() instanceof StockAlertTemplate)) {
                    return ((OptionAlertTemplate) alert.getDefinition().getTemplate()).getInstrument().getName().compareTo(((StockAlertTemplate) t1.getDefinition().getTemplate()).getInstrument().getName());
                } else if ((alert.getDefinition().getTemplate() instanceof StockAlertTemplate) && (t1.getDefinition().getTemplate() instanceof OptionAlertTemplate)) {
                    return ((StockAlertTemplate) alert.getDefinition().getTemplate()).getInstrument().getName().compareTo(((OptionAlertTemplate) t1.getDefinition().getTemplate()).getInstrument().getName());
                } else if ((alert.getDefinition().getTemplate() instanceof StockAlertTemplate) && (t1.getDefinition().getTemplate() instanceof StockAlertTemplate)) {
                    return ((StockAlertTemplate) alert.getDefinition().getTemplate()).getInstrument().getName().compareTo(((StockAlertTemplate) t1.getDefinition().getTemplate()).getInstrument().getName());
                } else {
                    return 0;
                }
            }
        },
        CREATION_DATE {

            @Override
            public int compare(AlertInfo alert, AlertInfo t1) {
                Double d1 = alert.getDefinition().getCreationTime();
                Double d2 = t1.getDefinition().getCreationTime();
                return d1.compareTo(d2);
            }
        },
        TRIGGERED_DATE {

            @Override
            public int compare(AlertInfo alert, AlertInfo t1) {
                Long d1 = alert.getTriggeredDate().getTimeInMillis();
                Long d2 = t1.getTriggeredDate().getTimeInMillis();
                return d1.compareTo(d2);
            }
        },
        DELETION_DATE {

            @Override
            public int compare(AlertInfo alert, AlertInfo t1) {
                // Valid only for DeletedAlert instances; any other AlertInfo throws
                // ClassCastException.
                Long d1 = ((DeletedAlert) alert).getDeletionDate().getTimeInMillis();
                Long d2 = ((DeletedAlert) t1).getDeletionDate().getTimeInMillis();
                return d1.compareTo(d2);
            }
        };

        public static Comparator<AlertInfo> asComparator(final Comparator<AlertInfo> target) {
            return new Comparator<AlertInfo>() {

                @Override
                public int compare(AlertInfo t, AlertInfo t1) {
                    return target.compare(t, t1);
                }
            };
        }

        public static Comparator<AlertInfo> reversed(final Comparator<AlertInfo> target) {
            return new Comparator<AlertInfo>() {

                @Override
                public int compare(AlertInfo t, AlertInfo t1) {
                    return target.compare(t, t1) * -1;
                }
            };
        }

        /**
         * The first non-zero comparator decides. With no comparators, or when all of them return
         * 0, the result is 0.
         */
        public static Comparator<AlertInfo> thenBy(final AlertComparator... target) {
            return new Comparator<AlertInfo>() {

                @Override
                public int compare(AlertInfo t, AlertInfo t1) {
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
     * useAlternate is checked on every call, so the connection can change between requests.
     */
    public static int submitAlertRequest(final RequestMessage message,
            DataRequest.RequestContext context) {
        if (ConnectionConfig.useAlternate()) {
            return AlternateAlertConnection.getInstance().submit(message, context);
        } else {
            return AlertConnection.getInstance().submit(message, context);
        }
    }

    public static int sendAlertRequest(final DataRequest message) {
        if (ConnectionConfig.useAlternate()) {
            return AlternateAlertConnection.getInstance().send(message);
        } else {
            return AlertConnection.getInstance().send(message);
        }
    }

    /**
     * Wraps the body with the current screen's request context, which may be null.
     */
    public static int sendAlertRequestWithContext(AlertRequestBody body) {
        DataRequest dr = new DataRequest(body, getCurrentRequestContext());
        return sendAlertRequest(dr);
    }


    public static int requestAllAlerts(final String user) {
        if (StringUtil.isEmpty(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(15);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            // Uses the four-argument DataRequest form, unlike sendAlertRequestWithContext.
            DataRequest m = new DataRequest(-1, true, body, getCurrentRequestContext());
            return sendAlertRequest(m);
        }
    }

    public static int requestAlertTemplates(final String user) {
        if (StringUtil.isEmpty(user)) {
            return -1;
        } else {
            AlertRequestBody body = new AlertRequestBody(26);
            body.putString(Fields.USER_ID.ordinal(), user);
            body.putInt(Fields.DEVICE_PROTOCOL.ordinal(), SocketProtocol.VERSION);
            DataRequest m = new DataRequest(-1, true, body, getCurrentRequestContext());
            return sendAlertRequest(m);
        }
    }
}
