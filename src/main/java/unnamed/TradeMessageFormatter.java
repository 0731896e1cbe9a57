/*
 * Turns trading log events into localized text and HTML table rows for a log view. describeEvent
 * picks a formatter by the event's runtime type, and each formatter reads the event's payload and
 * picks a string resource with positional arguments. Login, order and position formatters choose
 * among many templates by state, side, order links and optional details, and return null when no
 * branch matches. toHtmlRow wraps the timestamp, description and describeEvent text in two
 * HTML-escaped table rows. All lookups go through the shared resources field, except the order
 * side labels, which come from the application-wide resources.
 */
package unnamed;

import android.content.res.Resources;
import android.text.TextUtils;

import com.veldefen.data.feed.listeners.trading.log.LogEvent;
import com.veldefen.trade.api.account.AccountData;
import com.veldefen.trade.api.event.OrderEvent;
import com.veldefen.trade.api.event.OrderStatus;
import com.veldefen.trade.api.event.PositionEvent;
import com.veldefen.trade.api.event.PositionStatus;
import com.veldefen.trade.api.login.LoginError;
import com.veldefen.trade.api.login.LoginState;
import com.veldefen.trade.api.notification.ClientNotificationMessage;
import com.veldefen.trade.api.position.PositionInfoWrapper;
import com.veldefen.trade.commons.order.Order;
import com.veldefen.trade.commons.order.OrderSide;
import com.veldefen.trade.commons.order.OrderType;
import com.veldefen.trade.commons.order.TrailingType;
import com.veldefen.trade.commons.position.PositionWrapper;
import com.veldefen.ui.AbstractBaseApplication;

import java.text.NumberFormat;

public class TradeMessageFormatter {
    /**
     * Every template lookup after construction reads this field, so assigning a different
     * Resources here changes the language and templates of later messages.
     */
    public Resources resources;

    /**
     * A null argument falls back to the application-wide static resources, so the field stays
     * non-null as long as that static value is set.
     */
    public TradeMessageFormatter(Resources resources) {
        if (resources == null) {
            resources = AbstractBaseApplication.resources;
        }

        this.resources = resources;
    }

    /**
     * Maps each listed login error to its own localized text; a switch on a null error throws
     * NullPointerException, as Java switches on enums do.
     */
    public final String loginErrorMessage(LoginError error) {
        switch (error) {
            case INCORRECT_USERNAME_OR_PASSWORD_OR_PASSWORD_EXPIRED:
                return resources.getString(StringIds2.loginErrorIncorrectCredentialsOrPasswordExpired);
            case INCORRECT_USERNAME_OR_PASSWORD:
                return resources.getString(StringIds2.loginErrorIncorrectUsernameOrPassword);
            case PASSWORD_EXPIRED:
                return resources.getString(StringIds2.loginErrorPasswordExpired);
            case PERMISSIONS_REVOKED:
                return resources.getString(StringIds2.loginErrorPermissionsRevoked);
            case USER_DEACTIVATED:
                return resources.getString(StringIds2.loginErrorUserDeactivated);
            case USER_DELETED:
                return resources.getString(StringIds2.loginErrorUserDeleted);
            case LOG_ON_FAILED_USER_NOT_ACTIVE:
                return resources.getString(StringIds2.loginErrorUserNotActive);
            case AUTHORIZING_USER_FAILED:
                return resources.getString(StringIds2.loginErrorAuthorizingUserFailed);
            case CHANGE_PASSWORD_NOT_AUTHENTICATED:
                return resources.getString(StringIds2.loginErrorChangePasswordNotAuthenticated);
            case CHANGE_PASSWORD_FAILED:
                return resources.getString(StringIds2.loginErrorChangePasswordFailed);
            case CHANGED_PASSWORD_PRESENT_IN_HISTORY:
                return resources.getString(StringIds2.loginErrorPasswordInHistory);
            case LOGGED_OFF_TOO_MANY_CONNECTIONS:
                return resources.getString(StringIds2.loginErrorTooManyConnections);
            case LOG_OUT_NOT_AUTHENTICATED:
                return resources.getString(StringIds2.loginErrorLogOutNotAuthenticated);
            case RECONNECT_FAILED:
                return resources.getString(StringIds2.loginErrorReconnectFailed);
            // Any error constant without a case here yields an empty string rather than null, so
            // callers can place the result straight into a template.
            default:
                return "";
        }
    }

