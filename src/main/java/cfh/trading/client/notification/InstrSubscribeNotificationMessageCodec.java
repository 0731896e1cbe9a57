/*
 * Encodes and decodes InstrSubscribeNotificationMessage objects as tagged binary fields.
 * writeFields puts a header of data-type byte and field id before each value, and readFieldValue
 * switches on the field id to set the matching property. createObject supplies an empty message
 * for readField to fill, and finishObject calls validate, which accepts any result. Field ids 1 to
 * 3 are always written, while 4 (message) and 5 (trading state) are written only when non-null.
 */
package cfh.trading.client.notification;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.commons.model.tradingschedule.TradingState;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;

public class InstrSubscribeNotificationMessageCodec extends BinaryObjectReader {

    /**
     * The codec declares no fields of its own, so this single instance serves all callers.
     */
    public static final InstrSubscribeNotificationMessageCodec INSTANCE = new InstrSubscribeNotificationMessageCodec();

    @Override
	public void write(final BusWriter writer, Object anObject) {
        writeFields(writer, (InstrSubscribeNotificationMessage) anObject);
    }

    @Override
	public int sizeOf() {
        return 90;
    }

    @Override
	public void finishObject(Object anObject) {
        validate((InstrSubscribeNotificationMessage) anObject);
    }

    @Override
	public void readField(final BinaryBusReader anInput, Object anObject, byte dataType, int fieldId, int versionId) throws BusBufferException {
        readFieldValue(anInput, (InstrSubscribeNotificationMessage) anObject, dataType, fieldId, versionId);
    }

    /**
     * Nothing is checked, so a message missing fields, or holding a null type from an out-of-range
     * index, is accepted as it stands.
     */
    public void validate(InstrSubscribeNotificationMessage msg) {
        // no validation required
    }

    public void readFieldValue(final BinaryBusReader anInput, InstrSubscribeNotificationMessage anObject, byte dataType, int fieldId, int versionId)
            throws BusBufferException {

        switch (fieldId) {
        // enum notification type
        case 1: {
            // An index outside the three constants gives null after a SEVERE log, and that null is
            // stored unchanged.
            InstrSubscribeNotificationMessage.InstrumentNotificationType type = InstrSubscribeNotificationMessage.InstrumentNotificationType
                    .fromIndex(anInput.readInt());
            anObject.setNotificationType(type);
            break;
        }

        // accountID int
        case 2:
            anObject.setAccountId(anInput.readInt());
            break;

        // instrumentID int
        case 3:
            anObject.setInstrumentId(anInput.readInt());
            break;

        // message string
        case 4: {
            anObject.setMessage(anInput.readString());
            break;
        }

        // trading state value
        case 5: {
            // The int is the TradingState value from getValue(), not an ordinal, which matches how
            // writeFields sends field 5.
            TradingState state = TradingState.fromValue(anInput.readInt());
            anObject.setTradingState(state);
            break;
        }

        default:
            // Field ids other than 1 to 5 go to skipField along with their data type.
            skipField(anInput, dataType);
            break;

        }
    }

    @Override
	public InstrSubscribeNotificationMessage createObject(int objectId) {
        return new InstrSubscribeNotificationMessage();
    }

    public void writeFields(BusWriter writer, InstrSubscribeNotificationMessage anObject) {
        // each field is preceded by its data type and field id
        writer.writeFieldHeader((byte) 5, 1);
        // getNotificationType() must be non-null here; the value written is the ordinal, so it
        // follows the enum's declaration order.
        writer.writeInt(anObject.getNotificationType().ordinal());

        writer.writeFieldHeader((byte) 5, 2);
        writer.writeInt(anObject.getAccountId());

        writer.writeFieldHeader((byte) 5, 3);
        writer.writeInt(anObject.getInstrumentId());

        if (anObject.getMessage() != null) {
            writer.writeFieldHeader((byte) 8, 4);
            writer.writeString(anObject.getMessage());
        }

        if (anObject.getTradingState() != null) {
            // Type byte 5 is used here, as for the other int fields, because the state travels as
            // its int value.
            writer.writeFieldHeader((byte) 5, 5);
            writer.writeInt(anObject.getTradingState().getValue());
        }

    }
}
