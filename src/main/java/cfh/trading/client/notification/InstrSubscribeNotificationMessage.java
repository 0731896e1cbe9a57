/*
 * Plain data holder for the result of an instrument subscription: a notification type, account and
 * instrument ids, an optional message and an optional trading state. Its fields are public and
 * also reachable through getters and setters, which the codec uses to fill and read them. The
 * nested enum turns wire indexes back into types.
 */
package cfh.trading.client.notification;

import cfh.trading.commons.model.tradingschedule.TradingState;

import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.logging.Level;

/**
 * Modelling message that warns you about any actions with regard to instrument related
 * notifications
 */
public class InstrSubscribeNotificationMessage {

    /*
     * Specified categories / types
     */
    @SuppressWarnings("javadoc")
    public enum InstrumentNotificationType {
        /**
         * Declaration order sets the wire index: SUBSCRIBE_OK is 0, SUBSCRIBE_FAILED is 1 and
         * UNSUBSCRIBED is 2, because the codec writes ordinal() and reads back through fromIndex.
         */
        SUBSCRIBE_OK, SUBSCRIBE_FAILED, UNSUBSCRIBED;

        /** Cache constants **/
        public static InstrumentNotificationType[] VALUES_CACHE = InstrumentNotificationType.values();

        private InstrumentNotificationType() {
        }

        /**
         * Returns the corresponding instrument notification type given the index.
         * 
         * @param i the index
         * @return the notification type, or null if the index is out of range
         */
        public static InstrumentNotificationType fromIndex(int i) {

            // With three constants, an index of 3 or -1 fails this check, is logged at SEVERE and
            // returns null instead of throwing ArrayIndexOutOfBoundsException.
            if (i < InstrumentNotificationType.VALUES_CACHE.length && i >= 0)
                return InstrumentNotificationType.VALUES_CACHE[i];

            TradingUtilities.LOGGER.log(Level.SEVERE, "Invalid value specified " + i);
            return null;
        }
    }

    public InstrumentNotificationType notificationType;

    public int accountId;

    public int instrumentId;

    public String message;

    /**
     * May be null; the codec then writes no field 5 and toString omits the state.
     */
    public TradingState tradingState;

    public int getAccountId() {
        return accountId;
    }

    public int getInstrumentId() {
        return instrumentId;
    }

    public String getMessage() {
        return message;
    }

    public TradingState getTradingState() {
        return tradingState;
    }

    public InstrumentNotificationType getNotificationType() {
        return notificationType;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setInstrumentId(int instrumentId) {
        this.instrumentId = instrumentId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTradingState(TradingState tradingState) {
        this.tradingState = tradingState;
    }

    public void setNotificationType(InstrumentNotificationType notificationType) {
        this.notificationType = notificationType;
    }

    @Override
    public String toString() {
        return "InstrNotificationMessage [type=" + notificationType + ", accountID=" + accountId + ", instrumentId=" + instrumentId + ", message="
                + message + (tradingState != null ? ",tradingState=" + tradingState.getName() : "") + "]";
    }
}
