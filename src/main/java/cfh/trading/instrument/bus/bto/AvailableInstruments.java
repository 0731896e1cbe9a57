/*
 * Serializable snapshot of instruments: arrays of instrument types and instruments, a version
 * string and an up-to-date flag. Setters store the arrays they are given and getters return those
 * same arrays without copying, so the holder and its callers share them.
 */
package cfh.trading.instrument.bus.bto;

import cfh.trading.commons.model.Instrument;
import cfh.trading.commons.model.InstrumentType;

import java.io.Serializable;

public class AvailableInstruments implements Serializable{
		
	/**
	 * Fixed so that serialized forms stay readable across builds while the fields stay compatible.
	 */
	private static final long serialVersionUID = 5485703521150680758L;
	
	private InstrumentType instrumentTypes[];
	private Instrument    instruments[];
	private String         version;		
	private boolean        upToDate;

	public InstrumentType[] getInstrumentTypes() {
		return instrumentTypes;
	}

	public Instrument[] getInstruments() {
		return instruments;
	}

	public String getVersion() {
		return version;
	}

	public boolean isUpToDate() {
		return upToDate;
	}

	public void setInstrumentTypes(InstrumentType[] instrumentTypes) {
		this.instrumentTypes = instrumentTypes;
	}

	public void setInstruments(Instrument[] instruments) {
		this.instruments = instruments;
	}

	public void setUpToDate(boolean upToDate) {
		this.upToDate = upToDate;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Prints array sizes rather than contents, and counts a null array as size 0.
	 */
	@Override
	public String toString() {
		return "AvailableInstruments [version=" + version 
				+ ", instruments size=" + (instruments == null ? 0 : instruments.length) +
				 ", instrumentTypes size=" + (instrumentTypes == null ? 0 : instrumentTypes.length) + 
				  ", upToDate=" + upToDate + "]";
	}
}
