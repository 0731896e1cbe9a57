/*
 * Binary bus reader that pulls bytes from an InputStream set through setInput, which also resets
 * the inherited reader state. readObjectOfLength reads one nested object and skips whatever it
 * left unread. It then restores the enclosing type, remaining count and length, so reading
 * continues in the outer value. hasNext always returns true, so the end of data shows only through
 * short reads.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.io.IOException;
import java.io.InputStream;

public class StreamReader extends BinaryBufferReader {
    public byte[] buffer = new byte[256];
    public InputStream input;
    public int lastRead;
    public int position = -1;

    @Override
    public byte readRawByte() throws BusBufferException {
        try {
            // At end of stream, read returns -1, which the cast turns into byte -1, the same as a
            // data byte of 0xFF.
            return (byte) this.input.read();
        } catch (IOException e) {
            throw new BusBufferException(e);
        }
    }

    @Override
    public int readRawBytes(byte dst[], int length) throws BusBufferException {
        if (dst == null) {
            throw new NullPointerException();
        } else if (length < 0 || length > dst.length) {
            throw new IndexOutOfBoundsException();
        } else {
            try {
                // position is reused as the running count of bytes filled into dst, starting at
                // offset 0 on every call.
                this.position = 0;
                // keep reading until the requested length is filled or the stream ends
                do {
                    this.lastRead = this.input.read(dst, this.position, length - this.position);
                    if (this.lastRead > 0) {
                        this.position += this.lastRead;
                    }
                } while (this.position < length && this.lastRead > 0);
                // Example: asking for 10 bytes when 6 remain in the stream. The first read returns
                // 6 and the next returns -1, so the loop stops, remaining drops by 6, and 6 is
                // returned.
                this.remaining -= this.position;
                return this.position;
            } catch (IOException e) {
                throw new BusBufferException(e);
            }
        }
    }

    @Override
    public boolean hasNext() throws BusBufferException {
        return true;
    }

    @Override
    public Object readObjectOfLength(BusValueReader reader, int length) throws BusBufferException {
        expectType((byte) 9);
        byte sType = this.type;
        int sRemaining = this.remaining;
        int sLength = this.length;
        // Zeroed before the nested read. Any count still left after the read is skipped below, and
        // the saved outer values are then put back.
        this.remaining = 0;
        Object obj = reader.readValue(this, length);
        if (this.remaining > 0) {
            BinaryFieldCodec.skipValues(this, this.type, this.remaining);
        }
        if (this.type != 10) {
            BinaryFieldCodec.skipFields(this);
        }
        // restore the state of the enclosing value
        this.type = sType;
        this.remaining = sRemaining;
        this.length = sLength;
        // A saved length of -1 sets remaining to 1 instead of restoring the saved count.
        if (this.length == -1) {
            this.remaining = 1;
        }
        return obj;
    }

    public void setInput(InputStream input2) {
        super.reset();
        this.input = input2;
    }

    @Override
    public void skipBytes(int length) throws BusBufferException {
        try {
            // Discards bytes into the 256-byte scratch buffer, so a length above 256 makes read
            // throw IndexOutOfBoundsException.
            this.input.read(this.buffer, 0, length);
        } catch (IOException e) {
            throw new BusBufferException(e);
        }
    }
}
