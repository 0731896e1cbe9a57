package cfh.trading.client.notification;

import com.veldefen.trade.commons.util.TradingUtilities;

import java.sql.Timestamp;
import java.util.logging.Level;

/**
 * Modelling message that warns you about any actions that might have encountered errors server
 * side. Those messages can be from ping or error messages.
 */
public class ClientNotificationMessage {

    /*
     * Specified categories / types
     */
    @SuppressWarnings("javadoc")
    public enum NotificationType {

        /**
         * Ordinals are the wire values: the codec writes ordinal() and fromIndex reads them back,
         * so add new constants only at the end and never reorder or remove existing ones.
         */
        MARGIN_WARNING, ILLEGAL_REQUEST, UNKNOWN_MESSAGE_TYPE, PING_REQUEST, SERVER_ERROR, ACCOUNT_IS_NOT_ACTIVE,

        INVALID_ORDER, ACCOUNT_NOT_SET, USERNAME_NOT_SET, USER_PERMISSIONS_UPDATED,

        ACCOUNT_WAS_DISABLED_UNTIL_EOD, ACCOUNT_WAS_DISABLED_UNTIL_MANUAL_INTERVANTION, ACCOUNT_DOES_NOT_EXIST,

        EOD_FINISHED, ACCOUNT_WAS_DELETED, INVALID_RELATED_ORDERS, ACCOUNT_WAS_ENABLED, BBOOK_CONFIG_DELETED,

        ACCOUNT_DOES_NOT_HAVE_ANY_TRADING_RIGHTS, INVALID_ACCOUNT, NO_RIGHTS_ON_ACCOUNT, NO_TRADE_RIGHT,

        TOKEN_DELETED, EXISTING_TOKEN, EOD_FINISHED_COUNTERPART, MARGIN_NOT_CONFIGURED_AT_COUNTERPART_LEVEL,
        PASSWORD_EXPIRY_WARN,

        /**
         * Notification for ping response.
         */
        PING_RESPONSE,

        /**
         * Notification stating that the b-book configuration has been disabled.
         */
        BBOOK_CONFIG_DISABLED,

        /**
         * Notification stating that the b-book configuration has been enabled.
         */
        BBOOK_CONFIG_ENABLED,

        /**
         * Notification for activating accounts.
         */
        ACCOUNT_WAS_ACTIVED,

        /**
         * Notification for deactivating accounts
         */
        ACCOUNT_WAS_DEACTIVATED;

        /** Cache constants **/
        public static NotificationType[] VALUES_CACHE = NotificationType.values();

        private NotificationType() {
        }

        /**
         * Returns the corresponding notification type given the index.
         * 
         * @param i the index
         * @return the notification type, or null if the index is out of range
         */
        public static NotificationType fromIndex(int i) {

            // Valid indices run from 0 to length - 1. Any other value, including a negative one,
            // is logged and gives null, which ClientNotificationMessageCodec.validate then
            // rejects.
            if (i < NotificationType.VALUES_CACHE.length && i >= 0)
                return NotificationType.VALUES_CACHE[i];

            TradingUtilities.LOGGER.log(Level.SEVERE, "Invalid value specified " + i);
            return null;
        }
    }

    /**
     * Must be non-null before encoding, because the codec always writes its ordinal.
     */
    public NotificationType type;

    /**
     * Defaults to 0. A decoded message with a negative value fails codec validation.
     */
    public int accountId;

    /**
     * Optional. The codec writes it only when it is non-null, and it stays null after decoding if
     * it was absent.
     */
    public String message;

    /**
     * Optional. It stays null unless field 4 is decoded or it is set, and when null the codec
     * omits it.
     */
    public Timestamp timestamp;


    /**
     * Simple constructor.
     * 
     */
    public ClientNotificationMessage() {
    }

    /**
     * Constructor with all fields except the timestamp.
     * 
     * @param type Type of message.
     * @param accountId Account ID related to the message.
     * @param message plain text message text.
     */
    public ClientNotificationMessage(NotificationType type, int accountId, String message) {
        // The timestamp is left null here.
        this.type = type;
        this.accountId = accountId;
        this.message = message;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getMessage() {
        return message;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public NotificationType getType() {
        return type;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTimestamp(Timestamp timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(NotificationType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // The timestamp is not included in this text.
        return "ClientNotificationMessage [type=" + type + ", accountID=" + accountId + ", message=" + message + "]";
    }

}
