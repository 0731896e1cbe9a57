/*
 * Reads typed values from a binary bus stream, built on two raw primitives that subclasses supply:
 * readRawByte and readRawBytes. Three fields act as a cursor. type is the current field's code,
 * remaining is how many values of it may still be read, and length is a per-field byte read by
 * isNullValue, which starts at -1. isNullValue moves to the next field header, and each typed read
 * calls expectType to check the code and use up one value. readObject saves and restores the
 * cursor around a nested value; multi-byte numbers are read big-endian.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;
import cfh.trading.bus.io.binary.BusBufferExceptionInvalidType;
import cfh.trading.bus.io.binary.BusBufferExceptionNoMoreData;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public abstract class BinaryBufferReader implements BinaryBusReader {
    /**
     * Starting cursor: type 9 (the code readObject expects), one value allowed, length -1. reset
     * puts back the same three values.
     */
    public byte type = 9;
    public int remaining = 1;
    public int length = -1;

    @Override
    public final int getLength() {
        return this.length;
    }

    @Override
    public final byte getTypeCode() {
        return this.type;
    }

    @Override
    public final int getPosition() {
        return this.remaining;
    }

    @Override
    public abstract byte readRawByte() throws BusBufferException;

    @Override
    public abstract int readRawBytes(byte[] bArr, int i) throws BusBufferException;

    @Override
    public final long readUnsignedLong() throws BusBufferException {
        // Uses type code 13, the same code as readDateTime. The eight bytes come back as a signed
        // long, so values above Long.MAX_VALUE appear negative.
        expectType((byte) 13);
        return ((readRawByte() & 255L) << 56) | ((readRawByte() & 255L) << 48) | ((readRawByte() & 255L) << 40) | ((readRawByte() & 255L) << 32) | ((readRawByte() & 255L) << 24) | ((readRawByte() & 255L) << 16) | ((readRawByte() & 255L) << 8) | ((readRawByte() & 255L) << 0);
    }

    @Override
    public final Date readDate() throws BusBufferException {
        expectType((byte) 12);
        // Two big-endian bytes give an unsigned day count (0 to 65535) since the epoch. For
        // example, bytes 0x00 0x02 give 2 * 86400000 = 172800000 ms.
        return new Date((((readRawByte() & 255) << 8) | ((readRawByte() & 255) << 0)) * 86400000L);
    }

    @Override
    public final Date readDateTime() throws BusBufferException {
        expectType((byte) 13);
        // Eight big-endian bytes are used directly as epoch milliseconds.
        return new Date(((readRawByte() & 255L) << 56) | ((readRawByte() & 255L) << 48) | ((readRawByte() & 255L) << 40) | ((readRawByte() & 255L) << 32) | ((readRawByte() & 255L) << 24) | ((readRawByte() & 255L) << 16) | ((readRawByte() & 255L) << 8) | ((readRawByte() & 255L) << 0));
    }

    @Override
    public Object readObject(BusValueReader busValueReader) throws BusBufferException {
        expectType((byte) 9);
        // Saves the outer cursor so the nested read cannot disturb it; it is put back further
        // down.
        byte b = this.type;
        int i = this.remaining;
        int i2 = this.length;
        // With remaining at 0, the first isNullValue inside the nested value has nothing to skip
        // and reads the next header at once.
        this.remaining = 0;
        // An unsigned short is read from the stream and passed, together with this reader, to
        // busValueReader, which produces the value.
        Object readValue = busValueReader.readValue(this, BinaryFieldCodec.readUnsignedShort(this));
        int i3 = this.remaining;
        // Values of the last field that the nested read left unread are skipped so the stream sits
        // past them.
        if (i3 > 0) {
            BinaryFieldCodec.skipValues(this, this.type, i3);
        }
        // Type 10 is where isNullValue stops and returns false; if the nested read ended on any
        // other type, skipFields is called before the cursor is restored.
        if (this.type != 10) {
            BinaryFieldCodec.skipFields(this);
        }
        this.type = b;
        this.remaining = i;
        this.length = i2;
        // Trace from reset: type 9, remaining 1, length -1. expectType drops remaining to 0, and 0
        // is what gets saved and restored. remaining is then set back to 1 so a following
        // readObject at this level passes expectType again.
        if (this.length == -1) {
            this.remaining = 1;
        }
        return readValue;
    }

    @Override
    public abstract boolean hasNext() throws BusBufferException;

    @Override
    public final boolean isNullValue() throws BusBufferException {
        // With no more data the result is false and the cursor is left untouched.
        if (!hasNext()) {
            return false;
        }
        int remaining = this.remaining;
        // Unread values of the current field are skipped first, so the header byte comes from the
        // right place.
        if (remaining > 0) {
            BinaryFieldCodec.skipValues(this, this.type, remaining);
        }
        byte readByte = BinaryFieldCodec.readByte(this);
        this.type = readByte;
        // When isHighBitSet reports the flag, the value count is read with LengthCodec.readLength;
        // otherwise the field holds exactly one value.
        boolean isHighBitSet = BinaryFieldCodec.isHighBitSet(readByte);
        byte b = BinaryFieldCodec.stripHighBit(readByte);
        this.type = b;
        // Type 10 returns false before length or remaining are read.
        if (b == 10) {
            return false;
        }
        this.length = BinaryFieldCodec.readUnsignedByte(this);
        if (isHighBitSet) {
            this.remaining = LengthCodec.readLength(this);
            return true;
        }
        this.remaining = 1;
        return true;
    }

    public final void expectType(byte b) throws BusBufferExceptionInvalidType, BusBufferExceptionNoMoreData {
        byte b2 = this.type;
        // A type mismatch throws before remaining changes. Otherwise remaining is lowered before
        // the check, so a call that fails at 0 leaves it at -1.
        if (b2 != b) {
            throw new BusBufferExceptionInvalidType(b2, b);
        }
        int i = this.remaining;
        this.remaining = i - 1;
        if (i < 1) {
            throw new BusBufferExceptionNoMoreData("No more data allowed to be read");
        }
    }

    public final int readRawInt() throws BusBufferException {
        // Four big-endian bytes. The first byte needs no mask because shifting it by 24 pushes its
        // sign-extended bits out of the int.
        return (readRawByte() << 24) | ((readRawByte() & 255) << 16) | ((readRawByte() & 255) << 8) | ((readRawByte() & 255) << 0);
    }

    public final long readRawLong() throws BusBufferException {
        return ((readRawByte() & 255L) << 56) | ((readRawByte() & 255L) << 48) | ((readRawByte() & 255L) << 40) | ((readRawByte() & 255L) << 32) | ((readRawByte() & 255L) << 24) | ((readRawByte() & 255L) << 16) | ((readRawByte() & 255L) << 8) | ((readRawByte() & 255L) << 0);
    }

    public final String readRawString() throws BusBufferException {
        // A length prefix from LengthCodec is read first, then that many bytes are decoded as
        // UTF-8.
        int readLength = LengthCodec.readLength(this);
        byte[] bArr = new byte[readLength];
        // remaining is saved and put back around readRawBytes, so the raw read cannot change the
        // value count.
        int i = this.remaining;
        int readRawBytes = readRawBytes(bArr, readLength);
        this.remaining = i;
        // A short read throws instead of decoding part of a string.
        if (readRawBytes != readLength) {
            throw new BusBufferExceptionNoMoreData("String could not be read finished?");
        }
        try {
            return new String(bArr, "UTF-8");
        } catch (UnsupportedEncodingException unused) {
            throw new BusBufferException("UTF-8 is required to be available on every JVM distribution.");
        }
    }

    public void reset() {
        this.type = (byte) 9;
        this.remaining = 1;
        this.length = -1;
    }

    @Override
    public final boolean readBoolean() throws BusBufferException {
        expectType((byte) 0);
        return readRawByte() != 0;
    }

    @Override
    public final byte readByte() throws BusBufferException {
        expectType((byte) 1);
        return readRawByte();
    }

    @Override
    public final char readChar() throws BusBufferException {
        expectType((byte) 3);
        // Two big-endian bytes form one 16-bit char; the masks keep only the low 16 bits.
        return (char) ((65535 & ((readRawByte() << 8) | ((readRawByte() & 255) << 0))) & 65535);
    }

    @Override
    public final double readDouble() throws BusBufferException {
        expectType((byte) 6);
        return Double.longBitsToDouble(readRawLong());
    }

    @Override
    public final float readFloat() throws BusBufferException {
        expectType((byte) 4);
        return Float.intBitsToFloat(readRawInt());
    }

    @Override
    public final int readInt() throws BusBufferException {
        // Does the expectType check inline because two codes are valid here: 5 (fixed four bytes)
        // or 11 (zigzag varint). Any other code throws and reports 5 as the expected type.
        byte b = this.type;
        if (b == 5) {
            int i = this.remaining;
            this.remaining = i - 1;
            if (i < 1) {
                throw new BusBufferExceptionNoMoreData("No more data allowed to be read");
            }
            return readRawInt();
        } else if (b == 11) {
            int i2 = this.remaining;
            this.remaining = i2 - 1;
            if (i2 < 1) {
                throw new BusBufferExceptionNoMoreData("No more data allowed to be read");
            }
            return BusVarintCodec.readZigZagInt(this);
        } else {
            throw new BusBufferExceptionInvalidType(b, (byte) 5);
        }
    }

    @Override
    public final long readLong() throws BusBufferException {
        // Same pattern as readInt: code 7 reads eight fixed bytes, code 11 reads a zigzag varint,
        // and any other code reports 7 as expected.
        byte b = this.type;
        if (b == 7) {
            int i = this.remaining;
            this.remaining = i - 1;
            if (i < 1) {
                throw new BusBufferExceptionNoMoreData("No more data allowed to be read");
            }
            return readRawLong();
        } else if (b == 11) {
            int i2 = this.remaining;
            this.remaining = i2 - 1;
            if (i2 < 1) {
                throw new BusBufferExceptionNoMoreData("No more data allowed to be read");
            }
            return BusVarintCodec.readZigZagLong(this);
        } else {
            throw new BusBufferExceptionInvalidType(b, (byte) 7);
        }
    }

    @Override
    public final short readShort() throws BusBufferException {
        expectType((byte) 2);
        // The cast to short keeps the low 16 bits, so the first byte's sign becomes the result's
        // sign.
        return (short) ((readRawByte() << 8) | ((readRawByte() & 255) << 0));
    }

    @Override
    public final String readString() throws BusBufferException {
        expectType((byte) 8);
        return readRawString();
    }
}
