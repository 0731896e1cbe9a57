/*
 * Maps each log event to an importance level and a display type. importanceOf and typeOf test the
 * event's runtime class against a fixed sequence of subclasses and hand it to the matching
 * per-kind method. Most kinds get constants, while login, order and notification events, and the
 * type of position events, depend on the state, status or notification type they carry. An event
 * of none of the listed kinds yields null from both.
 */
package com.veldefen.data.feed.listeners.trading.log;

import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.notification.NotificationType;
import com.veldefen.trade.commons.order.OrderType;

import unnamed.AccountLogEvent;
import unnamed.InstrumentCountLogEvent;
import unnamed.ListLogEvent;
import unnamed.LoginLogEvent;
import unnamed.NotificationLogEvent;
import unnamed.OrderListLogEvent;
import unnamed.OrderLogEvent;
import unnamed.PositionLogEvent;

public class LogEventClassifier {
    /**
     * The first matching instanceof test wins, so if one listed class extends another, only the
     * earlier branch is reached for it; InstrumentCountLogEvent, for example, is tested before
     * ListLogEvent. A null event fails every test and gets null.
     */
    public LogEvent.LogEventImportance importanceOf(LogEvent logEvent) {
        if (logEvent instanceof LoginLogEvent) {
            return this.loginImportance((LoginLogEvent)logEvent);
        }
        if (logEvent instanceof AccountLogEvent) {
            return this.accountImportance((AccountLogEvent)logEvent);
        }
        if (logEvent instanceof InstrumentCountLogEvent) {
            return this.listImportance((InstrumentCountLogEvent)logEvent);
        }
        if (logEvent instanceof ListLogEvent) {
            return this.positionListImportance((ListLogEvent)logEvent);
        }
        if (logEvent instanceof OrderListLogEvent) {
            return this.orderListImportance((OrderListLogEvent)logEvent);
        }
        if (logEvent instanceof OrderLogEvent) {
            return this.orderImportance((OrderLogEvent)logEvent);
        }
        if (logEvent instanceof PositionLogEvent) {
            return this.positionImportance((PositionLogEvent)logEvent);
        }
        if (logEvent instanceof NotificationLogEvent) {
            return this.notificationImportance((NotificationLogEvent)logEvent);
        }
        return null;
    }

    /**
     * Uses the same test order as importanceOf, so both results for an event come from the same
     * kind.
     */
    public LogEvent.LogEventType typeOf(LogEvent logEvent) {
        if (logEvent instanceof LoginLogEvent) {
            return this.loginType((LoginLogEvent)logEvent);
        }
        if (logEvent instanceof AccountLogEvent) {
            return this.accountType((AccountLogEvent)logEvent);
        }
        if (logEvent instanceof InstrumentCountLogEvent) {
            return this.listType((InstrumentCountLogEvent)logEvent);
        }
        if (logEvent instanceof ListLogEvent) {
            return this.positionListType((ListLogEvent)logEvent);
        }
        if (logEvent instanceof OrderListLogEvent) {
            return this.orderListType((OrderListLogEvent)logEvent);
        }
        if (logEvent instanceof OrderLogEvent) {
            return this.orderType((OrderLogEvent)logEvent);
        }
        if (logEvent instanceof PositionLogEvent) {
            return this.positionType((PositionLogEvent)logEvent);
        }
        if (logEvent instanceof NotificationLogEvent) {
            return this.notificationType((NotificationLogEvent)logEvent);
        }
        return null;
    }

    /**
     * Only the two failure states are CRITICAL; every other state, success included, is NORMAL.
     * The state must not be null, since a switch on a null enum throws NullPointerException.
     */
    public LogEvent.LogEventImportance loginImportance(LoginLogEvent loginLogEvent) {
        switch (loginLogEvent.getLoginState()) {
            case CONNECTION_FAILED:
            case LOGIN_FAILED:
                return LogEvent.LogEventImportance.CRITICAL;
        }
        return LogEvent.LogEventImportance.NORMAL;
    }

    /**
     * Failures are ERROR, AUTHENTICATED is SUCCESS, DISCONNECTED and DISCONNECTING are WARNING,
     * and any other state falls through to INFORMATION.
     */
    public LogEvent.LogEventType loginType(LoginLogEvent loginLogEvent) {
        switch (loginLogEvent.getLoginState()) {
            case CONNECTION_FAILED:
            case LOGIN_FAILED:
                return LogEvent.LogEventType.ERROR;
            case AUTHENTICATED:
                return LogEvent.LogEventType.SUCCESS;
            case DISCONNECTED:
            case DISCONNECTING:
                return LogEvent.LogEventType.WARNING;
        }
        return LogEvent.LogEventType.INFORMATION;
    }

    /**
     * Account events are always NORMAL and INFORMATION, whatever data they hold.
     */
    public final LogEvent.LogEventImportance accountImportance(AccountLogEvent accountLogEvent) {
        return LogEvent.LogEventImportance.NORMAL;
    }

    public final LogEvent.LogEventType accountType(AccountLogEvent accountLogEvent) {
        return LogEvent.LogEventType.INFORMATION;
    }

