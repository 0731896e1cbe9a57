/*
 * Abstract base for a block coder that collects its output in a growable byte buffer. Subclasses
 * supply isAlphabetByte and processBytes; ensureCapacity reserves room past limit, and readResults
 * drains bytes from pos. processAll drives a one-shot run: it resets all state, feeds the whole
 * input once, and calls processBytes again with length -1 to signal the end of input. It then
 * copies everything between pos and limit into a fresh array.
 */
package unnamed;

public abstract class BaseCoder {
    /**
     * Output buffer; null until the first ensureCapacity, and set back to null by reset or once
     * readResults has drained it.
     */
    public byte[] buf;
    /**
     * Read index into buf; bytes before pos have already been handed out by readResults.
     */
    public int pos;
    /**
     * Write end of buf; available() is limit minus pos.
     */
    public int limit;
    public final int lineLength;
    public final int lineSeparatorLength;
    public final int encodedBlockSize;
    public final int unencodedBlockSize;
    public int currentLinePos;
    public int modulus;
    public boolean eof;
    /**
     * The byte value 61, which is the ASCII '=' character; isBase64 compares against the same
     * literal.
     */
    public final byte PAD = (byte)61;

    public BaseCoder(int unit, int enc, int line, int sep) {
        unencodedBlockSize = unit;
        encodedBlockSize = enc;
        lineLength = line <= 0 || sep <= 0 ? 0 : line / encodedBlockSize * encodedBlockSize;
        lineSeparatorLength = sep;
    }

    public int getDefaultBufferSize() {
        return 8192;
    }

    /**
     * Reports 0 rather than a stale count once the buffer has been dropped.
     */
    public int available() {
        if (buf != null) {
            return limit - pos;
        } else {
            return 0;
        }
    }

    /**
     * Clears every piece of per-run state, so a coder can be reused; processAll calls it first.
     */
    public final void reset() {
        buf = null;
        pos = 0;
        limit = 0;
        currentLinePos = 0;
        modulus = 0;
        eof = false;
    }

    public void ensureCapacity(int minCapacity) {
        // Grows only when there is no buffer or fewer than minCapacity bytes remain after limit.
        // resizeBuffer doubles the buffer once per call.
        if (buf == null || buf.length < limit + minCapacity) {
            resizeBuffer();
        }
    }

    public final void resizeBuffer() {
        if (buf == null) {
            buf = new byte[getDefaultBufferSize()];
            limit = 0;
            pos = 0;
        } else {
            // Copies the whole old array, including bytes already consumed before pos, so pos and
            // limit stay valid in the new buffer.
            byte[] newBuffer = new byte[buf.length * 2];
            System.arraycopy(buf, 0, newBuffer, 0, buf.length);
            buf = newBuffer;
        }
    }

    public abstract boolean isAlphabetByte(byte octet);

    public boolean isBase64(byte[] arrayOctet) {
        if (arrayOctet == null) {
            return false;
        }
        for (byte octet : arrayOctet) {
            // Returns true on the first byte that is the padding value or an alphabet byte; a null
            // or empty array gives false.
            if (61 == octet || isAlphabetByte(octet)) {
                return true;
            }
        }
        return false;
    }

    public byte[] processAll(byte[] in) {
        reset();
        if (in == null || in.length == 0) {
            // The input itself is returned, not a copy, for null or empty input.
            return in;
        }
        processBytes(in, 0, in.length);
        // A negative length marks the end of input for processBytes.
        processBytes(in, 0, -1);
        // All output still buffered after both calls; 0 when nothing was produced.
        int doneBytes = limit - pos;
        byte[] resultBytes = new byte[doneBytes];
        readResults(resultBytes, 0, doneBytes);
        return resultBytes;
    }

    public long getEncodedLength(byte[] pArray) {
        // Ceiling division into blocks, in int arithmetic before the widening cast. For 10 input
        // bytes with unit 3 and encoded size 4: (10+2)/3 = 4 blocks, so 16 bytes.
        long len = (long)(((pArray.length + unencodedBlockSize) - 1) / unencodedBlockSize) * encodedBlockSize;
        if (lineLength > 0) {
            // Adds one separator per started line. With len 16, lineLength 8 and separator 2:
            // (8+16-1)/8 = 2 separators, so 4 more bytes and 20 in all.
            len += ((lineLength + len) - 1) / lineLength * lineSeparatorLength;
        }
        return len;
    }

    /**
     * Copies at most length bytes and advances pos; when pos reaches limit the buffer is released.
     * With no buffer it returns -1 once eof is set, otherwise 0.
     */
    public int readResults(byte[] target, int offset, int length) {
        if (buf != null) {
            int count = Math.min(available(), length);
            System.arraycopy(buf, pos, target, offset, count);
            pos += count;
            if (pos >= limit) {
                buf = null;
            }
            return count;
        }
        return eof ? -1 : 0;
    }

    public abstract void processBytes(byte[] data, int offset, int length);
}
