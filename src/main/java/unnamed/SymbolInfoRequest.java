package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the details of one symbol of an exchange; the answer comes back with the same request id.
 * Written as code, request id, flag byte, symbol, exchange. Message code 4: the client's request codes pair
 * with its answer types (1 price -> 2, 2 chart -> 4, 3 headlines -> 6), and this request's answer is the story
 * text of type 8 (HeadlineReader.readNamedList, shown through NewsDispatchTask); code 3 is CodedSymbol's, which
 * DataProcessor.getRequestKey casts every code-3 request to.
 */
public class SymbolInfoRequest extends ByteFlagValue {
    public final String symbol;
    public final String exchange;
    public final int requestId;

    public SymbolInfoRequest(String symbol, String exchange, int requestId) {
        super((byte) 4, false);
        this.symbol = symbol;
        this.exchange = exchange;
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
        LoggingStream.logLine(code + " " + requestId + " " + getFlagByte() + " " + symbol + " " + exchange);
    }
}
