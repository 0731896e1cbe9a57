/*
 * A labeled entry that holds push-source instruments and a cached comma-separated string of their
 * names. The cached names match the array only when it is assigned through setInstruments, which
 * rebuilds them.
 */
package unnamed;

import com.veldefen.datastorage.notifications.PushSourceFilterInstrument;

public class InstrumentFilter extends LabeledEntry{
	
	public PushSourceFilterInstrument[] instruments;
	
	public String instrumentNames;

	
	public InstrumentFilter(int value, String label) {
		super(value, label);
	}
	
	/**
	 * Joins the names with ", " and adds no separator after the last one, so A and B give "A, B".
	 * A null or empty array gives an empty string.
	 */
	public final String buildInstrumentNames() {
		if(instruments == null) {
			return "";
		}
		final StringBuilder sb = new StringBuilder();
		for(int i = 0; i< instruments.length ; ++i) {
			if(i != instruments.length -1) {
				sb.append(instruments[i].getName()+", ");
			} else {
				sb.append(instruments[i].getName());
			}
		}
		return sb.toString();
	}

	public PushSourceFilterInstrument[] getInstruments() {
		return instruments;
	}

	public String getInstrumentNames() {
		// The names are null until setInstruments first runs, and they read as empty until then.
		if( instrumentNames == null) {
			return "";
		}
		return instrumentNames;
	}

	public void setInstruments(PushSourceFilterInstrument[] instruments) {
		this.instruments = instruments;
		this.instrumentNames = buildInstrumentNames();
	}
}
