/*
 * Keeps the names of a list of workspace instruments, in list order, as a read-only list, and
 * turns the object into text and back through the Base64 helpers of StringUtils3.
 */
package com.veldefen.core.config.user;

import com.veldefen.core.config.user.workspace.WorkspaceInstrument;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.StringUtils3;

public class OrderedQuotes implements Serializable {

	private final List<String> instrumentNameList;

	public OrderedQuotes(List converterQuoteList) {
		List<String> localList = new ArrayList<String>();
		// Each element must be a WorkspaceInstrument, or the cast throws ClassCastException; only
		// the names are kept.
		for (WorkspaceInstrument instrument : ((List<WorkspaceInstrument>)converterQuoteList)) {
			localList.add( instrument.getName() );
		}
		// Read-only, so callers of getInstrumentNames cannot change the stored order.
		this.instrumentNameList = Collections.unmodifiableList( localList );
	}

	public static OrderedQuotes deserialize(String jsonString) {
		return (OrderedQuotes)StringUtils3.deserializeFromBase64(jsonString);
	}

	public static String serialize(OrderedQuotes instance) {
		// A null instance gives null text without calling the helper.
		if (instance == null)
			return null;
		return StringUtils3.serializeToBase64(instance);
	}

	public List getInstrumentNames() {
		return instrumentNameList;
	}
	
	public String toJson() {
		// Returns the same Base64 text that serialize produces.
		return OrderedQuotes.serialize(this);
	}
}
