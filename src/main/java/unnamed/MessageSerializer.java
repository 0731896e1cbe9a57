/*
 * Encodes and decodes the six fields of a PasswordPolicyResponse on the binary bus, shared through
 * the INSTANCE singleton. Writing emits each field as a header carrying a type code and a field
 * id, followed by its value. Reading is called once per field with the id from the stream and sets
 * the matching property, so the ids used in writeFields must stay in step with the cases in
 * readFields.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

public class MessageSerializer extends BinaryObjectReader {
    public static final MessageSerializer INSTANCE = new MessageSerializer();

    /**
     * Type code 2 precedes the two short fields and 0 the four boolean fields; field ids run 1 to
     * 6 in order.
     */
    public void writeFields(BusWriter writer, PasswordPolicyResponse object) {
        writer.writeFieldHeader((byte) 2, 1);
        writer.writeShort(object.getMinLength());
        writer.writeFieldHeader((byte) 2, 2);
        writer.writeShort(object.getMaxLength());
        writer.writeFieldHeader((byte) 0, 3);
        writer.writeBoolean(object.isLowerCaseAlpha());
        writer.writeFieldHeader((byte) 0, 4);
        writer.writeBoolean(object.isUpperCaseAlpha());
        writer.writeFieldHeader((byte) 0, 5);
        writer.writeBoolean(object.hasDigit());
        writer.writeFieldHeader((byte) 0, 6);
        writer.writeBoolean(object.hasNonAlphaNumeric());
    }

    /**
     * Each call handles one field: id 1 reads a short into the minimum length, id 3 a boolean into
     * the lower-case flag, and so on. Unknown ids, such as a field 7, are skipped through
     * skipField so the remaining fields still line up.
     */
    public void readFields(BinaryBusReader reader, PasswordPolicyResponse object, byte expChecksum, int serverId, int length) throws BusBufferException {
        switch (serverId) {
            case 1:
                object.setMinLength(reader.readShort());
                return;
            case 2:
                object.setMaxLength(reader.readShort());
                return;
            case 3:
                object.setLowerCaseAlpha(reader.readBoolean());
                return;
            case 4:
                object.setUpperCaseAlpha(reader.readBoolean());
                return;
            case 5:
                object.setDigit(reader.readBoolean());
                return;
            case 6:
                object.setNonAlphaNumeric(reader.readBoolean());
                return;
            default:
                skipField(reader, expChecksum);
        }
    }

    @Override
    public PasswordPolicyResponse createObject(int objectTypeServerId) {
        return new PasswordPolicyResponse();
    }

    public void resetMessage(PasswordPolicyResponse object) {

    }

    @Override
    public void finishObject(Object object) {
        resetMessage((PasswordPolicyResponse) object);
    }

    @Override
    public void write(BusWriter out, Object object) {
        writeFields(out, (PasswordPolicyResponse) object);
    }

    @Override
    public int sizeOf() {
        return 46;
    }

    @Override
    public void readField(BinaryBusReader in, Object obj, byte expChecksum, int serverId, int length) throws BusBufferException {
        readFields(in, (PasswordPolicyResponse) obj, expChecksum, serverId, length);
    }
}
