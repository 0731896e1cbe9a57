/*
 * Builds a paged instruments-analyses request whose partner, index and count live in the parent's
 * parameter map, and can step itself to the next page.
 */
package unnamed;

import com.veldefen.nfta.client.requests.Field;
import com.veldefen.nfta.client.requests.NftaRequest;

public class AnalysesInstrumentsRequest extends NftaCountRequest {
	/**
	 * The (int) casts unbox the stored Integers, so a copy throws if the old request lacks INDEX
	 * or COUNT.
	 */
	public AnalysesInstrumentsRequest(AnalysesInstrumentsRequest old) {
		this(old.getTimeframe(), (String) old.getParam(Field.PARTNER),
				(int) old.getParam(Field.INDEX), (int) old.getParam(Field.COUNT));
	}
	
	public AnalysesInstrumentsRequest(int sessionId, String partner, int index, int count) {
		super(NftaRequest.Type.GET_ANALYSES_INSTRUMENTS, sessionId, partner);
		setIndex(index);
		setCount(count);
		setParam(Field.LANG, null);
	}

	@Override
	public Integer getCount() {
		return (Integer) getParam(Field.COUNT);
	}
	
	public String getPartner() {
		return  (String) getParam(Field.PARTNER);
	}
	
	public Integer getIndex() {
		return (Integer) getParam(Field.INDEX);
	}
	
	public void nextPage() {
		// Skips count plus one positions: index 0 with count 20 becomes 21.
		setIndex(getIndex() + getCount() + 1);
	}
	
	public final void setIndex(final int index) {
		setParam(Field.INDEX, index);
	}
}
