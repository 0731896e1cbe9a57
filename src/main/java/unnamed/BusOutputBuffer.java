/*
 * Collects bus bytes in a LengthPrefixedOutputStream, which is also a ByteArrayOutputStream, since
 * finish returns it as one. Writes go through output, which starts as that same buffer, and each
 * IOException is rethrown as BusBufferException. finish completes a gzip stream when output is
 * one, then hands back the buffer.
 */
package unnamed;

import cfh.trading.bus.io.binary.BusBufferException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import lombok.SneakyThrows;

public class BusOutputBuffer extends BusBuffer {
    public OutputStream output;
    public LengthPrefixedOutputStream buffer;

    public BusOutputBuffer() {
        this.output = null;
        this.buffer = new LengthPrefixedOutputStream();
        this.output = this.buffer;
    }


    @SneakyThrows
    public void writeByte(byte b) {
        try {
            output.write(b);
        } catch (IOException e) {
            throw new BusBufferException(e);
        }

    }

    public void writeTo(ByteArrayOutputStream bytes) throws BusBufferException {
        try {
            // Copies the whole content of the argument into output, not the other way round.
            bytes.writeTo(this.output);
        } catch (IOException ex) {
            throw new BusBufferException(ex);
        }
    }

    @Override
    @SneakyThrows
    public void writeBytes(byte[] bytes, int offset, int count) {
        try {
            output.write(bytes, offset, count);
        } catch (IOException ex) {
            throw new BusBufferException(ex);
        }
    }

    public LengthPrefixedOutputStream getByteStream() {
        return this.buffer;
    }

    public ByteArrayOutputStream finish() throws BusBufferException {
        try {
            // This is an exact class match, so a subclass of GZIPOutputStream is neither finished
            // nor closed here.
            if(this.output.getClass()==GZIPOutputStream.class) {
                ((GZIPOutputStream) this.output).finish();
                this.output.close();
            }
        } catch (IOException ex) {
            throw new BusBufferException(ex);
        }
        return this.buffer;
    }
}