    /**
     * Builds one account line from the tag, the account id, and balance and equity, each formatted
     * with two decimals and followed by the account currency.
     */
    public final String accountMessage(AccountLogEvent event) {
        final AccountData data = event.getAccount();
        return resources.getString(StringIds2.logAccountInfo, event.getTag(),
                data.getAccountId(),
                TradingUtils.twoDecimalFormat.format(data.getBalance()),
                data.getAccountCurrency(),
                TradingUtils.twoDecimalFormat.format(data.getEquity()),
                data.getAccountCurrency());
    }

    /**
     * Produces two table rows: the first holds a timestamp cell spanning both rows plus the bold
     * description, and the second holds the formatted message.
     */
    public String toHtmlRow(LogEvent event) {
        // The rowspan of 2 lets the timestamp sit beside both the description row and the message
        // row, with a right border separating it from them.
        String any = "<td rowspan=\"2\" align=\"center\" valign=\"middle\" style=\"border-right: solid 1px black; padding: 2;\">" + htmlText(event.getFormattedTimestamp()) + "</td>";
        String type = "<td style=\"padding: 2;\"><B>" + htmlText(event.getDescription()) + "</B></td>";
        String message = "<td style=\"padding: 2;\">" + htmlText(describeEvent(event)) + "</td>";
        return "<tr style=\"border: none\">" + any + type + "</tr>"
                + "<tr style=\"border: none\">" + message + "</tr>";
    }

    /**
     * String.valueOf turns null into the text "null" before encoding, so a null message from
     * describeEvent shows up as that literal word instead of throwing.
     */
    private static String htmlText(Object value) {
        return TextUtils.htmlEncode(String.valueOf(value));
    }

    /**
     * The type checks run in this order and the first match decides, so an event that is an
     * instance of more than one listed type is formatted by the earliest check.
     */
    public String describeEvent(LogEvent event) {
        if (event instanceof LoginLogEvent) {
            return loginStateMessage((LoginLogEvent) event);
        } else if (event instanceof AccountLogEvent) {
            return accountMessage((AccountLogEvent) event);
        } else if (event instanceof InstrumentCountLogEvent) {
            return formatIdEvent((InstrumentCountLogEvent) event);
        } else if (event instanceof ListLogEvent) {
            return formatLevelEvent((ListLogEvent) event);
        } else if (event instanceof OrderListLogEvent) {
            return formatCountEvent((OrderListLogEvent) event);
        } else if (event instanceof OrderLogEvent) {
            return orderMessage((OrderLogEvent) event);
        } else if (event instanceof PositionLogEvent) {
            return positionMessage((PositionLogEvent) event);
        } else if (event instanceof NotificationLogEvent) {
            return notificationMessage((NotificationLogEvent) event);
        }
        // Reached when the event matches none of the listed types.
        return null;
    }

    /**
     * Fills the instrument-count template with the count taken from the event.
     */
    public final String formatIdEvent(InstrumentCountLogEvent event) {
        return resources.getString(StringIds2.logInstrumentCount, event.getInstrumentCount());
    }

