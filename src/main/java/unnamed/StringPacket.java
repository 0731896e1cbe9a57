/*
 * Holds a packet with code byte 43 that writes its id, message text and chart request criteria to
 * a DataOutputStream, then logs the code, id and content.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class StringPacket extends ByteFlagValue {
    public final int id;
    public final ChartRequest content;
    public final String msg;

    public StringPacket(int id, ChartRequest content, String msg) {
        super((byte) 43, false);
        this.id = id;
        this.content = content;
        this.msg = msg;
    }

    @Override
    public int getSize() {
        return this.id;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        // The wire order is fixed: the code byte, the id as a 4-byte int, msg as length-prefixed
        // modified UTF-8, then the criteria. A reader must consume the fields in the same order.
        out.writeByte(this.code);
        out.writeInt(this.id);
        out.writeUTF(this.msg);
        ChartRequestCriteriaWriter.writeCriteria(out, this.content);
        LoggingStream.logLine(this.code + " " + this.id + " " + this.content);
    }
}
