/*
 * Encodes and decodes ServerNotificationMessage objects in the bus's binary field format through
 * one shared INSTANCE that holds no state. writeFields emits type, id and text in field order 1 to
 * 3. readFields stores each incoming field by number on an object from createObject, and validate,
 * reached through finishObject, checks the result.
 */
package cfh.trading.server.notification;

import cfh.trading.bus.io.binary.BusBufferException;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;

public class ServerNotificationMessageSerializer extends BinaryObjectReader {
    public static final ServerNotificationMessageSerializer INSTANCE = new ServerNotificationMessageSerializer();    
    
    @Override
    public void write(BusWriter writer, Object bto) {
        writeFields(writer, (ServerNotificationMessage) bto);
    }
    
    @Override
    public int sizeOf() {
        return 42;
    }  
    
    @Override
    public void finishObject(Object bto) throws BusBufferException {
        validate((ServerNotificationMessage) bto);
    }
    
    @Override
    public void readField(BinaryBusReader reader, Object bto, byte typeCode, int field, int length) throws BusBufferException {
        readFields(reader, (ServerNotificationMessage) bto, typeCode, field, length);
    }    

    /**
     * An unknown type byte is not rejected while reading: fromOrdinal turns it into null, and this
     * null check then fails, as it does when field 1 never arrived.
     */
    public void validate(ServerNotificationMessage bto) throws BusBufferException {
        if (bto.getType() == null)
            throw new BusBufferException("Error in parsing the server notification message. Notification type cannot be null.");
        // The text is not checked, so a message without field 3 passes with a null message.
        if (bto.getMessageId() < 0)
            throw new BusBufferException("Error in parsing the server notification message. Message ID cannot be negative.");
    }
    
    public void readFields(BinaryBusReader reader, ServerNotificationMessage bto, byte typeCode, int field, int length) throws BusBufferException {
        switch (field) {
        case 1:
            bto.setType(ServerNotificationMessage.SeverNotificationType.fromOrdinal(reader.readByte()));
            break;
        case 2:
            bto.setMessageId(reader.readInt());
            break;
        case 3:
            bto.setMessage(reader.readString());
            break;      
        default:
            // Unknown field numbers are skipped by their type code, so extra fields do not stop
            // decoding.
            skipField(reader, typeCode);
        }
    }
    
    @Override
    public ServerNotificationMessage createObject(int length) {
        return new ServerNotificationMessage();
    }
    
    // field type codes: 1 = byte, 5 = int, 8 = string
    public void writeFields(BusWriter writer, ServerNotificationMessage bto) {
        // getType() must be non-null here; a message from the no-argument constructor has no type
        // until one is set.
        writer.writeFieldHeader((byte) 1, 1);
        writer.writeByte(bto.getType().getValue());
        writer.writeFieldHeader((byte) 5, 2);
        writer.writeInt(bto.getMessageId());
        writer.writeFieldHeader((byte) 8, 3);
        writer.writeString(bto.getMessage());
    }
}
