/*
 * Holds one trade symbol record for code 10 and writes it to a DataOutputStream, logging each
 * written record as one space-separated line.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class TradeSymbolMessage extends ByteFlagValue {
	public String symbol;
	public String market;
	public String description;
	public short precision;
	public int minVolume;
	public int maxVolume;
    public byte status;
    public int id;

    public TradeSymbolMessage(String symbol, String market, String description, short precision, int minVolume, int maxVolume, byte status, int id) {
    	super((byte) 10, false);
    	this.symbol = symbol;
    	this.market = market;
    	this.description = description;
    	this.precision = precision;
    	this.minVolume = minVolume;
    	this.maxVolume = maxVolume;
    	this.status = status;
    	this.id = id;
    }
    
    @Override
    public int getSize() {
        return id;
    }

    @Override
    public void writeTo (DataOutputStream dos) throws IOException {
    	// The write order is the wire layout that readers must follow. It is the code byte, the
    	// four-byte id, three writeUTF strings each with a two-byte length prefix, a two-byte
    	// precision, two four-byte volumes and a status byte.
    	dos.writeByte(code);
    	dos.writeInt(id);
    	dos.writeUTF(symbol);
    	dos.writeUTF(market);
    	dos.writeUTF(description);
    	dos.writeShort(precision);
    	dos.writeInt(minVolume);
    	dos.writeInt(maxVolume);
    	dos.writeByte(status);
    	LoggingStream.logLine("" + code + " " + id + " " + symbol + " " + market + " " + description + " " + precision + " " + minVolume
    			+ " " + maxVolume + " " + status);
    }
    
    /**
     * Adds "|market" only for a non-null, non-empty market; for example, ABC with X gives ABC|X,
     * while ABC with null or "" gives ABC.
     */
    public String getSymbolKey() {
		return symbol + (market != null && !"".equals(market) ? "|" + market : "");
    }
}
