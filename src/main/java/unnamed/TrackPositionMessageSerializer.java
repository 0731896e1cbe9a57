/*
 * Binary bus serializer for TrackPositionMessage that maps field ids 1 to 8 onto its properties.
 * Ids 1 to 5 carry doubles, 6 and 7 ints, and 8 an array of TradePosition objects handled by
 * TradePositionSerializer.INSTANCE. The untyped readField and write cast the object and delegate
 * to the typed readFields and writeFields.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class TrackPositionMessageSerializer extends BinaryObjectReader {
    /**
     * Shared instance; the class keeps no per-message state, so one object serves every caller.
     */
    public static final TrackPositionMessageSerializer INSTANCE = new TrackPositionMessageSerializer();

    public void clearFields(TrackPositionMessage object) {
    }

    public void readFields(BinaryBusReader reader, TrackPositionMessage object, byte fieldType, int fieldId, int arraySize) throws BusBufferException {
        // Ids here must match those written by writeFields; fieldType is consulted only for
        // unrecognised ids.
        switch (fieldId) {
            case 1:
                object.setNetOpenAmount(reader.readDouble());
                break;
            case 2:
                object.setAverageOpenPrice(reader.readDouble());
                break;
            case 3:
                object.setClosedProfitLoss(reader.readDouble());
                break;
            case 4:
                object.setOpenProfitLoss(reader.readDouble());
                break;
            case 5:
                object.setCalculationPrice(reader.readDouble());
                break;
            case 6:
                object.setInstrumentId(reader.readInt());
                break;
            case 7:
                object.setTrackNumber(reader.readInt());
                break;
            // arraySize comes from the array header, and each element is read through
            // TradePositionSerializer and cast; a size of zero gives an empty array.
            case  8:
                TradePosition[] array = new TradePosition[arraySize];
                for (int i = 0; i < arraySize; i++) {
                    array[i] = (TradePosition) reader.readObject(TradePositionSerializer.INSTANCE);
                }
                object.setPositions(array);
                break;
            // Unknown ids are skipped according to their type, so messages carrying extra fields
            // still decode.
            default:
                skipField(reader, fieldType);
                break;
        }
    }

    public void writeFields(BusWriter writer, TrackPositionMessage object) throws BusBufferException {
        // Each header pairs with the value written next: type byte 6 precedes the doubles, 5
        // precedes the ints.
        writer.writeFieldHeader((byte) 6, 1);
        writer.writeDouble(object.getNetOpenAmount());
        writer.writeFieldHeader((byte) 6, 2);
        writer.writeDouble(object.getAverageOpenPrice());
        writer.writeFieldHeader((byte) 6, 3);
        writer.writeDouble(object.getClosedProfitLoss());
        writer.writeFieldHeader((byte) 6, 4);
        writer.writeDouble(object.getOpenProfitLoss());
        writer.writeFieldHeader((byte) 6, 5);
        writer.writeDouble(object.getCalculationPrice());
        writer.writeFieldHeader((byte) 5, 6);
        writer.writeInt(object.getInstrumentId());
        writer.writeFieldHeader((byte) 5, 7);
        writer.writeInt(object.getTrackNumber());
        int i = 0;
        // A null or empty positions array writes no field 8, so reading the result never calls
        // setPositions.
        if (object.getPositions() == null || object.getPositions().length <= 0) {
            return;
        }
        // Type byte 9 plus the element count let the reader size its array, e.g. three positions
        // write header (9, 8, 3) then three objects.
        writer.writeArrayHeader((byte)9, 8, object.getPositions().length);
        while (i < object.getPositions().length) {
            writer.writeObject(object.getPositions()[i], TradePositionSerializer.INSTANCE);
            i++;
        }
    }

    @Override
    public TrackPositionMessage createObject(int arraySize) {
        return new TrackPositionMessage();
    }

    @Override
    public void finishObject(Object object) {
        // clearFields has an empty body, so finishing an object leaves its fields as read.
        clearFields((TrackPositionMessage) object);
    }

    @Override
    public void readField(BinaryBusReader reader, Object object, byte fieldType, int fieldId, int arraySize) throws BusBufferException {
        readFields(reader, (TrackPositionMessage) object, fieldType, fieldId, arraySize);
    }

    @Override
    public int sizeOf() {
        return 48;
    }

    @Override
    public void write(BusWriter writer, Object object) throws BusBufferException {
        writeFields(writer, (TrackPositionMessage) object);
    }
}
