/*
 * Reads and writes InstrumentSettings as tagged binary fields. writeFields emits five fields with
 * ids 1 to 5 in a fixed order, each after a header that carries a type byte. readFieldValue
 * dispatches on the field id, so the order in which fields are read does not matter and unknown
 * ids are skipped. The single stateless INSTANCE serves all callers.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.math.BigDecimal;

public class PositionSerializer extends BinaryObjectReader {

    public static final PositionSerializer INSTANCE = new PositionSerializer();

    @Override
    public void write(BusWriter buf, Object obj) {
        this.writeFields(buf, (InstrumentSettings) obj);
    }

    @Override
    public int sizeOf() {
        return 73;
    }

    @Override
    public void finishObject(Object obj) {
        resetFields((InstrumentSettings) obj);
    }

    @Override
    public void readField(BinaryBusReader buf, Object obj, byte typ, int fieldId, int fSiz) throws BusBufferException {
        readFieldValue(buf, (InstrumentSettings) obj, typ, fieldId, fSiz);
    }

    public void resetFields(InstrumentSettings instrumentSettings) {
    }

    /**
     * Ids must stay in step with writeFields: 1 sequence, 2 instrument id, 3 enabled, 4 and 5 the
     * two position limits. Unmatched ids go to skipField with their type, so extra fields don't
     * stop the read.
     */
    public void readFieldValue(BinaryBusReader buf, InstrumentSettings instrumentSettings, byte typ, int fieldId, int fSiz) throws BusBufferException {
        switch (fieldId) {
            case 1:
                instrumentSettings.setSequence(buf.readInt());
                break;
            case 2:
                instrumentSettings.setInstrumentId(buf.readInt());
                break;
            case 3:
                instrumentSettings.setEnabled(buf.readBoolean());
                break;
            case 4:
                // new BigDecimal(double) keeps the exact binary value, so a 0.1 sent on the wire
                // reads back as 0.1000000000000000055511151231257827...
                instrumentSettings.setMaxPosition(new BigDecimal(buf.readDouble()));
                break;
            case 5:
                instrumentSettings.setMaxPositionByBBook(new BigDecimal(buf.readDouble()));
                break;
            default:
                skipField(buf, typ);
        }
    }

    @Override
    public InstrumentSettings createObject(int fields_size) {
        return new InstrumentSettings();
    }

    public void writeFields(BusWriter buf, InstrumentSettings instrumentSettings) {
        // Post-increment numbers the headers 1 through 5; type byte 5 pairs with writeInt, 0 with
        // writeBoolean and 6 with writeDouble.
        short field_id = 1;
        buf.writeFieldHeader((byte) 5, field_id++);
        buf.writeInt(instrumentSettings.getSequence());

        buf.writeFieldHeader((byte) 5, field_id++);
        buf.writeInt(instrumentSettings.getInstrumentId());

        buf.writeFieldHeader((byte) 0, field_id++);
        buf.writeBoolean(instrumentSettings.isEnabled());

        buf.writeFieldHeader((byte) 6, field_id++);
        buf.writeDouble(instrumentSettings.getMaxPosition());

        buf.writeFieldHeader((byte) 6, field_id++);
        buf.writeDouble(instrumentSettings.getMaxPositionByBBook());
    }
}