    /**
     * Picks a template from the login state and from whether a message or an error is present; an
     * error whose value is negative counts as absent.
     */
    public final String loginStateMessage(LoginLogEvent event) {
        LoginState state = event.getLoginState();
        String message = event.getMessage();
        LoginError error = event.getLoginError();
        // Neither a non-empty message nor a usable error is present, so the plain template for the
        // state is used with only the tag.
        if ((message == null || message.length() <= 0) && (error == null || error.getValue() < 0)) {
            switch (state) {
                case CONNECTING:
                    return resources.getString(StringIds2.logLoginConnecting, event.getTag());

                case DISCONNECTING:
                    return resources.getString(StringIds2.logLoginDisconnecting, event.getTag());

                case CONNECTED:
                    return resources.getString(StringIds2.logLoginConnected, event.getTag());

                case DISCONNECTED:
                    return resources.getString(StringIds2.logLoginDisconnected, event.getTag());


                case AUTHENTICATED:
                    return resources.getString(StringIds2.logLoginAuthenticated, event.getTag());


                case CONNECTION_FAILED:
                    return resources.getString(StringIds2.logLoginConnectionFailed, event.getTag());

                case LOGIN_FAILED:
                    return resources.getString(StringIds2.logLoginFailed, event.getTag());
            }

        } else if (message != null && message.length() > 0) {
            // A non-empty message with no usable error goes into the "with details" template; when
            // a usable error is also present, the branch below shows the error text and leaves the
            // message out.
            if (error == null || error.getValue() < 0) {
                switch (state) {
                    case CONNECTING:

                        return resources.getString(StringIds2.logLoginConnectingWithDetails, event.getTag(), event.getMessage());

                    case DISCONNECTING:
                        return resources.getString(StringIds2.logLoginDisconnectingWithDetails, event.getTag(), event.getMessage());

                    case CONNECTED:
                        return resources.getString(StringIds2.logLoginConnectedWithDetails, event.getTag(), event.getMessage());

                    case DISCONNECTED:
                        return resources.getString(StringIds2.logLoginDisconnectedWithDetails, event.getTag(), event.getMessage());


                    case AUTHENTICATED:
                        return resources.getString(StringIds2.logLoginAuthenticatedWithDetails, event.getTag(), event.getMessage());


                    case CONNECTION_FAILED:
                        return resources.getString(StringIds2.logLoginConnectionFailedWithDetails, event.getTag(), event.getMessage());

                    case LOGIN_FAILED:
                        return resources.getString(StringIds2.logLoginFailedWithDetails, event.getTag(), event.getMessage());
                }

            } else {
                // Here both a message and an error with a non-negative value exist; the error's
                // localized text takes the details slot.
                switch (state) {
                    case CONNECTING:
                        return resources.getString(StringIds2.logLoginConnectingWithDetails, event.getTag(), this.loginErrorMessage(error));

                    case DISCONNECTING:
                        return resources.getString(StringIds2.logLoginDisconnectingWithDetails, event.getTag(), this.loginErrorMessage(error));

                    case CONNECTED:
                        return resources.getString(StringIds2.logLoginConnectedWithDetails, event.getTag(), this.loginErrorMessage(error));

                    case DISCONNECTED:
                        return resources.getString(StringIds2.logLoginDisconnectedWithDetails, event.getTag(), this.loginErrorMessage(error));


                    case AUTHENTICATED:
                        return resources.getString(StringIds2.logLoginAuthenticatedWithDetails, event.getTag(), this.loginErrorMessage(error));


                    case CONNECTION_FAILED:
                        return resources.getString(StringIds2.logLoginConnectionFailedWithDetails, event.getTag(), this.loginErrorMessage(error));

                    case LOGIN_FAILED:
                        return resources.getString(StringIds2.logLoginFailedWithDetails, event.getTag(), this.loginErrorMessage(error));
                }
            }

        } else {
            // Reached when the message is null or empty and the error is non-null with a value of
            // zero or more, for example an empty message and an error with value 3, so the error
            // text fills the details slot.
            switch (state) {
                case CONNECTING:
                    return resources.getString(StringIds2.logLoginConnectingWithDetails, event.getTag(), this.loginErrorMessage(error));

                case DISCONNECTING:
                    return resources.getString(StringIds2.logLoginDisconnectingWithDetails, event.getTag(), this.loginErrorMessage(error));

                case CONNECTED:
                    return resources.getString(StringIds2.logLoginConnectedWithDetails, event.getTag(), this.loginErrorMessage(error));

                case DISCONNECTED:
                    return resources.getString(StringIds2.logLoginDisconnectedWithDetails, event.getTag(), this.loginErrorMessage(error));


                case AUTHENTICATED:
                    return resources.getString(StringIds2.logLoginAuthenticatedWithDetails, event.getTag(), this.loginErrorMessage(error));


                case CONNECTION_FAILED:
                    return resources.getString(StringIds2.logLoginConnectionFailedWithDetails, event.getTag(), this.loginErrorMessage(error));

                case LOGIN_FAILED:
                    return resources.getString(StringIds2.logLoginFailedWithDetails, event.getTag(), this.loginErrorMessage(error));
            }

        }

        // States without a case in the chosen switch fall out here and yield null.
        return null;
    }


