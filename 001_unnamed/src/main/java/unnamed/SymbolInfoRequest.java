package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Asks for the details of one symbol of an exchange; the answer comes back with the same request id.
 * Written as code, request id, flag byte, symbol, exchange. The message code (3, the code of the
 * other per-symbol request, CodedSymbol) is assumed; the code that remains names none for it.
 */
public class SymbolInfoRequest extends ByteFlagValue {
    public final String symbol;
    public final String exchange;
    public final int requestId;

    public SymbolInfoRequest(String symbol, String exchange, int requestId) {
        super((byte) 3, false);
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
