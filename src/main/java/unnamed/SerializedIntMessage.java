/*
 * Message carrying one int. writeTo writes the type code byte, then the int, then a UTF string,
 * and getSize reports the payload value itself.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class SerializedIntMessage extends ByteFlagValue {
    public final int payload;

    public SerializedIntMessage(final int payload) {
        super((byte) 38, false);
        this.payload = payload;
    }

    @Override
    public int getSize() {
        return this.payload;
    }

    @Override
    public void writeTo(final DataOutputStream os) throws IOException {

        os.writeByte(this.code);
        os.writeInt(this.payload);
        os.writeUTF("");
    }
}
