package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A one-off chart request (not a standing one, so its flag is clear) for one symbol of an exchange
 * between two dates (seconds): the chart request's fields followed by the start and end date. The
 * message code of the chart request (2) is assumed; the code that remains names no other.
 */
public class ChartSnapshotRequest extends BaseRecord {
    public final int startDate;
    public final int endDate;

    public ChartSnapshotRequest(String symbol, String exchange, int timeScale, int points, int requestId,
            int startDate, int endDate) {
        super((byte) 2, false, symbol, exchange, timeScale, points, requestId);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public void writeTo(DataOutputStream out) throws IOException {
        super.writeTo(out);
        out.writeInt(startDate);
        out.writeInt(endDate);
        LoggingStream.logLine(startDate + " " + endDate);
    }
}