    /**
     * Formats an order event by status, using the order's side, amount, price or pip distance, and
     * identifiers of the order and any parent order or position.
     */
    public final String orderMessage(OrderLogEvent event) {
        final OrderEvent orderEvent = event.getOrderEvent();
        final Order order = orderEvent.getOrder();
        final OrderStatus orderStatus = orderEvent.getOrderStatus();
        // Prices use as many decimals as the instrument reports, so a rate is shown with that
        // instrument's full precision.
        final NumberFormat priceFormat = TradingUtils.getDecimalFormat(order.getInstrumentInformation().getAllDecimals());
        // Pip distances use the default-locale number format capped at two fraction digits, so
        // 3.14159 prints as 3.14 and 1.5 stays 1.5.
        final NumberFormat pipsFormat = NumberFormat.getInstance();
        pipsFormat.setMaximumFractionDigits(2);
        final String volumeFormat = TradingUtils.volumeFormat.format(order.getAmount());
        // The side label is looked up from the application-wide resources, not from the resources
        // field, so replacing the field does not change it.
        final String buyOrSell = order.getOrderSide() == OrderSide.BUY ? AbstractBaseApplication.resources.getString(StringIds2.sideBuy) : AbstractBaseApplication.resources.getString(StringIds2.sideSell);
        // The details text serves as the rejection or cancellation reason and is set to null below
        // for canceled orders whose reason has a short prefix.
        String reason = orderEvent.getDetails();

        switch (orderStatus) {
            case PLACED:
                // Market orders are reported without a price, only side, amount and order id.
                if (order.getOrderType() == OrderType.MARKET) {
                    return resources.getString(StringIds2.logOrderPlacedMarket, buyOrSell, volumeFormat, order.getOrderID());
                }

                // An order with no parent order or position is an entry order and is reported with
                // its own price.
                if (!TradingOrderUtils.hasParentOrderOrPosition(order)) {
                    return resources.getString(StringIds2.logOrderPlacedEntry, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), order.getOrderID());
                }

                // Orders tied to a parent are split four ways: the price is given as a rate or as
                // a pip distance, and the parent is a position (identified by the order's track)
                // or an order (identified by the parent order id).
                if (order.isPriceAsRate() && order.isRelatedToPosition()) {
                    return resources.getString(StringIds2.logOrderPlacedRateOnPosition, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), order.getTrack(), order.getOrderID());
                }

