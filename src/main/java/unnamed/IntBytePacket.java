/*
 * A record written as its inherited code byte, a four-byte big-endian sequence number and a mode
 * byte, and logged as one line.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

public class IntBytePacket extends ByteFlagValue {

	public int sequence;
	public byte mode;

	public IntBytePacket(int sequence, byte mode) {
		// Code 39 and the false flag go to ByteFlagValue unchanged.
		super((byte) 39, false);
		this.mode = mode;
		this.sequence = sequence;

	}

	@Override
	public int getSize() {
		return this.sequence;
	}

	@Override
	public void writeTo(DataOutputStream outputStream) throws IOException {
		// The record is six bytes in this order: code, sequence, mode.
		outputStream.writeByte(this.code);
		outputStream.writeInt(this.sequence);
		outputStream.writeByte(this.mode);
		LoggingStream.logLine(this.code + " " + this.sequence + " " + this.mode);
	}

}
