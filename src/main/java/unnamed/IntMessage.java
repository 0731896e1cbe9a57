/*
 * Carries one int, written as the inherited code byte followed by the value as four big-endian
 * bytes, and logs both.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class IntMessage extends ByteFlagValue {

    public int value;

    public IntMessage(int value) {
        super((byte) 5, false);
        this.value = value;
    }

    @Override
    public int getSize() {
        return this.value;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {

        out.writeByte(code);
        out.writeInt(value);
        LoggingStream.logLine(code + " " + value);
    }

}
