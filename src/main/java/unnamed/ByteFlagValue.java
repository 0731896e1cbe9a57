package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A message that the quote client queues for the server: a type code, and a flag that marks a standing request (a
 * subscription), which is cancelled on the server when the client cancels it.
 */
public abstract class ByteFlagValue {
    public byte code;
    public boolean flag;

    public ByteFlagValue(byte code, boolean flag) {
        this.code = code;
        this.flag = flag;
    }

    public boolean isFlag() {
        return flag;
    }

    /** The flag as written on the wire: 1 or 0. */
    public byte getFlagByte() {
        return (byte) (flag ? 1 : 0);
    }

    /** The request id that the message carries, the key of its pending entry and of its responses. */
    public abstract int getSize();

    public abstract void writeTo(DataOutputStream out) throws IOException;
}