    /**
     * Price-count, quote-list and cancelled-order-list events are all fixed at DEBUG importance
     * and INFORMATION type.
     */
    public final LogEvent.LogEventImportance listImportance(InstrumentCountLogEvent instrumentCountLogEvent) {
        return LogEvent.LogEventImportance.DEBUG;
    }

    public final LogEvent.LogEventType listType(InstrumentCountLogEvent instrumentCountLogEvent) {
        return LogEvent.LogEventType.INFORMATION;
    }

    public final LogEvent.LogEventImportance positionListImportance(ListLogEvent listLogEvent) {
        return LogEvent.LogEventImportance.DEBUG;
    }

    public final LogEvent.LogEventType positionListType(ListLogEvent listLogEvent) {
        return LogEvent.LogEventType.INFORMATION;
    }

    public final LogEvent.LogEventImportance orderListImportance(OrderListLogEvent orderListLogEvent) {
        return LogEvent.LogEventImportance.DEBUG;
    }

    public final LogEvent.LogEventType orderListType(OrderListLogEvent orderListLogEvent) {
        return LogEvent.LogEventType.INFORMATION;
    }

    /**
     * A rejected command, or any non-empty details text, makes the event CRITICAL before anything
     * else is checked. Otherwise CANCELED is HIGH, and a LIMIT or STOP order, or one related to a
     * position, is NORMAL when DONE and HIGH for any other status. Anything left yields null; for
     * example, a PLACED order of another type with empty details and no position link reaches the
     * final null.
     */
    public final LogEvent.LogEventImportance orderImportance(OrderLogEvent orderLogEvent) {
        OrderStatus orderStatus = orderLogEvent.getOrderEvent().getOrderStatus();
        if (orderStatus != OrderStatus.COMMAND_REJECTED && (orderLogEvent.getOrderEvent().getDetails() == null || orderLogEvent.getOrderEvent().getDetails().length() <= 0)) {
            if (orderStatus == OrderStatus.CANCELED) {
                return LogEvent.LogEventImportance.HIGH;
            }
            if (orderLogEvent.getOrderEvent().getOrder().getOrderType() == OrderType.LIMIT || orderLogEvent.getOrderEvent().getOrder().getOrderType() == OrderType.STOP || orderLogEvent.getOrderEvent().getOrder().isRelatedToPosition()) {
                if (orderStatus == OrderStatus.DONE) {
                    return LogEvent.LogEventImportance.NORMAL;
                }
                return LogEvent.LogEventImportance.HIGH;
            }
            return null;
        }
        return LogEvent.LogEventImportance.CRITICAL;
    }

    /**
     * PLACED, CANCELED, DONE and COMMAND_REJECTED map to ADDED, REMOVED, SUCCESS and ERROR; any
     * other status is INFORMATION.
     */
    public final LogEvent.LogEventType orderType(OrderLogEvent orderLogEvent) {
        switch (orderLogEvent.getOrderEvent().getOrderStatus()) {
            case PLACED: {
                return LogEvent.LogEventType.ADDED;
            }
            case CANCELED: {
                return LogEvent.LogEventType.REMOVED;
            }
            case DONE: {
                return LogEvent.LogEventType.SUCCESS;
            }
            case COMMAND_REJECTED: {
                return LogEvent.LogEventType.ERROR;
            }
        }
        return LogEvent.LogEventType.INFORMATION;
    }

    /**
     * Every position event is HIGH importance; only its type depends on the position status.
     */
    public final LogEvent.LogEventImportance positionImportance(PositionLogEvent positionLogEvent) {
        return LogEvent.LogEventImportance.HIGH;
    }

    public final LogEvent.LogEventType positionType(PositionLogEvent positionLogEvent) {
        switch (positionLogEvent.getPositionEvent().getPositionStatus()) {
            case ADDED: {
                return LogEvent.LogEventType.ADDED;
            }
            case CLOSED: {
                return LogEvent.LogEventType.REMOVED;
            }
        }
        return LogEvent.LogEventType.INFORMATION;
    }

    /**
     * Any type other than MESSAGE and PING_REQUEST is CRITICAL. For those two, the result depends
     * on the enum's declared position: an ordinal of 27 or less gives HIGH and anything above
     * gives NORMAL, so reordering the NotificationType constants can change the outcome.
     */
    public final LogEvent.LogEventImportance notificationImportance(NotificationLogEvent notificationLogEvent) {
        NotificationType notificationType = notificationLogEvent.getNotification().getNotificationType();
        if (notificationType != NotificationType.MESSAGE && notificationType != NotificationType.PING_REQUEST) {
            return LogEvent.LogEventImportance.CRITICAL;
        }
        if (notificationType.ordinal() <= 27) {
            return LogEvent.LogEventImportance.HIGH;
        }
        return LogEvent.LogEventImportance.NORMAL;
    }

    /**
     * Uses the same MESSAGE and PING_REQUEST split as notificationImportance: those two are
     * INFORMATION and every other type is ERROR.
     */
    public final LogEvent.LogEventType notificationType(NotificationLogEvent notificationLogEvent) {
        NotificationType notificationType = notificationLogEvent.getNotification().getNotificationType();
        if (notificationType != NotificationType.MESSAGE && notificationType != NotificationType.PING_REQUEST) {
            return LogEvent.LogEventType.ERROR;
        }
        return LogEvent.LogEventType.INFORMATION;
    }
}
