/*
 * Reads and writes a LiquidityProvidersResponse on the binary bus. Writing emits one array header
 * for field 1 and then hands each entry to LiquidityProviderEntrySerializer. Reading collects that
 * many nested entries into a list and stores them on the message as an array. Any other field
 * number is skipped.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import cfh.trading.bus.io.binary.BusBufferException;

/**
 * Binary bus codec for LiquidityProvidersResponse. Field 1 is an array of LiquidityProviderEntry, each coded by
 * LiquidityProviderEntrySerializer.
 */
public class LiquidityProvidersResponseSerializer extends BinaryObjectReader {

	/**
	 * Shared instance; the class keeps no per-message state.
	 */
	public static final LiquidityProvidersResponseSerializer instance = new LiquidityProvidersResponseSerializer();
	
	@Override
	public void write(BusWriter w, Object o) throws BusBufferException {
		encodeItems(w, (LiquidityProvidersResponse) o);
	}

	@Override
	public int sizeOf() {
		return 88;
	}

	@Override
	public void finishObject(Object o) {
		clearItems((LiquidityProvidersResponse) o);
	}

	@Override
	public void readField(BinaryBusReader r, Object o, byte type, int fieldNumber, int size) throws BusBufferException {
		decodeField(r, (LiquidityProvidersResponse) o, type, fieldNumber, size);
	}

	@Override
	public LiquidityProvidersResponse createObject(int size) {
		return new LiquidityProvidersResponse();
	}
	
	/**
	 * finishObject calls this after decoding. It does nothing, so the decoded message is left
	 * exactly as decodeField built it.
	 */
	public void clearItems(LiquidityProvidersResponse msg) {
	}
	
	public void decodeField(BinaryBusReader r, LiquidityProvidersResponse msg, byte type, int fieldNumber, int size) throws BusBufferException
	{
		switch (fieldNumber) {
		case 1:
			List<LiquidityProviderEntry> providers = new ArrayList<LiquidityProviderEntry>();

			// size is the entry count from the array header, so exactly that many nested objects
			// are read. A count of 0 gives an empty array rather than null.
			for (int index = 0; index < size; ++index) {
				providers.add((LiquidityProviderEntry) r.readObject(LiquidityProviderEntrySerializer.INSTANCE));
			}

			msg.setLiquidityProviderInfo(providers.toArray(new LiquidityProviderEntry[providers.size()]));
			break;
		default:
			skipField(r, type);
			break;
		}
	}

	public void encodeItems(BusWriter w, LiquidityProvidersResponse msg) throws BusBufferException
	{

		if (msg.getLiquidityProviderInfo() != null && msg.getLiquidityProviderInfo().length > 0) {
			// The header carries the entry count, which the reader uses as its loop bound. Because
			// a null list and an empty list produce the same bytes, decoding either one yields an
			// empty array.
			w.writeArrayHeader((byte) 9, 1, msg.getLiquidityProviderInfo().length);

			for (int index = 0; index < msg.getLiquidityProviderInfo().length; ++index) {
				w.writeObject(msg.getLiquidityProviderInfo()[index], LiquidityProviderEntrySerializer.INSTANCE);
			}
		} else {
			// An absent list is written as an empty array
			w.writeArrayHeader((byte) 9, 1, 0);
		}

	}
}
