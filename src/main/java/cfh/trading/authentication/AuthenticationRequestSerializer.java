/*
 * Converts AuthenticationRequest objects to and from a binary bus format, writing each present
 * value behind a field header that carries a type code and a field number. On reading,
 * createObject supplies an empty request, readField routes each incoming field by its number to
 * the matching setter, and finishObject runs validate, which rejects a request without an action
 * or username. Writing always emits the action first, then each non-null optional field in
 * ascending field-number order; absent fields are simply omitted, so the reader leaves them at
 * their defaults. The class keeps no per-message state, so the single INSTANCE can be shared.
 */
package cfh.trading.authentication;

import cfh.trading.bus.io.binary.BusBufferException;

import unnamed.BinaryBusReader;
import unnamed.BinaryObjectReader;
import unnamed.BusWriter;

/**
 * Reads and writes {@link AuthenticationRequest} messages; each field is identified by its field number.
 */
public class AuthenticationRequestSerializer extends BinaryObjectReader {

    public static final AuthenticationRequestSerializer INSTANCE = new AuthenticationRequestSerializer();

    @Override
    public void write(BusWriter writer, Object instance) {
        // The cast assumes the caller passes an AuthenticationRequest; any other type fails with a
        // ClassCastException.
        writeFields(writer, (AuthenticationRequest) instance);
    }

    @Override
    public int sizeOf() {
        // Returns a fixed value that does not depend on the instance.
        return 20;
    }

    @Override
    public void finishObject(Object instance) throws BusBufferException {
        validate((AuthenticationRequest) instance);
    }

    @Override
    public void readField(BinaryBusReader reader, Object instance, byte type, int fieldId, int fieldLength) throws BusBufferException {
        readFields(reader, (AuthenticationRequest) instance, type, fieldId, fieldLength);
    }

    /**
     * Only action and username are mandatory. Action is null both when field 1 never arrives and
     * when it carries an ordinal that fromOrdinal cannot map, so both cases fail here.
     */
    public void validate(AuthenticationRequest instance) throws BusBufferException {
        if (instance.getAction() == null) {
            throw new BusBufferException("Error in parsing the authentication request message. Action cannot be null.");
        }
        if (instance.getUsername() == null) {
            throw new BusBufferException("Error in parsing the authentication request message. Username cannot be null.");
        }
    }

    /**
     * Dispatches on fieldId alone; the type byte is consulted only when an unlisted field number
     * has to be skipped. Each case reads exactly the value that writeFields puts after the same
     * field number.
     */
    public void readFields(BinaryBusReader reader, AuthenticationRequest instance, byte type, int fieldId, int fieldLength) throws BusBufferException {
        switch (fieldId) {
            case 1:
                // An out-of-range ordinal becomes a null action here rather than an error;
                // validate rejects it afterwards.
                instance.setAction(AuthenticationRequest.Action.fromOrdinal(reader.readInt()));
                break;
            case 2:
                instance.setUsername(reader.readString());
                break;
            case 3:
                instance.setPassword(reader.readString());
                break;
            case 4:
                instance.setOldPassword(reader.readString());
                break;
            case 6:
                instance.setTicketId(reader.readString());
                break;
            case 7:
                instance.setIpAddress(reader.readString());
                break;
            case 8:
                instance.setApplicationId(Integer.valueOf(reader.readInt()));
                break;
            case 9:
                instance.setVersion(reader.readString());
                break;
            case 10:
                instance.setAdditionalInfo(reader.readString());
                break;
            case 12:
                // For the array field, fieldLength is used as the element count that
                // writeArrayHeader carried; e.g. a length of 1 is followed by one int such as 2.
                // The array that is read replaces the default wholesale.
                int[] capabilities = new int[fieldLength];
                for (int i = 0; i < fieldLength; i++) {
                    capabilities[i] = reader.readInt();
                }
                instance.clientCapabilities = capabilities;
                break;
            case 14:
                instance.setOtp(reader.readString());
                break;
            default:
                // Field numbers without a case, such as 5, 11 or 13, are handed to skipField with
                // their type, so decoding carries on instead of failing.
                skipField(reader, type);
        }
    }

    @Override
    public AuthenticationRequest createObject(int messageId) {
        // The messageId is ignored; every message gets a fresh empty request, which the field
        // reads then fill.
        return new AuthenticationRequest();
    }

    public void writeFields(BusWriter writer, AuthenticationRequest instance) {
        // Action is written without a null check, so it must be set before writing. Its ordinal
        // goes out under type code 5, the code this class pairs with writeInt.
        writer.writeFieldHeader((byte) 5, 1);
        writer.writeInt(instance.getAction().ordinal());
        // Each remaining field is written only when non-null, with type code 8 for strings, so a
        // null here arrives as an absent field and stays null after reading.
        if (instance.getUsername() != null) {
            writer.writeFieldHeader((byte) 8, 2);
            writer.writeString(instance.getUsername());
        }
        if (instance.getPassword() != null) {
            writer.writeFieldHeader((byte) 8, 3);
            writer.writeString(instance.getPassword());
        }
        if (instance.getOldPassword() != null) {
            writer.writeFieldHeader((byte) 8, 4);
            writer.writeString(instance.getOldPassword());
        }
        if (instance.getTicketId() != null) {
            writer.writeFieldHeader((byte) 8, 6);
            writer.writeString(instance.getTicketId());
        }
        if (instance.getIpAddress() != null) {
            writer.writeFieldHeader((byte) 8, 7);
            writer.writeString(instance.getIpAddress());
        }
        if (instance.getApplicationId() != null) {
            writer.writeFieldHeader((byte) 5, 8);
            writer.writeInt(instance.getApplicationId().intValue());
        }
        if (instance.getVersion() != null) {
            writer.writeFieldHeader((byte) 8, 9);
            writer.writeString(instance.getVersion());
        }
        if (instance.getAdditionalInfo() != null) {
            writer.writeFieldHeader((byte) 8, 10);
            writer.writeString(instance.getAdditionalInfo());
        }
        // A null or empty capability array is omitted entirely, so the reader keeps the default
        // {2} rather than getting an empty array. Otherwise an array header with the element count
        // is followed by one int per element.
        if (instance.getClientCapabilities() != null && instance.getClientCapabilities().length > 0) {
            writer.writeArrayHeader((byte) 5, 12, instance.getClientCapabilities().length);
            for (int element : instance.getClientCapabilities()) {
                writer.writeInt(element);
            }
        }
        // OTP goes last as field 14, which readFields maps back to setOtp.
        if (instance.getOtp() != null) {
            writer.writeFieldHeader((byte) 8, 14);
            writer.writeString(instance.getOtp());
        }
    }
}
