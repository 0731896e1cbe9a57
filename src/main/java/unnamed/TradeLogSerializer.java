/*
 * Binary reader and writer for ScheduleSlot objects with six numbered fields: sequence, start
 * time, end time, count, status and label. Reading goes field by field through readField, which
 * sets the matching property and skips unknown field numbers. createObject supplies the empty
 * target, and finishObject ends with the onRead hook. writeFields emits the same field numbers
 * that readField switches on.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.sql.Timestamp;

public class TradeLogSerializer extends BinaryObjectReader {
    public static final TradeLogSerializer instance = new TradeLogSerializer();

    @Override
    public void readField(BinaryBusReader reader, Object scheduleSlot, byte wireType, int fields, int length) throws BusBufferException {
        this.readField(reader, (ScheduleSlot) scheduleSlot, wireType, fields, length);
    }

    public void readField(BinaryBusReader reader, ScheduleSlot scheduleSlot, byte wireType, int fields, int length) throws BusBufferException {
        switch (fields) {
            case 1:
                scheduleSlot.setSequence(reader.readInt());
                break;
            case 2:
                // Times travel as millisecond values and are wrapped in a new Timestamp on read.
                scheduleSlot.setStartTime(new Timestamp(reader.readUnsignedLong()));
                break;
            case 3:
                scheduleSlot.setEndTime(new Timestamp(reader.readUnsignedLong()));
                break;
            case 4:
                scheduleSlot.setCount(reader.readInt());
                break;
            case 5:
                scheduleSlot.setStatus(reader.readInt());
                break;
            case 6:
                scheduleSlot.setLabel(reader.readString());
                break;
            default:
                // Unknown field numbers are skipped by wire type, leaving the slot's other values
                // untouched.
                this.skipField(reader, wireType);
        }
    }

    @Override
    public ScheduleSlot createObject(int id) {
        // The id is ignored; every call yields a fresh, empty slot.
        return new ScheduleSlot();
    }


    @Override
    public void write(BusWriter writer, Object scheduleSlot) {
        this.writeFields(writer, (ScheduleSlot)scheduleSlot);
    }


    /**
     * Empty hook, run by finishObject after all fields are read.
     */
    public void onRead(ScheduleSlot scheduleSlot) {

    }

    public void writeFields(BusWriter binaryWriter, ScheduleSlot scheduleSlot) {
        // Sequence, count and status are always written; the two times and the label are written
        // only when non-null. A null value therefore stays null after a round trip, because
        // readField never sets it.
        binaryWriter.writeFieldHeader((byte) 5, 1);
        binaryWriter.writeInt(scheduleSlot.getSequence());
        if (scheduleSlot.getStartTime() != null) {
            binaryWriter.writeFieldHeader((byte) 13, 2);
            binaryWriter.writeDateTime(scheduleSlot.getStartTime().getTime());
        }

        if (scheduleSlot.getEndTime() != null) {
            binaryWriter.writeFieldHeader((byte) 13, 3);
            binaryWriter.writeDateTime(scheduleSlot.getEndTime().getTime());
        }

        binaryWriter.writeFieldHeader((byte) 5, 4);
        binaryWriter.writeInt(scheduleSlot.getCount());
        binaryWriter.writeFieldHeader((byte) 5, 5);
        binaryWriter.writeInt(scheduleSlot.getStatus());
        if (scheduleSlot.getLabel() != null) {
            binaryWriter.writeFieldHeader((byte) 8, 6);
            binaryWriter.writeString(scheduleSlot.getLabel());
        }
    }


    @Override
    public int sizeOf() {
        return 57;
    }

    @Override
    public void finishObject(Object scheduleSlot) {
        this.onRead((ScheduleSlot)scheduleSlot);
    }
}
