package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A chart request for one symbol of an exchange: its time scale and number of points (the quote client caps the points
 * at 32767, as they go out as a short). Written as code, request id, flag byte, symbol, exchange, time scale, points.
 */
public class BaseRecord extends ByteFlagValue {
    public final String symbol;
    public final String exchange;
    public final int timeScale;
    public final int points;
    public final int requestId;

    public BaseRecord(byte code, boolean flag, String symbol, String exchange, int timeScale, int points, int requestId) {
        super(code, flag);
        this.symbol = symbol;
        this.exchange = exchange;
        this.timeScale = timeScale;
        this.points = points;
        this.requestId = requestId;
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
        out.writeUTF(symbol);
        out.writeUTF(exchange);
        out.writeShort(timeScale);
        out.writeShort(points);
        LoggingStream.logLine(code + " " + requestId + " " + getFlagByte() + " " + symbol + " " + exchange + " " + timeScale + " " + points);
    }
}
