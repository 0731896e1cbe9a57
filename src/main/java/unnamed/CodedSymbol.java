/*
 * A flagged value carrying a symbol, a suffix, a precision and a sequence number, which it writes
 * to a binary stream and logs as one line.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class CodedSymbol extends ByteFlagValue {
	public String symbol;
	public String suffix;
	public int precision;
	public int sequence;
	public CodedSymbol(String symbol, String suffix, int precision, int sequence) {
		super((byte)3,true);
		this.symbol = symbol;
		this.suffix = suffix;
		this.precision = precision;
		this.sequence = sequence;
	}

	@Override
	public int getSize() {
		// Reports the sequence number as the size, not a byte count.
		return sequence;
	}

	@Override
	public void writeTo(DataOutputStream out) throws IOException {
		out.writeByte(code);
		out.writeInt(sequence);
		out.writeByte(getFlagByte());
		out.writeUTF(symbol);
		out.writeUTF(suffix);
		out.writeShort(precision);
		LoggingStream.logLine(code+" "+sequence+" "+getFlagByte()+" "+symbol+" "+suffix+" "+precision);
	}

	public String getKey() {
		// Joins symbol and suffix with "|", but gives the symbol alone when the suffix is empty:
		// "ABC" with "X" gives "ABC|X", and "ABC" with "" gives "ABC".
		return symbol+("".equals(suffix)? "" : "|"+suffix);
	}
}
