/*
 * Converts AuthenticationResult objects to and from a binary bus format in the same way as the
 * request serializer: createObject makes an empty result, readField dispatches each field by its
 * number to a setter, and finishObject calls validate, which requires a reason. Writing always
 * emits the authenticated flag and the reason, and emits other values only when they differ from
 * their unset state, which is null for references and -1 for the integer and byte identifiers.
 * Nested password-policy and broker data are handed to their own serializers through readObject
 * and writeObject. Server time is sent as a millisecond count and rebuilt into a Timestamp on
 * reading.
 */
package cfh.trading.authentication;

import cfh.trading.bus.io.binary.BusBufferException;

import java.sql.Timestamp;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;
import unnamed.BrokerInfo;
import unnamed.BrokerInfoSerializer;
import unnamed.MessageSerializer;
import unnamed.PasswordPolicyResponse;

/**
 * Reads and writes {@link AuthenticationResult} messages; each field is identified by its field number.
 */
public class AuthenticationResultSerializer extends BinaryObjectReader {

    public static final AuthenticationResultSerializer INSTANCE = new AuthenticationResultSerializer();

    @Override
    public void write(BusWriter writer, Object instance) {
        writeFields(writer, (AuthenticationResult) instance);
    }

    @Override
    public int sizeOf() {
        // A fixed value that does not depend on the instance.
        return 21;
    }

    @Override
    public void finishObject(Object instance) throws BusBufferException {
        validate((AuthenticationResult) instance);
    }

    @Override
    public void readField(BinaryBusReader reader, Object instance, byte type, int fieldId, int fieldLength) throws BusBufferException {
        readFields(reader, (AuthenticationResult) instance, type, fieldId, fieldLength);
    }

    /**
     * Reason is the only required field. It is null when field 5 is absent or carries an ordinal
     * outside the enum's range, and either case rejects the whole message.
     */
    public void validate(AuthenticationResult instance) throws BusBufferException {
        if (instance.getReason() == null) {
            throw new BusBufferException("Error in parsing the authentication result message. Reason cannot be null.");
        }
    }

    /**
     * Routes by fieldId. A field number that arrives twice simply overwrites the earlier value
     * through its setter.
     */
    public void readFields(BinaryBusReader reader, AuthenticationResult instance, byte type, int fieldId, int fieldLength) throws BusBufferException {
        switch (fieldId) {
            case 1:
                instance.setSalt(reader.readString());
                break;
            case 2:
                instance.setAuthenticated(reader.readBoolean());
                break;
            case 3:
                instance.setTicketId(reader.readString());
                break;
            case 5:
                // fromOrdinal returns null rather than throwing for an unknown ordinal, which
                // leaves the rejection to validate.
                instance.setReason(AuthenticationResult.Reason.fromOrdinal(reader.readInt()));
                break;
            case 6:
                instance.setUserId(reader.readInt());
                break;
            case 7:
                // Counterpart type is a single byte, matching the writeByte that writeFields uses
                // under type code 1.
                instance.setCounterpartTypeId(reader.readByte());
                break;
            case 8:
                instance.setCounterpartId(reader.readInt());
                break;
            case 9:
                instance.setOwnerId(reader.readInt());
                break;
            case 10:
                // The long is treated as milliseconds since the epoch, the same value writeFields
                // took from getTime(); e.g. 0 rebuilds the epoch instant.
                instance.setServerTime(new Timestamp(reader.readUnsignedLong()));
                break;
            case 12:
                // Nested objects are decoded by their own serializer, and the result is cast to
                // the expected type.
                instance.setPasswordPolicyResponse((PasswordPolicyResponse) reader.readObject(MessageSerializer.INSTANCE));
                break;
            case 13:
                instance.setBrokerInfo((BrokerInfo) reader.readObject(BrokerInfoSerializer.INSTANCE));
                break;
            case 15:
                instance.setOtpSharedSecret(reader.readString());
                break;
            default:
                // Field numbers without a case, such as 4, 11 or 14, are skipped using their type
                // so that decoding continues.
                skipField(reader, type);
        }
    }

    @Override
    public AuthenticationResult createObject(int messageId) {
        // messageId is unused; each call yields a result whose identifiers are -1, whose
        // references are null and whose authenticated flag is false.
        return new AuthenticationResult();
    }

    public void writeFields(BusWriter writer, AuthenticationResult instance) {
        if (instance.getSalt() != null) {
            writer.writeFieldHeader((byte) 8, 1);
            writer.writeString(instance.getSalt());
        }
        // The authenticated flag is always sent, even when false, under type code 0, which is
        // paired with writeBoolean.
        writer.writeFieldHeader((byte) 0, 2);
        writer.writeBoolean(instance.isAuthenticated());
        if (instance.getTicketId() != null) {
            writer.writeFieldHeader((byte) 8, 3);
            writer.writeString(instance.getTicketId());
        }
        // Reason is written without a null check, so it must be set before writing; its ordinal is
        // the value that fromOrdinal maps back.
        writer.writeFieldHeader((byte) 5, 5);
        writer.writeInt(instance.getReason().ordinal());
        // -1 marks an identifier as unset, so a -1 is not sent, and the reader's fresh object
        // already holds -1, so the value still comes back as -1. Any other value, including 0, is
        // sent.
        if (instance.getUserId() != -1) {
            writer.writeFieldHeader((byte) 5, 6);
            writer.writeInt(instance.getUserId());
        }
        if (instance.getCounterpartTypeId() != -1) {
            writer.writeFieldHeader((byte) 1, 7);
            writer.writeByte(instance.getCounterpartTypeId());
        }
        if (instance.getCounterpartId() != -1) {
            writer.writeFieldHeader((byte) 5, 8);
            writer.writeInt(instance.getCounterpartId());
        }
        if (instance.getOwnerId() != -1) {
            writer.writeFieldHeader((byte) 5, 9);
            writer.writeInt(instance.getOwnerId());
        }
        if (instance.getServerTime() != null) {
            // getTime() gives milliseconds, written as a long under type code 13 and read back
            // with readUnsignedLong.
            writer.writeFieldHeader((byte) 13, 10);
            writer.writeLong(instance.getServerTime().getTime());
        }
        if (instance.getPasswordPolicyResponse() != null) {
            // Type code 9 marks a nested object. Reading must use the same serializer as writing,
            // and readFields does.
            writer.writeFieldHeader((byte) 9, 12);
            writer.writeObject(instance.getPasswordPolicyResponse(), MessageSerializer.INSTANCE);
        }
        if (instance.getBrokerInfo() != null) {
            writer.writeFieldHeader((byte) 9, 13);
            writer.writeObject(instance.getBrokerInfo(), BrokerInfoSerializer.INSTANCE);
        }
        if (instance.getOtpSharedSecret() != null) {
            // The OTP shared secret is written last, as field 15, only when present.
            writer.writeFieldHeader((byte) 8, 15);
            writer.writeString(instance.getOtpSharedSecret());
        }
    }
}
