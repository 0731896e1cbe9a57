/*
 * Reads and writes ActivityRecord objects as numbered binary fields through the bus reader and
 * writer of its base class. writeFields emits fields 1 to 4, each behind a field header: activity
 * type id, time, value and user name. On reading, createObject supplies an empty record, readField
 * fills it by field number, and finishObject passes the finished record to onRecordRead.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.sql.Timestamp;

public class TradeRecordSerializer
        extends BinaryObjectReader {

    /**
     * Shared instance; the class declares no fields of its own.
     */
    public static final TradeRecordSerializer INSTANCE = new TradeRecordSerializer();

    /**
     * Empty hook called from finishObject with each completed record; a subclass can override it
     * to consume records.
     */
    public void onRecordRead(ActivityRecord activityRecord) {
    }

    @Override
    public void write(BusWriter busWriter,
                      Object anObject) {
        writeFields(busWriter, (ActivityRecord) anObject);
    }

    public void readRecordField(BinaryBusReader busReader,
                                ActivityRecord activityRecord,
                                byte aType,
                                int fieldNumber,
                                int length)
            throws BusBufferException {
        switch (fieldNumber) {
            case 1:
                activityRecord.setActivityTypeId(busReader.readInt());
                break;
            case 2:
                // The time is read as an unsigned long and wrapped in a java.sql.Timestamp, whose
                // constructor takes milliseconds since the epoch.
                activityRecord.setActivityTime(new Timestamp(busReader.readUnsignedLong()));
                break;
            case 3:
                activityRecord.setValue(busReader.readString());
                break;
            case 4:
                activityRecord.setUserName(busReader.readString());
                break;
            // Unknown field numbers are skipped according to their type, so records with extra
            // fields can still be read.
            default:
                skipField(busReader, aType);
                break;
        }
    }

    public void writeFields(BusWriter busWriter,
                            ActivityRecord activityRecord) {
        // Each header carries a type code and the field number, and these field numbers must match
        // the cases in readRecordField. The activity time must be non-null, because getTime is
        // called on it.
        busWriter.writeFieldHeader((byte) 5, 1);
        busWriter.writeInt(activityRecord.getActivityTypeId());
        busWriter.writeFieldHeader((byte) 13, 2);
        busWriter.writeDateTime(activityRecord.getActivityTime().getTime());
        busWriter.writeFieldHeader((byte) 8, 3);
        busWriter.writeString(activityRecord.getValue());
        busWriter.writeFieldHeader((byte) 8, 4);
        busWriter.writeString(activityRecord.getUserName());
    }

    @Override
    public void finishObject(Object anObject) {
        onRecordRead((ActivityRecord) anObject);
    }

    @Override
    public void readField(BinaryBusReader busReader,
                          Object anObject,
                          byte aType,
                          int fieldNumber,
                          int length)
            throws BusBufferException {
        readRecordField(busReader, (ActivityRecord) anObject, aType, fieldNumber, length);
    }

    @Override
    public ActivityRecord createObject(int typeId) {
        return new ActivityRecord();
    }

    @Override
    public int sizeOf() {
        return 59;
    }

}
