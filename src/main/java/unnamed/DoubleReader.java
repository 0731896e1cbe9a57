/*
 * Decodes delta-encoded values: each varint read is added to a running total, and that total
 * divided by 10^decimals fills the next slot.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class DoubleReader {

	public static int[] lengths = new int[9];

	public final static void readDoubles(final double[] target, final int decimals, final DataInputStream in) throws IOException {
		final double div = Math.pow(10d, decimals);
		long v = 0;
		byte[] readBuffer = new byte[9];
		for (int i = 0; i < target.length; i++) {
			long diff = VarIntCodec.readValue(in, readBuffer);
			v += diff;
			target[i] = v / div;
		}
	}

}
