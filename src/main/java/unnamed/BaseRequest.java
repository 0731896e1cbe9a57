package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request to the alerts and push services, sent through the quote client: its payload is a {@link MapObject}
 * (the field table). On the wire: code, request id, flag byte, then the table as {@link TableStreamCodec} writes it.
 * Code 37 is the map-object request; its answer comes back as a {@link MapObjectResponse} with the same request id.
 */
public class BaseRequest extends ByteFlagValue {
    public static final int MAP_OBJECT_REQUEST = 37;

    public int requestId = -1;
    public final MapObject fieldTable;

    public BaseRequest(int code, boolean flag, MapObject fieldTable) {
        super((byte) code, flag);
        this.fieldTable = fieldTable;
    }

    public BaseRequest(MapObject fieldTable) {
        this(MAP_OBJECT_REQUEST, false, fieldTable);
    }

    public MapObject getFieldTable() {
        return fieldTable;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    @Override
    public int getSize() {
        return requestId;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        out.writeByte(code);
        out.writeInt(requestId);
        out.writeByte(getFlagByte());
        TableStreamCodec.writeTable(out, fieldTable);
        LoggingStream.logLine(code + " " + requestId + " " + getFlagByte() + " " + fieldTable);
    }

    /** A response to this request; true when it was handled here. The base request handles none. */
    public boolean handleResponse(TypedCode response, int length) {
        return false;
    }

    /** A status byte for this request; true when it was handled here. The base request handles none. */
    public boolean handleByte(int index, byte value) {
        return false;
    }
}
