/*
 * Holds one server notification as mutable public fields with accessors: a notification type, a
 * numeric message id and a text. The nested enum pairs each type with a wire byte and converts
 * back by ordinal.
 */
package cfh.trading.server.notification;

import com.veldefen.trade.commons.util.TradingUtilities;

import java.util.logging.Level;

public class ServerNotificationMessage {
    
    public enum SeverNotificationType {

        UNKNOWN_MESSAGE_TYPE((byte) 0), 
        ILLEGAL_MESSAGE_REQUEST((byte) 1), 
        PING_RESPONSE((byte) 2), 
        PING_REQUEST((byte) 3);       
        public static SeverNotificationType[] VALUES = values();
        private byte value;

        private SeverNotificationType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
        
        /**
         * The byte indexes VALUES directly, relying on each constant's value matching its ordinal
         * 0..3; a byte outside that range, such as 4, is logged as SEVERE and gives null rather
         * than an exception.
         */
        public static SeverNotificationType fromOrdinal(byte bosValue) {
            
            if ((bosValue < 0) || (bosValue > VALUES.length -1))
            {   
                TradingUtilities.LOGGER.log(Level.SEVERE, "Invalid ordinal value specified " + bosValue);
                return null; 
            }
            
            return VALUES[bosValue];
        }

    }
    
    public SeverNotificationType type;
    
    public int messageId;
    
    public String message;

    /**
     * Leaves type and message null and messageId 0 so a decoder can fill them field by field.
     */
    public ServerNotificationMessage() {
        super();        
    }

    public ServerNotificationMessage(SeverNotificationType type, int messageId, String message) {
        super(); 
        this.type = type;
        this.messageId = messageId;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public SeverNotificationType getType() {
        return type;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public void setType(SeverNotificationType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ServerNotificationMessage [type=" + type + ", messageID=" + messageId + ", message=" + message + "]";
    }

}
