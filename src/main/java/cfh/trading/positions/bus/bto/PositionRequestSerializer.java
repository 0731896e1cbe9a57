/*
 * Encodes and decodes PositionRequest objects in the bus's binary field format through one shared
 * INSTANCE that holds no state. Writing casts the object and emits each field as a header with
 * type code and field number, followed by its value. Reading starts from the defaults of
 * createObject and stores each field by number in readFields. validate, reached through
 * finishObject, then rejects a request that still lacks a valid account.
 */
package cfh.trading.positions.bus.bto;

import java.util.Arrays;

import cfh.trading.bus.io.binary.BusBufferException;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;

public class PositionRequestSerializer extends BinaryObjectReader {
    public static final PositionRequestSerializer INSTANCE = new PositionRequestSerializer();    
    
    @Override
    public void write(BusWriter writer, Object bto) {
        writeFields(writer, (PositionRequest) bto);
    }
    
    @Override
    public int sizeOf() {
        return 34;
    }  
    
    @Override
    public void finishObject(Object bto) throws BusBufferException {
        validate((PositionRequest) bto);
    }
    
    @Override
    public void readField(BinaryBusReader reader, Object bto, byte type, int field, int length) throws BusBufferException {
        readFields(reader, (PositionRequest) bto, type, field, length);
    }    

    /**
     * Only the account id is checked; instrument, track number and trade ids may keep their
     * defaults.
     */
    public void validate(PositionRequest bto) throws BusBufferException {
        if (bto.getAccountId()<0)
            throw new BusBufferException("Error in parsing the set account request message. Account id cannot be null.");
    }
    
    public void readFields(BinaryBusReader reader, PositionRequest bto, byte type, int field, int length) throws BusBufferException {
        switch (field) {
        case 1:
            // An unrecognised type byte is rejected.
            byte requestTypeValue = reader.readByte();
            PositionRequest.RequestType requestType = PositionRequest.RequestType.fromValue(requestTypeValue);
            if (requestType == null)
                throw new BusBufferException("Error in parsing the position request message. Unknown request type: " + requestTypeValue);
            bto.setRequestType(requestType);
            break;
        case 2:
            bto.setAccountId(reader.readInt());
            break;
        case 3:
            bto.setInstrumentId(reader.readInt());
            break;
        case 4:
            bto.setTrackNumber(reader.readInt());
            break;
        case 5:
            if (length < 0)
                throw new BusBufferException("Error in parsing the position request message. Invalid trade id count: " + length);
            // The array starts at no more than 64 slots and doubles as ids are read, so a huge
            // declared count does not allocate everything up front; for length 200 it grows 64,
            // 128, then min(256, 200) = 200, ending exactly full. The long multiply keeps the
            // doubling from overflowing int.
            int[] ids = new int[Math.min(length, 64)];
            for (int i=0; i < length; i++) {
                if (i == ids.length)
                    ids = Arrays.copyOf(ids, (int) Math.min((long) ids.length * 2, length));
                ids[i] = reader.readInt();
            }
            // A count of 0 stores an empty array rather than leaving tradeIds null.
            bto.setTradeIds(ids);
            break;
        default:
            // Unknown field numbers are skipped by their type code, so extra fields do not stop
            // decoding.
            skipField(reader, type);
        }
    }
    
    @Override
    public PositionRequest createObject(int length) {
        return new PositionRequest();
    }
    
    // field type codes: 1 = byte, 5 = int
    public void writeFields(BusWriter writer, PositionRequest bto) {
        // Fields go out in the order 2, 3, 1, 4; readFields dispatches on the field number, so
        // this order does not matter when reading.
        writer.writeFieldHeader((byte) 5, 2);
        writer.writeInt(bto.getAccountId());
        writer.writeFieldHeader((byte) 5, 3);
        writer.writeInt(bto.getInstrumentId());
        writer.writeFieldHeader((byte) 1, 1);
        writer.writeByte(bto.getRequestType().getValue());
        writer.writeFieldHeader((byte) 5, 4);
        writer.writeInt(bto.getTrackNumber());
        // Null or empty trade ids are left out entirely, so both read back as null.
        if (bto.getTradeIds() !=null && bto.getTradeIds().length > 0) {
            writer.writeArrayHeader((byte) 5, 5, bto.getTradeIds().length);
            for (int i = 0; i < bto.getTradeIds().length; i++) {
                writer.writeInt(bto.getTradeIds()[i]);
            }
        }
    }
}
