/*
 * Base request with a kind, sorted attachments, two id lists and an optional listener. Identity,
 * used by equals and hashCode, comes only from the details object, so ids and callback never
 * affect equality.
 */
package com.veldefen.news.framework.app2.requests;

import java.util.ArrayList;
import java.util.List;

import unnamed.NamedEntries;
import unnamed.BaseListener;

public abstract class GeneralRequest {

	public enum Type {
		GET_SOURCES,
		MONITOR,
		SEARCH;
	}

	public final RequestDetails details;
	public final List primaryIds;
	public final List secondaryIds;
	public BaseListener callback;


	public GeneralRequest(Type type) {
		this(type, null);
	}

	public GeneralRequest(Type type, BaseListener callback) {
		primaryIds = new ArrayList<>();
		secondaryIds = new ArrayList<>();
		details = new RequestDetails(type);
		this.callback = callback;
	}

	public boolean addId(Integer id, boolean isSecondary) {
		// Routes to one list by the flag and returns the ArrayList add result.
		return isSecondary ? secondaryIds.add(id) : primaryIds.add(id);
	}

	public void addAttachment(NamedEntries attachment) {
		details.addAttachment(attachment);
	}

	public void addAttachments(List attachments) {
		details.addAttachments(attachments);
	}

	public List getIds() {
		// Fresh combined list, primary ids first, then secondary; changing it does not touch the
		// request.
		List toReturn = new ArrayList<>();
		toReturn.addAll(primaryIds);
		toReturn.addAll(secondaryIds);
		return toReturn;
	}

	public BaseListener getCallback() {
		return callback;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof GeneralRequest)) {
			return false;
		}

		GeneralRequest r = (GeneralRequest) obj;

		return details.equals(r.details);
	}

	public List getAttachments() {
		return details.getAttachments();
	}

	public boolean containsId(Integer id) {
		return secondaryIds.contains(id);
	}

	public boolean removeId(Integer id) {
		// The Integer parameter selects remove(Object), deleting by value rather than by index;
		// secondary is tried only when primary lacks the id, and one occurrence is removed.
		return primaryIds.remove(id) || secondaryIds.remove(id);
	}

	@Override
	public int hashCode() {
		return details.hashCode();
	}

	public void setCallback(BaseListener callback) {
		this.callback = callback;
	}
}
