/*
 * Encodes and decodes ClientNotificationMessage objects as tagged binary fields. writeFields puts
 * a header of data-type byte and field id before each value, and readFieldValue switches on the
 * field id to set the matching property. createObject supplies an empty message, readField fills
 * it one field at a time, and finishObject checks the finished object through validate. Field ids
 * 1 to 4 carry type, account id, message and timestamp, and any other id is passed to skipField
 * with its data type.
 */
package cfh.trading.client.notification;

import cfh.trading.bus.io.binary.BusBufferException;

import java.sql.Timestamp;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;

public class ClientNotificationMessageCodec extends BinaryObjectReader {

    /**
     * The codec declares no fields of its own, so this one instance is shared by all callers.
     */
    public static final ClientNotificationMessageCodec INSTANCE = new ClientNotificationMessageCodec();

    @Override
    public void write(final BusWriter writer, Object anObject) {
        writeFields(writer, (ClientNotificationMessage) anObject);
    }

    @Override
    public int sizeOf() {
        return 27;
    }

    @Override
	public void finishObject(Object anObject) throws BusBufferException {
        validate((ClientNotificationMessage) anObject);
    }

    @Override
	public void readField(final BinaryBusReader anInput, Object anObject, byte dataType, int fieldId, int versionId) throws BusBufferException {
        readFieldValue(anInput, (ClientNotificationMessage) anObject, dataType, fieldId, versionId);
    }

    public void validate(ClientNotificationMessage msg) throws BusBufferException {
        // The type is null when field 1 never arrived or when fromIndex could not map its index,
        // and either case rejects the message here.
        if (msg.getType() == null) {
            throw new BusBufferException("Error in parsing the client notification message. Notification type cannot be null.");
        }
        // Account id 0 passes and only negative ids fail, so a -1 read from field 2 rejects the
        // whole message.
        if (msg.getAccountId() < 0) {
            throw new BusBufferException("Error in parsing the client notification message. Account ID cannot be negative.");
        }
    }

    public void readFieldValue(final BinaryBusReader anInput, ClientNotificationMessage anObject, byte dataType, int fieldId, int versionId) throws BusBufferException {

        switch (fieldId) {
        // enum notification type
        case 1: {
            // An index outside the enum range gives null after a SEVERE log; validate reports that
            // null once all fields are read.
            ClientNotificationMessage.NotificationType type = ClientNotificationMessage.NotificationType.fromIndex(anInput.readInt());
            anObject.setType(type);
            break;
        }

        // accountID int
        case 2:
            anObject.setAccountId(anInput.readInt());
            break;

        // message string
        case 3: {
            anObject.setMessage(anInput.readString());
            break;
        }

        // timestamp in milliseconds
        case 4: {
            // The long is read as epoch milliseconds, the same value that writeFields takes from
            // getTime().
            Timestamp eventTime = new Timestamp(anInput.readUnsignedLong());

            anObject.setTimestamp(eventTime);
            break;
        }

        default:
            // Field ids other than 1 to 4 go to skipField along with their data type.
            skipField(anInput, dataType);
            break;

        }
    }

    @Override
	public ClientNotificationMessage createObject(int objectId) {
        return new ClientNotificationMessage();
    }

    public void writeFields(BusWriter writer, ClientNotificationMessage anObject) {
        // each field is preceded by its data type and field id
        writer.writeFieldHeader((byte) 5, 1);
        // The type travels as its ordinal, so reordering or inserting NotificationType constants
        // changes the wire value; getType() must be non-null before writing.
        writer.writeInt(anObject.getType().ordinal());

        writer.writeFieldHeader((byte) 5, 2);
        writer.writeInt(anObject.getAccountId());

        // Message and timestamp are optional: when null, neither a header nor a value is written,
        // and the reader leaves the field unset.
        if (anObject.getMessage() != null) {
            writer.writeFieldHeader((byte) 8, 3);
            writer.writeString(anObject.getMessage());
        }

        if (anObject.getTimestamp() != null) {
            writer.writeFieldHeader((byte) 13, 4);
            writer.writeUnsignedLong(anObject.getTimestamp().getTime());
        }
    }
}