                if (order.isPriceAsRate() && !order.isRelatedToPosition()) {
                    return resources.getString(StringIds2.logOrderPlacedRateOnOrder, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), order.getParentOrder().getOrderID(), order.getOrderID());
                }

                if (!order.isPriceAsRate() && order.isRelatedToPosition()) {
                    return resources.getString(StringIds2.logOrderPlacedPipsOnPosition, buyOrSell, volumeFormat, pipsFormat.format(TradingOrderUtils.getPipDistance(order)), order.getTrack(), order.getOrderID());
                }

                if (!order.isPriceAsRate() && !order.isRelatedToPosition()) {
                    return resources.getString(StringIds2.logOrderPlacedPipsOnOrder, buyOrSell, volumeFormat, pipsFormat.format(TradingOrderUtils.getPipDistance(order)), order.getParentOrder().getOrderID(), order.getOrderID());
                }
            case CHANGED:
                // For an order with no parent, the template depends on which attached stop and
                // limit orders exist and on the stop's trailing type; stop and limit are shown as
                // pip distances from the order.
                if (!TradingOrderUtils.hasParentOrderOrPosition(order)) {
                    // The three checks with both stop and limit set differ only in trailing type:
                    // NONE, DYNAMIC or FIXED.
                    if (order.getStopOrder() != null && order.getLimitOrder() != null && order.getStopOrder().getTrailingType() == TrailingType.NONE)
                        return resources.getString(StringIds2.logOrderChangedStopLimit, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getStopOrder())), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getLimitOrder())), order.getOrderID());

                    if (order.getStopOrder() != null && order.getLimitOrder() != null && order.getStopOrder().getTrailingType() == TrailingType.DYNAMIC)
                        return resources.getString(StringIds2.logOrderChangedDynamicTrailingStopLimit, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getStopOrder())), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getLimitOrder())), order.getOrderID());

                    if (order.getStopOrder() != null && order.getLimitOrder() != null && order.getStopOrder().getTrailingType() == TrailingType.FIXED)
                        return resources.getString(StringIds2.logOrderChangedFixedTrailingStopLimit, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getStopOrder())), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getLimitOrder())), order.getOrderID());

                    // Stop without limit again splits by the stop's trailing type.
                    if (order.getStopOrder() != null && order.getLimitOrder() == null && order.getStopOrder().getTrailingType() == TrailingType.NONE)
                        return resources.getString(StringIds2.logOrderChangedStop, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getStopOrder())), order.getOrderID());

                    if (order.getStopOrder() != null && order.getLimitOrder() == null && order.getStopOrder().getTrailingType() == TrailingType.DYNAMIC)
                        return resources.getString(StringIds2.logOrderChangedDynamicTrailingStop, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getStopOrder())), order.getOrderID());

                    if (order.getStopOrder() != null && order.getLimitOrder() == null && order.getStopOrder().getTrailingType() == TrailingType.FIXED)
                        return resources.getString(StringIds2.logOrderChangedFixedTrailingStop, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getStopOrder())), order.getOrderID());

                    // A limit without a stop uses one template whatever the limit's settings.
                    if (order.getStopOrder() == null && order.getLimitOrder() != null)
                        return resources.getString(StringIds2.logOrderChangedLimit, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), pipsFormat.format(TradingOrderUtils.getPipDistance(order.getLimitOrder())), order.getOrderID());

                    if (order.getStopOrder() == null && order.getLimitOrder() == null) {
                        return resources.getString(StringIds2.logOrderChanged, buyOrSell, volumeFormat, priceFormat.format(order.getPrice()), order.getOrderID());
                    }
                } else {
                    // For orders tied to a parent, the changed templates omit the amount, and a
                    // position parent is identified by the parent position's track, not the
                    // order's own track.
                    if (order.isPriceAsRate() && order.isRelatedToPosition()) {
                        return resources.getString(StringIds2.logOrderChangedRateOnPosition, buyOrSell, priceFormat.format(order.getPrice()), order.getParentPosition().getTrack(), order.getOrderID());
                    }

                    if (order.isPriceAsRate() && !order.isRelatedToPosition()) {
                        return resources.getString(StringIds2.logOrderChangedRateOnOrder, buyOrSell, priceFormat.format(order.getPrice()), order.getParentOrder().getOrderID(), order.getOrderID());
                    }

                    if (!order.isPriceAsRate() && order.isRelatedToPosition()) {
                        return resources.getString(StringIds2.logOrderChangedPipsOnPosition, buyOrSell, pipsFormat.format(TradingOrderUtils.getPipDistance(order)), order.getParentPosition().getTrack(), order.getOrderID());
                    }

                    if (!order.isPriceAsRate() && !order.isRelatedToPosition()) {
                        return resources.getString(StringIds2.logOrderChangedPipsOnOrder, buyOrSell, pipsFormat.format(TradingOrderUtils.getPipDistance(order)), order.getParentOrder().getOrderID(), order.getOrderID());
                    }
                }
            case DONE:
                // A filled order is reported by side with amount, price, order id and track.
                if (order.getOrderSide() == OrderSide.BUY) {
                    return resources.getString(StringIds2.logOrderDoneBuy, volumeFormat, priceFormat.format(order.getPrice()), order.getOrderID(), order.getTrack());
                }

                if (order.getOrderSide() == OrderSide.SELL) {
                    return resources.getString(StringIds2.logOrderDoneSell, volumeFormat, priceFormat.format(order.getPrice()), order.getOrderID(), order.getTrack());
                }
            case COMMAND_REJECTED:
                // Rejections cover the four combinations of having an order id and having a
                // non-empty reason; a reason made only of spaces counts as non-empty and is
                // trimmed to an empty string.
                if (order.hasOrderID() && (reason != null && reason.length() > 0)) {
                    return resources.getString(StringIds2.logOrderRejectedWithIdAndReason, order.getOrderID(), reason.trim());
                }

                if (order.hasOrderID() && (reason == null || reason.length() == 0)) {
                    return resources.getString(StringIds2.logOrderRejectedWithId, order.getOrderID());
                }

                if (!order.hasOrderID() && (reason != null && reason.length() > 0)) {
                    return resources.getString(StringIds2.logOrderRejectedWithReason, reason.trim());
                }

                if (!order.hasOrderID() && (reason == null || reason.length() == 0)) {
                    return resources.getString(StringIds2.logOrderRejected);
                }
            case CANCELED:
                // Details carrying a short code prefix are not shown
                if (reason != null && reason.matches("(\\w{1,3}-).+")) {
                    reason = null;
                }

                // The same four id and reason combinations as for rejections, with the possibly
                // cleared reason.
                if (order.hasOrderID() && (reason != null && reason.length() > 0)) {
                    return resources.getString(StringIds2.logOrderCanceledWithIdAndReason, order.getOrderID(), reason.trim());
                }

                if (order.hasOrderID() && (reason == null || reason.length() == 0)) {
                    return resources.getString(StringIds2.logOrderCanceledWithId, order.getOrderID());
                }

                if (!order.hasOrderID() && (reason != null && reason.length() > 0)) {
                    return resources.getString(StringIds2.logOrderCanceledWithReason, reason.trim());
                }

                if (!order.hasOrderID() && (reason == null || reason.length() == 0)) {
                    return resources.getString(StringIds2.logOrderCanceled);
                }
            default:
                break;
        }

        // Statuses without a case and branches in which no condition holds end here with null.
        return null;
    }

    /**
     * Fills the order-list template with the number of items in the event.
     */
    public final String formatCountEvent(OrderListLogEvent event) {

        return resources.getString(StringIds2.logOrderListCount, event.getItemCount());
    }


    /**
     * Formats a position event by status, direction, whether an order id is present and whether
     * the position is a multi-trade one.
     */
    public final String positionMessage(PositionLogEvent event) {
        final PositionEvent positionEvent = event.getPositionEvent();
        final PositionWrapper positionWrapper = positionEvent.getPositionWrapper();
        final PositionStatus positionStatus = positionEvent.getPositionStatus();
        // The instrument's decimal count formats both the open price and, for closed positions,
        // the close price.
        final int decimals = positionWrapper.getInstrumentInformation().getAllDecimals();
        final String openPrice = TradingUtils.getDecimalFormat(decimals).format(positionWrapper.getOpenPrice());
        // Only a PositionInfoWrapper carries a trade list; for any other wrapper isMulti is false.
        final PositionInfoWrapper positionInfoWrapper = positionWrapper instanceof PositionInfoWrapper ? (PositionInfoWrapper) positionWrapper : null;
        // Multi means more than one trade for open, added or edited positions but more than two
        // for closed ones: a closed position with 2 trades is not multi, while an added one with 2
        // trades is.
        final boolean isMulti = positionInfoWrapper != null && positionInfoWrapper.getTrades() != null && positionInfoWrapper.getTrades().size() > 1 && (event.getPositionEvent().getPositionStatus() == PositionStatus.CLOSED && positionInfoWrapper.getTrades().size() > 2 || event.getPositionEvent().getPositionStatus() != PositionStatus.CLOSED);

        switch (positionStatus) {
            // The eight ADDED templates cover direction × order id present × multi; with an order
            // id the id is appended after the track.
            case ADDED:
                if (positionWrapper.getDirection() == OrderSide.BUY && positionWrapper.getOrderID() != null && isMulti) {
                    return resources.getString(StringIds2.logPositionAddedBuyMultiWithOrder, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack(), positionWrapper.getOrderID());
                }

                if (positionWrapper.getDirection() == OrderSide.BUY && positionWrapper.getOrderID() != null && !isMulti) {
                    return resources.getString(StringIds2.logPositionAddedBuyWithOrder, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack(), positionWrapper.getOrderID());
                }

                if (positionWrapper.getDirection() == OrderSide.BUY && positionWrapper.getOrderID() == null && isMulti) {
                    return resources.getString(StringIds2.logPositionAddedBuyMulti, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());
                }

                if (positionWrapper.getDirection() == OrderSide.BUY && positionWrapper.getOrderID() == null && !isMulti) {
                    return resources.getString(StringIds2.logPositionAddedBuy, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());
                }

                if (positionWrapper.getDirection() == OrderSide.SELL && positionWrapper.getOrderID() != null && isMulti) {
                    return resources.getString(StringIds2.logPositionAddedSellMultiWithOrder, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack(), positionWrapper.getOrderID());
                }

                if (positionWrapper.getDirection() == OrderSide.SELL && positionWrapper.getOrderID() != null && !isMulti) {
                    return resources.getString(StringIds2.logPositionAddedSellWithOrder, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack(), positionWrapper.getOrderID());
                }

                if (positionWrapper.getDirection() == OrderSide.SELL && positionWrapper.getOrderID() == null && isMulti) {
                    return resources.getString(StringIds2.logPositionAddedSellMulti, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());
                }

                if (positionWrapper.getDirection() == OrderSide.SELL && positionWrapper.getOrderID() == null && !isMulti) {
                    return resources.getString(StringIds2.logPositionAddedSell, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());
                }

            case CLOSED:
                // The close price comes from the close market value formatted with the
                // instrument's decimals, and it appears between the open price and the track in
                // the templates that include it.
                final String closePrice = TradingUtils.getDecimalFormat(decimals).format(positionWrapper.getCloseMarket());

                if (positionWrapper.getDirection() == OrderSide.BUY && closePrice != null && isMulti)
                    return resources.getString(StringIds2.logPositionClosedBuyMultiWithPrice, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, closePrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.BUY && closePrice != null && !isMulti)
                    return resources.getString(StringIds2.logPositionClosedBuyWithPrice, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, closePrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.BUY && closePrice == null && isMulti)
                    return resources.getString(StringIds2.logPositionClosedBuyMulti, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.BUY && closePrice == null && !isMulti)
                    return resources.getString(StringIds2.logPositionClosedBuy, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.SELL && closePrice != null && isMulti)
                    return resources.getString(StringIds2.logPositionClosedSellMultiWithPrice, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, closePrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.SELL && closePrice != null && !isMulti)
                    return resources.getString(StringIds2.logPositionClosedSellWithPrice, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, closePrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.SELL && closePrice == null && isMulti)
                    return resources.getString(StringIds2.logPositionClosedSellMulti, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.SELL && closePrice == null && !isMulti)
                    return resources.getString(StringIds2.logPositionClosedSell, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());

            case EDITED:
                // Edited positions choose only by direction and multi, with amount, open price and
                // track as arguments.
                if (positionWrapper.getDirection() == OrderSide.BUY && isMulti)
                    return resources.getString(StringIds2.logPositionEditedBuyMulti, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.BUY && !isMulti)
                    return resources.getString(StringIds2.logPositionEditedBuy, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());

                if (positionWrapper.getDirection() == OrderSide.SELL && isMulti)
                    return resources.getString(StringIds2.logPositionEditedSellMulti, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());

                if ((positionWrapper.getDirection() == OrderSide.SELL) == !isMulti)
                    return resources.getString(StringIds2.logPositionEditedSell, TradingUtils.volumeFormat.format(positionWrapper.getAmount()), openPrice, positionWrapper.getTrack());
        }

        // Reached for statuses without a case and when the direction is neither BUY nor SELL.
        return null;
    }


    /**
     * Fills the list-count template with the count taken from the event.
     */
    public final String formatLevelEvent(ListLogEvent event) {
        return resources.getString(StringIds2.logListCount, event.getCount());
    }


    /**
     * Combines the notification type's toString text, the event tag and the notification's message
     * into one line.
     */
    public final String notificationMessage(NotificationLogEvent event) {
        ClientNotificationMessage notification = event.getNotification();
        return resources.getString(StringIds2.logNotification, notification.getNotificationType().toString(), event.getTag(), notification.getMessage());
    }
}
