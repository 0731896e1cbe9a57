/*
 * Abstract price request for a symbol on an exchange, with a count that getSize also reports. The
 * constructor fixes the code at 1 and passes the boolean on as the flag.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public abstract class PriceRequest extends ByteFlagValue
{
    public String symbol;
    public String exchange;
    public int count;
    
    public PriceRequest(final boolean b, final String symbol, final String exchange, final int count) {
        super((byte)1, b);
        this.symbol = symbol;
        this.exchange = exchange;
        this.count = count;
    }
    
    @Override
    public int getSize() {
        return this.count;
    }
    
    @Override
    public void writeTo(final DataOutputStream dataOutputStream) throws IOException {
        dataOutputStream.writeByte(this.code);
        dataOutputStream.writeInt(this.count);
        dataOutputStream.writeByte(this.getFlagByte());
        dataOutputStream.writeUTF(this.symbol);
        dataOutputStream.writeUTF(this.exchange);
        dataOutputStream.writeByte(0);
        LoggingStream.logLine(this.code + " " + this.count + " " + this.getFlagByte() + " " + this.symbol + " " + this.exchange);
    }
    
    public String getSymbol() {
        return this.symbol;
    }
    
    @Override
    public String toString() {
        return "Price Requests: [" + this.symbol + "(" + this.count + ")]";
    }
}
