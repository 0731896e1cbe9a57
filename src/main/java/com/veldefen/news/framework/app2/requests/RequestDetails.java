/*
 * Holds a request's kind and attachment list, kept sorted so equality and hashing do not depend on
 * the order attachments were added.
 */
package com.veldefen.news.framework.app2.requests;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.NamedEntries;

public class RequestDetails {

	public final GeneralRequest.Type type;
	public List attachments;


	public RequestDetails(GeneralRequest.Type type) {
		attachments = new ArrayList<>();
		this.type = type;
	}

	public void addAttachment(NamedEntries attachment) {
		attachments.add(attachment);
		// Re-sorting after each insert keeps the invariant; elements must be mutually comparable
		// or sort throws ClassCastException. Adding B then A gives [A, B], the same as adding A
		// then B.
		Collections.sort(attachments);
	}
	public void addAttachments(List attachments) {
		this.attachments.addAll(attachments);
		Collections.sort(this.attachments);
	}

	public List getAttachments() {
		return attachments;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (!(obj instanceof RequestDetails)) {
			return false;
		}

		RequestDetails d = (RequestDetails) obj;
		return attachments.equals(d.attachments) && type == d.type;
	}

	@Override
	public int hashCode() {
		int hash = attachments.hashCode(); // already sorted
		hash = hash * 31 + type.hashCode();
		return hash;
	}
}
