/*
 * Serializes an ActivityLogResourceWrapper to and from a tagged binary bus format: writeFields
 * emits five header-plus-value pairs, and readFields maps each incoming field id back onto the
 * matching setter. The overridden entry points cast the untyped value and hand it to these two
 * methods, and one shared INSTANCE is exposed for reuse.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class ActivityLogResourceWrapperSerializer extends BinaryObjectReader {

    public static final ActivityLogResourceWrapperSerializer INSTANCE = new ActivityLogResourceWrapperSerializer();

    @Override
    public void write(BusWriter writer, Object value) {
        // The cast throws ClassCastException for any value that is not an
        // ActivityLogResourceWrapper.
        this.writeFields(writer, (ActivityLogResourceWrapper) value);
    }

    @Override
    public int sizeOf() {
        return 63;
    }

    @Override
    public void finishObject(Object value) {
        this.reset((ActivityLogResourceWrapper) value);
    }

    @Override
    public void readField(BinaryBusReader reader, Object value, byte type, int fieldId, int length) throws BusBufferException {
        this.readFields(reader, (ActivityLogResourceWrapper) value, type, fieldId, length);
    }

    /**
     * Does nothing, so finishObject leaves a wrapper exactly as the field reads set it.
     */
    public void reset(ActivityLogResourceWrapper wrapper) {
    }

    public void readFields(BinaryBusReader reader, ActivityLogResourceWrapper wrapper, byte type, int fieldId, int length) throws BusBufferException {
        // Dispatches on the field id alone, so ids 1 to 5 here must stay in step with writeFields.
        // The type byte matters only when an unknown id is skipped.
        switch (fieldId) {
            case 1:
                wrapper.setActivityLogSourceId(reader.readInt());
                break;
            case 2:
                wrapper.setActivityLogTypeId(reader.readInt());
                break;
            case 3:
                wrapper.setLanguageId(reader.readInt());
                break;
            case 4:
                wrapper.setResource(reader.readString());
                break;
            case 5:
                wrapper.setCategoryId(reader.readInt());
                break;
            default:
                this.skipField(reader, type);
        }

    }

    @Override
    public ActivityLogResourceWrapper createObject(int id) {
        return new ActivityLogResourceWrapper();
    }

    /**
     * Writes all five fields in id order, each as a header of type code and id followed by the
     * value. The four ints use type code 5 and the resource string uses 8.
     */
    public void writeFields(BusWriter writer, ActivityLogResourceWrapper wrapper) {
        writer.writeFieldHeader((byte) 5, 1);
        writer.writeInt(wrapper.getActivityLogSourceId());
        writer.writeFieldHeader((byte) 5, 2);
        writer.writeInt(wrapper.getActivityLogTypeId());
        writer.writeFieldHeader((byte) 5, 3);
        writer.writeInt(wrapper.getLanguageId());
        writer.writeFieldHeader((byte) 8, 4);
        writer.writeString(wrapper.getResource());
        writer.writeFieldHeader((byte) 5, 5);
        writer.writeInt(wrapper.getCategoryId());
    }

}
